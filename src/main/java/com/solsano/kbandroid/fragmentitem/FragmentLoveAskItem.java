/*
 * Shows a paged, pull-to-refresh list of news items fetched from the server and opens a detail
 * screen when an item is tapped. onActivityCreated binds the adapter and starts the first refresh.
 * Pull-down and the reload panel call onRefreshData, while the footer and reaching the last row
 * call onLoadMore. Each builds a JSON request and runs a GetNewsList task, whose end callback
 * merges the returned "list" into newsList, recomputes hasMore from "allcount" and updates the
 * footer and reload views. pageIndex, isClear, isLoadingMore and hasMore are shared between the
 * request methods and that callback.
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

public class FragmentLoveAskItem extends BaseFragment {

	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	private NewsAdapter newsAdapter;
	/**
	 * Backing data for the adapter; the callback may swap it for a new list object, so the adapter
	 * is rebuilt when that happens.
	 */
	private List<BaseBean> newsList;
	/**
	 * 1-based page number sent as "pageindex"; it is reset on refresh, raised before each
	 * load-more, and lowered again when a load-more fails.
	 */
	private int pageIndex = 1;
	/**
	 * Tells the callback to clear newsList before merging, so a refresh replaces the rows instead
	 * of appending.
	 */
	private boolean isClear = false;
	// 是否正在加载更多
	private boolean isLoadingMore = false;
	// 是否还有更多数据
	private boolean hasMore = true;
	/**
	 * Read once per request from NetTools and then used by getView for every row drawn afterwards.
	 */
	private boolean showPic = true;

	private RelativeLayout rlreload, rlloading;
	private RelativeLayout loadingFooter;
	/**
	 * Only used as a suffix of the preferences key that stores the last refresh time, so each
	 * class id keeps its own timestamp.
	 */
	private String requestClassid;

	public static final String ARG_OBJECT = "object";

	DisplayImageOptions optionslist;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public FragmentLoveAskItem() {

	}

	public FragmentLoveAskItem(String putClassid) {
		requestClassid = putClassid;
	}

	@Override
	public void initData() {
		newsList = new ArrayList<BaseBean>();
		newsAdapter = new NewsAdapter(aContext, newsList);

		// Every placeholder case uses one image; RGB_565 stores 2 bytes per pixel instead of 4,
		// which halves memory for cached list thumbnails.
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image)
				.showImageOnFail(R.drawable.load_small_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, so newsList and newsAdapter start empty again each time the
		// view is rebuilt.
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
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);

		ImageView iv = (ImageView) rootView.findViewById(R.id.ivWeatherShow);
		iv.setImageResource(WeatherTools.getSmallImage(aContext));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must be attached before onRefreshData so the first result has a list to
		// notify.
		newmainlist.setAdapter(newsAdapter);

		onRefreshData();

		rlreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading panel is hidden again in onRequestServerEnd, whatever the outcome.
				rlloading.setVisibility(View.VISIBLE);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(aContext, MovieQuanDetailActivity.class);
				// position 0 is the pull-to-refresh header
				i.putExtra(CommonData.INTENT_NEWS_ID,

				((NNewsBean) newsList.get(position - 1)).getId().toString());
				startActivity(i);

			}
		});

		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Builds the "last updated" label from the timestamp saved after a successful
				// first page, with a fixed fallback when no refresh was ever saved.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + requestClassid,
						CommonData.SPREFRESHTIME + requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				// Returning false leaves the touch unconsumed so the pull-to-refresh gesture still
				// works.
				return false;
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				onRefreshData();
			}

		});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The two flags stop a second request while one is in flight and stop
						// requests after the last page.
						if (!isLoadingMore && hasMore) onLoadMore();
					}
				});
	}

	public void onRefreshData() {

		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		// Always asks for page 1 with page size 8, whatever page was loaded before.
		pageIndex = 1;
		JSONObject json = new JSONObject();
		try {
			json.put("newstypeid", 13);
			json.put("pageindex", pageIndex);
			json.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(json);
	}

	public void onLoadMore() {

		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		// Stays true until onRequestServerEnd resets it, which blocks the last-item trigger in the
		// meantime.
		isLoadingMore = true;
		JSONObject json = new JSONObject();

		try {
			// Incremented before the request; for example, after pages 1 and 2 this sends
			// pageindex 3, and a failed reply lowers it back to 2.
			pageIndex++;
			json.put("newstypeid", 13);
			json.put("pageindex", pageIndex);
			json.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(json);
	}

	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}

				@Override
				public void onRequestServerEnd(Object jsonData) {
					// Resets the shared state first so a later parse failure cannot leave loading
					// stuck on.
					isLoadingMore = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if (jsonData != null) {
							JSONObject json = (JSONObject) jsonData;
							if (UtilTools.getJSONString("result", json).equals(
									"1")) {

								if (isClear) {
									newsList.clear();
								}

								// After a refresh clears the list, this branch parses the page
								// into a new list, so a new adapter must be set because the old
								// one still holds the previous list object.
								if (newsList == null || newsList.size() == 0) {

									newsList = UtilTools.getListFromJSONArray(
											json.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);

									newsAdapter = new NewsAdapter(aContext,
											newsList);
									newmainlist.setAdapter(newsAdapter);

									// The refresh time is saved only when the list was empty, that
									// is for a first page, not on appends.
									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ requestClassid,
											CommonData.SPREFRESHTIME
													+ requestClassid,
											DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools
											.getListFromJSONArray(json
													.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class));

								}
								newsAdapter.notifyDataSetChanged();

								// With allcount 20, the first page gives 8 rows so hasMore is
								// true; after the third page size is 20 and hasMore becomes false.
								hasMore = json.getInt("allcount") > newsList.size();
								if (hasMore) {
									ViewTools.getMoreFooterView(aContext, 2,
											loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, 4,
											loadingFooter);

								}
							} else if (UtilTools.getJSONString("result", json)
									.equals("2")) {
								// Result "2" ends paging and shows the server's message; any other
								// result leaves the list and hasMore unchanged.
								hasMore = false;
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message", json)
												.toString());
							}
						} else {
							// A null reply undoes the load-more increment so the same page is
							// requested next time; page 1 is never lowered.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload panel appears only when at most one row is already shown, so
						// a failed load-more over a filled list keeps the rows visible.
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
	 * Draws each NNewsBean as one row with a title, a summary and a thumbnail, using a ViewHolder
	 * stored as the row's tag.
	 */
	public class NewsAdapter extends BaseAdapter {
		private Context context;
		private List<BaseBean> list;

		public NewsAdapter(Context context, List<BaseBean> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getViewTypeCount() {
			return 4;

		}

		@Override
		public int getCount() {
			if (list != null && list.size() > 0) {
				return list.size();
			} else {
				return 0;
			}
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
			final int posi = position;

			// New rows are inflated once and their child views cached in the holder; recycled rows
			// reuse the holder from the tag.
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
			// Guards against an empty list; with getCount returning 0 this path is not reached by
			// the ListView anyway.
			if (list != null && list.size() > 0) {

				NNewsBean news = (NNewsBean) list.get(posi);

				viewholder.tvYuanName.setText(news.getNewstitle());
				viewholder.ivYuan.setVisibility(View.VISIBLE);
				if (showPic) {
					imageLoader.displayImage(news.getListpicurl(),
							viewholder.ivYuan, optionslist);
				} else {
					// An empty URI makes the loader show the empty-URI placeholder, which also
					// replaces any picture left over from a recycled row.
					imageLoader.displayImage("", viewholder.ivYuan, optionslist);
				}
				viewholder.tvYuanAddress.setText(news.getSummary());
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivYuan;
			TextView tvYuanName, tvYuanAddress;
		}
	}

}
