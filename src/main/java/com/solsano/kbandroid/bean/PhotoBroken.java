package com.solsano.kbandroid.bean;

import android.graphics.Bitmap;

import com.solsano.kbandroid.base.BaseBean;

/**
 * A picture or video picked for upload: its local path and the thumbnail shown.
 */
public class PhotoBroken extends BaseBean {
	private String path;
	private Bitmap bitmap;
	private boolean isVideo;

	public PhotoBroken(String path, Bitmap bitmap, boolean isVideo) {
		this.path = path;
		this.bitmap = bitmap;
		this.isVideo = isVideo;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean getIsVideo() {
		return isVideo;
	}
}
