/*
 * Shows a paged, pull-to-refresh list of news items from the server and opens the tapped item in a
 * detail screen. onActivityCreated attaches the adapter and listeners and starts the first fetch.
 * Pull-down and the retry view call onRefreshData, which restarts at page 1; the footer click and
 * reaching the last row call onLoadMore, which moves to the next page. Both send a JSON request
 * through GetNewsList, whose listener either replaces or extends newsList, then sets hasMore and
 * the footer state. pageIndex, isLoadingMore, hasMore and showPic are fields shared by these
 * request paths and by the adapter.
 */
package com.solsano.kbandroid.fragmentitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.kbandroid.ui.MovieQuanDetailActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMovieQuanItem extends BaseFragment {
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	private RelativeLayout loadingFooter;
	/**
	 * Backing rows for the list. A first-page reply can replace this list with a new one and a new
	 * adapter, so code should read the field each time rather than keep an older reference.
	 */
	private List<BaseBean> newsList;
	private NewsAdapter newsAdapter;

	/**
	 * One-based page number of the latest request. onLoadMore increments it before sending, and a
	 * failed append reply steps it back, but never below 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set to true by a refresh and false by a load-more. Only the listener's captured copy decides
	 * whether a reply clears the list.
	 */
	private boolean isClear = false;
	// 是否正在加载更多
	private boolean isLoadingMore = false;
	// 是否还有更多数据
	private boolean hasMore = true;
	/**
	 * Re-read from NetTools before each request. When it is false, the adapter passes an empty
	 * URI, so the empty-URI placeholder set in optionslist shows instead of the picture.
	 */
	private boolean showPic = true;

	DisplayImageOptions optionslist;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public static final String ARG_OBJECT = "object";
	/**
	 * Bundle key that carries requestClassid across recreation, because the no-argument
	 * constructor leaves the field null.
	 */
	private static final String KEY_REQUEST_CLASSID = "requestClassid";

	public FragmentMovieQuanItem() {
	}

	/**
	 * Appended to the SharedPreferences key for the last refresh time, so each class id keeps its
	 * own "last updated" label.
	 */
	private String requestClassid;

	public FragmentMovieQuanItem(String requestClassid) {
		this.requestClassid = requestClassid;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_REQUEST_CLASSID, requestClassid);
	}

	@Override
	public void initData() {
		newsList = new ArrayList<BaseBean>();
		// The adapter wraps the same list object as newsList, so appending to newsList and calling
		// notifyDataSetChanged is enough to show new rows.
		newsAdapter = new NewsAdapter(aContext, newsList);

		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.load_small_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_small_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The value is restored only when no constructor argument supplied it, which is the case
		// after the framework recreates the fragment.
		if (requestClassid == null && savedInstanceState != null) {
			requestClassid = savedInstanceState.getString(KEY_REQUEST_CLASSID);
		}
		// Runs on every view creation, so a recreated view starts with an empty list and a fresh
		// adapter.
		initData();

		View rootView = inflater.inflate(R.layout.fragment_list_news,
				container, false);
		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);

		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);

		// 底部状态: 1 加载中, 2 加载更多, 4 没有更多
		loadingFooter = ViewTools.getMoreFooterView(aContext,
				2, loadingFooter);
		// The footer is added here, before onActivityCreated calls setAdapter, because older
		// ListView versions require footers to be added first.
		newmainlist.addFooterView(loadingFooter);
		((ImageView)rootView.findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));
		return rootView;

	}

	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		newmainlist.setAdapter(newsAdapter);
		onRefreshData();

		// 重试事件
		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		// 加载更多点击事件
		loadingFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});

		// newmainlist的item点击事件
		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(aContext,
						MovieQuanDetailActivity.class);
				// The clicked position is one higher than the newsList index: position 1 opens
				// newsList.get(0).
				intent.putExtra(CommonData.INTENT_NEWS_ID,
						((NNewsBean) newsList.get(position - 1)).getId()
								.toString());
				startActivity(intent);
			}

		});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Looks up the stored refresh time, or "从未刷新" if there is none. It is turned into
				// a relative label on every touch, so the label is current when a pull starts.
				// Returning false lets the touch still reach the list.
				String oldRefreshTime = UtilTools
						.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + requestClassid, CommonData.SPREFRESHTIME
								+ requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}

		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Stops a second page request while one is pending, or after a reply has
						// shown there are no more rows.
						if (!isLoadingMore && hasMore) onLoadMore();
					}
				});
	}

	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);

		// Each response handler keeps the isClear value from when its request was sent.
		isClear = true;
		// A refresh always asks for page 1, whatever page was loaded before.
		pageIndex = 1;
		JSONObject map = new JSONObject();
		try {
			map.put("newstypeid", 13);
			map.put("pageindex", pageIndex);
			// Both paths use a page size of 8. hasMore is later decided by comparing allcount with
			// the rows held, not by the page size.
			map.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(map);

	}

	public void onLoadMore() {
		showPic = NetTools.checkOutShowPic(aContext);

		isClear = false;
		// Cleared only by the reply to a load-more request, never by a refresh reply.
		isLoadingMore = true;
		JSONObject map = new JSONObject();
		try {
			// The increment comes before the request is sent. The reply handler undoes it if the
			// page fails to arrive.
			pageIndex++;
			map.put("newstypeid", 13);
			map.put("pageindex", pageIndex);
			map.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(map);

	}

	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				// Captured when the task is built on the UI thread. If a refresh starts while page
				// 3 is still pending, the page 3 reply still sees false and appends its rows.
				private final boolean clearOnReply = isClear;

				@Override
				public void onRequestServerBegin() {

					// The retry view is hidden and the footer switches to its loading state before
					// the request runs.
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							1,
							loadingFooter);
				}

				@Override
				public void onRequestServerEnd(Object object) {

					// Only a load-more reply releases the guard that onLastItemVisible checks.
					if (!clearOnReply) isLoadingMore = false;
					// The pull animation and the loading overlay are ended before parsing, so they
					// stop even when the reply fails.
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							2,
							loadingFooter);

					JSONObject async;
					try {
						if (object != null) {
							async = (JSONObject) object;
							// A result of "1" carries list data, and "2" carries a message and
							// ends paging. Any other result leaves the list and hasMore unchanged.
							if (UtilTools.getJSONString("result", async)
									.equals("1")) {
								if (clearOnReply) {
									newsList.clear();
								}
								// After a refresh clears the list, or when nothing has been loaded
								// yet, the parsed page becomes a new list with a new adapter, and
								// the refresh time is saved. Otherwise the rows are appended.
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools.getListFromJSONArray(
											async.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									newsAdapter = new NewsAdapter(aContext,
											newsList);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
											+ requestClassid, CommonData.SPREFRESHTIME
											+ requestClassid, DateHelper
											.getNow());
								} else {
									newsList.addAll(UtilTools
											.getListFromJSONArray(
													async.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class));
								}

								newsAdapter.notifyDataSetChanged();
								// With allcount 20, two pages hold 16 rows, so hasMore stays true.
								// A third page brings the count to 20, which sets hasMore to false
								// and puts the footer in its no-more state.
								if (async.getInt("allcount") > newsList.size()) {
									hasMore = true;
									ViewTools
											.getMoreFooterView(
													aContext,
													2,
													loadingFooter);
								} else {
									hasMore = false;
									ViewTools
											.getMoreFooterView(
													aContext,
													4,
													loadingFooter);

								}
							} else if (UtilTools.getJSONString("result", async)
									.equals("2")) {
								hasMore = false;
								ViewTools
										.getMoreFooterView(
												aContext,
												4,
												loadingFooter);

								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message",
												async).toString());
							}
						} else {
							// A null reply to a load-more undoes the increment, so the next
							// attempt asks for the same page again. A refresh leaves pageIndex at
							// 1.
							if (!clearOnReply && pageIndex > 1) {
								pageIndex--;
							}

						}

					} catch (Exception e) {
						// A parse or cast failure also rolls back a load-more page.
						if (!clearOnReply && pageIndex > 1) {
							pageIndex--;
						}
						// The retry view appears only when the list holds zero or one row. With
						// more rows, the existing content stays visible.
						if (newsList.size() > 1) {
							rlreload.setVisibility(View.GONE);
						} else {
							rlreload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 自定义适配器
	 */
	public class NewsAdapter extends BaseAdapter {

		private Context context;
		private List<BaseBean> list;

		public NewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;

		}

		@Override
		public int getViewTypeCount() {

			return 4;
		}

		@Override
		public int getCount() {
			// Returns 0 for both a null and an empty list.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// A new row inflates its layout and caches the three views in a tag. A recycled row
			// reuses that tag and skips the lookups.
			if (convertView == null) {
				viewholder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_movie_yuan, null,
						false);
				viewholder.ivYuan = (ImageView) convertView
						.findViewById(R.id.ivYuan);
				viewholder.tvYuanName = (TextView) convertView
						.findViewById(R.id.tvYuanName);
				viewholder.tvYuanAddress = (TextView) convertView
						.findViewById(R.id.tvYuanAddress);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {
				NNewsBean bean = (NNewsBean) list.get(position);
				viewholder.tvYuanName.setText(bean.getNewstitle());
				// Visibility is set again on every bind because rows are reused.
				viewholder.ivYuan.setVisibility(View.VISIBLE);
				if (showPic)
					imageLoader.displayImage(bean.getListpicurl(),
							viewholder.ivYuan, optionslist);
				else
					imageLoader.displayImage("", viewholder.ivYuan, optionslist);
				viewholder.tvYuanAddress.setText(bean.getSummary());
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivYuan;
			TextView tvYuanName;
			TextView tvYuanAddress;
		}
	}
}
