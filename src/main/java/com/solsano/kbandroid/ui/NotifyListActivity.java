/*
 * Shows a paged, pull-to-refresh list of notices fetched through the inner GetNewsList task, eight
 * items per page. onRefreshData restarts at page 1 and marks the list for clearing; onLoadMore
 * asks for the next page unless a request is running or no more remain. Both share pageIndex,
 * isClear, isLoading and hasMore with the response listener, which replaces or appends items,
 * updates the footer and rolls pageIndex back on failure. A successful refresh stores its time in
 * shared preferences, and touching the list shows how long ago that was.
 */
package com.solsano.kbandroid.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.solsano.own.tools.WeatherTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知列表
 * */
public class NotifyListActivity extends BaseActivity {
	private Button btnLeft;
	private List<BaseBean> newsList;
	private PullToRefreshListView mPullRefreshListView;
	private NewsAdapter feedsAdapter;
	private ListView feedsHistoryList;
	private RelativeLayout loadingFooter;
	/**
	 * Suffix of the shared-preference file name and key that hold the last refresh time; written
	 * after a successful reload and read on touch.
	 */
	private final String feedshistory = "feedshistory";
	/**
	 * Page last requested; onLoadMore raises it before sending and failed responses lower it
	 * again, never below 1.
	 */
	private int pageIndex = 1;
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	/**
	 * True when the next response should replace the list rather than append to it.
	 */
	private boolean isClear = false;
	/**
	 * Re-read from NetTools before every request and passed to each new NewsAdapter.
	 */
	private boolean showPic = true;
	/**
	 * Blocks onLoadMore while a request is pending; only the response listener clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Turns false once allcount is reached or the server answers with result 2; a refresh sets it
	 * back to true.
	 */
	private boolean hasMore = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userstore);

		// initData must run first: the adapter below is built around the empty newsList it
		// creates, and initView assigns the views used here.
		initData();
		initView();

		feedsAdapter = new NewsAdapter(NotifyListActivity.this.aContext, newsList, mInflater, showPic);
		feedsHistoryList.setAdapter(feedsAdapter);
		feedsHistoryList.addFooterView(loadingFooter);

		feedsHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Positions are shifted by one against newsList: position 0 opens nothing and
				// position n opens entry n - 1. The listener reads the newsList field, so it
				// follows the new list object the response listener swaps in.
				if (position != 0) {
					NNewsBean nbean = (NNewsBean) newsList.get(position - 1);
					if (nbean != null) {
						// 跳转到相应的界面
						JumpTools.JumpToShowView(NotifyListActivity.this.aContext, nbean);
					}
				}
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotifyListActivity.this.aContext.finish();
			}
		});
		// The first page is requested right away, through the same path as a pull-down refresh.
		onRefreshData();
	}

	@Override
	protected void initData() {
		newsList = new ArrayList<BaseBean>();
	}

	@Override
	protected void initView() {
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_notify);
		((ImageView) findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		feedsHistoryList = mPullRefreshListView.getRefreshableView();
		// The footer comes from ViewTools; the same helper is later called with mode 1 when a
		// request starts, 2 when it ends, and 4 when no more pages remain.
		loadingFooter = ViewTools.getMoreFooterView(NotifyListActivity.this.aContext, 2, loadingFooter);
		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});

		// 设置刷新时间的显示
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The stored refresh time, or 从未刷新 when none was saved, becomes an elapsed-time
				// label on each touch; returning false lets the pull gesture proceed as usual.
				String label = UtilTools.getStringSharedPreferences(NotifyListActivity.this.aContext,
						CommonData.SPREFRESHTIME + feedshistory, CommonData.SPREFRESHTIME + feedshistory, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateHelper.cntTimeDifference(label, "前"));
				return false;
			}
		});

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}
		});
		// 滑到最后一个item时加载更多。
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onLoadMore();
			}
		});

		loadingFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
	}

	/**
	 * 下拉刷新
	 * */
	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(NotifyListActivity.this.aContext);
		// Unlike onLoadMore this has no isLoading guard, so a refresh can start while a page
		// request is still out.
		isClear = true;
		isLoading = true;
		hasMore = true;
		// 加载数据
		pageIndex = 1;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("newstypeid", "99");
			jsonObject.put("pageindex", pageIndex);
			// The page size also bears on hasMore, since the listener compares allcount with the
			// number of items held.
			jsonObject.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(jsonObject);
	}

	/**
	 * 上拉加载更多
	 */
	public void onLoadMore() {
		// Skips the request while one is pending or after the last page, so repeated last-item
		// events send at most one request.
		if (isLoading || !hasMore) {
			return;
		}
		showPic = NetTools.checkOutShowPic(NotifyListActivity.this.aContext);
		isClear = false;
		isLoading = true;
		JSONObject jsonObject = new JSONObject();
		try {
			// The page is raised before sending. Example: with page 2 loaded this requests 3, and
			// if that fails the listener restores 2, so the retry asks for 3 again.
			pageIndex = pageIndex + 1;
			jsonObject.put("newstypeid", "99");
			jsonObject.put("pageindex", pageIndex);
			jsonObject.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(jsonObject);
	}

	/**
	 * 获取通知列表数据
	 * */
	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			super(NotifyListActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object result) {
					// Cleared first so the next scroll to the end can load again, whatever the
					// outcome.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(NotifyListActivity.this.aContext, 2, loadingFooter);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								// A refresh empties the list, so it then takes the branch below
								// that builds a new list object and adapter and saves the refresh
								// time; otherwise the page is appended.
								if (isClear) {
									newsList.clear();
								}
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									feedsAdapter = new NewsAdapter(NotifyListActivity.this.aContext, newsList,
											mInflater, showPic);
									feedsHistoryList.setAdapter(feedsAdapter);
									// 刷新成功，记录刷新时间
									UtilTools.setStringSharedPreferences(NotifyListActivity.this.aContext,
											CommonData.SPREFRESHTIME + feedshistory, CommonData.SPREFRESHTIME
													+ feedshistory, DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class));
								}
								feedsAdapter.notifyDataSetChanged();
								// Example: with allcount 20 the list holds 8, then 16, and more
								// remain; after the third page it holds 20, so hasMore turns false
								// and the footer switches to mode 4.
								if (jsonObject.getInt("allcount") > newsList.size()) {
									// 正常都显示"加载更多"view
									hasMore = true;
									ViewTools.getMoreFooterView(NotifyListActivity.this.aContext, 2, loadingFooter);
								} else {
									// 最后一页数据，不用再加载了
									hasMore = false;
									ViewTools.getMoreFooterView(NotifyListActivity.this.aContext, 4, loadingFooter);
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								// 显示返回的提示信息，不再加载
								ViewTools.showShortToast(NotifyListActivity.this.aContext,
										UtilTools.getJSONString("message", jsonObject).toString());
								// A result of 2 shows the server's message and stops paging until
								// the next refresh.
								hasMore = false;
								ViewTools.getMoreFooterView(NotifyListActivity.this.aContext, 4, loadingFooter);
							} else {
								// This branch, the null branch and the catch below all undo the
								// page increase without going below 1, so a failed refresh stays
								// at page 1.
								if (pageIndex > 1) {
									pageIndex--;
								}
								ViewTools.showShortToast(NotifyListActivity.this.aContext, "获取数据失败");
							}
						} else {
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception ex) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ViewTools.showShortToast(NotifyListActivity.this.aContext, "获取数据失败");
						ex.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
					// Runs as each request starts: hides the reload panel and switches the footer
					// to mode 1.
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(NotifyListActivity.this.aContext, 1, loadingFooter);
				}
			});
		}
	}
}
