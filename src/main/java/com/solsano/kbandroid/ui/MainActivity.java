/*
 * Builds the home screen: a headline carousel, a grid of section cells shown four per page, and a
 * news list that reloads or grows page by page. onCreate calls initView, which sets up the layout,
 * view sizes and the section adapter (that adapter sends its own request), then calls initData.
 * BindDataTopAndSwitch then sends the headline request (GetToppic) and the first-page list request
 * (GetNewsList); pull-down repeats both and pull-up calls onLoadMore. Between onStart and onStop a
 * scheduled task posts message 1 every 3 seconds, and the handler moves the carousel forward.
 * pageIndex, isClear, topNewsList and TopscrollPosition are shared by the listeners, the handler
 * and the request callbacks.
 */
package com.solsano.kbandroid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.CellAdapter;
import com.solsano.kbandroid.adapter.NewsAdapter;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NKuaiCellBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetBottomMenuService;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.GridViewInScroll;
import com.solsano.own.view.ListViewInScroll;
import com.solsano.own.view.TopPicViewPager;
import com.solsano.own.view.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市快报----首页
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends BaseActivity {

	/**
	 * Static, so it outlives one activity instance. The first back press sets it, and a timer task
	 * resets it after 2 seconds; onDestroy also resets it.
	 */
	private static Boolean isQuit = false;
	private ImageView ivLeft;
	private ImageView ivRight;

	private ImageView ivReloadData, ivLoadingData;// 重新加载、正在加载
	private PullToRefreshScrollView pull_refresh_scrollview;
	private ScrollView scrollViewMain;

	private View celltop, cellSecond;

	/**
	 * Carousel page the next handler tick moves to. It is set to 0 when new headlines arrive and
	 * overwritten by onPageSelected when the user swipes.
	 */
	private int TopscrollPosition = 1;
	private TopPicViewPager toppicPager;
	private LinearLayout llIndicator;// 圆点容器
	private List<BaseBean> topNewsList;
	ToppicViewPagerAdapter toppicViewPagerAdapter;
	DisplayImageOptions optionstoppic;

	private List<BaseBean> newsList;
	private NewsAdapter newsAdapter;
	private ListViewInScroll listView;
	private ViewPager gridViewPager;
	/**
	 * Passed to NewsAdapter when the adapter is built. It is only refreshed from NetTools in
	 * onLoadMore.
	 */
	private boolean showPic = true;// 是否加载图片
	/**
	 * 1-based page of the last list request. A refresh resets it to 1, and onLoadMore increments
	 * it before sending. A failed response steps it back, never below 1.
	 */
	private int pageIndex = 1; // 当前页号
	/**
	 * When true, the next successful list response replaces the list instead of appending to it.
	 */
	private boolean isClear = false;
	/**
	 * Sent as newstypeid for the list and also used as the suffix of its refresh-time preference
	 * key. The headline request sends it with a "-" prefix, e.g. "-4".
	 */
	private String RequestType = "4"; // 类别
	private String RequestNewsclassid = "0"; // 新闻频道ID

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Runs on the thread that built the activity, so the background ScrollTask can move the pager
	 * through it. Each tick with headlines shows page TopscrollPosition and focuses dot
	 * TopscrollPosition % size, then increments: with 5 headlines, position 7 focuses dot 2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && topNewsList != null && topNewsList.size() > 0) {
				toppicPager.setCurrentItem(TopscrollPosition);
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				if (topNewsList != null && topNewsList.size() > 0)
				llIndicator.getChildAt(TopscrollPosition % topNewsList.size())
						.setBackgroundResource(R.drawable.dot_focused);
				TopscrollPosition++;
			}
		}

	};

	/**
	 * Used only to clear isQuit 2 seconds after a back press; it is cancelled in onDestroy.
	 */
	Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		BindDataTopAndSwitch();
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, SettingsActivity.class);
				startActivity(intent);
			}
		});

		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentbroken = new Intent(aContext,
						NewsBrokenActivity.class);
				startActivity(intentbroken);
			}
		});

		// Before a pull starts, sets the label to the time since the last headline refresh, read
		// from the key that GetToppic writes, or a default text if none was stored. It returns
		// false so the touch still reaches the pull-to-refresh view.
		pull_refresh_scrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String oldRefreshTime = UtilTools
						.getStringSharedPreferences(aContext,
								CommonData.SPREFRESHTIME + "main",
								CommonData.SPREFRESHTIME + "main", "从未刷新");
				pull_refresh_scrollview.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}
		});

		// Pull-down reloads the headlines and the first list page; pull-up appends the next page.
		// Each request callback calls onRefreshComplete to end the spinner.
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				BindDataTopAndSwitch();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				onLoadMore();
			}
		});

		// ViewPager页面切换监听器
		toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Keeps TopscrollPosition in step with a swipe. The next tick then stays on the swiped
			// page, and the one after moves on from it.
			@Override
			public void onPageSelected(int index) {
				TopscrollPosition = index;
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				if (topNewsList != null && topNewsList.size() > 0)
				llIndicator.getChildAt(index % topNewsList.size())
						.setBackgroundResource(R.drawable.dot_focused);
			}
		});

		ivReloadData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BindDataTopAndSwitch();

			}
		});

	}

	@Override
	protected void initData() {
		// Carousel image options: one placeholder for loading, empty URI and failure, memory and
		// disk caching, and RGB_565 to halve bitmap memory.
		optionstoppic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		newsList = new ArrayList<BaseBean>();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		// Order matters: the views must exist before setHeightAndWidth, and initData runs last so
		// optionstoppic and newsList exist before any request callback uses them.
		setContentView(R.layout.activity_main2);
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivRight = (ImageView) findViewById(R.id.ivRight);

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		scrollViewMain = pull_refresh_scrollview.getRefreshableView();

		celltop = (View) findViewById(R.id.celltop);
		cellSecond = (View) findViewById(R.id.cellSecond);

		ivReloadData = (ImageView) findViewById(R.id.ivReloadData);
		ivLoadingData = (ImageView) findViewById(R.id.ivLoadingData);
		toppicPager = (TopPicViewPager) findViewById(R.id.toppicPager);
		llIndicator = (LinearLayout) findViewById(R.id.llIndicator);
		listView = (ListViewInScroll) findViewById(R.id.listViewInScroll1);
		gridViewPager = (WrapContentHeightViewPager) findViewById(R.id.gridViewPager);
		setHeightAndWidth();
		gridViewPager.setAdapter(new SeondViewPagerAdapter(aContext, mInflater));
		initData();

	}

	/**
	 * Sizes both cells from the screen width: a 1080-pixel-wide display gives a 540-pixel carousel
	 * and a 270-pixel section cell.
	 */
	private void setHeightAndWidth() {
		// 使活动部分高度为宽度的1/2
		android.widget.LinearLayout.LayoutParams rltop = new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getWidth() * 1 / 2);
		celltop.setLayoutParams(rltop);

		// 使第二屏幕高度为宽度的1/4
		android.widget.LinearLayout.LayoutParams rlSecond = new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getWidth() * 1 / 4);
		cellSecond.setLayoutParams(rlSecond);
	}

	// 所绑定topic和四大板块新闻
	private void BindDataTopAndSwitch() {

		// Sends two independent requests whose callbacks may finish in either order; each one
		// handles its own views.
		JSONObject topparams = new JSONObject();
		try {
			topparams.put("newstypeid", "-" + RequestType);
			topparams.put("newsclassid", RequestNewsclassid);

		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetToppic().execute(topparams);

		JSONObject params = new JSONObject();
		// Resetting isClear and pageIndex here makes the list response replace the list with page
		// 1.
		isClear = true;
		pageIndex = 1;
		try {
			params.put("newstypeid", RequestType);
			params.put("newsclassid", RequestNewsclassid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	/**
	 * 列表改变，加载更多数据*
	 * */
	public void onLoadMore() {
		// pageIndex is raised before the request; GetNewsList lowers it again on failure, so the
		// next pull-up asks for the same page.
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			pageIndex++;
			params.put("newstypeid", RequestType);
			params.put("newsclassid", RequestNewsclassid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	/**
	 * 每隔3秒，切换页面
	 */
	@Override
	protected void onStart() {
		// A new executor is made on each start because onStop shuts the old one down. The initial
		// delay of 0 means the first tick fires at once.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 0, 3,
				TimeUnit.SECONDS);
		super.onStart();
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onStop() {
		// Stops further ticks while the activity is not visible, so the handler does not move a
		// hidden carousel.
		scheduledExecutorService.shutdown();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// isQuit is static, so it is cleared here or a new instance could exit on its first back
		// press.
		timer.cancel();
		isQuit = false;
		super.onDestroy();
	}

	/**
	 * The first back press shows a toast and arms a 2000 ms reset. A second press inside that
	 * window calls mApp.exit and then kills this process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isQuit) {
				isQuit = true;
				ViewTools.showShortToast(aContext, "再按一次退出都市快报");
				TimerTask task = null;
				task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				mApp.exit();
				int id = android.os.Process.myPid();
				android.os.Process.killProcess(id);
			}
		}
		return false;
	}

	/** 获取新闻 */
	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
				}

				@Override
				public void onRequestServerEnd(Object result) {
					pull_refresh_scrollview.onRefreshComplete();
					try {
						if (result != null) {// 返回数据
							JSONObject jsonObject = (JSONObject) result;

							if (UtilTools
									.getJSONString("result", jsonObject)
									.equals("1")) {
								if (isClear) {
									newsList.clear();
								}
								// After a clear the list is empty, so every refresh takes this
								// branch and builds a new adapter for the new list.
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									newsAdapter = new NewsAdapter(aContext,
											newsList, mInflater, showPic, 1);
									listView.setAdapter(newsAdapter);

									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ RequestType,
											CommonData.SPREFRESHTIME
													+ RequestType,
											DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools
											.getListFromJSONArray(
													jsonObject
															.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class));

								}

								// Runs for both the new-adapter and the append case.
								newsAdapter.notifyDataSetChanged();

							} else {
								// For example, a failed load of page 3 sets pageIndex back to 2,
								// so the next pull-up asks for page 3 again.
								if (pageIndex > 1) {
									pageIndex--;
								}
								if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(
										aContext,
										UtilTools.getJSONString("message",
												jsonObject).toString());
								}
							}
						} else {
							// 数据未返回
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}

	}

	/** 获取头条 */
	private class GetToppic extends GetNewsListService {

		/**
		 * Shows the loading image only while no headlines exist yet. On result "1" it stores the
		 * refresh time, parses the headlines, rebuilds one dot per item, sets a new adapter and
		 * hides reload. Any other result shows the reload image.
		 */
		public GetToppic() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					if (topNewsList == null) {
						ivLoadingData.setVisibility(View.VISIBLE);
						ivReloadData.setVisibility(View.GONE);
					}
				}

				@Override
				public void onRequestServerEnd(Object result) {
					pull_refresh_scrollview.onRefreshComplete();
					ivLoadingData.setVisibility(View.GONE);
					try {
						if (result != null) {// 返回数据
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools
									.getJSONString("result", jsonObject)
									.equals("1")) {

								UtilTools.setStringSharedPreferences(
										aContext, CommonData.SPREFRESHTIME
												+ "main",
										CommonData.SPREFRESHTIME + "main",
										DateHelper.getNow());
								
								topNewsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new NNewsBean(), NNewsBean.class);

								// Clears old dots so repeated refreshes do not pile them up. Each
								// dot's id and tag is its index, and only dot 0 starts focused.
								llIndicator.removeAllViews();
								for (int i = 0; i < topNewsList.size(); i++) {// 设置小圆点
									// Fixed 10×10 pixel dots with 5-pixel margins on each side.
									LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(
											10, 10);
									View dotview = mInflater.inflate(
											R.layout.dot, null);
									dotview.setId(i);
									dotview.setTag(i);
									llLayou.setMargins(5, 5, 5, 5);
									dotview.setLayoutParams(llLayou);
									if (i == 0) {
										dotview.setBackgroundResource(R.drawable.dot_focused);
									}
									llIndicator.addView(dotview);
								}

								toppicViewPagerAdapter = new ToppicViewPagerAdapter(
										topNewsList);
								toppicPager.setAdapter(toppicViewPagerAdapter);
								// The first tick after new data shows page 0 and focuses dot 0.
								TopscrollPosition = 0;
								ivReloadData.setVisibility(View.GONE);
							} else {
								ivReloadData.setVisibility(View.VISIBLE);
							}

							// getString throws if "message" is missing. The catch below then shows
							// reload only when no headlines exist.
							if (jsonObject != null
									&& "2".equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
							}

							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(
										aContext,
										UtilTools.getJSONString("message",
												jsonObject).toString());
							}

						} else {
							// A failed refresh keeps any carousel already shown; the reload image
							// appears only when there is nothing to show.
							if (topNewsList == null) {// 如果轮播的图片没有数据重新加载作为一个标志
								ivReloadData.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (topNewsList == null) {// 如果轮播的图片没有数据重新加载作为一个标志
							ivReloadData.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}

	/** 头条 */
	public class ToppicViewPagerAdapter extends PagerAdapter {
		private List<BaseBean> list;

		public ToppicViewPagerAdapter(List<BaseBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() * 9999 : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			View convertView = mInflater
					.inflate(R.layout.gv_top_news_item, null);
			ViewHold holder = new ViewHold();

			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView.findViewById(R.id.tvTopnews);

			// Picture height is half the screen width, the same ratio setHeightAndWidth gives the
			// carousel cell.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(aContext.getWindowManager()
					.getDefaultDisplay().getWidth(), aContext
					.getWindowManager().getDefaultDisplay().getWidth()
					* 1 / 2);
			holder.ivPic.setLayoutParams(lp);

			if (list != null && list.size() > 0) {
				final NNewsBean bean = (NNewsBean) list.get(position
						% list.size());
				holder.ivTitle.setText(bean.getNewstitle());
				imageLoader.displayImage(bean.getListpicurl(), holder.ivPic,
						optionstoppic);

				// Holds this page's position for the click handler, which maps it back to a list
				// item with the same modulo.
				final int currentPosition = position;

				holder.ivPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 页数是列表长度的倍数，按列表长度取余
						JumpTools.JumpToDetailActivity(aContext,
								list.get(currentPosition % list.size()), 1);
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

	/** 四大板块 */
	public class SeondViewPagerAdapter extends PagerAdapter {
		/**
		 * An Activity because both GetBottomMenuService and CellAdapter are given it.
		 */
		private Activity context;
		private LayoutInflater mInflater;

		List<BaseBean> listFirst;

		public SeondViewPagerAdapter(Activity context, LayoutInflater mInflater) {
			this.context = context;
			this.mInflater = mInflater;
			initData();
		}

		/** The cells of the four sections: the menu cells, as the main screen gets them. */
		private void initData() {
			// Set before the request so getCount and instantiateItem work on an empty list while
			// the response is pending.
			listFirst = new ArrayList<BaseBean>();
			new GetBottomMenuService(context, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
				}

				@Override
				public void onRequestServerEnd(Object result) {
					try {
						JSONObject jsonObject = (JSONObject) result;
						if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
							listFirst = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
									new NKuaiCellBean(), NKuaiCellBean.class);
							notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).execute(new JSONObject());
		}

		@Override
		public int getCount() {
			// One page per group of 4, the last one partial: 10 items give 3 pages.
			return (listFirst.size() + 3) / 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			View convertView = mInflater.inflate(R.layout.item_main_second,
					null);
			GridViewInScroll gridViewInScroll = (GridViewInScroll) convertView
					.findViewById(R.id.gridViewInScroll);

			// Each page shows a sublist view of up to four items of listFirst.
			List<BaseBean> list = listFirst.subList(position * 4,
					Math.min((position + 1) * 4, listFirst.size()));
			// Each page gets its own CellAdapter over its slice. With 10 items, page 2 covers
			// indices 8 and 9 through subList(8, 10).
			CellAdapter cellAdapter = new CellAdapter(context, list, mInflater);
			gridViewInScroll.setAdapter(cellAdapter);
			container.addView(convertView);

			return convertView;
		}

	}

}
