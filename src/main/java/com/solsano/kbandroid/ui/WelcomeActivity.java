/*
 * Shows a splash screen for a fixed delay, then opens MainNavigationActivity and finishes itself.
 * While it waits, it shows the splash image URL saved on an earlier launch, fetches the current
 * URL in the background and stores it for the next launch. It also starts a weather icon update
 * and a push-token registration keyed by the device IMEI. initView builds the image options
 * through initData, so it must run before LoadData uses them.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.push.manager.XmppManager;
import com.solsano.own.tools.FileHelper;
import com.solsano.own.tools.PhoneTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.WeatherTools;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Splash delay in milliseconds.
	 */
	private static long sleepTime = 2000;

	private ImageView ivLoad = null;
	private ImageView ivLoadCache = null;

	private final Handler splashHandler = new Handler();
	
	DisplayImageOptions optionspic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
		this.LoadData();
		// 更新天气小图片
		WeatherTools.getSmallImage(aContext);
		// 更新通信ID
		XmppManager.addXmmpTokenUser(aContext, PhoneTools.getPhoneInfo()
				.getPhoneIMEI());

		// The navigation is posted on splashHandler so that onDestroy can cancel it.
		splashHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(aContext,
						MainNavigationActivity.class);
				startActivity(intent);
				aContext.finish();
			}
		}, sleepTime);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending navigation, so leaving the splash early does not open the main
		// screen later.
		splashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initData() {
		// A transparent placeholder covers the loading, empty and failed cases; RGB_565 uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		optionspic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_welcome);
		this.ivLoad = (ImageView) this.findViewById(R.id.ivLoad);
		this.ivLoadCache = (ImageView) this.findViewById(R.id.ivLoadCache);
		this.initData();

	}

	/**
	 * 设置下载欢迎界面 先从SharedPreferences获取，
	 */

	private void LoadData() {
		// SharedPreferences获取
		String loadurl = UtilTools.getStringSharedPreferences(aContext,
				CommonData.SP_LOADURL, CommonData.SP_LOADURL, null);
		// On the first launch nothing is saved, so ivLoad keeps its layout default until the fetch
		// below finishes.
		if (loadurl != null) {
			imageLoader.displayImage(loadurl, ivLoad, optionspic);
		}

		// 再次就加载更新在后台运行
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the main thread; the text fetched from loadPicUrl is used as the splash
				// image URL.
				return FileHelper.getText(CommonRequestUrl.loadPicUrl, "utf-8");
			}

			@Override
			protected void onPostExecute(Object result) {
				// A null or empty reply keeps the saved URL unchanged.
				if (result != null && result.toString() != null
						&& !result.toString().equals("")) {
					// Loads the new image into ivLoadCache using optionspic, which caches in
					// memory and on disc.
					imageLoader.displayImage(result.toString(), ivLoadCache,
							optionspic);
					// 尚未保存地址时直接显示新图片
					if (UtilTools.getStringSharedPreferences(aContext,
							CommonData.SP_LOADURL, CommonData.SP_LOADURL, null) == null) {
						imageLoader.displayImage(result.toString(), ivLoad,
								optionspic);
					}
					// The URL is saved only after the check above, so that check still sees the
					// previous value; the next launch then shows this URL at once.
					UtilTools.setStringSharedPreferences(aContext,
							CommonData.SP_LOADURL, CommonData.SP_LOADURL,
							result.toString());
				}
			}
		}.execute();
	}

}
