/*
 * Issues plain HTTP GET and POST calls through the shared client from HttpClientUtils and hands
 * back the response body as an InputStream. It also uploads a file over a URLConnection with a
 * length-prefixed name header, and builds query strings and MD5-based request keys. Both request
 * methods return a stream only for status 200; any other status aborts the request and returns
 * null, as does a caught IOException. When CommonData.isTest is set, the body is first read fully
 * into memory so it can be logged and then returned as a fresh stream.
 */
package com.solsano.own.net;

import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.common.HttpClientUtils;
import com.solsano.own.tools.UtilLog;
import com.solsano.own.tools.UtilTools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * 联网请求类
 */
public class NetManager {
	// 上传图片的ServletUrl
	public static final String UPLOAD_IMAGE_URL = "agentupload";

	public static final String key = "";

	// http连接
	private static final String URL_HEAD = "";

	/**
	 * Get请求
	 * 
	 * @param url
	 * @return
	 */
	public static InputStream handleGetRequest(String url) throws Exception {

		InputStream in = null;
		String user_value = "";

		String uri = URL_HEAD + user_value + url;
		UtilLog.e("url", uri);
		try {

			HttpGet get = new HttpGet(uri);
			HttpResponse response = HttpClientUtils.getHttpClient().execute(get);
			// Outside test mode the stream returned for 200 is the live entity content, which the
			// caller must read and close to release the connection.
			switch (response.getStatusLine().getStatusCode()) {
			case 200:

				// The byte copy is needed because logging consumes one stream; a second
				// ByteArrayInputStream over the same bytes is returned. Logged lines are joined
				// without their line breaks.
				if (CommonData.isTest) {
					byte[] body = EntityUtils.toByteArray(response.getEntity());
					InputStream is = new ByteArrayInputStream(body);

					try {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));

						StringBuffer sb = new StringBuffer("");
						String s;
						while ((s = br.readLine()) != null) {
							sb.append(s);
						}
						UtilLog.e("url", sb.toString());
						if (is != null)
							is.close();
						if (br != null)
							br.close();

					} catch (Exception e) {

					}

					in = new ByteArrayInputStream(body);
				} else {
					in = response.getEntity().getContent();
				}

				break;
			default:

				get.abort();
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return in;
	}

	/**
	 * Post请求
	 * 
	 * @param url
	 * @return
	 */
	public static InputStream handlePostRequest( String url) throws Exception {

		InputStream in = null;


		try {
			// The POST carries no body, so any parameters have to be in url already, e.g. as built
			// by buildUrl.
			HttpPost post = new HttpPost(url);

			HttpResponse response = HttpClientUtils.getHttpClient().execute(post);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:

				if (CommonData.isTest) {
					byte[] body = EntityUtils.toByteArray(response.getEntity());
					InputStream is = new ByteArrayInputStream(body);

					BufferedReader br = new BufferedReader(new InputStreamReader(
							is));

					StringBuffer sb = new StringBuffer("");
					String s;
					while ((s = br.readLine()) != null) {
						sb.append(s);
					}
					UtilLog.e("url", sb.toString());

					if (is != null)
						is.close();
					if (br != null)
						br.close();

					in = new ByteArrayInputStream(body);
				} else {
					in = response.getEntity().getContent();
				}

				break;
			default:

				post.abort();
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return in;
	}
	
	/**
	 * 上传文件，先写入名称长度和名称，再写入文件内容
	 * @param picFullName
	 * @param gid
	 * @return
	 */
	public static String uploadFile(String picFullName, String gid) {
		String result = null;// 根据服务器的返回回应

		byte[] name = null;
		try {
			name = gid.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		int l = name.length;
		// The request body is the bytes from UtilTools.intToByte of the name length, then gid in
		// UTF-8, then the file copied in 4096-byte chunks.
		byte[] leng = UtilTools.intToByte(l);

		OutputStream os = null;
		FileInputStream fis = null;
		BufferedReader rd = null;

		try {
			URL url = new URL(CommonRequestUrl.SERVER + "/" + UPLOAD_IMAGE_URL);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			
			if (picFullName != null) {
				os = conn.getOutputStream();
				os.write(leng);
				os.write(name);
			}


			fis = new FileInputStream(picFullName);

			byte[] buffer = new byte[4096];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			
			

			// Opening the input stream completes the request; each read waits up to 15000 ms
			// because of setReadTimeout.
			rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));

			StringBuffer stringBuf = new StringBuffer();
			String rn = System.getProperty("line.separator");
			// result doubles as the line variable, so it is null after the loop and only gets the
			// joined text on the next line.
			while ((result = rd.readLine()) != null) {
				stringBuf.append(result + rn);
			}
			result = stringBuf.toString();
			stringBuf.delete(0, stringBuf.length());

			if (fis != null)
				fis.close();
			if (rd != null)
				rd.close();
			if (os != null)
				os.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the explicit closes as well, so the streams are also closed when an
			// exception skipped them.
			closeQuietly(fis);
			closeQuietly(rd);
			closeQuietly(os);
		}

		if (result != null) {
			// Strips every tag non-greedily, then turns %amp into &: "<p>ok%amp1</p>\n" becomes
			// "ok&1". If an exception happened before any reply line was read, result is still
			// null and null is returned.
			result = result.replaceAll("<.*?>", "").trim();
			result = result.replaceAll("[%]amp", "&");
		}

		return result;

	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Values are appended as given, without URL encoding, in the LinkedHashMap's insertion order.
	 * For example, "m" with {a=1, b=2} gives "m?a=1&b=2", with the trailing & removed by
	 * deleteCharAt. A null or empty map returns methodName alone.
	 */
	public static String buildUrl(String methodName,
			LinkedHashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(methodName);
		// 将post请求的参数组合进url.
		if (params != null && params.size() > 0) {
			sb.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey()).append("=").append(entry.getValue())
						.append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Hashes the user id with a fixed suffix appended, using the id "0" when userID is null, "0"
	 * or empty. It then hashes that hex digest with params appended; null or empty params hash the
	 * digest alone, the same as params "". For example, userID "12" yields
	 * "key=<hash>&loggedNow=12", while a null userID yields only "key=<hash>".
	 */
	public static String getKey(String userID, String params) {
		String md5Temp;
		String returnValue;
		if (userID != null && !userID.equals("0") && !userID.equals("")) {
			String u = userID + "SOUFUN";
			md5Temp = getMD5Str(u);
		} else {
			md5Temp = getMD5Str("0SOUFUN");
		}
		String fin;
		if (params != null && !params.equals("")) {
			fin = md5Temp + params;
			fin = getMD5Str(fin);
		} else {
			fin = md5Temp + "";
			fin = getMD5Str(fin);
		}
		if (userID != null && !userID.equals("0") && !userID.equals("")) {
			returnValue = "key=" + fin + "&loggedNow=" + userID;
		} else {
			returnValue = "key=" + fin;
		}
		return returnValue;
	}

	/**
	 * Returns 32 lower-case hex digits, two per byte: 0xFF & first maps each signed byte into
	 * 0..255, a byte 0x0A is padded to "0a", and 0xFF gives "ff".
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString().toLowerCase();
	}

}
