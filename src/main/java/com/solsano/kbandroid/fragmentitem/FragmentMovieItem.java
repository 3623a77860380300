/*
 * Shows a paged, pull-to-refresh list of film entries fetched from the news list service with a
 * fixed type id of 7 and pages of 8. A pull or a tap on the reload view restarts at page 1 and
 * clears the list. Reaching the last item or tapping the footer requests the next page. The
 * GetNewsList callback merges each response into the shared newsList, updates the footer state and
 * the isLoading/isLastPage flags, and stores the refresh time under a key suffixed with the
 * request argument. NewsAdapter renders each entry, splitting a "{$}"-delimited summary into
 * labelled detail fields.
 */
package com.solsano.kbandroid.fragmentitem;

import android.content.Context;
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
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电影
 *
 */
public class FragmentMovieItem extends BaseFragment {
	public static final String ARG_OBJECT = "object";
	/**
	 * Argument key read in onCreateView; its value becomes the suffix of the shared-preferences
	 * key that holds this list's last refresh time.
	 */
	public static final String ARG_REQUEST = "request";
	private ListView newmainlist; // 最新listview
	private List<BaseBean> newsList;
	private NewsAdapter newsAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout loadingFooter;
	private RelativeLayout rlloading;// 通知动画
	private RelativeLayout rlreload;// 重新加载界面
	/**
	 * Page last requested; onLoadMore raises it before sending, and the callback lowers it again
	 * when that page fails, so the next attempt asks for the same page.
	 */
	private int pageIndex = 1;
	/**
	 * Set by onRefreshData and cleared by onLoadMore; the callback reads it to decide whether to
	 * empty newsList before merging.
	 */
	private boolean isClear = false;// 是否清空List
	/**
	 * Read by the adapter when it binds rows; recomputed from NetTools before every request.
	 */
	private boolean showPic = true;
	private boolean isLoading = false;// 是否正在加载
	private boolean isLastPage = false;// 是否已无更多数据
	private String requestClassid;// 刷新时间存储键的后缀
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionslist;

	/**
	 * Creates the empty list and an adapter over that same list object. The image options use one
	 * placeholder for loading, empty URI and failure, cache in memory and on disk, and decode as
	 * RGB_565, which stores two bytes per pixel instead of four.
	 */
	@Override
	public void initData() {
		newsList = new ArrayList<BaseBean>();
		newsAdapter = new NewsAdapter(aContext, newsList);
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image)
				.showImageOnFail(R.drawable.load_small_image)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs here so that newsList and newsAdapter exist before onActivityCreated attaches the
		// adapter.
		initData();
		// The fragment must be created with an arguments bundle; if ARG_REQUEST is missing, the
		// suffix is null and the preference key ends in the text "null".
		requestClassid = getArguments().getString(ARG_REQUEST);
		View rootView = inflater.inflate(R.layout.fragment_list_news, container,
				false);
		// 重新加载界面
		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		// The footer is driven by state codes: 1 while a request runs, 2 when the request ends or
		// more data remains, 4 once everything is loaded.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		// The footer is added here, before setAdapter runs in onActivityCreated, because older
		// Android versions do not accept footers added after the adapter is set.
		newmainlist.addFooterView(loadingFooter);

		((ImageView) rootView.findViewById(R.id.ivWeatherShow))
				.setImageResource(WeatherTools.getSmallImage(aContext));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		newmainlist.setAdapter(newsAdapter);
		onRefreshData();
		rlreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the loading overlay; onRequestServerEnd hides it again whatever the
				// outcome.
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
				// Row 0 is the header of the refreshable list, so data rows start at position 1
				// and map to newsList index position - 1.
				if (position == 0)
					return;

				JumpTools.JumpToShowView(aContext,
						(NNewsBean) newsList.get(position - 1));

			}
		});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch, so the label is current when a pull begins. Without a
				// stored time it falls back to the "never refreshed" text. Returning false lets
				// the touch continue to the list.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + requestClassid,
						CommonData.SPREFRESHTIME + requestClassid, "从未刷新");
				// 显示上次更新时间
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
						onLoadMore();
					}
				});
	}

	/**
	 * 刷新加载数据
	 */
	public void onRefreshData() {
		// Resets paging to page 1 and clears isLastPage without checking isLoading, so a refresh
		// can start while a page load is still pending.
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		pageIndex = 1;
		isLoading = true;
		isLastPage = false;
		JSONObject obj = new JSONObject();
		try {
			obj.put("newstypeid", 7);
			obj.put("pageindex", pageIndex);
			obj.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(obj);
	}

	/**
	 * 加载下页数据
	 */
	public void onLoadMore() {
		// Drops the call while a request is pending or after the last page, so repeated last-item
		// events trigger only one request.
		if (isLoading || isLastPage) {
			return;
		}
		isLoading = true;
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;

		JSONObject obj = new JSONObject();
		try {
			// For example, pageIndex 1 becomes 2 here; if the response is null, returns result
			// "2", or throws during parsing, the callback sets it back to 1.
			pageIndex++;

			obj.put("newstypeid", 7);
			obj.put("pageindex", pageIndex);
			obj.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(obj);
	}

	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					// Hides the reload view and switches the footer to its in-progress state
					// before the request is sent.
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							1, loadingFooter);
				}

				@Override
				public void onRequestServerEnd(Object results) {
					// Clears every loading indicator and the isLoading flag before parsing, so a
					// parse failure cannot leave the list stuck as loading.
					mPullRefreshListView.onRefreshComplete();
					isLoading = false;
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							2, loadingFooter);
					try {

						if (results != null) {
							JSONObject allObj = (JSONObject) results;
							// Result "1" means rows were returned; "2" means the server sent a
							// message and there is no more data. Any other value leaves the list
							// and pageIndex unchanged.
							if (UtilTools.getJSONString("result", allObj)
									.equals("1")) {
								// 刷新加载 则清空List
								if (isClear) {
									newsList.clear();
								}

								// After a refresh the list was just cleared, so this branch builds
								// a new list and a new adapter and records the current time as the
								// last refresh. A follow-up page takes the append branch instead.
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools
											.getListFromJSONArray(
													allObj.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class);
									// A new adapter is required because newsList now points to a
									// different list object than the one the old adapter holds.
									newsAdapter = new NewsAdapter(aContext,
											newsList);
									newmainlist.setAdapter(newsAdapter);
									// 记录当前时间
									UtilTools
											.setStringSharedPreferences(
													aContext,
													CommonData.SPREFRESHTIME
															+ requestClassid,
													CommonData.SPREFRESHTIME
															+ requestClassid,
													DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools
											.getListFromJSONArray(
													allObj.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class));
								}
								newsAdapter.notifyDataSetChanged();

								// With allcount 20 and pages of 8, the list holds 8 and then 16,
								// so the footer stays in state 2. After the third page it holds
								// 20, the footer switches to state 4, and isLastPage stops further
								// loads.
								if (allObj.getInt("allcount") > newsList.size()) {
									ViewTools.getMoreFooterView(aContext,
											2,
											loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext,
											4,
											loadingFooter);
									isLastPage = true;
								}

							} else if (UtilTools.getJSONString("result", allObj)
									.equals("2")) { // 提示服务端消息，显示没有更多数据
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message",
												allObj).toString());
								ViewTools.getMoreFooterView(aContext,
										4, loadingFooter);
								isLastPage = true;
								// The requested page had no data, so paging goes back one step;
								// page 1 is never decremented.
								if (pageIndex > 1) {
									--pageIndex;
								}
							}
						} else {
							if (pageIndex > 1) {
								--pageIndex;
							}
						}

					} catch (Exception e) {
						// Any exception while parsing lands here. The reload view is shown only
						// when the list holds at most one item; otherwise the existing rows stay
						// on screen.
						if (pageIndex > 1) {
							--pageIndex;
						}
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
	 * Binds NNewsBean entries to film rows; it reads the list it was given, so the fragment must
	 * call notifyDataSetChanged after changing that same list.
	 */
	public class NewsAdapter extends BaseAdapter {

		private Context context;
		private List<BaseBean> list;

		public NewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so the adapter can be set before any data arrives.
			return list != null && list.size() > 0 ? list.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		private class ViewHolderFilm {
			ImageView newsPic;
			TextView newstitle;
			TextView newsCommentnum;
			TextView tvDirector;
			TextView tvActor;
			TextView tvFilmType;
			TextView tvArea;
			TextView tvShowTime;
			TextView tvFilmScore;
			TextView tvSummary;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderFilm holder = null;
			if (convertView == null) {
				holder = new ViewHolderFilm();
				convertView = mInflater.inflate(R.layout.item_film_public,
						null, false);
				holder.newsPic = (ImageView) convertView
						.findViewById(R.id.newsPic);
				holder.newstitle = (TextView) convertView
						.findViewById(R.id.newsTitle);
				holder.tvDirector = (TextView) convertView
						.findViewById(R.id.tvDirector);
				holder.tvActor = (TextView) convertView
						.findViewById(R.id.tvActor);
				holder.tvFilmType = (TextView) convertView
						.findViewById(R.id.tvFilmType);
				holder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
				holder.newsCommentnum = (TextView) convertView
						.findViewById(R.id.newsCommentnum);
				holder.tvShowTime = (TextView) convertView
						.findViewById(R.id.tvShowTime);
				holder.tvSummary = (TextView) convertView
						.findViewById(R.id.tvSummary);
				holder.tvFilmScore = (TextView) convertView
						.findViewById(R.id.tvFilmScore);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderFilm) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				NNewsBean filmbean = (NNewsBean) list.get(position);
				holder.newstitle.setText(filmbean.getNewstitle());
				// The image view is shown only for a non-empty URL. When showPic is false, loading
				// an empty URI makes the loader show the empty-URI placeholder from optionslist
				// instead of downloading.
				if (filmbean.getListpicurl() != null
						&& !filmbean.getListpicurl().equals("")) {
					holder.newsPic.setVisibility(View.VISIBLE);
					if (showPic) {
						imageLoader.displayImage(filmbean.getListpicurl(),
								holder.newsPic, optionslist);
					} else {
						imageLoader.displayImage("", holder.newsPic, optionslist);
					}
				} else {
					holder.newsPic.setVisibility(View.GONE);
				}
				// Every optional field is hidden first because rows are recycled; otherwise fields
				// from a previously bound entry would stay visible.
				holder.tvSummary.setVisibility(View.GONE);
				holder.tvDirector.setVisibility(View.GONE);
				holder.tvActor.setVisibility(View.GONE);
				holder.tvArea.setVisibility(View.GONE);
				holder.tvFilmType.setVisibility(View.GONE);
				holder.tvShowTime.setVisibility(View.GONE);
				holder.tvFilmScore.setVisibility(View.GONE);
				if (filmbean.getSummary() != null
						&& !filmbean.getSummary().equals("")) {
					// A summary containing "{$}" is split into fields: director, actor, area, type
					// and show time in that order, then an optional sixth score. With fewer than
					// five parts, these views stay hidden.
					if (filmbean.getSummary().contains("{$}")) {
						List<String> strfilm = NStringTools.nSplit(
								filmbean.getSummary(), "{$}");
						if (strfilm != null && strfilm.size() >= 5) {
							holder.tvDirector.setText("导演："
									+ strfilm.get(0));
							holder.tvActor.setText("主演："
									+ strfilm.get(1));
							holder.tvArea.setText("地区："
									+ strfilm.get(2));
							holder.tvFilmType.setText("类型："
									+ strfilm.get(3));
							holder.tvShowTime.setText("上映时间："
									+ strfilm.get(4));
							// Only exactly six parts count as having a score. Five parts show the
							// "none yet" text, and so do seven or more, even though fields 0 to 4
							// are still filled.
							if (strfilm.size() == 6) {
								holder.tvFilmScore.setText("评分："
										+ strfilm.get(5));
							} else {
								holder.tvFilmScore.setText("评分：暂无");
							}
							holder.tvDirector.setVisibility(View.VISIBLE);
							holder.tvActor.setVisibility(View.VISIBLE);
							holder.tvArea.setVisibility(View.VISIBLE);
							holder.tvFilmType.setVisibility(View.VISIBLE);
							holder.tvShowTime.setVisibility(View.VISIBLE);
							holder.tvFilmScore.setVisibility(View.VISIBLE);
						}
					} else {
						holder.tvSummary.setText(filmbean.getSummary());
						holder.tvSummary.setVisibility(View.VISIBLE);
					}
				}
				// A null or empty comment count is shown as "0".
				if (filmbean.getCommentnum() != null
						&& !filmbean.getCommentnum().equals("")) {
					holder.newsCommentnum.setText(filmbean.getCommentnum() + "");
				} else {
					holder.newsCommentnum.setText("0");
				}
			}
			return convertView;
		}

	}

}
