/*
 * Shows a paged news list for one topic, chosen by the id, picture URL and title in the launching
 * intent, with a topic image header above the rows. onCreate runs initData, initView and then the
 * first page request in that order, because the header size comes from the screen width read in
 * initData and the request callback uses views built in initView. Pull-to-refresh and load-more
 * both send a JSON page request through GetHotOnenewslist. Its callback merges the result into
 * newslist, steered by the shared fields isClear, isLoading, hasMore and pageIndex. Leaving by the
 * left button or the back key opens the main navigation screen and finishes this one.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.NewsAdapter;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页热点点击后进入的专题新闻列表
 * 
 */

public class HotActivity extends BaseActivity {
	// 用户布局变量
	private RelativeLayout reLayoutLoading;
	private RelativeLayout reLayoutReload;
	private PullToRefreshListView lv_shownewslist;
	private ListView newmainlist;
	private Button btnLeft;
	private DisplayImageOptions optionslist;

	/**
	 * One-based number of the last requested page; onLoadMore raises it before sending, and the
	 * callback lowers it again after a failed later page.
	 */
	private int pageIndex = 1;
	private boolean showPic = true;
	/**
	 * isClear is true for a refresh, so the callback empties the list and reloads the header;
	 * isLoading spans from sending to the callback; hasMore comes from the response's allcount.
	 */
	private boolean isClear;
	private boolean isLoading;
	private boolean hasMore;
	private RelativeLayout loadingFooter;
	private NewsAdapter adapter;
	private List<BaseBean> newslist;
	/**
	 * Suffix of the shared-preference key, after CommonData.SPREFRESHTIME, that holds this topic's
	 * last refresh time.
	 */
	private String requestClassid;
	private String topid;
	private TextView tv_title;
	private String url, title;
	private ImageView iv;
	private TextView image_title;
	private int width_screen;
	private int height_screen;

	@Override
	protected void initData() {
		Intent in = getIntent();
		topid = in.getStringExtra(CommonData.INTENT_HOT_ID);
		// Removes every literal "{$}" sequence from the id; the extra must be present, since
		// replaceAll is called on it directly.
		topid = topid.replaceAll("\\{\\$\\}", "");
		// the refresh time is kept per topic
		requestClassid = "topic" + topid;
		// These fill the header until a refreshing response replaces them with its topicpicurl and
		// topictitle.
		url = in.getStringExtra(CommonData.INTENT_HOT_PICURL);
		title = in.getStringExtra(CommonData.INTENT_HOT_HOTTIELE);
		newslist = new ArrayList<BaseBean>();

		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image)
				.showImageOnFail(R.drawable.load_small_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		width_screen = outMetrics.widthPixels;

		// The header is a third as tall as the screen is wide, e.g. 1080 px wide gives a 360 px
		// tall image.
		height_screen = width_screen / 3;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_hot);
		findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.topcontent_bg_public);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		reLayoutLoading = (RelativeLayout) findViewById(R.id.rlloading);
		reLayoutReload = (RelativeLayout) findViewById(R.id.rlreload);
		lv_shownewslist = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 不让头部的下拉进度显示
		lv_shownewslist.setShowIndicator(false);
		newmainlist = lv_shownewslist.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);

		// The footer starts in state 2, the same state the callback sets when more pages remain,
		// and a click on it calls onLoadMore.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);

		// 先设置listview的headview
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				width_screen, height_screen);
		View rl_image = LayoutInflater.from(this).inflate(
				R.layout.item_hot_titileimage_rl, null);
		rl_image.setLayoutParams(params);
		iv = (ImageView) rl_image.findViewById(R.id.hot_titleimage);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		image_title = (TextView) rl_image.findViewById(R.id.hot_titleimage_title);
		newmainlist.addHeaderView(rl_image);
		try {
			imageLoader.displayImage(url, iv, optionslist, null);
			image_title.setText(title);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		initView();
		onRefreshData();

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilTools.startApp(aContext, MainNavigationActivity.class
						.getName(), "com.solsano.kbandroid",
						"com.solsano.kbandroid.ui.AppGuideActivity");
				aContext.finish();
			}
		});

		reLayoutReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});

		loadingFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});

		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The code treats position 1 as the image header and maps position p to
				// newslist.get(p - 2), so position 2 opens the first news item.
				if (position != 1) {
					JumpTools.JumpToShowView(aContext, (NNewsBean) newslist
							.get(position - 2));
					UtilTools
							.addReadId(aContext,
									((NNewsBean) newslist.get(position - 2)).getId()
											.toString());
					// Redraws every row so the item just added to the read ids can be shown
					// differently.
					adapter.notifyDataSetInvalidated();
				}
			}
		});

		lv_shownewslist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On every touch, reads this topic's stored refresh time, falling back to a fixed
				// text when none is stored, and shows the elapsed time as the pull label;
				// returning false leaves the touch to the list.
				String oldRefreshTime = UtilTools
						.getStringSharedPreferences(
								aContext,
								CommonData.SPREFRESHTIME + requestClassid,
								CommonData.SPREFRESHTIME + requestClassid,
								"从未刷新");
				// 显示上次刷新时间
				lv_shownewslist.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});

		lv_shownewslist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}
		});

		lv_shownewslist.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Starts at most one load-more at a time, and only while the last response
				// reported more items than are held.
				if (!isLoading && hasMore) {
					onLoadMore();
				}
			}
		});
	}

	/**
	 * Resets to page 1 and sets isClear so the callback replaces the list instead of appending;
	 * both requests ask for 8 items per page.
	 */
	private void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);
		// 刷新数据，请求专题新闻列表第一页
		pageIndex = 1;
		isClear = true;
		isLoading = true;
		JSONObject json = new JSONObject();
		try {
			json.put("pageindex", pageIndex);
			json.put("pagesize", 8);
			json.put("topicid", topid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetHotOnenewslist().execute(json);
	}

	/**
	 * 列表加载更多
	 */
	public void onLoadMore() {
		showPic = NetTools.checkOutShowPic(aContext);
		// 请求专题新闻列表下一页
		isClear = false;
		isLoading = true;

		JSONObject json = new JSONObject();
		try {
			// If the response is null or parsing throws, the callback steps this back, so the next
			// load-more asks for the same page again.
			pageIndex++;
			json.put("pageindex", pageIndex);
			json.put("pagesize", 8);
			json.put("topicid", topid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetHotOnenewslist().execute(json);
	}

	class GetHotOnenewslist extends GetNewsListService {

		public GetHotOnenewslist() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object result) {
					// Runs for every response: it ends the pull spinner, hides the full-screen
					// loading panel and puts the footer in state 4 before the result decides its
					// final state.
					isLoading = false;
					lv_shownewslist.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
					try {
						if (result != null) {
							JSONObject json = (JSONObject) result;
							if (UtilTools.getJSONString("result", json).equals(
									"1")) {
								// 请求成功后
								if (isClear) {
									try {
										String url = UtilTools.getJSONString("topicpicurl", json);
										String tile = UtilTools.getJSONString("topictitle", json);
										image_title.setText(tile);
										imageLoader.displayImage(url, iv, optionslist,	null);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									newslist.clear();
								}
								// A non-empty list means a load-more, so rows are appended and the
								// existing adapter notified. An empty one, after a refresh cleared
								// it or before anything loaded, gets a new list and adapter, and
								// only this branch stores the refresh time.
								if (newslist != null && newslist.size() != 0) {
									newslist.addAll(UtilTools
											.getListFromJSONArray(json.getJSONArray("list"), new NNewsBean(),NNewsBean.class));
									adapter.notifyDataSetChanged();
								} else {
									newslist = UtilTools.getListFromJSONArray(
											json.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									adapter = new NewsAdapter(aContext,
											newslist, mInflater, showPic);
									newmainlist.setAdapter(adapter);
									// 记录请求的时间
									UtilTools
											.setStringSharedPreferences(
													aContext,
													CommonData.SPREFRESHTIME
															+ requestClassid,
													CommonData.SPREFRESHTIME
															+ requestClassid,
													DateHelper.getNow());
								}
								// E.g. allcount 20 with 16 rows after two pages gives true and
								// footer state 2; after the third page holds 20 rows it is false
								// and the footer stays in state 4.
								hasMore = json.getInt("allcount") > newslist.size();
								if (hasMore) {
									ViewTools.getMoreFooterView(aContext, 2,
											loadingFooter);
								}
							} else if (UtilTools.getJSONString("result", json)
									.equals("2")) {
								// A result of "2" only switches the footer to state 3; the list
								// and pageIndex are left as they are.
								ViewTools.getMoreFooterView(aContext, 3,
										loadingFooter);
							}
						} else {
							// A null result on page 1 changes nothing more; on later pages the
							// counter steps back and the footer goes to state 3.
							if (pageIndex > 1) {
								pageIndex--;
								ViewTools.getMoreFooterView(aContext, 3,
										loadingFooter);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload panel appears only when the list holds one item or none, so a
						// failed load-more keeps the rows shown.
						if (newslist.size() > 1) {
							reLayoutReload.setVisibility(View.GONE);
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
					}
				}

				@Override
				public void onRequestServerBegin() {
					// Each request hides the reload panel and puts the footer in state 1 while
					// waiting.
					reLayoutReload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}
			});
		}

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens main navigation like the left button, then still passes the event on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UtilTools.startApp(aContext, MainNavigationActivity.class.getName(),
					"com.solsano.kbandroid", "com.solsano.kbandroid.ui.AppGuideActivity");
			aContext.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
