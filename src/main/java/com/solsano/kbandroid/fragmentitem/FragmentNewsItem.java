/*
 * Shows one category of news as a paged list with pull-to-refresh and a load-more footer, under a
 * header pager of lead stories that advances by itself. onCreateView reads the class and type ids
 * from the arguments and builds the header and footer. onActivityCreated attaches the adapter,
 * starts the first refresh and wires the listeners. A refresh resets to page 1 and requests both
 * the header stories and the first eight items, while load-more requests the next page; each reply
 * merges rows into newsList and sets hasMore and the footer. A task started in onStart and shut
 * down in onStop posts a message every two seconds, and the handler then moves the header pager on
 * by one page.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.TopPicViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewsItem extends BaseFragment
{
	public static final String ARG_OBJECT = "object";
	/**
	 * Keys under which the caller's arguments carry the class and type ids; onCreateView reads
	 * both from getArguments(), which must not be null there.
	 */
	public static final String ARG_REQUEST_CLASSID = "requestclassid";
	public static final String ARG_REQUEST_TYPEID = "requesttypeid";

	private RelativeLayout loadingFooter;
	private PullToRefreshListView mPullRefreshListView;
	// 新闻列表
	private ListView newmainlist;
	// adapter
	private NewsAdapter newsAdapter;
	// 当前页码
	private int pageIndex = 1;
	// 新闻分类
	private String requestClassid, requestTypeid;
	// 是否清空LIST
	private boolean isClear = false;
	// 是否正在加载更多
	private boolean isLoadingMore = false;
	// 是否还有更多数据
	private boolean hasMore = true;
	/**
	 * 是否显示图片
	 */
	private boolean showPic = true;
	/**
	 * Header row that holds the pager and its dot indicator; it is added to the list as a header
	 * view and stays GONE until a header reply brings stories.
	 */
	private View convert;
	private List<BaseBean> newsList;
	/**
	 * Starts with one empty bean from initData, so the header adapter has a list before any reply;
	 * each successful header reply replaces this list.
	 */
	private List<BaseBean> topNewsList;
	private ViewPager toppicPager;  //头部viewpager
	private ToppicViewPagerAdapter picViewPagerAdapter;  //头部viewpager的adapter
	private ScheduledExecutorService scheduledExecutorService; //头部viewpager定时器
	private RelativeLayout rlreload, rlloading;
	// 加载网络图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionstoppic; // 头图片选项
	private LinearLayout llIndicator;
	/**
	 * 加载数据
	 */
	@Override
	public void initData()
	{
		newsList = new ArrayList<BaseBean>();
		topNewsList = new ArrayList<BaseBean>();
		topNewsList.add(new NNewsBean());
		newsAdapter = new NewsAdapter(aContext, newsList, mInflater, showPic);
		// The same placeholder drawable is used while loading, for an empty URI and on failure,
		// which covers the empty-string call in instantiateItem.
		optionstoppic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		initData();
		Bundle args = getArguments();
		requestClassid = args.getString(ARG_REQUEST_CLASSID);
		requestTypeid = args.getString(ARG_REQUEST_TYPEID);

		View rootView = inflater.inflate(R.layout.fragment_list_news,
				container, false);

		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);

		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		//设置不显示提示头部
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		// 取消边缘渐隐效果
		newmainlist.setFadingEdgeLength(0);
		
		convert = mInflater.inflate(R.layout.top_pic_viewpager_line, null);
		toppicPager = (TopPicViewPager)convert.findViewById(R.id.toppicPager);
		// Header height is the display width divided by 2.5: a 1080-pixel display gives 1080 * 1 /
		// 2.5 = 432 pixels. Each page image in instantiateItem gets the same size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(), (int)(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 1/2.5));
		toppicPager.setLayoutParams(lp);
		convert.setVisibility(View.GONE);
		toppicPager.setVisibility(View.GONE);
		llIndicator = (LinearLayout) convert.findViewById(R.id.llIndicator);
		picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);
		toppicPager.setAdapter(picViewPagerAdapter);
		loadingFooter = ViewTools.getMoreFooterView(aContext,
				2, loadingFooter);
		// Header and footer are added here, before onActivityCreated sets the adapter on this
		// list.
		newmainlist.addHeaderView(convert);
		newmainlist.addFooterView(loadingFooter);
		((ImageView)rootView.findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext)); 
		return rootView;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// 设置Adapter
		newmainlist.setAdapter(newsAdapter);
		// The first load runs as soon as the activity exists, and through BindGallery it also
		// requests the header stories.
		onRefreshData();
		
		/*
		 * 点击重新加载
		 */
		rlreload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		/*
		 * 点击更多
		 */
		loadingFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLoadMore();
			}
		});

		// Runs on every touch so the pull label shows the time since this class's last stored
		// refresh, or the default text when none is stored; the same string serves as both the
		// preference name and the key.
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, 
						CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, "从未刷新");
				// 设置下拉刷新文本
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				// Returning false leaves the event to the pull-to-refresh view, so pulling still
				// works.
				return false;
			}
		});
		/*
		 * 下拉刷新
		 */
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
				{
					// 下拉刷新
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						onRefreshData();
					}
				});

		/*
		 * 上拉加载更多监听
		 */
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
				{
					@Override
					public void onLastItemVisible()
					{
						// The guards stop a second page request while one is running, and stop
						// requests once the server total has been reached.
						if (!isLoadingMore && hasMore) onLoadMore();
					}
				});
		toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) {
				// Records manual swipes, so the next auto-scroll tick continues from the page the
				// user chose.
				TopscrollPosition = position;
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
					}
				// The page index is reduced modulo the story count because the pager exposes 9999
				// copies of the stories; with 3 stories, page 7 lights dot 1.
				if (topNewsList != null && topNewsList.size() > 0
						&& llIndicator.getChildCount() > 0) {
							llIndicator.getChildAt(
							position % topNewsList.size())
							.setBackgroundResource(R.drawable.dot_focused);
							}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	@Override
	public void onStart()
	{
		// A new executor is made on each start because onStop shuts the previous one down, and a
		// shut-down executor takes no new tasks. The first tick runs at once, then one every two
		// seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 0, 2, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		// Stops the ticks while the fragment is stopped; onStart must run again before the next
		// onStop.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * 刷新数据
	 */
	public void onRefreshData()
	{
		// Re-read on each request, so an adapter built by the reply uses the current picture
		// setting.
		showPic = NetTools.checkOutShowPic(aContext);
		BindGallery();
		// The reply listener copies this flag when it is constructed, so it must be set before the
		// GetNewsList is created.
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try
		{
			params.put("newstypeid", requestTypeid);
			params.put("newsclassid", requestClassid);
			params.put("pageindex", pageIndex);
			// Page size is fixed at eight, here and in onLoadMore.
			params.put("pagesize",8);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	/**
	 * 更多
	 */
	public void onLoadMore()
	{
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		isLoadingMore = true;
		JSONObject params = new JSONObject();
		try
		{
			// Incremented before the request is sent; the reply handler decrements it on a null
			// result or an error, so the failed page can be requested again.
			pageIndex++;
			params.put("newstypeid", requestTypeid);
			params.put("newsclassid", requestClassid);
			params.put("pageindex", pageIndex);
			params.put("pagesize",8);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}
	
	/**
	 * 绑定头部ViewPaper数据
	 */
	private void BindGallery()
	{
		// Header stories are fetched only for a non-empty class id; otherwise the header is left
		// as it is.
		if (requestClassid != null && !requestClassid.equals(""))
		{
			JSONObject params = new JSONObject();
			try
			{
				// The header request reuses the list service with the type id prefixed by a minus
				// sign, so "5" is sent as "-5".
				params.put("newstypeid", "-"+requestTypeid);
				params.put("newsclassid", requestClassid);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			new GetToppic().execute(params);
		}
	}
	
	/**
	 * 获取新闻列表
	 *
	 */
	private class GetNewsList extends GetNewsListService
	{
		/**
		 * Each request gets its own listener, which copies isClear and pageIndex at construction
		 * time, so each reply is judged by the request that was sent and not by later state.
		 */
		public GetNewsList()
		{
			super(aContext, new BaseRequestAsyncTask.RequestServerListener()
			{
				private final boolean clearOnReply = isClear;
				// Example: a load-more for page 3 is sent, then a pull refresh resets pageIndex to
				// 1; the page-3 reply sees 3 != 1 and is dropped.
				private final int requestPage = pageIndex;

				@Override
				public void onRequestServerEnd(Object result)
				{
					// Cleared before the stale-reply check, so a dropped reply does not leave
					// load-more blocked.
					if (!clearOnReply) isLoadingMore = false;
					// A load-more reply for a page that a later refresh has replaced is ignored.
					if (!clearOnReply && requestPage != pageIndex) return;
					// Ends the pull animation, hides the loading panel and resets the footer
					// before the result is examined; the branches below may change the footer
					// again.
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							2, loadingFooter);
					try
					{
						if (result != null)
						{
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1"))
							{
								// On a refresh the old rows are dropped first, so the list is
								// empty and the replace branch below runs.
								if (clearOnReply)
								{
									newsList.clear();
								}
								if (newsList != null && newsList.size() != 0)
								{
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class));
								}else
								{
									// Replaces the list object and sets a new adapter built around
									// it; the refresh time is stored only on this branch, that is,
									// after a refresh or when no rows were held.
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
									newsAdapter = new NewsAdapter(aContext, newsList, mInflater, showPic);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, DateHelper.getNow());
								}
								newsAdapter.notifyDataSetChanged();
								// More pages exist while the server total exceeds the rows held.
								// With allcount 20, pages of eight give 8 and 16 rows (more), then
								// 20 (no more); footer code 2 marks the first case and code 4 the
								// second.
								if (jsonObject.getInt("allcount") > newsList.size())
								{
									hasMore = true;
									ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
								} else
								{
									hasMore = false;
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								}
							}else if (UtilTools.getJSONString("result", jsonObject).equals("2"))
							{
								// A result of "2" shows the server message and stops further
								// paging.
								ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
								hasMore = false;
								ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
							}
						} else
						{
							// A null result keeps the rows and only rolls back the page number
							// taken by onLoadMore; page 1 is never decremented.
							if (pageIndex > 1) pageIndex -= 1;
						}
					} catch (Exception e)
					{
						if (pageIndex > 1) pageIndex -= 1;
						// The reload panel appears only when at most one row is held, so a failed
						// load-more over a filled list shows just the toast.
						if (newsList.size() > 1)
						{
							rlreload.setVisibility(View.GONE);
						} else
						{
							rlreload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin()
				{
					rlreload.setVisibility(View.GONE);
					// Hides the reload panel and sets the footer to code 1 while the request runs.
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}
			});
		}
	}
	
	/**
	 * 获取头部图片列表
	 *
	 */
	private class GetToppic extends GetNewsListService
	{
		public GetToppic()
		{
			super(aContext, new BaseRequestAsyncTask.RequestServerListener()
			{
				@Override
				public void onRequestServerEnd(Object result)
				{										
					try
					{
						if (result != null)
						{
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1"))
							{		
								// Replaces the list reference, so a new adapter is built below;
								// the old adapter keeps the list it was given.
								topNewsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
								if (newsList != null && topNewsList.size() != 0)
								{	
									convert.setVisibility(View.VISIBLE);
									toppicPager.setVisibility(View.VISIBLE);
									picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);
									toppicPager.setAdapter(picViewPagerAdapter);
									// One dot per story, 10 by 10 pixels with 5-pixel margins; the
									// first dot is focused, and TopscrollPosition is reset so
									// auto-scroll restarts at the first page.
									llIndicator.removeAllViews();
									for (int i = 0; i < topNewsList.size(); i++)
									{
										LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(10, 10);
										View dotview = mInflater.inflate(R.layout.dot, null);
										dotview.setId(i);
										dotview.setTag(i);
										llLayou.setMargins(5, 5, 5, 5);
										dotview.setLayoutParams(llLayou);
										if (i == 0) dotview.setBackgroundResource(R.drawable.dot_focused);
										llIndicator.addView(dotview);
									}
									TopscrollPosition = 0;
								}else
								{
									// An empty story list or a result other than "1" hides the
									// header; a null result or an exception leaves it as it was.
									convert.setVisibility(View.GONE);
									toppicPager.setVisibility(View.GONE);
								}
							}else
							{
								convert.setVisibility(View.GONE);
								toppicPager.setVisibility(View.GONE);
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin()
				{
				}
			});
		}
	}
	
	/**
	 *	头部ViewPager适配器
	 */
	public class ToppicViewPagerAdapter extends PagerAdapter
	{
		/**
		 * Holds the list reference given at construction and does not follow reassignments of
		 * topNewsList.
		 */
		private List<BaseBean> list;

		public ToppicViewPagerAdapter(List<BaseBean> list)
		{
			this.list = list;
		}

		private class ViewHold
		{
			private TextView ivTitle;
			private ImageView ivPic;
		}

		@Override
		public int getCount() {
			// Reports the story count times 9999 pages, so swiping and auto-scroll go on for a
			// long time; positions map back by modulo, so 4 stories give 39996 pages and page 9
			// shows story 1.
			return list != null ? list.size() * 9999 : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are identified by their view, which instantiateItem returns and destroyItem
			// removes.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A fresh view is inflated for every page; none is reused.
			View convertView = mInflater.inflate(R.layout.gv_top_news_item,	null);
			ViewHold holder = new ViewHold();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView.findViewById(R.id.tvTopnews);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(), (int)(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 1/2.5));
			holder.ivPic.setLayoutParams(lp);
			if (list!=null && list.size() > 0) {
				NNewsBean bean = (NNewsBean) list.get(position%list.size());
				holder.ivTitle.setText(bean.getNewstitle());
				// With pictures off, no image is requested and the image view keeps what the
				// layout gives it.
				if (showPic == true) {
					List<String> listpics = UtilTools.getListUrls(NStringTools.GetResultString(bean.getListpicurl(), ""));
					if (listpics != null && listpics.size() > 0)
					{
						imageLoader.displayImage(listpics.get(0), holder.ivPic,
								optionstoppic);
					} else
					{
						// An empty URL makes the loader show the empty-URI placeholder from
						// optionstoppic.
						imageLoader.displayImage("", holder.ivPic,
								optionstoppic);
					}
				}
				final int currentposition = position;
				holder.ivPic.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// The click resolves the story with the same modulo as the page, so it
						// opens the item that is shown.
						JumpTools.JumpToShowView(aContext, (NNewsBean) list.get(currentposition%list.size()));
					}
				});
			}
			container.addView(convertView);
			return convertView;
		}
	}
	
	/**
	 * 头部轮播当前位置
	 */
	private int TopscrollPosition = 0;
	
	/**
	 * 图片轮播任务
	 *
	 */
	private class ScrollTask implements Runnable
	{
		@Override
		public void run()
		{
			// Runs on the executor's thread, so it only posts a message; the pager and dots are
			// changed in the handler.
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Handles the auto-scroll tick on the looper of the thread that constructed the fragment.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:		
					if (topNewsList != null && topNewsList.size() > 0) {
						// Shows the page at TopscrollPosition, then lights its dot and moves the
						// position on by one for the next tick.
						toppicPager.setCurrentItem(TopscrollPosition);
						for (int i = 0; i < llIndicator.getChildCount(); i++) {
							((View) llIndicator.getChildAt(i))
									.setBackgroundResource(R.drawable.dot_normal);
						}
						if (topNewsList != null && topNewsList.size() > 0
								&& llIndicator.getChildCount() > 0)
							llIndicator.getChildAt(
									TopscrollPosition % topNewsList.size())
									.setBackgroundResource(R.drawable.dot_focused);
						// Only ever grows here; onPageSelected overwrites it after a swipe, and a
						// header reply resets it to 0.
						TopscrollPosition = TopscrollPosition + 1;
					}
					break;
			}
		}
	};
}
