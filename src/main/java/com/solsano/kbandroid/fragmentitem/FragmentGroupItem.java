/*
 * Shows one news column as a pull-to-refresh list whose first row is a swipeable carousel of focus
 * stories. Each refresh sends two requests: GetToppic fills the carousel, and GetNewsList fetches
 * page 1 with 8 items. Scrolling to the last row or tapping the footer fetches the next page. Both
 * callbacks work on the shared state pageIndex, isLoading, hasMore and isClear, which
 * onRefreshData resets and onLoadMore advances. NewsAdapter serves the carousel view at adapter
 * position 0 and stories after it, ToppicViewPagerAdapter builds one page per focus story, and
 * tapping either opens the story through JumpTools.
 */
package com.solsano.kbandroid.fragmentitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.TopPicViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用新闻分类
 */
public class FragmentGroupItem extends BaseFragment {
	public static final String ARG_OBJECT = "object";
	/**
	 * Bundle key that keeps the column id across recreation, because a fragment rebuilt by the
	 * system goes through the no-arg constructor and loses the id passed to the other one.
	 */
	private static final String KEY_REQUEST_CLASSID = "requestClassid";
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	/**
	 * Footer row from ViewTools.getMoreFooterView; its state argument is set to 1 while a page
	 * request runs, 2 when more pages remain and 4 when everything is loaded.
	 */
	private RelativeLayout loadingFooter;//更多

	/**请求栏目ID*/
	private String requestClassid;
	/**当前页*/
	private int pageIndex = 1;
	private NewsAdapter newsAdapter;
	private List<BaseBean> newsList;
	private List<BaseBean> topNewsList;
	/**
	 * Set by onRefreshData and cleared by onLoadMore; when true, the next successful list response
	 * empties newsList before the new items go in.
	 */
	private boolean isClear = false;
	/**
	 * Re-read from NetTools at the start of each list request and consulted by both adapters when
	 * they bind images.
	 */
	private boolean showPic = true;
	/**是否有请求进行中*/
	private boolean isLoading = false;
	/**是否还有更多数据*/
	private boolean hasMore = true;
	private ViewPager toppicPager;
	private TextView tvCurrent;
	private TextView tvTitle;
	private ToppicViewPagerAdapter picViewPagerAdapter;
	/**
	 * Carousel row, inflated once in onCreateView and handed out by NewsAdapter as the view for
	 * adapter position 0.
	 */
	private View convert;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionstoppic;
	DisplayImageOptions optionslist;
	
	/**
	 * 无参构造方法
	 */
	public FragmentGroupItem() {
	}
	/**
	 * @param requestClassid 请求栏目ID
	 */
	public FragmentGroupItem(String requestClassid) {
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
		topNewsList = new ArrayList<BaseBean>();
		// One blank placeholder bean gives the first pager adapter a single page; the carousel
		// stays hidden until GetToppic replaces this list.
		topNewsList.add(new NNewsBean());
		newsAdapter = new NewsAdapter(aContext, newsList);
		
		// RGB_565 takes two bytes per pixel instead of four, and one placeholder serves while
		// loading, for an empty URL and on failure; the list options below differ only in using
		// the small placeholder.
		optionstoppic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image)
				.showImageOnFail(R.drawable.load_small_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the column id only when the constructor left it null, so an id passed at
		// construction wins over saved state.
		if (requestClassid == null && savedInstanceState != null) {
			requestClassid = savedInstanceState.getString(KEY_REQUEST_CLASSID);
		}
		// initData runs on every view creation, so each new view starts with fresh lists and a
		// fresh adapter.
		initData();
		View rootView = inflater.inflate(R.layout.fragment_list_news, container, false);
		this.rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		this.rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		
		this.mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		convert = mInflater.inflate(R.layout.top_pic_viewpager_line, null);
		this.toppicPager = (TopPicViewPager) convert.findViewById(R.id.toppicPager);
		tvCurrent = (TextView) convert.findViewById(R.id.tvCurrent);
		tvTitle = (TextView) convert.findViewById(R.id.tvTitle);

		// Sizes the pager to full screen width at 16:9 with integer division, so a 1080-pixel-wide
		// display gives 1080 * 9 / 16 = 607 pixels of height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(),
		                getActivity().getWindowManager().getDefaultDisplay().getWidth() * 9 / 16);
		toppicPager.setLayoutParams(lp);
		picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);
		toppicPager.setAdapter(picViewPagerAdapter);
		// All four carousel views start hidden; only a GetToppic response with at least one item
		// shows them.
		convert.setVisibility(View.GONE);
		toppicPager.setVisibility(View.GONE);
		tvCurrent.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
		// Starts the footer in state 2, the same state used when more pages remain.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		newmainlist.setAdapter(newsAdapter);
		
		// The first load starts here, after the adapter is attached, so the list and carousel
		// requests fire once per activity creation.
		onRefreshData();
		rlreload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The reload area is shown after a failed request that leaves at most one story;
				// tapping it brings back the loading overlay, which the list callback hides when
				// any response arrives.
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		loadingFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLoadMore();
			}
		});
		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 (the pull header and the carousel row) open nothing. From 2 on,
				// the tapped position minus two indexes newsList, so position 3 opens newsList.get(1).
				if (position != 0 && position != 1) {
					NNewsBean item = (NNewsBean) newsList.get(position - 2);
					JumpTools.JumpToShowView(aContext, item);
				}
			}
		});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reads the last successful refresh time, stored per column under
				// CommonData.SPREFRESHTIME plus the column id, with a "never refreshed" text as
				// fallback, and shows its age on the pull header; returning false lets the touch
				// go on to the pull-to-refresh handling.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + requestClassid, CommonData.SPREFRESHTIME + requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime,"前"));
				return false;
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Fires each time the last row becomes visible; onLoadMore ignores the call while
				// a request runs or when nothing is left.
				onLoadMore();
			}
		});
		toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Pages are zero-based, so the third page shows "3/" followed by the story count.
				tvCurrent.setText((position + 1) + "/" + topNewsList.size());
				tvTitle.setText(((NNewsBean) topNewsList.get(position)).getNewstitle());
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
	 * 下拉刷新,重新请求第一页数据
	 */
	public void onRefreshData() {
		// There is no isLoading check here: a refresh always starts, resets paging to page 1,
		// allows load-more again and marks the list to be replaced by the response.
		showPic = NetTools.checkOutShowPic(aContext);
		// The carousel is requested again on every refresh, alongside the list request.
		BindGallery();
		isClear = true;
		isLoading = true;
		hasMore = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newsclassid", requestClassid);	//新闻栏目编号
			params.put("pageindex",pageIndex);
            params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}
	
	/**
	 * 上拉加载更多,pageIndex++之后请求下一页数据
	 */
	public void onLoadMore() {
		// Prevents overlapping page requests and requests past the end; isLoading is cleared only
		// in onRequestServerEnd.
		if (isLoading || !hasMore) {
			return;
		}
		isLoading = true;
		showPic = NetTools.checkOutShowPic(aContext);//是否显示图片
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			params.put("newsclassid", requestClassid);	//新闻栏目编号
			// Pre-increments, so after page 1 has loaded the request asks for page 2; the failure
			// paths in the callback step pageIndex back.
			params.put("pageindex",++pageIndex);
            params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}
	
	private void BindGallery() {
		JSONObject gparams = new JSONObject();
		try {
			gparams.put("newstypeid", -5);	//顶部焦点新闻等于-5
			gparams.put("newsclassid", requestClassid);//轮播新闻栏目编号
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetToppic().execute(gparams);
	}
	
	/**
	 * 获取新闻访问请求
	 */
	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					// As the request begins, hides the reload area and puts the footer in its
					// in-progress state 1.
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}
				@Override
				public void onRequestServerEnd(Object result) {
					// Every response, including null and failed ones, ends the pull animation,
					// clears isLoading and resets the footer and loading overlay before the result
					// is examined.
					mPullRefreshListView.onRefreshComplete();
					isLoading = false;
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if(result != null){
							JSONObject jsonObject = (JSONObject)result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1")){
								if (isClear) {
									newsList.clear();
								}
								// After a refresh the list has just been cleared, so the else
								// branch runs: it replaces newsList, builds and attaches a new
								// adapter and records the refresh time the pull header shows. A
								// load-more on a non-empty list only appends.
								if (newsList != null && newsList.size() != 0)
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class));
								else {
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
									newsAdapter = new NewsAdapter(aContext, newsList);
									newmainlist.setAdapter(newsAdapter);
									//下拉刷新状态
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + requestClassid, CommonData.SPREFRESHTIME + requestClassid, DateHelper.getNow());
								}
								newsAdapter.notifyDataSetChanged();//数据更新显示
								// Compares the server's allcount with the loaded count: with
								// allcount 20, page 1 leaves 8 and more remain; after page 3 the
								// list holds 20, so paging stops and the footer takes state 4.
								hasMore = jsonObject.getInt("allcount") > newsList.size();
								if (jsonObject.getInt("allcount") > newsList.size()) { //有更多数据
									ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								}
							}else if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								// Result code 2 carries a server message, which is shown before
								// paging stops; any other code changes nothing beyond the reset
								// above.
								ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
								hasMore = false;
							}
						} else {
							// 当前页的请求服务发生错误时.页指针pageIndex回到上一页
							if (pageIndex > 1)
								pageIndex--;
						}
					} catch (Exception e) {
						// 当前页的请求服务发生错误时.页指针pageIndex回到上一页
						if (pageIndex > 1)
							pageIndex--;
						// Shows the reload area only when at most one story is loaded, as after a
						// failed first load.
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
	 * 轮播访问请求
	 */
	private class GetToppic extends GetNewsListService {
		public GetToppic() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
				}
				@Override
				public void onRequestServerEnd(Object result) {
					// A null result leaves the carousel as it was; a success replaces topNewsList
					// and the pager adapter, so onPageSelected reads the new list.
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {

								topNewsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
								if (topNewsList == null || topNewsList.size() == 0) {
									convert.setVisibility(View.GONE);
									toppicPager.setVisibility(View.GONE);
									tvCurrent.setVisibility(View.GONE);
									tvTitle.setVisibility(View.GONE);
								} else {
									convert.setVisibility(View.VISIBLE);
									toppicPager.setVisibility(View.VISIBLE);
									tvCurrent.setVisibility(View.VISIBLE);
									tvTitle.setVisibility(View.VISIBLE);
									// The counter and title for the first page are set here;
									// onPageSelected updates them on later swipes.
									tvCurrent.setText("1" + "/" + topNewsList.size());
									tvTitle.setText(((NNewsBean) topNewsList.get(0)).getNewstitle());
									picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);
									toppicPager.setAdapter(picViewPagerAdapter);
								}
							} else {
								convert.setVisibility(View.GONE);
								toppicPager.setVisibility(View.GONE);
								tvCurrent.setVisibility(View.GONE);
								tvTitle.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On a parse failure only the pager and its row are hidden; the
							// counter and title keep their visibility.
							convert.setVisibility(View.GONE);
							toppicPager.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 缓存class
	 */
	private class ViewHolder {
		ImageView newsPic;		//新闻小图片
		TextView newstitle;		//新闻大标题
		TextView newsSummary;	//新闻内容概述
	}
	private class ViewHolder1 {
		View convert;	//大图片
	}
	
	/**
	 * 新闻数据
	 */
	public class NewsAdapter extends BaseAdapter {
		/**
		 * Adapter position 0 is TYPE_1, the shared carousel row; every later position is TYPE_2, a
		 * story row showing list item position - 1.
		 */
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		private Context context;
		private List<BaseBean> list;

		public NewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getItemViewType(int position) {
			NNewsBean entity = new NNewsBean();
			if (position > 0) {
				entity = (NNewsBean) list.get(position - 1);
			}
			if (position == 0) {
				return TYPE_1;
			} else {
				return TYPE_2;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			// An empty list yields no rows at all, so the carousel row appears only once at least
			// one story has loaded; 8 stories give 9 rows.
			if (list != null && list.size() > 0) return list.size() + 1;
			else return 0;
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
			ViewHolder holder = null;
			ViewHolder1 holder1 = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					holder1 = new ViewHolder1();
					// The carousel row is always the single convert instance rather than a fresh
					// inflation, so only one carousel view ever exists.
					convertView = convert;
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.group_news_item, null, false);
					holder.newsPic = (ImageView) convertView.findViewById(R.id.newsPic);
					holder.newstitle = (TextView) convertView.findViewById(R.id.newstitle);
					holder.newsSummary = (TextView) convertView.findViewById(R.id.newsSummary);
					convertView.setTag(holder);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					holder = (ViewHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				convertView = convert;
				break;
			case TYPE_2:
				if (list != null && list.size() > 0) {
					NNewsBean bean = (NNewsBean) list.get(position - 1);
					holder.newstitle.setText(bean.getNewstitle());
					holder.newsSummary.setText(bean.getSummary());
					// A story without a picture URL hides the image view, so a recycled row never
					// keeps a stale picture visible.
					if (bean.getListpicurl() != null && !"".equals(bean.getListpicurl())) {
						holder.newsPic.setVisibility(View.VISIBLE);
						if (showPic) { // 图片状态,当网络图片为真时,显示图片
							imageLoader.displayImage(bean.getListpicurl(), holder.newsPic,optionslist);
						} else {
							// With pictures turned off, the empty URL makes the loader show the
							// small placeholder set through showImageForEmptyUri.
							imageLoader.displayImage("", holder.newsPic, optionslist);
						}
					} else {
						holder.newsPic.setVisibility(View.GONE);
					}
				}
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * 图片滚动数据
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
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh inflation that destroyItem removes again; isViewFromObject
			// matches by identity because the returned key is the view itself.
			View convertView = mInflater.inflate(R.layout.gv_top_news_item, null);
			ViewHold holder = new ViewHold();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView.findViewById(R.id.tvTopnews);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(),
			                getActivity().getWindowManager().getDefaultDisplay().getWidth() * 9 / 16);
			holder.ivPic.setLayoutParams(lp);
			if (list != null && list.size() > 0) {
				final NNewsBean bean = (NNewsBean) list.get(position);
				holder.ivTitle.setText(bean.getNewstitle());
				// When pictures are off no load is started, so the image view keeps whatever its
				// layout defines.
				if (showPic) { // 图片状态
					imageLoader.displayImage(bean.getListpicurl(), holder.ivPic,optionstoppic);
				}
				holder.ivPic.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						JumpTools.JumpToShowView(aContext, bean);
					}
				});
			} else {
				convertView.setVisibility(View.GONE);
			}
			container.addView(convertView);
			return convertView;
		}

		@Override
		public int getCount() {
			// Before the first carousel response this is one, from the placeholder list built in
			// initData.
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		private class ViewHold {
			private ImageView ivPic;
			private TextView ivTitle;
		}
	}
	
}
