/*
 * Main screen that loads news categories and a menu through two async requests started together,
 * then shows the categories as scrolling tabs over a fragment pager and the menu entries in pages
 * of four in a grid pager. The menu list is shared by the arrow buttons, the page-change listener
 * and a handler that a scheduled executor ticks every five seconds to advance the grid. The
 * executor is created in onStart and shut down in onStop. A static flag and a Timer make two back
 * presses within two seconds exit the process.
 */
package com.solsano.kbandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.gdwx.cnwest.update.UpdateChecker;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.CellAdapter;
import com.solsano.kbandroid.adapter.FragmentNewsPagerAdapter;
import com.solsano.kbandroid.adapter.ScrollingTabsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NKuaiCellBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.request.GetBottomMenuService;
import com.solsano.kbandroid.request.GetNewsclassListService;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.tools.PhoneTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.CustomViewPager;
import com.solsano.own.view.GridViewInScroll;
import com.solsano.own.view.WrapContentHeightViewPager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainNavigationActivity extends BaseFragmentActivity {
	private RelativeLayout cellbar;
	private Button btnLeft;
	private Button btnRight;
	private ImageView ivLeft;
	private ImageView ivRight;
	private ViewPager gridViewPager;

	/**
	 * Holds one fragment per news category; stays hidden until the category request succeeds.
	 */
	private CustomViewPager mPager;

	private ScrollingTabsView mScrollingTabs;
	private PagerAdapter mPagerAdapter;
	private TabsAdapter mScrollingTabsAdapter;

	private List<BaseBean> newsClasslist;
	/**
	 * Null until the menu request succeeds, so every reader checks it before computing the page
	 * count.
	 */
	private List<BaseBean> listMenu;

	private RelativeLayout rlloading;
	private ImageView ibReloading;
	/**
	 * Replaced in each onStart and shut down in onStop, so auto-scroll ticks arrive only between
	 * those two calls.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	public void onStart() {
		// A new executor is needed on every start because a shut-down executor rejects new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick fires at once (delay 0), then every 5 seconds; ScrollTask only posts a
		// message so the pager is changed on the main thread.
		scheduledExecutorService.scheduleAtFixedRate(
				new ScrollTask(), 0, 5,
				TimeUnit.SECONDS);
		super.onStart();
	};

	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	};

	@Override
	protected void onDestroy() {
		// isQuit is static, so it is reset here or a pending "press again" state would carry into
		// the next instance of this activity.
		timer.cancel();
		isQuit = false;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds every view field; it must run before the listeners below are attached to those
		// fields.
		initView();

		loadData();
		
		ibReloading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries both the category and the menu request.
				loadData();
			}
		});

		cellbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneTools.callSomeone(aContext, "拨打电话", "02900000000", "确定",
						"取消");

			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, SettingsActivity.class);
				startActivity(intent);
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, NewsBrokenActivity.class);
				startActivity(intent);
			}
		});
		
		ivLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listMenu != null && listMenu.size()>0) {
					// Page count is ceil(size/4): 10 entries give 3 pages, numbered 0 to 2.
					int count = (int) Math.ceil((float)listMenu.size()/4);
					if (currentPosition < count)
					{
						// Steps back, and restores the value when it would drop below 0, so on
						// page 0 a click changes nothing.
						currentPosition--;
						if (currentPosition >= 0) {
							gridViewPager.setCurrentItem(currentPosition);
						}
						else {
							currentPosition++;
						}
					}
				}
			}
		});

		ivRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listMenu != null && listMenu.size()>0) {
					int count = (int) Math.ceil((float)listMenu.size()/4);
					// Advances only if a next page exists: with 3 pages and position 2, the click
					// does nothing.
					if (currentPosition+1<count)
					{
						currentPosition++;
						if (currentPosition < count) {
							gridViewPager.setCurrentItem(currentPosition);
						}
						else {
							currentPosition--;
						}
					}
				}
			}
		});
		
		gridViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Keeps currentPosition equal to the shown page after swipes, arrow clicks or
				// auto-scroll, so the arrows step from what is visible.
				currentPosition = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		/*检查升级*/
		UpdateChecker.checkForDialog(this, CommonRequestUrl.GetUpdateInfoService,false);

	}
	
	
	
	int currentPosition = 0;
	/**
	 * Counts auto-scroll ticks on its own, separate from currentPosition, so auto-scroll continues
	 * its own sequence regardless of manual paging.
	 */
	private int TopscrollPosition = 0;
	/*菜单页自动轮播*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (listMenu != null && listMenu.size()>0) {
					// The modulo wraps the counter: with 3 pages, counter values 0, 1, 2, 3 show
					// pages 0, 1, 2, 0.
					gridViewPager.setCurrentItem(TopscrollPosition
							% ((int) Math.ceil((float)listMenu.size()/4)));
					TopscrollPosition++;
				}
			}
		};
	};

	@Override
	protected void initData() {
		setHeightAndWidth();
	}

	private void setHeightAndWidth() {
	}

	private void loadData() {

		// The category request sends typeid "1"; the menu request below sends an empty object.
		JSONObject params = new JSONObject();
		try {
			params.put("typeid", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both tasks run independently, so their callbacks may finish in either order.
		new GetNewsclassList().execute(params);

		JSONObject params2 = new JSONObject();
		new GetBottomMenu().execute(params2);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main_navigation);

		cellbar = (RelativeLayout) findViewById(R.id.cellbar);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivRight = (ImageView) findViewById(R.id.ivRight);
		gridViewPager = (WrapContentHeightViewPager) findViewById(R.id.gridViewPager);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);

		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		btnLeft.setVisibility(View.VISIBLE);
		// Initial state: pager, tabs and retry button hidden, loading indicator shown; the
		// category callbacks switch these.
		mPager.setVisibility(View.GONE);
		mPager.setChildId(R.id.toppicPager);
		mScrollingTabs.setVisibility(View.GONE);
		ibReloading.setVisibility(View.GONE);
		rlloading.setVisibility(View.VISIBLE);

		ImageView ivWeatherShow = (ImageView) findViewById(R.id.ivWeatherShow);

		// The weather icon resource comes from WeatherTools for this context.
		ivWeatherShow.setImageResource(WeatherTools.getSmallImage(aContext));

		initData();

	}

	private class GetNewsclassList extends GetNewsclassListService {
		@SuppressWarnings("unchecked")
		public GetNewsclassList() {

			super(MainNavigationActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					// Each category request, including a retry, shows the loading indicator and
					// hides the retry button again.
					rlloading.setVisibility(View.VISIBLE);
					ibReloading.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					rlloading.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// A "result" of "1" means success; any other value shows the failure
							// toast, and "2" also shows the server's "message".
							boolean bool = UtilTools.getJSONString("result",
									jsonObject).equals("1") ? true : false;
							if (bool) {
								newsClasslist = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new NNewsclassBean(),
										NNewsclassBean.class);
								// The list is also stored in CommonStaticData for code outside
								// this activity.
								CommonStaticData.newsClasslist=newsClasslist;
								mPagerAdapter = new FragmentNewsPagerAdapter(
										((FragmentActivity) MainNavigationActivity.this.aContext)
												.getSupportFragmentManager(),
												newsClasslist);
								mPager.setAdapter(mPagerAdapter);
								
								mScrollingTabsAdapter = new ScrollingTabsAdapter(
										MainNavigationActivity.this.aContext, newsClasslist);
								mScrollingTabs
										.setAdapter(mScrollingTabsAdapter);
								
								// The tabs are bound to the pager after the pager has its adapter,
								// so both use the same category list.
								mScrollingTabs
								.setViewPager(mPager);

								mPager.setVisibility(View.VISIBLE);
								mScrollingTabs.setVisibility(View.VISIBLE);
								ibReloading.setVisibility(View.GONE);
							} else {
								ibReloading.setVisibility(View.VISIBLE);
								ViewTools.showShortToast(MainNavigationActivity.this.aContext, "获取数据失败");
							}
							if (jsonObject != null
									&& "2".equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(MainNavigationActivity.this.aContext, jsonObject.getString("message"));
							}
						} else {
							ibReloading.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(MainNavigationActivity.this.aContext, "获取数据失败");
						}
					} catch (Exception e) {
						ibReloading.setVisibility(View.VISIBLE);
						ViewTools.showShortToast(MainNavigationActivity.this.aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}
	}

	private class GetBottomMenu extends GetBottomMenuService {
		@SuppressWarnings("unchecked")
		public GetBottomMenu() {

			super(MainNavigationActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
				}

				@Override
				public void onRequestServerEnd(Object result) {
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							boolean bool = UtilTools.getJSONString("result",
									jsonObject).equals("1") ? true : false;
							if (bool) {
								// A new adapter is set on each successful load. A failed menu load
								// shows only a toast; the retry button appears only after a
								// category failure, and it reloads both.
								listMenu = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new NKuaiCellBean(),
										NKuaiCellBean.class);

								gridViewPager
								.setAdapter(new SeondViewPagerAdapter(
										MainNavigationActivity.this.aContext, MainNavigationActivity.this.mInflater,
										listMenu));
							} else {
								ViewTools.showShortToast(MainNavigationActivity.this.aContext, "获取数据失败");
							}
							if (jsonObject != null
									&& "2".equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(MainNavigationActivity.this.aContext, jsonObject.getString("message"));
							}
						} else {
							ViewTools.showShortToast(MainNavigationActivity.this.aContext, "获取数据失败");
						}
					} catch (Exception e) {
						ViewTools.showShortToast(MainNavigationActivity.this.aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Splits the menu list into pages of four entries, each page a grid.
	 */
	public class SeondViewPagerAdapter extends PagerAdapter {
		private Activity context;
		List<BaseBean> listFirst;
		private LayoutInflater mInflater;

		public SeondViewPagerAdapter(Activity context,
				LayoutInflater mInflater, List<BaseBean> listFirst) {
			this.context = context;
			this.mInflater = mInflater;
			this.listFirst = listFirst;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			List<BaseBean> list;

			// Inflated without a parent and added to the container by hand; destroyItem removes
			// the same view.
			View convertView = mInflater.inflate(R.layout.item_main_second,
					null);
			GridViewInScroll gridViewInScroll = (GridViewInScroll) convertView
					.findViewById(R.id.gridViewInScroll);

			// For 10 entries, page 2 has (2+1)*4 = 12 > 10, so it gets subList(8, 10) with 2
			// items; page 0 gets subList(0, 4).
			if (((position + 1) * 4) > listFirst.size()) {
				list = listFirst.subList(position * 4, listFirst.size());
			} else {
				list = listFirst.subList(position * 4, (position + 1) * 4);
			}
			CellAdapter cellAdapter = new CellAdapter(context, list, mInflater);
			gridViewInScroll.setAdapter(cellAdapter);

			container.addView(convertView);
			return convertView;

		}

		@Override
		public int getCount() {
			// An empty list gives 0 pages; a list of 5 gives ceil(1.25) = 2.
			return (int) (Math.ceil(((float) listFirst.size()) / 4));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread and only posts message 1; the handler does the UI work.
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Static, so the flag is shared by all instances of this activity.
	 */
	private static Boolean isQuit = false; 
	Timer timer = new Timer();

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press shows a toast and schedules a reset after 2000 ms; a second
			// press before that reset exits.
			if (!isQuit) {
				isQuit = true;
				ViewTools.showShortToast(aContext, "再按一次退出示例新闻");
				TimerTask task = null;
				task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else { 
				// Calls mApp.exit, then kills this app's own process.
				mApp.exit();
				int id = android.os.Process.myPid();
				android.os.Process.killProcess(id);
			}
		}
		// Returns false for every key, including handled back presses, and never calls the
		// superclass handler.
		return false;
	}
}
