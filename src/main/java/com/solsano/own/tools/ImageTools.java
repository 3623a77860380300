package com.solsano.own.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solsano.own.common.CommonData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local photo helpers.
 */
public class ImageTools {
	/** Longest side a decoded photo keeps, in pixels. */
	private static final int MAX_SIDE = 800;

	/**
	 * Decodes the photo at path, scaled down by a power of two until its longest side is at most
	 * 800 pixels (a 3264x2448 photo is decoded at 816x612 ... 408x306); null when it can't be read.
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Saves bitmap as a JPEG in the upload folder on the SD card, named name + ".jpg" (the current
	 * time in milliseconds when name is empty); returns the file's path, or null on failure.
	 */
	public static String saveBitmapToFile(Bitmap bitmap, String name) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ CommonData.UPLOADIMAGEPATH);
		dir.mkdirs();
		if (name == null || name.length() == 0) {
			name = String.valueOf(System.currentTimeMillis());
		}
		File file = new File(dir, name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
