/*
 * Builds absolute folder paths under external storage for cached images, user avatars and an album
 * cache; the checked methods return null when storage is not mounted read-write.
 */
package com.solsano.own.img;

import android.os.Environment;

import com.solsano.own.common.CommonData;

/**
 * 文件管理类
 */
public class FileManager {

	public static boolean checkSDCard() {
		String state = Environment.getExternalStorageState();
		// MEDIA_MOUNTED_READ_ONLY is a different state, so read-only storage counts as
		// unavailable.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取图片文件夹的路径
	 * 
	 * @return 没有SD卡时为null
	 */
	public static String getImgFolderPath() {
		if (checkSDCard()) {
			return Environment.getExternalStorageDirectory() + "/"
					+ CommonData.BASE_DIR + "/." + CommonData.IMAGES;
		} else {
			return null;
		}
	}

	/**
	 * 获得用户头像路径
	 */
	public static String getUserImgFolderPath() {
		// Not guarded by checkSDCard, so it returns a path even when storage is unmounted.
		return Environment.getExternalStorageDirectory() + "/" + "CNWest";
	}

	/**
	 * 获得我的相册路径
	 */
	public static String getMyImgFolderPath() {
		if (checkSDCard()) {
			return Environment.getExternalStorageDirectory()
					+ "//sxgd/kbandroid/data/cache/image";
		} else {
			return null;
		}
	}
}
