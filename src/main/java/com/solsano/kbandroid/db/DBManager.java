package com.solsano.kbandroid.db;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solsano.kbandroid.R;

/**
 * Opens the region database (tables citycode and shaanxi_code) that ships as the raw resource
 * regioncode, copying it into the app's database folder on first use.
 */
public class DBManager {
	/** The app's database folder; set by the constructor. */
	public static String DB_PATH;

	private Context context;

	public DBManager(Context context) {
		this.context = context;
		DB_PATH = context.getDatabasePath("regioncode1").getParent();
	}

	/**
	 * Opens the database file at path, first copying R.raw.regioncode there when the file does not
	 * exist. Returns null when the copy fails.
	 */
	public SQLiteDatabase openDatabase(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = context.getResources().openRawResource(R.raw.regioncode);
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(out);
				closeQuietly(in);
				file.delete();
				return null;
			}
		}
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
