/*
 * Shows a pull-to-refresh list of news for one news type, fetched from a server page by page. A
 * header holds an image pager for top stories, and a footer doubles as a load-more control.
 * onCreateView builds the views, and onActivityCreated attaches the adapter and listeners and
 * starts the first load. Refresh and load-more each build a JSON request and run a GetNewsList
 * task, whose callback merges the results into newsList. The shared fields pageIndex, isClear,
 * isLoading and hasMore tie these paths together: a refresh resets them, load-more advances only
 * when no request is running and more data remains, and the callback clears isLoading and rolls
 * the page back on failure.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.NewsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragment;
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
import com.solsano.own.view.TopPicViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻item
 * 
 */
public class FragmentMovieNewsItem extends BaseFragment {
	/** 图片 */
	DisplayImageOptions optionstoppic;
	private PullToRefreshListView mPullRefreshListView;
	private List<BaseBean> newsList;
	private List<BaseBean> topNewsList;
	private ListView newmainlist;
	/** Adapter */
	private NewsAdapter newsAdapter;
	private ToppicViewPagerAdapter picViewPagerAdapter;
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	/** 当前页面 */
	private int pageIndex = 1;
	/** 是否清除数据 */
	private boolean isClear = false;
	/** 是否正在请求 */
	private boolean isLoading = false;
	/** 是否还有更多 */
	private boolean hasMore = true;
	public static final String ARG_REQUEST_TYPEID = "requesttypeid";
	public static final String ARG_REQUEST_CLASSID = "requestclassid";
	public static final String ARG_OBJECT = "object";
	/**
	 * News type id sent as "newstypeid" in every request and appended to the shared-preferences
	 * key for the last refresh time; nothing in this class reassigns it.
	 */
	private String requestTypeid = "31";

	/** 更多线条 */
	private RelativeLayout loadingFooter;
	private View convert;
	private ViewPager toppicPager;
	private LinearLayout llIndicator;
	/** 是否显示图片 */
	private boolean showPic = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void initData() {
		newsList = new ArrayList<BaseBean>();
		topNewsList = new ArrayList<BaseBean>();
		// Seeds the top-news list with one empty bean, so the pager adapter built in onCreateView
		// starts with a single item while its header stays hidden.
		topNewsList.add(new NNewsBean());
		// The adapter is created over the same list object; the response callback may later
		// replace both the list and the adapter.
		newsAdapter = new NewsAdapter(aContext, newsList, mInflater, showPic);
		// Top pictures use one placeholder drawable for loading, empty URI and failure, are cached
		// in memory and on disc, and are decoded as RGB_565.
		optionstoppic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData runs before any view is built, so newsAdapter and topNewsList already exist
		// when the pager and the list are wired up below.
		initData();

		getArguments();

		View rootView = inflater.inflate(R.layout.fragment_list_news, container,
				false);
		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		convert = mInflater.inflate(R.layout.top_pic_viewpager_line, null);
		toppicPager = (TopPicViewPager) convert.findViewById(R.id.toppicPager);
		// Sizes the top-picture pager to the full screen width and one third of it in height; on a
		// display 1080 pixels wide that gives 1080 by 360.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getWindowManager()
				.getDefaultDisplay().getWidth(), getActivity()
				.getWindowManager().getDefaultDisplay().getWidth()
				* 1 / 3);
		toppicPager.setLayoutParams(lp);

		// The header starts hidden; only a GetToppic result with items makes it visible.
		convert.setVisibility(View.GONE);
		toppicPager.setVisibility(View.GONE);
		llIndicator = (LinearLayout) convert.findViewById(R.id.llIndicator);
		picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);
		toppicPager.setAdapter(picViewPagerAdapter);
		// The footer comes from ViewTools with code 2; the same helper is called later with codes
		// 1, 2 and 4 to switch the footer as requests start and finish.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		// Header and footer are added here, before onActivityCreated calls setAdapter, since older
		// ListView versions accept a header only before an adapter is set.
		newmainlist.addHeaderView(convert);
		newmainlist.addFooterView(loadingFooter);

		ImageView iv = (ImageView) rootView.findViewById(R.id.ivWeatherShow);
		iv.setImageResource(WeatherTools.getSmallImage(aContext));
		return rootView;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		newmainlist.setAdapter(newsAdapter);

		// The first page loads as soon as the activity is created.
		onRefreshData();

		rlreload.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the loading overlay again before retrying; the request's end callback
				// hides it.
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
		// Returning false lets the pull-to-refresh view keep handling the touch; the listener only
		// refreshes the last-updated label from the time stored under the type-specific key.
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String oldRefreshTime = UtilTools
						.getStringSharedPreferences(
								aContext,
								CommonData.SPREFRESHTIME + requestTypeid,
								CommonData.SPREFRESHTIME + requestTypeid,
								"从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前")); // 下拉刷新时间显示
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
		// Reaching the last item asks for the next page; onLoadMore ignores the call while a
		// request runs or once no more data remains.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onLoadMore();
			}
		});
		// viewpaget滚动监听
		toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				// Pager positions run far past the list length, so the modulo maps each one onto a
				// dot; with 3 top stories, page 7 lights dot 1.
				llIndicator.getChildAt(position % topNewsList.size())
						.setBackgroundResource(R.drawable.dot_focused);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Resets paging to page 1 and marks the result to replace the list; this path starts a request
	 * regardless of isLoading.
	 */
	public void onRefreshData() {
		this.showPic = NetTools.checkOutShowPic(aContext);
		this.BindGallery();
		isClear = true;
		hasMore = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", requestTypeid);
			params.put("pageindex", pageIndex);
			// Page size is 8 in both request paths; the allcount check in the callback decides
			// when paging stops.
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isLoading = true;
		(new GetNewsList()).execute(params);
	}

	/**
	 * The guard keeps load-more to one request at a time and stops it at the end of the data.
	 */
	public void onLoadMore() {
		if (isLoading || !hasMore) {
			return;
		}
		this.showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// The page number advances before the request; the callback steps it back when the
			// response is null or parsing throws, so the same page is asked for again on the next
			// load-more.
			pageIndex = pageIndex + 1;
			params.put("newstypeid", requestTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isLoading = true;
		(new GetNewsList()).execute(params);
	}

	private void BindGallery() {
	}

	/**
	 * Request task whose listener turns a server response into list updates; onRequestServerBegin
	 * hides the reload button and sets footer code 1, and onRequestServerEnd does the rest.
	 */
	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerEnd(Object obj) {
					// These reset steps come first, so the refresh spinner, overlay and footer are
					// restored even when the response is null or parsing fails.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					JSONObject jsonObject = null;
					try {
						if (obj != null) {
							jsonObject = (JSONObject) obj;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// On refresh, clearing first sends the result into the replace
								// branch just below.
								if (isClear) {
									newsList.clear();
								}
								// An empty list is treated as the first page: list and adapter are
								// replaced with new instances and the refresh time is stored;
								// otherwise the page is appended to the existing list.
								if (newsList == null || newsList.size() == 0) {
									// 第1页则加入
									newsList = UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									newsAdapter = new NewsAdapter(aContext,
											newsList, mInflater, showPic);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ requestTypeid,
											CommonData.SPREFRESHTIME
													+ requestTypeid,
											DateHelper.getNow());
								} else {
									List<BaseBean> newsListTemp = UtilTools
											.getListFromJSONArray(
													jsonObject
															.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class);
									newsList.addAll(newsListTemp);
								}
								newsAdapter.notifyDataSetChanged();
								// Paging ends once the list holds at least allcount items; for
								// example, allcount 20 with pages of 8, 8 and 4 leaves 20 items,
								// so hasMore turns false and the footer gets code 4.
								if (jsonObject.getInt("allcount") > newsList
										.size()) {
									ViewTools.getMoreFooterView(aContext, 2,
											loadingFooter);
								} else {
									hasMore = false;
									ViewTools.getMoreFooterView(aContext, 4,
											loadingFooter);
								}
							} else if (UtilTools
									.getJSONString("result", jsonObject)
									.equals("2")) {
								// Result "2" shows the server's message as a toast and stops
								// paging.
								ViewTools.showShortToast(aContext, UtilTools
										.getJSONString("message", jsonObject)
										.toString());
								hasMore = false;
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
							}
						} else {
							// A null response only rolls the page number back; the list and the
							// reload button stay as they are.
							if (pageIndex > 1) {
								pageIndex = pageIndex - 1;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						// After a failure the reload button shows only while the list holds at
						// most one item, so loaded news stays visible without it.
						if (newsList.size() > 1) {
							rlreload.setVisibility(View.GONE);
						} else {
							rlreload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}
			});
		}
	}

	/**
	 * Loads top stories into the header: a "1" result with a non-empty list rebuilds the pager
	 * adapter and one 10 by 10 indicator dot per story, with the first dot focused. Any other
	 * result hides the header, exceptions are only printed, and a null response changes nothing.
	 */
	private class GetToppic extends GetNewsListService {

		public GetToppic() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerEnd(Object obj) {
					JSONObject jsonObject = null;
					if (obj != null) {
						try {
							jsonObject = (JSONObject) obj;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								topNewsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new NNewsBean(), NNewsBean.class);
								if (newsList != null && topNewsList.size() != 0) {
									convert.setVisibility(View.VISIBLE);
									toppicPager.setVisibility(View.VISIBLE);
									picViewPagerAdapter = new ToppicViewPagerAdapter(
											topNewsList);
									toppicPager.setAdapter(picViewPagerAdapter);
									llIndicator.removeAllViews();
									for (int i = 0; i < topNewsList.size(); i++) {
										LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(
												10, 10);
										View dotview = mInflater.inflate(
												R.layout.dot, null);
										// Each dot carries its index as both id and tag.
										dotview.setId(i);
										dotview.setTag(i);
										llLayou.setMargins(5, 5, 5, 5);
										dotview.setLayoutParams(llLayou);
										if (i == 0) {
											dotview.setBackgroundResource(R.drawable.dot_focused);
										}
										llIndicator.addView(dotview);
									}
								} else {
									convert.setVisibility(View.GONE);
									toppicPager.setVisibility(View.GONE);
								}
							} else {
								convert.setVisibility(View.GONE);
								toppicPager.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onRequestServerBegin() {
				}
			});
		}
	}

	/**
	 * Adapter used for gallery
	 * 
	 */
	public class ToppicViewPagerAdapter extends PagerAdapter {

		private List<BaseBean> list;

		public ToppicViewPagerAdapter(List<BaseBean> list) {
			this.list = list;
		}

		/**
		 * 页卡不移除
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added and returned as the page's key
			// object.
			container.removeView((View) object);
		}

		/**
		 * 这个方法用来实例化页卡
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewHold holder = null;
			View convertView = mInflater.inflate(R.layout.gv_top_news_item,
					null);
			holder = new ViewHold();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView
					.findViewById(R.id.tvTopnews);
			// Each page image gets the same full-width, one-third-height size as the pager itself.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity()
					.getWindowManager().getDefaultDisplay().getWidth(),  
					getActivity()
					.getWindowManager().getDefaultDisplay().getWidth()
					* 1 / 3);
			holder.ivPic.setLayoutParams(lp);
			if (list != null && list.size() > 0) {
				// A virtual position maps to a real item by modulo; with 4 stories, position 9
				// shows item 1.
				final NNewsBean bean = (NNewsBean) (list.get(position % list.size()));
				holder.ivTitle.setText(bean.getNewstitle());
				// Image loading is skipped when showPic is false; onRefreshData and onLoadMore
				// reread it from NetTools before each request.
				if (showPic) {
					imageLoader.displayImage(bean.getListpicurl(),
							holder.ivPic, optionstoppic);
				}

				// The captured position is reduced by the same modulo when clicked, so the click
				// opens the story that the page shows.
				final int currentposition = position;
				holder.ivPic.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JumpTools.JumpToShowView(
								aContext,
								(NNewsBean) list.get(currentposition
										% list.size()));
					}
				});
			}
			// 将该页卡添加到页卡集合中
			container.addView(convertView);
			// 返回该页卡
			return convertView;
		}

		@Override
		public int getCount() {
			if (list != null) {
				// Reports the list size times 9999 pages, so the pager keeps advancing through
				// repeated copies of the stories; 3 stories give 29997 pages, and an empty list
				// gives 0.
				return list.size() * 9999;
			} else {
				return 0;
			}
		}

		/**
		 * 页卡的来源(我们用arg0与arg1是否相等来判断是否为来源)
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page view itself serves as the key object that instantiateItem returns.
			return arg0 == arg1;
		}

		private class ViewHold {
			private ImageView ivPic;
			private TextView ivTitle;
		}
	}

}
