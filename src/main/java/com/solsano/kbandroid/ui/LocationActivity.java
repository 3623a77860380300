/*
 * Lets the user set their location either from a fix delivered by the Baidu location client or by
 * picking a city and then a district from a local SQLite region table. The city list is loaded
 * once in initData, and picking a city queries that city's districts. Either path writes province,
 * city and district into CommonData, saves them with UtilTools.setSPFromLocationData, and opens
 * WeatherActivity before finishing. The location listener is registered in onCreate and removed in
 * onDestroy, and a fix arrives only after requestLocation asks the started client for one.
 */
package com.solsano.kbandroid.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.db.DBManager;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 地理位置页
public class LocationActivity extends BaseActivity {
	private Button btnLeft;
	private TextView tvCenterTitle;
	private ProgressBar pbLocation;
	private Button btnReLocation;
	private Button btnSetCity;
	
	/**
	 * Filled by getSxCity and read by getSxRegion to find the code prefix of a chosen city.
	 */
	private Map<String, String> cityMap = new HashMap<String, String>();	//城市名称到城市编码的映射
	private List<String> cityList = new ArrayList<String>();
	/**
	 * Shared between getSxRegion and the city dialog; it is cleared on every query, so it holds
	 * only the districts of the last city picked.
	 */
	private List<String> regionList = new ArrayList<String>();
	
	public MyLocationListenner myListener = new MyLocationListenner();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_location);
		
		// initData runs first so the city list is loaded from the database before the views and
		// their click handlers are set up.
		initData();
		initView();
		
		LocationSettings();
		
		// When a location is already stored, the button shows it as province, city and district
		// joined without separators.
		if (CommonData.LOCATION_PROVINCE != null){
			btnReLocation.setText(CommonData.LOCATION_PROVINCE + CommonData.LOCATION_CITY + CommonData.LOCATION_DISTRICT);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		pbLocation = (ProgressBar) findViewById(R.id.pbLocation);
		btnReLocation = (Button) findViewById(R.id.btnReLocation);
		btnSetCity = (Button) findViewById(R.id.btnSetCity);
		
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvCenterTitle.setText("地理位置");
		
		btnReLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//重新定位
				requestLocation();
			}
		});
		
		btnSetCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// With an empty city list the click does nothing.
				if (cityList != null && cityList.size() >= 1){
					// The dialog needs an array; its indices match cityList, so which maps
					// straight back to a city name.
					final String[] citys = new String[cityList.size()];
					for (int i = 0; i < cityList.size(); i++){
						citys[i] = cityList.get(i);
					}
					
					new AlertDialog.Builder(aContext).setTitle("请选择城市")
				    .setItems(citys, new DialogInterface.OnClickListener() {
				    	@Override
				    	public void onClick(DialogInterface dialog,
				    			int which) {
				    		final String selCity = citys[which];
				    		// Refills regionList for the chosen city; false means the city has no
				    		// code or no districts were found.
				    		boolean isGetRegion = getSxRegion(selCity);
				    		
				    		if (regionList != null){
				    			// Copied into an array that the district dialog captures, so later
				    			// refills of regionList do not change the items it shows.
				    			final String[] regions = new String[regionList.size()];
				    			for (int i = 0; i < regionList.size(); i++){
				    				regions[i] = regionList.get(i);
				    			}
				    			
				    			if (isGetRegion){
				    				//设置区县列表项
				    				new AlertDialog.Builder(aContext).setTitle("请选择区县")
				    			    .setItems(regions, new DialogInterface.OnClickListener() {
				    			    	@Override
				    			    	public void onClick(DialogInterface dialog,
				    			    			int which) {
				    			    		String selRegion = regions[which];
				    			    		//保存到SP和本地缓存数据
				    			    		CommonData.LOCATION_PROVINCE = "陕西省";
				    			    		CommonData.LOCATION_CITY = selCity;
				    			    		CommonData.LOCATION_DISTRICT = selRegion;
				    			    		UtilTools.setSPFromLocationData(aContext);
				    			    		
				    			    		Intent intent = new Intent(aContext, WeatherActivity.class);
				    						startActivity(intent);
				    						
				    			    		dialog.dismiss();
				    			    		finish();
				    			    	}
				    			    }).show();
				    			}
				    			else{
				    				//无区县列表更新数据
				    				//保存到SP和本地缓存数据
		    			    		CommonData.LOCATION_PROVINCE = "陕西省";
		    			    		CommonData.LOCATION_CITY = selCity;
		    			    		CommonData.LOCATION_DISTRICT = "";
		    			    		UtilTools.setSPFromLocationData(aContext);
		    			    		
		    			    		Intent intent = new Intent(aContext, WeatherActivity.class);
		    						startActivity(intent);
		    						
		    						finish();
				    			}
				    			
				    			// Closes the city dialog; the district dialog, when shown, closes
				    			// itself in its own handler.
				    			dialog.dismiss();
				    		}
				    	}
				    }).show();
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		getSxCity();
	}
	
	/**
	* @Description: 获取陕西省所有的城市列表
	*/
	private void getSxCity(){
		// Both collections are cleared first so repeated calls do not duplicate entries.
		cityList.clear();
		cityMap.clear();
		DBManager dbManager = new DBManager(aContext);
		SQLiteDatabase db = dbManager.openDatabase(DBManager.DB_PATH + "/" + "regioncode1");
		// Only rows whose code reads exactly '00' from its third character on are taken as cities;
		// for example, code 1200 matches and 1201 does not.
		Cursor cursor = db.query("shaanxi_code", //查询表名
			   new String[] { "name", "code" }, //查询字段
			   "substr(code,3,4)='00'",                       //条件
			   null, null, null, null);
		int column_cityname = cursor.getColumnIndex("name");
		int column_citycode = cursor.getColumnIndex("code");
		while (cursor.moveToNext()) {
			String cityname = cursor.getString(column_cityname);
			String citycode = cursor.getString(column_citycode);
			cityList.add(cityname);	//城市名称添加到城市list列表
			// Keyed by name, so two rows with the same name keep only the last code.
			cityMap.put(cityname, citycode);	//城市名称、编码添加到cityMap
		}
		cursor.close(); 
		db.close();
	}
	
	/**
	* @Description: 根据城市名称获取该城市所有的区县列表
	* 
	* @param city 具体的城市名称
	* @return boolean	是否有结果
	*/
	private boolean getSxRegion(String city){		
		regionList.clear();
		// An unknown name gives a null code, so the method returns false with regionList left
		// empty.
		String cityCode = cityMap.get(city);
		if (cityCode != null){
			DBManager dbManager = new DBManager(aContext);
			SQLiteDatabase db = dbManager.openDatabase(DBManager.DB_PATH + "/" + "regioncode1");
			// Districts share the city's first two code characters but do not read '00' from the
			// third character on; for city code 1200 this takes 1201 and 1202 but not 1200 itself.
			Cursor cursor = db.query("shaanxi_code", //查询表名
				   new String[] { "name" }, //查询字段
				   "substr(code,1,2)='" + cityCode.substring(0, 2) + "' and substr(code,3,4)<>'00'",                       //条件
				   null, null, null, null);
			int column_regionname = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				String regionname = cursor.getString(column_regionname);
				regionList.add(regionname);	//区县名称添加到regionList列表
			}
			cursor.close(); 
			db.close();
			
			// Returns true only when at least one district row was read.
			if (regionList != null && regionList.size() > 0){
				return true;
			}
		}
		
		return false;
	}
	
	//下面两个方法是定位回调操作
	public void LocationSettings() {
		// onDestroy unregisters this same listener object, so myListener must stay the same
		// instance for the activity's life.
		BaseApplication.mLocationClient.registerLocationListener(myListener);
	}
	
	public void requestLocation(){
		// The progress bar is shown first, and a request is only sent when the client exists and
		// has been started; onReceiveLocation hides the bar.
		pbLocation.setVisibility(View.VISIBLE);
		
		if (BaseApplication.mLocationClient != null && BaseApplication.mLocationClient.isStarted()){
			BaseApplication.mLocationClient.requestLocation();
		}
	}
	
	//实现BDLocationListener 定位回调接口
	public class MyLocationListenner implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        // A null result is ignored, leaving the progress bar as it is.
	        if (location != null){
				//把当前定位信息保存到SP和本地缓存数据中
				CommonData.LOCATION_PROVINCE = location.getProvince();
				CommonData.LOCATION_CITY = location.getCity();
				CommonData.LOCATION_DISTRICT = location.getDistrict();
				CommonData.LOCATION_ADDRESS = location.getAddrStr();
				// Saved as "latitude,longitude", for example "12.5,34.25".
				CommonData.LOCATION_COORDINATE = location.getLatitude() + "," + location.getLongitude();
				
				UtilTools.setSPFromLocationData(aContext);
				
				//解析本次得到的地理位置省、市、县（区）信息
				String province = location.getProvince();
				String city = location.getCity();
				String district = location.getDistrict();
				
				pbLocation.setVisibility(View.GONE);
				
				// Only a fix with a province moves on to the weather screen; otherwise the button
				// shows "未知" and the user stays here, although the values were already saved
				// above.
				if (province != null){
					Intent intent = new Intent(aContext, WeatherActivity.class);
					startActivity(intent);
					
					finish();
				}
				else{
					btnReLocation.setText("未知");
				}
	        }
	    }
	 
	    public void onReceivePoi(BDLocation poiLocation) {
	    }
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the listener registered in onCreate, so fixes stop reaching this finished
		// activity.
		BaseApplication.mLocationClient.unRegisterLocationListener(myListener);
	}
}
