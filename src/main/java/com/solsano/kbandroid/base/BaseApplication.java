/*
 * Process-wide setup and shared state. onCreate stores the instance for getSelf, starts a location
 * request, and initializes sharing, the image loader and Smack before starting the push polling
 * service. The inner listener copies the first location result into CommonData fields. The
 * logged-in user lives in a static field, restored from preferences during location setup. exit
 * stops sharing, clears notifications and broadcasts an app-exit intent.
 */
package com.solsano.kbandroid.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.db.YGDbHelper;
import com.solsano.kbandroid.service.PushService;
import com.solsano.kbandroid.service.PushUtils;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import java.io.File;

import org.jivesoftware.smack.SmackAndroid;

public class BaseApplication extends Application{

	public static BaseApplication mApp;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * 定位用
	 */
	public static Location mLocation = null;
	/**
	 * 定位用
	 */
	public static LocationClient mLocationClient = null;
    public static String address = null;
    /**
     * 街道
     */
    public static  String street = null;
    /**
     * 登录用户信息
     */
    private static LoginUserBean mLoginUserBean;
    
    private YGDbHelper ygDbHelper = new YGDbHelper(this);
    @Override
    public void onCreate() {
    	super.onCreate();
    	new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
    		
    	}.execute();
    	// Must come before LocationSettings, which passes mApp to UtilTools and whose listener
    	// later uses it; activities read it through getSelf.
    	mApp = (BaseApplication) getApplicationContext();
    	LocationSettings();

		ShareSDK.initSDK(getApplicationContext());

		//初始化ImageLoader
		initImageLoader(getApplicationContext());
		SmackAndroid.init(getApplicationContext());
		//开启推送服务
		PushUtils.startPollingService(this, 30, PushService.class, "com.kbandroid.service.PushService");
    }
   
    /**
     * Returns null until onCreate has stored the instance; Android creates the Application before
     * any activity, so activity fields initialized from it see the set value.
     */
    public static BaseApplication getSelf() {

		return mApp;
	}
    /** 退出程序 做一些退出清理动作*/
    public void exit(){
    	ShareSDK.stopSDK(getApplicationContext());
    	UtilTools.clearAllNotify(mApp);
    	sendBroadcast(new Intent("com.solsano.kbandroid.intent.action.EXIT_APP"));
    }
    /**
     * 初始化ImageLoader
     */
    public static void initImageLoader(Context context) {
    	File cacheDir = StorageUtils.getCacheDirectory(context);
    	
		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and uses MD5-hashed file
		// names. LIFO ordering loads the most recently requested image first, e.g. while
		// scrolling. Thread priority sits two below normal, and the memory cache keeps one size
		// per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		
	}
	/**
	 * 百度地图定位
	 */
	public void LocationSettings() {
		//声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		//注册监听函数
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
		option.setAddrType("all");//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Restores the saved login user here, after the location client has started; it depends on
		// mApp already being set.
		UtilTools.initLoginUserBeanFromSP(mApp);
	}
	public static LoginUserBean getLoginUserBean() {
		return mLoginUserBean;
	}
	public static void setLoginUserBean(LoginUserBean loginUserBean) {
		mLoginUserBean = loginUserBean;
	}
	public YGDbHelper getYGDbHelper(){
		return ygDbHelper;
	}
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Unregisters before looking at the result, so only the first callback is ever
			// handled, even when that callback brings null.
			mLocationClient.unRegisterLocationListener(myListener);
			if (location == null) {
				return;
			}else{
				CommonData.LOCATION_PROVINCE = location.getProvince();
				CommonData.LOCATION_CITY = location.getCity();
				CommonData.LOCATION_DISTRICT = location.getDistrict();
				CommonData.LOCATION_ADDRESS = location.getAddrStr();
				// Stored as a "latitude,longitude" string, e.g. "30.5,114.3".
				CommonData.LOCATION_COORDINATE = location.getLatitude() + "," + location.getLongitude();
				// Called after all five CommonData location fields are set, so UtilTools sees the
				// complete new location.
				UtilTools.setSPFromLocationData(mApp);
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
