package com.solsano.own.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.NUserBean;
import com.solsano.kbandroid.bean.NewsAudioBean;
import com.solsano.kbandroid.bean.NewsPictureBean;
import com.solsano.kbandroid.bean.NewsVideoBean;
import com.solsano.own.common.CommonData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON, login, SharedPreferences, notification and download helpers.
 */
public class UtilTools {
	/** 位置信息的 SharedPreferences 文件 */
	private static final String SP_LOCATION = "sp_location";
	/** 已读新闻、已参与福利的 id 列表 (",id1,id2,") */
	private static final String SP_READ = "sp_read";
	private static final String SP_GIFT = "sp_gift";
	private static final String KEY_IDS = "ids";
	private static final String CHANNEL_ID = "kbandroid";
	private static final int DOWN_PROGRESS = 1;
	private static final int DOWN_DONE = 2;

	/** 停止下载 */
	public static volatile boolean isStop = false;

	// ---- JSON

	/** The value of key as a String, or null when the key is absent or JSON null. */
	public static String getJSONString(String key, JSONObject jsonObject) {
		Object value = jsonObject.opt(key);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	/** One new cls bean (public no-arg constructor) per object of array, filled from its keys. */
	public static List<BaseBean> getListFromJSONArray(JSONArray array, BaseBean bean, Class<?> cls) {
		List<BaseBean> list = new ArrayList<BaseBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add((BaseBean) getBeanFromJSONObject(item, cls.asSubclass(BaseBean.class)));
			}
		}
		return list;
	}

	/** A new cls bean (public no-arg constructor) filled from the keys of jsonObject. */
	public static <T extends BaseBean> T getBeanFromJSONObject(JSONObject jsonObject, Class<T> cls) {
		T bean;
		try {
			bean = cls.getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(cls.getName() + " needs a public no-arg constructor", e);
		}
		bean.setJsonObject(jsonObject);
		return bean;
	}

	// ---- Login user (BaseApplication and SharedPreferences CommonData.SP_USERINFO)

	public static boolean isLogin() {
		LoginUserBean bean = BaseApplication.getLoginUserBean();
		return bean != null && bean.getUserid() != null;
	}

	/** Restores the login user saved in SP_USERINFO (an empty bean when none is saved). */
	public static void initLoginUserBeanFromSP(Context context) {
		LoginUserBean bean = new LoginUserBean();
		bean.setJsonObject(new JSONObject(context.getSharedPreferences(CommonData.SP_USERINFO,
				Context.MODE_PRIVATE).getAll()));
		BaseApplication.setLoginUserBean(bean);
	}

	/** The login user from a login or user-info reply (the user's keys at the top level). */
	public static void setLoginUserBean(JSONObject jsonObject) {
		LoginUserBean bean = new LoginUserBean();
		bean.setJsonObject(jsonObject);
		BaseApplication.setLoginUserBean(bean);
	}

	public static void setSPFromLoginUserJson(Context context, JSONObject jsonObject) {
		LoginUserBean bean = new LoginUserBean();
		bean.setJsonObject(jsonObject);
		setSPFromLoginUserBean(context, bean);
	}

	/**
	 * Saves the bean's non-null properties in SP_USERINFO, one key per property name (numbers as
	 * int, so "point" is CommonData.KEY_USERPOINT); properties that are null keep their saved value.
	 */
	public static void setSPFromLoginUserBean(Context context, LoginUserBean bean) {
		SharedPreferences.Editor editor = context.getSharedPreferences(CommonData.SP_USERINFO,
				Context.MODE_PRIVATE).edit();
		JSONObject json = bean.getJsonObject();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.opt(key);
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else {
				editor.putString(key, value.toString());
			}
		}
		editor.commit();
	}

	/** Puts the current coordinate and address (CommonData.LOCATION_*) into bean and returns it. */
	public static <T extends NUserBean> T getLocationBean(T bean) {
		bean.setCoordinate(CommonData.LOCATION_COORDINATE);
		bean.setLocation(CommonData.LOCATION_ADDRESS);
		return bean;
	}

	// ---- Location (CommonData.LOCATION_*)

	public static void setSPFromLocationData(Context context) {
		context.getSharedPreferences(SP_LOCATION, Context.MODE_PRIVATE).edit()
				.putString("province", CommonData.LOCATION_PROVINCE)
				.putString("city", CommonData.LOCATION_CITY)
				.putString("district", CommonData.LOCATION_DISTRICT)
				.putString("address", CommonData.LOCATION_ADDRESS)
				.putString("coordinate", CommonData.LOCATION_COORDINATE)
				.commit();
	}

	public static void initLocationDataFromSP(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_LOCATION, Context.MODE_PRIVATE);
		CommonData.LOCATION_PROVINCE = sp.getString("province", null);
		CommonData.LOCATION_CITY = sp.getString("city", null);
		CommonData.LOCATION_DISTRICT = sp.getString("district", null);
		CommonData.LOCATION_ADDRESS = sp.getString("address", null);
		CommonData.LOCATION_COORDINATE = sp.getString("coordinate", null);
	}

	// ---- SharedPreferences

	public static String getStringSharedPreferences(Context context, String name, String key,
			String defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setStringSharedPreferences(Context context, String name, String key,
			String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	public static boolean getBooleanSharedPreferences(Context context, String name, String key,
			boolean defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static int getIntSharedPreferences(Context context, String name, String key,
			int defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void clearSharedPreferences(Context context, String name) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Records newsId as read. */
	public static void addReadId(Context context, String newsId) {
		hasId(context, SP_READ, newsId, true);
	}

	/** Whether the 福利 newsId was already joined; add records it. */
	public static boolean isGift(Context context, boolean add, String newsId) {
		return hasId(context, SP_GIFT, newsId, add);
	}

	/**
	 * Whether id is in the comma-wrapped list (",3,8,") of the file name; when it is not and add is
	 * true, it is appended.
	 */
	private static boolean hasId(Context context, String name, String id, boolean add) {
		String ids = getStringSharedPreferences(context, name, KEY_IDS, ",");
		if (ids.contains("," + id + ",")) {
			return true;
		}
		if (add) {
			setStringSharedPreferences(context, name, KEY_IDS, ids + id + ",");
		}
		return false;
	}

	/** Turns push messages (设置：推送) on or off. */
	public static void switchForFeeds(Context context, boolean on) {
		context.getSharedPreferences(CommonData.SPSETTINGNAME, Context.MODE_PRIVATE).edit()
				.putBoolean(CommonData.SPFEEDSMODE, on).commit();
	}

	// ---- "{$}"-separated URL lists

	/** The non-empty parts of a "{$}"-separated list, e.g. "{$}a{$}b{$}" gives [a, b]. */
	public static List<String> getListUrls(String urls) {
		return NStringTools.splitSpace(urls, "{$}");
	}

	public static List<BaseBean> getVideoUrls(String urls) {
		List<BaseBean> list = new ArrayList<BaseBean>();
		for (String url : getListUrls(urls)) {
			list.add(new NewsVideoBean(url));
		}
		return list;
	}

	public static List<BaseBean> getAudioUrls(String urls) {
		List<BaseBean> list = new ArrayList<BaseBean>();
		for (String url : getListUrls(urls)) {
			list.add(new NewsAudioBean(url));
		}
		return list;
	}

	/** One picture per URL of urls, with the title and summary at the same position of the others. */
	public static List<BaseBean> getPicUrls(String titles, String urls, String summaries) {
		List<BaseBean> list = new ArrayList<BaseBean>();
		List<String> urlList = NStringTools.nSplit(urls, "{$}");
		List<String> titleList = NStringTools.nSplit(titles, "{$}");
		List<String> summaryList = NStringTools.nSplit(summaries, "{$}");
		if (urlList != null) {
			for (int i = 0; i < urlList.size(); i++) {
				if (urlList.get(i).trim().length() > 0) {
					list.add(new NewsPictureBean(part(titleList, i), urlList.get(i).trim(),
							part(summaryList, i)));
				}
			}
		}
		return list;
	}

	private static String part(List<String> list, int i) {
		return list != null && i < list.size() ? list.get(i) : "";
	}

	// ---- Notifications

	/** Shows a notification that opens intent. */
	public static void startNotify(Context context, int icon, String title, String text, int id,
			Intent intent, boolean sound, boolean vibrate, boolean autoCancel) {
		Notification.Builder builder = notifyBuilder(context, icon, title, id, intent, sound,
				vibrate).setContentTitle(title).setContentText(text).setAutoCancel(autoCancel);
		notificationManager(context).notify(id, builder.build());
	}

	/**
	 * Shows an upload notification drawn by contentView and returns it; the caller updates
	 * contentView and notifies again with the same id.
	 */
	public static Notification startUploadNotify(Context context, int icon, String ticker,
			String title, int id, Intent intent, RemoteViews contentView, boolean sound,
			boolean vibrate) {
		Notification notification = notifyBuilder(context, icon, ticker, id, intent, sound,
				vibrate).setContentTitle(title).setContent(contentView).build();
		notificationManager(context).notify(id, notification);
		return notification;
	}

	public static void clearAllNotify(Context context) {
		notificationManager(context).cancelAll();
	}

	private static NotificationManager notificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification.Builder notifyBuilder(Context context, int icon, String ticker,
			int id, Intent intent, boolean sound, boolean vibrate) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager(context).createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(icon).setTicker(ticker).setWhen(System.currentTimeMillis())
				.setDefaults((sound ? Notification.DEFAULT_SOUND : 0)
						| (vibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(context, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/**
	 * Returns to the app's screen className (whatever is above it is closed) when it is running,
	 * otherwise starts the app from activityName of packageName.
	 */
	public static void startApp(Context context, String className, String packageName,
			String activityName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
			if (className.equals(task.baseActivity.getClassName())
					|| className.equals(task.topActivity.getClassName())) {
				Intent intent = new Intent();
				intent.setClassName(context, className);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				return;
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageName, activityName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---- APK download

	/** A horizontal 0-100 download dialog (not yet shown). */
	public static ProgressDialog getDownProgress(Activity activity, String title, String msg,
			DialogInterface.OnCancelListener onCancel) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(onCancel);
		return dialog;
	}

	/** Shows the progress of downLoadWithHandlerFromUrl in dialog, then installs fileName. */
	public static Handler getDownLoadHandler(final Activity activity, final String fileName,
			final ProgressDialog dialog) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DOWN_PROGRESS) {
					dialog.setProgress(msg.arg1);
				} else if (msg.what == DOWN_DONE) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(downLoadFile(fileName)),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Downloads url into fileName on the SD card (run it off the main thread), sending the percent
	 * done to handler and a done message at the end; isStop stops it and deletes the file.
	 */
	public static void downLoadWithHandlerFromUrl(Activity activity, String url, String fileName,
			Handler handler) throws IOException {
		File file = downLoadFile(fileName);
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int shown = -1;
			int n;
			while (!isStop && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != shown) {
					shown = percent;
					handler.obtainMessage(DOWN_PROGRESS, percent, 0).sendToTarget();
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
		if (isStop) {
			file.delete();
		} else {
			handler.sendEmptyMessage(DOWN_DONE);
		}
	}

	private static File downLoadFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ CommonData.BASE_DIR, fileName);
	}

	// ---- Misc

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A duration in ms in pattern, e.g. (3725000, "HH:mm:ss") gives "01:02:05". */
	public static String formatLongToTimeStr(long ms, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(ms));
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The 4 bytes of i, high byte first. */
	public static byte[] intToByte(int i) {
		return ByteBuffer.allocate(4).putInt(i).array();
	}
}
