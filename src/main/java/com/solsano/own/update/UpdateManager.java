/*
 * Checks the server for a newer app version and drives the download of the new package. update()
 * reads the installed version through CommonData.currentActivity, sends device statistics, and
 * prepares a progress dialog and download handler. It then runs UpdateRequest, which compares
 * versions in the background. On the UI thread it notifies an optional listener and shows an
 * optional or forced upgrade dialog, chosen by mustupdate. All state passes through static fields
 * set by update(), so UpdateRequest's dialog and download code depend on update() having run
 * first.
 */
package com.solsano.own.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

import com.solsano.kbandroid.base.PhoneInfoBean;
import com.solsano.kbandroid.request.AddStatisticsRequest;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.common.CommonResult;
import com.solsano.own.net.MyHttpAPI;
import com.solsano.own.tools.PhoneTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import org.json.JSONObject;

public class UpdateManager {
	/**
	 * Used only to name the handler's target file, with dots turned into underscores:
	 * "com_solsano_kbandroid.apk".
	 */
	private static String appPackage = "com.solsano.kbandroid";
	private static MyHttpAPI myHttpAPI = new MyHttpAPI(CommonRequestUrl.GetUpdateInfoService);
	/**
	 * Last server response, read both by onPostExecute and by the download thread for updateurl.
	 */
	static JSONObject jsonObject;
	static ProgressDialog progressDialog;
	static Handler handler;
	static Activity mActivity;
	public static Integer nowVersionCode;
	static String clientName;

	/**
	 * 更新客户端
	 */
	public static void update() {
		// 更新软件升级逻辑
		try {

			mActivity = CommonData.currentActivity;
			PackageInfo packageInfo = mActivity.getPackageManager()
					.getPackageInfo(mActivity.getPackageName(), 0);
			// Must be set before addBaseInfo, which sends this value in its statistics payload.
			nowVersionCode = packageInfo.versionCode;
			// 添加统计
			addBaseInfo();
			clientName = packageInfo.packageName;
			progressDialog = UtilTools.getDownProgress(mActivity, "软件下载",
					"正在下载中，请稍后...", new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							handler = null;
							// Shared stop flag; the upgrade buttons clear it again before each new
							// download.
							UtilTools.isStop = true;
						}
					});
			handler = UtilTools.getDownLoadHandler(mActivity, appPackage.replace(".", "_")
					+ ".apk", progressDialog);
			new UpdateRequest().execute();
		} catch (Exception e) {
		}
	}

	/**
	 * A null listener falls back to the listener-less update(). Otherwise the steps match
	 * update(), and the listener receives the check result.
	 */
	public static void update(UpdateListener l) {
		// 更新软件升级逻辑
		if(l == null){
			update();
			return;
		}
		try {

			mActivity = CommonData.currentActivity;
			PackageInfo packageInfo = mActivity.getPackageManager()
					.getPackageInfo(mActivity.getPackageName(), 0);
			nowVersionCode = packageInfo.versionCode;
			// 添加统计
			addBaseInfo();
			clientName = packageInfo.packageName;
			progressDialog = UtilTools.getDownProgress(mActivity, "软件下载",
					"正在下载中，请稍后...", new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							handler = null;
							UtilTools.isStop = true;
						}
					});
			handler = UtilTools.getDownLoadHandler(mActivity, appPackage.replace(
					".", "_")
					+ ".apk", progressDialog);
			new UpdateRequest(l).execute();
		} catch (Exception e) {
		}
	}
	/** 
	 * 获取版本名称
	 * @return 版本名称
	 */
	public static String getVersionName() { 
		// Also overwrites the shared mActivity. Returns null if the package lookup fails.
		mActivity = CommonData.currentActivity;
	    String versionName = null; 
	    try { 
	        PackageManager packageManager = mActivity.getPackageManager(); 
	        PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(),0);
	        versionName = packInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) { 
	        e.printStackTrace(); 
	    } 
	    return versionName; 
	} 

	/**
	 * 版本升级请求
	 */
	public static class UpdateRequest extends AsyncTask<Void, Void, Boolean> {
		UpdateListener l;
		public UpdateRequest(){}
		public UpdateRequest(UpdateListener l){
			this.l = l;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject jsonObjectPromoter = new JSONObject();
			try {
				jsonObjectPromoter.put("planform", "android");
				jsonObjectPromoter.put("version", nowVersionCode);

				// A null response, or a result other than SUCCESS, counts as no update.
				jsonObject = myHttpAPI.requestForJson(jsonObjectPromoter);
				if (jsonObject != null) {
					if (CommonResult.SUCCESS
							.equals(jsonObject.getString("result"))) {
						try {
							// Numeric comparison: server "12" with local 11 gives true, and server
							// "11" gives false.
							int temp = Integer.parseInt(jsonObject
									.getString("version"));
							return temp > nowVersionCode;

						} catch (Exception e) {
							// A non-numeric server version counts as an update whenever its text
							// differs from the local code, so "1.2" against 11 gives true.
							if (nowVersionCode.toString().equals(
									jsonObject.getString("version")))
								return false;
							else
								return true;
						}

					} else
						return false;
				} else
					return false;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The listener hears the result before any dialog is shown, whether or not an update
			// exists.
			if(this.l != null){
				l.onIsHasUpdate(result);
			}
			if (result) {
				// 判断是否升级
				try {
					// "0" offers an optional upgrade with a cancel button, and "1" forces one with
					// only an upgrade button. Any other value shows nothing.
					if (jsonObject.getString("mustupdate").equals("0")) {

						ViewTools.showConfirm(mActivity, "升级提示", "安装包大小:"
								+ jsonObject.getString("updatesize") + "\n"
								+ jsonObject.getString("describeinfo"),
								"升级", "取消",
								// 升级，点击OK按扭响应事件
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										UtilTools.isStop = false;
										// The download runs on a new thread because network I/O on
										// the UI thread is not allowed on Android. Progress
										// reaches the dialog through the handler.
										progressDialog.show();
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													UtilTools.downLoadWithHandlerFromUrl(
															mActivity,jsonObject.getString("updateurl"),
															clientName.replace(
																	".", "_")
																	+ ".apk",
															handler);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();

									}
								},
								// 取消，点击取消按钮响应事件
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
					} else if (jsonObject.getString("mustupdate").equals("1")) {
						ViewTools.showMessage(mActivity, "升级提示", "安装包大小:"
								+ jsonObject.getString("updatesize") + "\n"
								+ jsonObject.getString("describeinfo"),
								"升级",
								// 升级，点击OK按扭响应事件
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										UtilTools.isStop = false;
										progressDialog.show();
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													UtilTools.downLoadWithHandlerFromUrl(
															mActivity,jsonObject.getString("updateurl"),
															clientName.replace(
																	".", "_")
																	+ ".apk",
															handler);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();

									}
								},
								// 强制升级时按返回键结束进程
								new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										// During a forced upgrade, the back key kills the whole
										// process, so the app cannot be used without upgrading.
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											int pid = android.os.Process.myPid();
											android.os.Process.killProcess(pid);
										}
										return false;
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Receives the background check's result: true when the server reports a different or higher
	 * version.
	 */
	public interface UpdateListener{
		public void onIsHasUpdate(boolean isHasUpdate);
	}
	
	/**
	 * 获取手机基本信息并统计
	 */
	public static void addBaseInfo(){
		// Sends OS release, app version, IMEI, coordinates and address as a statistics request.
		// Any failure is only printed, so the update check still proceeds.
		try {
			JSONObject jsonObjectPromoter = new JSONObject();
			jsonObjectPromoter.put("systemversion", Build.VERSION.RELEASE);
			jsonObjectPromoter.put("version", nowVersionCode);
			jsonObjectPromoter.put("imei", getPhoneInfo().getPhoneIMEI());
			jsonObjectPromoter.put("coordinate", CommonData.LOCATION_COORDINATE);
			jsonObjectPromoter.put("location", CommonData.LOCATION_ADDRESS);
			AddStatisticsRequest request = new AddStatisticsRequest();
			request.execute(jsonObjectPromoter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static PhoneInfoBean getPhoneInfo(){
		PhoneInfoBean phoneInfo = PhoneTools.getPhoneInfo();
		return phoneInfo;
	}
}
