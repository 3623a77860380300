/*
 * Runs the home screen. It holds an auto-advancing picture pager with dot indicators, a rotating
 * headline, a grid of tiles that open other screens, and a title-bar widget that alternates
 * between weather and air quality. onCreate builds the views and starts two news requests. Their
 * listeners fill topNewsList and switchNewsList, which the handler reads on each 3-second tick.
 * The ticks come from an executor that is created in onStart and shut down in onStop.
 * Pull-to-refresh and the reload icon repeat the news requests, and onResume and pull-to-refresh
 * fetch weather and PM. A second back press within 2 seconds exits the process.
 */
package com.solsano.kbandroid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.db.DBManager;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.kbandroid.request.GetTodayPMService;
import com.solsano.kbandroid.request.GetTodayWeatherService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.update.UpdateManager;
import com.solsano.own.view.AutoTextView;
import com.solsano.own.view.TopPicViewPager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityOld extends BaseActivity implements OnClickListener {

	public static int textMySwitcherHeight = 0;
	public static int cellbarHeight = 0;
	public static int ivTelHeight = 0;

	Button btnLeft;
	Button btSetting;
	ImageView ivTel;
	Button btnRightBroken;
	List<Integer> list;

	// 滚动图片区域
	private TopPicViewPager toppicPager;
	private LinearLayout llIndicator;
	/**
	 * Next pager index the auto-scroll tick will select. It starts at 1, is reset to 0 when new
	 * top news arrives, and is incremented after each tick. It is overwritten whenever the user
	 * swipes, so auto-scroll continues from the chosen page.
	 */
	private int TopscrollPosition = 1;
	private List<BaseBean> topNewsList;
	private ImageView ivReloadData;
	private ImageView ivLoadingData;
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Set to true when a pull-to-refresh starts; this class never sets it back to false.
	 */
	public static boolean pullrefresh = false;

	// 新闻上下切换
	private AutoTextView textMySwitcher;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Counter for the next headline to show, always taken modulo switchNewsList's size. The
	 * handler shows item scrollitem % size and then increments it, so the visible headline is
	 * scrollitem - 1. Example: size 3, scrollitem 5 shows item 2 and becomes 6; a tap then opens
	 * (6-1)%3 = 2, the same headline.
	 */
	private int scrollitem = 1;

	LinearLayout LlViewLeft;
	View celltop;
	ToppicViewPagerAdapter toppicViewPagerAdapter;

	LinearLayout squareXun;
	LinearLayout squareReporter;
	LinearLayout squareMet;
	LinearLayout squareOnline;
	LinearLayout squareGroup;
	LinearLayout squareBang;
	LinearLayout squareQuan;
	LinearLayout squarePic;
	LinearLayout squareLove;

	/**
	 * Headlines for the rotating text, replaced only when a news request returns result "1"; until
	 * then taps and ticks do nothing with it.
	 */
	private List<BaseBean> switchNewsList;

	ImageView ivLitImage;
	TextView tvLitLocation;
	TextView tvLitTemperature;
	/*
	 * 0代表默认城市，1代表当前城市，2代表当前区县
	 */
	private int typeWeather = 0;
	/**
	 * Last "high-low" weather text, kept so the alternating tick can switch back from the PM value
	 * to the temperature.
	 */
	private String temperature = "";
	/**
	 * Flipped on every PM tick; true means the next tick shows the PM value.
	 */
	private boolean isShowPM = false;

	/**
	 * Image options for the top pictures, built in initData: a placeholder image while loading,
	 * when the URI is empty and on failure, and caching in memory and on disc.
	 */
	DisplayImageOptions optionstoppic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any listener is attached, because it assigns every view field used
		// below.
		initView();
		// Starts loading the top pictures and the headlines at once; the screen fills in when
		// their listeners fire.
		BindDataTopAndSwitch();

		btnRightBroken.setOnClickListener(this);
		squareXun.setOnClickListener(this);
		squareOnline.setOnClickListener(this);
		squareGroup.setOnClickListener(this);

		squareBang.setOnClickListener(this);
		squarePic.setOnClickListener(this);
		squareMet.setOnClickListener(this);
		squareLove.setOnClickListener(this);
		squareReporter.setOnClickListener(this);
		squareQuan.setOnClickListener(this);

		textMySwitcher.setOnClickListener(this);

		pull_refresh_scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 显示距上次刷新的时间
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
						+ "main", CommonData.SPREFRESHTIME + "main", "从未刷新");
				pull_refresh_scrollview.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull reloads both news lists and the weather; GetToppic's listener calls
				// onRefreshComplete to end the pull animation.
				pullrefresh = true;
				BindDataTopAndSwitch();
				refreshTitlebarWeather();
			}
		});
		LlViewLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(aContext, WeatherActivity.class);
				startActivity(intent);
			}
		});
		// The weather area takes the place of the left button on this screen.
		LlViewLeft.setVisibility(View.VISIBLE);
		btnLeft.setVisibility(View.GONE);
		btSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(aContext, SettingsActivity.class);
				startActivity(intent);
			}
		});

		PhoneToDSKB();
		toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				TopscrollPosition = position;
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
				}
				if (topNewsList != null && topNewsList.size() > 0) {
					// Pager positions run far past the list size (see getCount), so the modulo
					// maps the page back to its dot; the list check also avoids dividing by zero.
					llIndicator.getChildAt(position % topNewsList.size()).setBackgroundResource(R.drawable.dot_focused);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		ivReloadData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				BindDataTopAndSwitch();
			}
		});
		
		UpdateManager.update();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Weather and PM are fetched again on every resume, not just at creation.
		refreshTitlebarWeather();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnRightBroken:// 爆料
				Intent intentbroken = new Intent(aContext, NewsBrokenActivity.class);
				startActivity(intentbroken);
				break;
			case R.id.textMySwitcher:// 切换的新闻
				if (switchNewsList != null && switchNewsList.size() > 0) {
					// Minus one because the handler increments scrollitem right after showing a
					// headline, so this opens the headline currently visible.
					JumpTools.JumpToShowView(aContext,
							(NNewsBean) switchNewsList.get((scrollitem - 1) % switchNewsList.size()));
				}
				break;
			case R.id.squareXun:// 新闻
				Intent intentNewsNavigation = new Intent(aContext, NewsNavigationActivity.class);
				startActivity(intentNewsNavigation);
				break;
			case R.id.squareMet:// 美食
				Intent intentPublic = new Intent(aContext, BangPublicNavigationActivity.class);
				// The navigation screen receives a type id and display name as string extras.
				intentPublic.putExtra(CommonData.INTENT_NAV_TYPEID, "6");
				intentPublic.putExtra(CommonData.INTENT_NAV_TYPENAME, "美食");
				startActivity(intentPublic);
				break;
			case R.id.squarePic:// 图片
				Intent intentPics = new Intent(aContext, FuliNavigationActivity.class);
				startActivity(intentPics);
				break;
			case R.id.squareGroup:// 电影
				Intent intentFilm = new Intent(aContext, MovieNavigationActivity.class);
				intentFilm.putExtra(CommonData.PLEVEL, 1);
				startActivity(intentFilm);
				break;
			case R.id.squareBang:// 榜单
				Intent intentBangMain = new Intent(aContext, BangMainActivity.class);
				startActivity(intentBangMain);
				break;
			case R.id.squareLove:// 我的收藏
				Intent intentNewsNavigation3 = new Intent(aContext, FavoriteActivity.class);
				startActivity(intentNewsNavigation3);
				break;
			case R.id.squareReporter:// 记者团
				Intent intentReporter = new Intent(aContext, ReporterGalleryActivity.class);
				intentReporter.putExtra(CommonData.PLEVEL, 1);
				startActivity(intentReporter);
				break;
			case R.id.squareQuan:// 圈子
				Intent intentKBQuan = new Intent(aContext, KBQuanActivity.class);
				startActivity(intentKBQuan);
				break;
			default:
				break;
		}
	}

	@Override
	protected void initData() {
		optionstoppic = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image).showImageOnFail(R.drawable.load_big_image)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片可以被缓存在内存或SD卡中
	}

	/**
	 * Finds a weather code for the located place in the bundled "regioncode1" database. Rows whose
	 * name contains province+city go into a map keyed by code. A district match wins (typeWeather
	 * 2), then an exact province+city match (1); otherwise the fixed default code is kept and
	 * typeWeather becomes 0.
	 */
	public String getCityCode() {
		Map<String, String> nameMap = new HashMap<String, String>();
		String provinceName = "";
		String cityName = "";
		String regionName = "";
		String cityCode = "101110101";
		String MyCityCode = null;
		String MyRegionCode = null;

		DBManager dbManager = new DBManager(aContext);
		SQLiteDatabase db = dbManager.openDatabase(DBManager.DB_PATH + "/" + "regioncode1");
		// Each location name loses its last character, e.g. "陕西省" and "西安市" become "陕西" and "西安",
		// giving the pattern "%陕西西安%". A one-character name becomes empty.
		if (CommonData.LOCATION_PROVINCE != null && !CommonData.LOCATION_PROVINCE.equals("")) {
			provinceName = CommonData.LOCATION_PROVINCE.substring(0,
					CommonData.LOCATION_PROVINCE.length() - 1);
		}
		if (CommonData.LOCATION_CITY != null && !CommonData.LOCATION_CITY.equals("")) {
			cityName = CommonData.LOCATION_CITY.substring(0, CommonData.LOCATION_CITY.length() - 1);
		}
		if (CommonData.LOCATION_DISTRICT != null && !CommonData.LOCATION_DISTRICT.equals("")) {
			regionName = CommonData.LOCATION_DISTRICT.substring(0,
					CommonData.LOCATION_DISTRICT.length() - 1);
		}
		// The LIKE pattern is passed as a bound argument, not concatenated into the SQL. If all
		// three names are empty, the pattern "%%" matches every row.
		Cursor cursor = db.query("citycode", new String[] { "cityname", "citycode" },
				"cityname like ?", new String[] { "%" + provinceName + cityName + "%" }, null, null, null);
		int column_cityname = cursor.getColumnIndex("cityname");
		int column_citycode = cursor.getColumnIndex("citycode");
		while (cursor.moveToNext()) {
			String cityname = cursor.getString(column_cityname);
			String citycode = cursor.getString(column_citycode);
			nameMap.put(citycode, cityname);
		}
		cursor.close();
		db.close();

		// If several names contain the district name, the one seen last in HashMap iteration order
		// wins, and that order is unspecified.
		Iterator<String> iterator = nameMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String value = (String) nameMap.get(key);
			if (!provinceName.equals("") && !cityName.equals("")
					&& value.equals(provinceName + cityName)) {
				MyCityCode = key;
			}
			if (!regionName.equals("") && value.contains(regionName)) {
				MyRegionCode = key;
			}
		}
		if (MyRegionCode != null) {
			cityCode = MyRegionCode;
			typeWeather = 2;
		} else if (MyCityCode != null) {
			cityCode = MyCityCode;
			typeWeather = 1;
		} else {
			typeWeather = 0;
		}
		return cityCode;
	}

	/**
	 * 刷新天气信息
	 */
	public void refreshTitlebarWeather() {
		// Falls back to the location stored in preferences, then to a fixed province and city, so
		// the requests below always get a city name.
		if (CommonData.LOCATION_CITY == null || CommonData.LOCATION_CITY.equals("")) {
			UtilTools.initLocationDataFromSP(aContext);
			if (CommonData.LOCATION_CITY == null || CommonData.LOCATION_CITY.equals("")) {
				CommonData.LOCATION_PROVINCE = "陕西省";
				CommonData.LOCATION_CITY = "西安市";
				CommonData.LOCATION_DISTRICT = "";
			}
		}
		// Any typeWeather value outside 0 to 2 leaves the label unchanged.
		switch (typeWeather) {
			case 0:
				tvLitLocation.setText("西安市");
				break;
			case 1:
				tvLitLocation.setText(CommonData.LOCATION_CITY);
				break;
			case 2:
				tvLitLocation.setText(CommonData.LOCATION_DISTRICT);
				break;
			default:
				break;
		}

		// Both requests are keyed by the city name, not by the code from getCityCode; their
		// listeners update the title bar when they finish.
		new GetTodayWeatherList().execute(CommonData.LOCATION_CITY);
		new GetTodayPM().execute(CommonData.LOCATION_CITY);
	}

	@Override
	protected void initView() {

		// The layout must be set first; every findViewById below depends on it.
		setContentView(R.layout.activity_main);
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		findViewById(R.id.tvCenterImage).setVisibility(View.VISIBLE);

		btnRightBroken = (Button) findViewById(R.id.btnRightBroken);
		btnRightBroken.setVisibility(View.VISIBLE);

		celltop = findViewById(R.id.celltop);

		ivReloadData = (ImageView) findViewById(R.id.ivReloadData);
		ivLoadingData = (ImageView) findViewById(R.id.ivLoadingData);

		toppicPager = (TopPicViewPager) findViewById(R.id.toppicPager);
		llIndicator = (LinearLayout) findViewById(R.id.llIndicator);

		LlViewLeft = (LinearLayout) findViewById(R.id.LlViewLeft);
		ivLitImage = (ImageView) findViewById(R.id.ivLitImage);
		tvLitLocation = (TextView) findViewById(R.id.tvLitLocation);
		tvLitTemperature = (TextView) findViewById(R.id.tvLitTemperature);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		textMySwitcher = (AutoTextView) findViewById(R.id.textMySwitcher);
		ivTel = (ImageView) findViewById(R.id.ivTel);

		btSetting = (Button) findViewById(R.id.btSetting);
		btSetting.setVisibility(View.VISIBLE);

		// Runs after celltop is found, because it resizes that view.
		setHeightAndWidth();

		squareXun = (LinearLayout) findViewById(R.id.squareXun);
		squareOnline = (LinearLayout) findViewById(R.id.squareOnline);
		squareGroup = (LinearLayout) findViewById(R.id.squareGroup);
		squareBang = (LinearLayout) findViewById(R.id.squareBang);
		squareMet = (LinearLayout) findViewById(R.id.squareMet);
		squareLove = (LinearLayout) findViewById(R.id.squareLove);
		squareReporter = (LinearLayout) findViewById(R.id.squareReporter);
		squareQuan = (LinearLayout) findViewById(R.id.squareQuan);
		squarePic = (LinearLayout) findViewById(R.id.squarePic);
		initData();
	}

	private void setHeightAndWidth() {

		// Makes the top cell as wide as the screen and half as tall, e.g. 1080 px wide gives
		// 1080x540.
		LinearLayout.LayoutParams rltop = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getWidth() * 1 / 2);
		celltop.setLayoutParams(rltop);
	}

	private void BindDataTopAndSwitch() {
		// 获取水平滚动图片newsbylist
		JSONObject topparams = new JSONObject();
		try {
			topparams.put("newstypeid", -4);
			topparams.put("newsclassid", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetToppic().execute(topparams);// 2、初始化网络数据

		// 获取Switc新闻newsbylist
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", 4);
			params.put("newsclassid", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetSwitchNewsList().execute(params);// 2、初始化网络数据
	}

	/**
	 * 切换图片
	 * 
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// The lock only wraps sending the message; the screen updates run later in the
			// handler.
			synchronized (textMySwitcher) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	private class PMTask implements Runnable {

		@Override
		public void run() {
			// Sends message 2 so the title bar alternates between temperature and PM on the main
			// thread.
			handler.sendEmptyMessage(2);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 advances the headline and the top pager by one step each. Both steps are
			// skipped while their lists are empty.
			if (msg.what == 1) {
				if (switchNewsList != null && switchNewsList.size() > 0) {
					textMySwitcher.setText(((NNewsBean) switchNewsList.get(scrollitem
							% switchNewsList.size())).getNewstitle());
					scrollitem++;
				}
				if (topNewsList != null && topNewsList.size() > 0) {
					toppicPager.setCurrentItem(TopscrollPosition);
					for (int i = 0; i < llIndicator.getChildCount(); i++) {
						llIndicator.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
					}
					if (topNewsList != null && topNewsList.size() > 0) {
						llIndicator.getChildAt(TopscrollPosition % topNewsList.size())
								.setBackgroundResource(R.drawable.dot_focused);
					}
					// Next tick moves one page further; because getCount is very large, the pager
					// never runs out of forward pages in normal use.
					TopscrollPosition++;
				}
			}
			// Both tasks fire every 3 seconds, so each tick either shows the PM with an
			// air-quality label or the temperature with the city name.
			if (msg.what == 2) {
				if (isShowPM) {
					tvLitTemperature.setText(CommonData.LOCATION_PM);
					tvLitLocation.setText("空气质量");
				} else {
					tvLitTemperature.setText(temperature);
					tvLitLocation.setText(CommonData.LOCATION_CITY);
				}
				isShowPM = !isShowPM;
			}
		};
	};

	@Override
	protected void onStart() {
		// A new executor is made on every start because the old one was shut down in onStop and
		// cannot be reused. Both tasks have zero initial delay, so they fire at once.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 0, 3, TimeUnit.SECONDS);// 3秒切换一次
		scheduledExecutorService.scheduleAtFixedRate(new PMTask(), 0, 3, TimeUnit.SECONDS);// 3秒切换一次
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops both periodic tasks while the screen is not visible; onStart creates new ones.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * 异步获取GetSwitchNewsList
	 * 
	 */
	private class GetSwitchNewsList extends GetNewsListService {

		public GetSwitchNewsList() {
			super(MainActivityOld.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				public void onRequestServerBegin() {
				}

				// The old list is kept when the result is null, not "1", or unparsable, so a
				// failed refresh does not blank the headline.
				public void onRequestServerEnd(Object result) {
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							// 网络请求成功
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								switchNewsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"), new NNewsBean(),
										NNewsBean.class);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 异步获取GetToppic
	 * 
	 */
	private class GetToppic extends GetNewsListService {

		public GetToppic() {
			super(MainActivityOld.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				public void onRequestServerBegin() {
					// The loading image appears only on the first load; a refresh while pictures
					// are already shown keeps them visible.
					if (topNewsList == null) {
						ivLoadingData.setVisibility(View.VISIBLE);
						ivReloadData.setVisibility(View.GONE);
					}
				}

				public void onRequestServerEnd(Object result) {
					// Ends any pull animation whatever the outcome, including failure.
					pull_refresh_scrollview.onRefreshComplete();
					ivLoadingData.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// 网络请求成功
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								// 保存刷新时间
								UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
										+ "main", CommonData.SPREFRESHTIME + "main",
										DateHelper.getNow());
								// New pictures replace the list, and then the dots and the adapter
								// are rebuilt from it so their counts match.
								topNewsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"), new NNewsBean(),
										NNewsBean.class);
								llIndicator.removeAllViews();
								for (int i = 0; i < topNewsList.size(); i++) {
									// One 10x10 px dot with 5 px margins per picture; the first is
									// marked focused to match page 0.
									LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(10, 10);
									View dotview = mInflater.inflate(R.layout.dot, null);

									// Id and tag both hold the dot's index.
									dotview.setId(i);
									dotview.setTag(Integer.valueOf(i));

									llLayou.setMargins(5, 5, 5, 5);

									dotview.setLayoutParams(llLayou);
									if (i == 0)
										dotview.setBackgroundResource(R.drawable.dot_focused);

									llIndicator.addView(dotview);
								}
								toppicViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);
								toppicPager.setAdapter(toppicViewPagerAdapter);

								// Restarts auto-scroll from the first page of the new adapter.
								TopscrollPosition = 0;
								ivReloadData.setVisibility(View.GONE);

							} else {
								ivReloadData.setVisibility(View.VISIBLE);
							}

							// Result "2" or "3" shows the server's message as a toast in addition
							// to the reload icon set above.
							if (jsonObject != null && ("2").equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
							}
							if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message", jsonObject).toString());
							}
						} else {// 网络请求失败
							// After a network failure, the reload icon appears only if no pictures
							// were ever loaded.
							if (topNewsList == null) {
								ivReloadData.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (topNewsList == null) {
							ivReloadData.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}

	/**
	 * 异步获取PM数据
	 * 
	 */
	private class GetTodayPM extends GetTodayPMService {

		public GetTodayPM() {
			super(MainActivityOld.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				public void onRequestServerBegin() {
				}

				public void onRequestServerEnd(Object result) {
					try {
						if (result != null) {
							JSONObject jsonResult = (JSONObject) result;
							if (jsonResult != null) {
								// 获取PM数据
								CommonData.LOCATION_PM = jsonResult.getJSONObject("jsonObject")
										.getString("aqi");

								// 保存PM数据
								UtilTools.setStringSharedPreferences(aContext,
										CommonData.SPPMINFO, CommonData.SPPMAQI,
										CommonData.LOCATION_PM);

								tvLitTemperature.setText(CommonData.LOCATION_PM);
							}
						} else {// 网络请求失败，获取存储的近期PM数据
							// On a network failure, the last saved AQI is used, or a fixed default
							// if none was ever saved.
							CommonData.LOCATION_PM = UtilTools.getStringSharedPreferences(aContext,
									CommonData.SPPMINFO, CommonData.SPPMAQI, "152");
							tvLitTemperature.setText(CommonData.LOCATION_PM);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 异步GetTodayWeatherList根据城市获取天气
	 * 
	 */
	private class GetTodayWeatherList extends GetTodayWeatherService {

		public GetTodayWeatherList() {
			super(MainActivityOld.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				public void onRequestServerBegin() {
				}

				public void onRequestServerEnd(Object result) {
					if (result == null) {
						return;
					}
					JSONObject jsonObject = (JSONObject) result;
					try {
						// The "weatherinfo" field holds JSON text, so it is parsed a second time.
						JSONObject jsonInfo = new JSONObject(jsonObject.getString("weatherinfo"));
						String tempHigh = jsonInfo.getString("temp1");
						String tempLow = jsonInfo.getString("temp2");
						String description = jsonInfo.getString("weather");
						// The small icon is set only when the description maps to an image;
						// otherwise the previous icon stays.
						Integer des = WeatherTools.getSmallImage(description);
						if (des != null) {
							ivLitImage.setBackgroundResource(des);
						}
						// Joins high and low, e.g. "30" and "20" give "30-20"; kept for the
						// alternating PM tick.
						temperature = tempHigh + "-" + tempLow;
						tvLitTemperature.setText(tempHigh + "-" + tempLow);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Pager adapter that repeats the picture list many times so the pager can scroll forward
	 * continuously.
	 */
	public class ToppicViewPagerAdapter extends PagerAdapter {

		private List<BaseBean> list;

		public ToppicViewPagerAdapter(List<BaseBean> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// For example, 5 pictures give 49995 pages, and position % 5 picks the item; a null
			// list gives no pages.
			return list != null ? list.size() * 9999 : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new page view is inflated for each position and removed again in destroyItem; the
			// holder lives only for this call.
			View convertView = mInflater.inflate(R.layout.gv_top_news_item, null);
			ViewHold holder = new ViewHold();

			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView.findViewById(R.id.tvTopnews);

			// Image width is the screen width and height is half of it, matching the cell set in
			// setHeightAndWidth.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					aContext.getWindowManager().getDefaultDisplay().getWidth(),
					aContext.getWindowManager().getDefaultDisplay().getWidth() * 1 / 2);
			holder.ivPic.setLayoutParams(lp);
			if (list != null && list.size() > 0) {
				final NNewsBean bean = (NNewsBean) list.get(position % list.size());

				holder.ivTitle.setText(bean.getNewstitle());
				imageLoader.displayImage(bean.getListpicurl(), holder.ivPic, optionstoppic);

				holder.ivPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Titles containing the comic-strip word open with type -1; all others
						// open with type 1.
						if(bean.getNewstitle().contains("连环画")){
							// 连环画以 -1 类型打开
							JumpTools.JumpToShowView(aContext, -1, bean);
						}else{
							JumpTools.JumpToShowView(aContext, 1, bean);
						}
					}
				});
			}
			container.addView(convertView);
			return convertView;
		}

		private class ViewHold {
			private ImageView ivPic;
			private TextView ivTitle;
		}

	}

	/**
	 * Static, so the flag outlives this instance; onDestroy resets it.
	 */
	private static Boolean isQuit = false;
	Timer timer = new Timer();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两次返回键退出
			if (!isQuit) {
				// The first press arms the flag and schedules its reset after 2000 ms on the
				// Timer's own thread.
				isQuit = true;
				ViewTools.showShortToast(aContext, "再按一次退出");
				TimerTask task = null;
				task = new TimerTask() {

					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				// A second press inside the 2-second window calls the app's exit and then kills
				// this process.
				mApp.exit();
				int id = android.os.Process.myPid();
				android.os.Process.killProcess(id);
			}
		}
		// Returns false for every key, and super.onKeyDown is never called.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending flag reset and clears the static flag so the next instance starts
		// fresh.
		timer.cancel();
		isQuit = false;
		super.onDestroy();
		// ShareSDK is stopped after the base class has finished its own teardown.
		ShareSDK.stopSDK(aContext);
	}
}
