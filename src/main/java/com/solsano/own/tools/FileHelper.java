/*
 * Static helpers that resolve relative names against the external storage root to create, write,
 * read, size and delete files there, and that fetch text or byte streams over HTTP. download ties
 * the parts together: it checks isFileExist, opens a stream with getInputStream and hands it to
 * writeToSD, which calls createSDDir and then createSDFile before copying. The network and write
 * helpers catch their own exceptions, print them and report failure through null, false or -1.
 * read, readFirstLine and getFileSizes let exceptions reach the caller.
 */
package com.solsano.own.tools;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Sd卡文件操作类
 */
public class FileHelper {

	/**
	 * 得到sdcard目录路径
	 */
	private static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/";

	/**
	 * 在SD卡上创建文件
	 * 
	 * @param fileName
	 *            例如：以“/”开头的子目录test/new.txt
	 * @return
	 * @throws Exception
	 */
	public static File createSDFile(String fileName) throws Exception {
		// Names are appended to the root after its trailing slash, so test/new.txt becomes the
		// root followed by test/new.txt.
		File file = new File(SDPATH + fileName);
		// An existing file is deleted first so that createNewFile, which returns false and leaves
		// an existing file alone, makes a fresh empty one. The parent directory must already
		// exist, or createNewFile throws.
		if (isFileExist(fileName)) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 *            子目录，例如：test
	 * @return
	 */
	public static File createSDDir(String dirName) throws Exception {
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last path element, and its false result, for example when the
		// directory already exists, is ignored, so the returned File may not exist.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 * 
	 * @param fileName
	 *            子目录文件，例如：test/new.txt
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 获取网络文本内容
	 * 
	 * @param url
	 * @param charset
	 * @return
	 */
	public static String getText(String url, String charset) {
		// A failed request returns null, not what was read so far.
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try {
			URL aUrl = new URL(url);
			HttpURLConnection urlCon = (HttpURLConnection) aUrl.openConnection();
			// An unknown charset name makes InputStreamReader throw, and the catch below turns
			// that into null.
			reader = new BufferedReader(
					new InputStreamReader(
							urlCon.getInputStream(),
							charset));
			String temp;
			// readLine strips line terminators and the lines are joined with nothing between them,
			// so a body of a, newline, b gives ab.
			while ((temp = reader.readLine()) != null) {
				buffer.append(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * 获取网络文本内容
	 * 
	 * @param url
	 * @param charset
	 * @return
	 */
	public static String getTextByline(String url, String charset) {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try {
			URL aUrl = new URL(url);
			HttpURLConnection urlCon = (HttpURLConnection) aUrl.openConnection();
			reader = new BufferedReader(
					new InputStreamReader(
							urlCon.getInputStream(),
							charset));
			String temp;
			while ((temp = reader.readLine()) != null) {
				// Each line, the last one included, is followed by a newline, so the same body
				// gives a, newline, b, newline.
				buffer.append(temp + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 * 
	 * @param path
	 *            目录 例如：test
	 * @param fileName
	 *            文件名 例如：new.txt
	 * @param input
	 *            输入流
	 * @return
	 */
	public static File writeToSD(String path, String fileName, InputStream input) {
		File result = null;
		OutputStream out = null;
		try {
			createSDDir(path);
			// The directory is made first because createSDFile cannot create missing parents, and
			// any existing file of that name is replaced.
			result = createSDFile(path + "/" + fileName);
			out = new FileOutputStream(result);
			// Copies in 4 KB chunks, writing only the count each read returned, until read gives
			// -1 at end of stream. The input stream is left open for the caller to close.
			byte buffer[] = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// This is null if any step threw, so a copy cut short is not taken for a written file.
		return result;
	}

	/**
	 * 写字符串到SD中
	 * 
	 * @param path
	 *            目录 例如：test
	 * @param fileName
	 *            文件名 例如：new.txt
	 * @param string
	 *            输出的字符串
	 * @return
	 */
	public static File writeToSD(String path, String fileName, String string) {
		File result = null;
		OutputStream out = null;
		try {
			createSDDir(path);
			result = createSDFile(path + "/" + fileName);
			out = new FileOutputStream(result);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			out.write(string.getBytes());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 * 
	 * @param result
	 *            文件
	 * @param input
	 *            输入流
	 * @return
	 */
	public static File writeToSD(File result, InputStream input) {
		OutputStream out = null;
		try {
			// FileOutputStream creates or truncates the given file, but its parent directory is
			// not created here.
			out = new FileOutputStream(result);
			byte buffer[] = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 获取输入流
	 * 
	 * @param url
	 * @return 失败时返回null
	 */
	public static InputStream getInputStream(String url) {
		// Returns the open response stream, which the caller must close, or null when the URL is
		// malformed or the connection fails.
		InputStream is = null;
		try {
			URL aUrl = new URL(url);
			HttpURLConnection urlCon = (HttpURLConnection) aUrl.openConnection();
			is = urlCon.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 
	 * @param url
	 *            下载路径
	 * @param dirPath
	 *            保存路径
	 * @param fileName
	 *            保存的文件名
	 * @param isOverwrite
	 *            如果文件存在，是否覆盖原文件
	 * @return -1:download failure,
	 *         0: download sucess,
	 *         1:file existed in sd card
	 */
	public static int download(String url, String dirPath, String fileName, boolean isOverwrite) {
		// Starts at the failure code, so any path that does not reach a successful write returns
		// -1. For example, an existing file with isOverwrite false gives 1 without any network
		// access, and a null stream or a null write result leaves -1.
		int step = -1;
		try {
			if (isFileExist(dirPath + "/" + fileName) && !isOverwrite) {
				step = 1;
			} else {
				InputStream input = getInputStream(url);
				if (input != null) {
					try {
						File result = writeToSD(dirPath, fileName, input);
						if (result != null) {
							step = 0;
						}
					} finally {
						// Closed here in all cases because writeToSD reads the stream but does not
						// close it.
						input.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return step;
	}

	/**
	 * 删除文件或目录
	 * 
	 * @param path
	 *            目录
	 * @param fileName
	 *            为空的时候删除path文件夹，否则删除文件
	 */
	public static boolean delete(String path, String fileName) {
		// An empty fileName makes the path end in a slash, which java.io.File drops, so
		// delete(path) targets the directory itself. File.delete removes a directory only if it is
		// empty.
		File result = new File(SDPATH + path + "/" + fileName);
		boolean isDelSuccess = true;
		try {
			// A missing target counts as success, so true means the file is gone, not that this
			// call removed it.
			if (isFileExist(path + "/" + fileName)) {
				isDelSuccess = result.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isDelSuccess = false;
		}

		return isDelSuccess;
	}

	public static boolean delete(String path) {
		return delete(path, "");
	}

	public static String read(String fileName, String charSet) throws Exception {
		// Charset.forName throws for an unknown name. Unlike getText, exceptions here reach the
		// caller, and every line, the last one included, ends with a newline.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(SDPATH + fileName)), Charset.forName(charSet)));
		StringBuilder result = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				result.append(line + "\n");
			}
		} finally {
			reader.close();
		}
		return result.toString();
	}

	public static String readFirstLine(String fileName, String charSet) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(SDPATH + fileName)), Charset.forName(charSet)));
		StringBuilder result = new StringBuilder();
		String line;
		try {
			// Only the first line is read, and an empty file gives an empty string rather than
			// null.
			line = reader.readLine();
		} finally {
			reader.close();
		}
		if ((line != null)) {
			result.append(line);
			return result.toString();
		} else {
			return result.toString();
		}
	}

	/**
	 * 获取指定文件的大小，文件不存在时创建该文件
	 * 
	 * @param file
	 * @return Bytes Size
	 */
	public static long getFileSizes(File file) throws Exception {
		long result = 0;
		// The size comes from available() on a fresh stream. A missing file is created empty,
		// which needs its directory to exist, and reports 0.
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			try {
				result = fis.available();
			} finally {
				fis.close();
			}
		} else {
			file.createNewFile();
		}
		return result;
	}
}
