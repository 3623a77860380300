/*
 * Shows a transit route between two place names on a map, with a list of transfer steps under it.
 * onCreate initializes the map manager, reads the city from CommonData and the start and end names
 * from the intent, then builds the views. The map view, popup overlay and search module are set up
 * only when a city is known, and the transit search is then started at once. MySearchListener
 * draws the first returned plan, zooms to fit it and adds one text row per transfer step.
 * Lifecycle callbacks pass pause, resume and state saving to the map view, and onDestroy releases
 * the popup, map view, search module and manager.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.ViewTools;

/**
*功能描述:公交查询详细图文结果界面
 */
public class BusMapActivity extends BaseActivity {
	/** 百度地图key */
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	/** 要查询的城市 */
	private String cityName = null;
	/** 起点名称 */
	private String startName = null;
	/** 终点名称 */
	private String endName = null;
	/**
	 * Created and initialized in onCreate and destroyed in onDestroy; the search module is bound
	 * to this manager, so it has to outlive mSearch.
	 */
	BMapManager mBMapManager = null;

	// 公交路线
	TransitOverlay transit = null;
	/**
	 * Starts at -1 and is set to 1 only when a transit result is drawn.
	 */
	int searchType = -1; // 搜索类型，这里只用到了公交
	/**
	 * Also published through the static MyRouteMapView.pop so the map view can reach it; onDestroy
	 * clears that static only if it still holds this overlay.
	 */
	private PopupOverlay pop = null;// 弹出泡泡图层，浏览节点时使用
	private TextView popupText = null;// 泡泡view
	private View viewCache = null;

	/**
	 * Stays null when no city is known, which is why every lifecycle callback checks it before
	 * use.
	 */
	private MyRouteMapView mMapView = null;// 地图View
	/**
	 * Null means the city was unknown; SearchButtonProcess then returns without searching.
	 */
	private MKSearch mSearch = null;// 搜索模块

	/** 换乘信息 */
	private LinearLayout LlRouteText;
	/** 返回按钮 */
	private Button btnLeft;
	/** 标题 */
	private TextView tvCenterTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mBMapManager == null) {
			mBMapManager = new BMapManager(getApplication());
		}
		// The manager is initialized before the layout containing the map view is inflated.
		mBMapManager.init(strKey, null);

		setContentView(R.layout.activity_busmap);
		// initData must run first: it sets cityName, which decides whether initMapView runs, and
		// it reads the start and end names the search needs.
		initData();
		initView();
		// Without a city the map and search stay uninitialized, so the search below returns early
		// and only the title bar and the toast remain.
		if (cityName != null)
			initMapView();

		// The result arrives asynchronously in MySearchListener.onGetTransitRouteResult.
		SearchButtonProcess();
	}

	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);

		View llTitle = findViewById(R.id.rlTitleContent);
		llTitle.setBackgroundResource(R.drawable.topcontent_bg_detail);

		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);

		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCenterTitle.setText("查公交");

		LlRouteText = (LinearLayout) findViewById(R.id.LlRouteText);
	}

	/**
	 * 功能描述:初始化地图及结果
	 * @return void
	 */
	private void initMapView() {
		mMapView = (MyRouteMapView) findViewById(R.id.bmapView);

		// GeoPoint takes latitude and longitude as integers in millionths of a degree; this view
		// holds until a route result zooms to the route.
		mMapView.getController().setZoom(12);
		mMapView.getController().enableClick(true);
		mMapView.getController().setCenter(
				new GeoPoint(34265857, 108953465));

		// Has to follow the assignment of mMapView, because the popup overlay is bound to that
		// view.
		createPaopao();

		mSearch = new MKSearch();
		// Binding the listener here routes every search result of this module to MySearchListener.
		mSearch.init(mBMapManager, new MySearchListener());
	}

	/**
	 * 功能描述:创建TextView
	 */
	private TextView getTextView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(aContext);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Padding and text size are raw values. Callers change the text colour to white after this
		// call.
		textView.setPadding(35, 5, 20, 0);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	@Override
	protected void initData() {
		// Both null and an empty string count as an unknown city; cityName then stays null.
		if (CommonData.LOCATION_CITY != null
				&& !CommonData.LOCATION_CITY.equals("")) {
			cityName = CommonData.LOCATION_CITY;
		} else {
			ViewTools.showLongToast(aContext, "未知的本地");
		}
		Intent intent = getIntent();
		startName = intent.getStringExtra("start");
		endName = intent.getStringExtra("end");
		// After the extras are removed, later reads of this intent get null for both names.
		intent.removeExtra("start");
		intent.removeExtra("end");
	}

	/**
	 * 功能描述:创建泡泡(气泡)
	 */
	public void createPaopao() {
		// 泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Log.v("click", "clickapoapo");
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
		MyRouteMapView.pop = pop;
	}

	/**
	 * 发起搜索
	 */
	void SearchButtonProcess() {
		// 将泡泡图层移去
		if (pop != null) {
			// Hides any open popup before a new search starts.
			pop.hidePop();
		}

		// 处理搜索按钮响应
		transit = null;
		MKPlanNode stNode = new MKPlanNode();
		stNode.name = startName;
		MKPlanNode enNode = new MKPlanNode();
		enNode.name = endName;

		// 城市未知时地图与搜索模块未初始化
		if (mSearch == null) {
			return;
		}
		// Start and end are given only by name; the search resolves them within cityName.
		mSearch.transitSearch(cityName, stNode, enNode);
	}

	/**
	 * 功能描述:地图查询监听
	 */
	class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo res, int type) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int type) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			// 错误号可参考MKEvent中的定义
			if (error == 4) {
				ViewTools.showShortToast(aContext, "抱歉，未找到结果");
				return;
			}
			// A route is drawn only when the error is 0 and a result is present.
			if (error == 0 && res != null) {
				searchType = 1;
				TransitOverlay routeOverlay = new TransitOverlay(aContext, mMapView);
				// 此处仅展示一个方案
				routeOverlay.setData(res.getPlan(0));
				// Clearing first makes the new route replace any earlier overlay instead of being
				// drawn on top of it.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				// 使用zoomToSpan()缩放地图，使路线能完全显示在地图上
				mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt);
				transit = routeOverlay;

				// The header row is added when there is at least one item, and the loop starts at
				// index 1, so item 0 gets no row. For example, 4 items give the header plus rows
				// for items 1 to 3.
				if(transit!=null && transit.getAllItem().size()>=1){
					TextView textView = getTextView();
					textView.setTextColor(Color.WHITE);
					textView.setText("换乘信息：");
					LlRouteText.addView(textView);
					for(int i=1;i<transit.getAllItem().size();i++){
						TextView mTextView = getTextView();
						mTextView.setTextColor(Color.WHITE);
						mTextView.setText(transit.getItem(i).getTitle());
						LlRouteText.addView(mTextView);
					}
				}
			} else {
				ViewTools.showShortToast(aContext, "抱歉，未找到结果");
			}

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Comparing with this activity's overlay keeps a popup that another instance registered
		// later.
		if (MyRouteMapView.pop == pop) {
			MyRouteMapView.pop = null;
		}
		if (mMapView != null) {
			// The manager is destroyed last, after the map view and the search module that depend
			// on it.
			mMapView.destroy();
		}
		if (mSearch != null) {
			mSearch.destory();
			mSearch = null;
		}
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			// Forwarded only when the map was created, that is, when a city was known.
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}
}
