/*
 * Shows a paged list of job items inside a pull-to-refresh ListView, with a swipeable strip of top
 * pictures above it. onRefreshData starts two requests, GetToppic for the pictures and GetNewsList
 * for page 1, and onLoadMore asks for the next page. Each list reply replaces or extends newsList
 * according to isClear as it stood when that request was built. The picture header is not a
 * ListView header but row 0 of NewsAdapter, so job rows are offset when clicked. pageIndex,
 * hasMore and isLoadingMore are shared between the UI listeners and the reply callbacks.
 */
package com.solsano.kbandroid.fragmentitem;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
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
import com.solsano.own.common.CommonStaticData;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment项之一，求职招聘,招聘信息-》招聘，求职,招聘信息-》求职
 */

public class FragmentGetJobsItem extends BaseFragment {

	public static final String ARG_OBJECT = "object";// 获取闻类型

	public static final String ARG_REQUEST = "request";// 各数据ID

	private View convert;

	private PullToRefreshListView mPullRefreshListView;

	private ListView newmainlist;

	private RelativeLayout loadingFooter;

	private RelativeLayout rlreload;

	private RelativeLayout rlloading;

	private List<BaseBean> newsList;// 存储服务器返回列表数据

	private List<BaseBean> topNewsList;// 存储置顶大图内容

	private NewsAdapter newsAdapter;

	private ToppicViewPagerAdapter picViewPagerAdapter;

	private ViewPager toppicPager;

	DisplayImageOptions optionslist;

	DisplayImageOptions optionstoppic;

	private boolean isClear = false;// 判断是否清空数据，下拉刷新时清空数据，上拉加载时不清空数据

	private boolean isLoadingMore = false;// 是否正在加载更多

	private boolean hasMore = true;// 是否还有更多数据

	private boolean showPic = true;// 根据当前网络状态判断是否显示图片

	/**
	 * Read from the ARG_REQUEST argument in onCreateView, sent as newsclassid in both requests,
	 * and appended to the SharedPreferences key of the last refresh time, so each instance keeps
	 * its own time.
	 */
	private String requestClassid;// 根据传入ID判断

	private LinearLayout llIndicator;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Sent as newstypeid with every list request; the top-picture request sends -1 instead.
	 */
	private int newstypeid = 14;

	/**
	 * 1-based page last requested: onRefreshData resets it to 1, onLoadMore raises it before
	 * building the request, and a failed reply steps it back so the same page is asked for again.
	 */
	private int pageIndex = 1;// 当前页

	private String newsclassid = "";// 获取自定义单项

	/**
	 * Rows asked for per request; hasMore is judged from the server's allcount, not from this
	 * value.
	 */
	private int pagesize = 8;

	/**
	 * 初始化数据；
	 */
	@Override
	public void initData() {

		newsList = new ArrayList<BaseBean>();
		topNewsList= new ArrayList<BaseBean>();
		// Seeds the list with one empty bean so the first pager adapter and the modulo in
		// onPageSelected have a non-zero size before GetToppic replies; the header stays hidden
		// until then.
		topNewsList.add(new NNewsBean());

		newsAdapter = new NewsAdapter(aContext, newsList);

		// Used by ToppicViewPagerAdapter; optionslist below differs only in its placeholder
		// drawable and serves the job rows.
		optionstoppic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_big_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.load_big_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_big_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_job_pic) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.load_job_pic) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_job_pic) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run first because the adapters built below need newsList, topNewsList and the image
		// options; the lists are recreated each time the view is created.
		initData();

		requestClassid = getArguments().getString(ARG_REQUEST);// 为ID赋值

		View rootView = inflater.inflate(R.layout.fragment_list_jobs,
				container, false);

		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);

		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);

		// 下拉刷新布局
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		// 不显示滑动指示器;
		mPullRefreshListView.setShowIndicator(false);

		newmainlist = mPullRefreshListView.getRefreshableView();

		newmainlist.setFadingEdgeLength(0);

		// 创建Header
		convert = mInflater.inflate(R.layout.top_pic_viewpager_line,
				null);
		toppicPager = (TopPicViewPager) convert.findViewById(R.id.toppicPager);
		// Full screen width by half that height, e.g. 1080 px wide gives 540 px tall;
		// instantiateItem sizes each picture the same way.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getWindowManager()
				.getDefaultDisplay().getWidth(), getActivity()
				.getWindowManager().getDefaultDisplay().getWidth() * 1 / 2);
		toppicPager.setLayoutParams(lp);
		// Header and pager stay hidden until GetToppic returns at least one item.
		convert.setVisibility(View.GONE);
		toppicPager.setVisibility(View.GONE);
		llIndicator = (LinearLayout) convert.findViewById(R.id.llIndicator);

		picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);

		toppicPager.setAdapter(picViewPagerAdapter);

		// 设置底部加载更多
		loadingFooter = ViewTools.getMoreFooterView(aContext,
				2, loadingFooter);

		// Added here, before onActivityCreated calls setAdapter, as older ListView versions
		// require for footers; its look is then switched by getMoreFooterView with states 1, 2 and
		// 4 from the list reply.
		newmainlist.addFooterView(loadingFooter);

		ImageView im = (ImageView) rootView
                .findViewById(R.id.ivWeatherShow);
		im.setImageResource(WeatherTools.getSmallImage(aContext));


		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		newmainlist.setAdapter(newsAdapter);

		// 初始化加载新闻数据
		onRefreshData();
		// 事件监听

		// 加载失败后，重新加载数据按钮；
		rlreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows the loading overlay again; onRequestServerEnd hides it when the reply
				// arrives.
				rlloading.setVisibility(View.VISIBLE);
				// 加载数据
				onRefreshData();
			}
		});

		// listviewFooter加载更多
		loadingFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上拉刷新,如果点击loadingFooter,就去执行加载数据的方法；
				onLoadMore();

			}
		});

		/**
		 * listview Item点击事件；
		 */
		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 前两项（刷新头部和置顶大图）不做事件处理；
				if ((position != 0 && position != 1)) {
					// Position p maps to newsList index p-2, so position 2 opens the first job.
					JumpTools.JumpToShowView(aContext,
							(NNewsBean) newsList.get(position - 2));

					// 在阅读cookie中添加已阅读的消息ID；
					UtilTools.addReadId(aContext,
							((NNewsBean) newsList.get(position - 2)).getId()
									.toString());
					// 告诉adapter，一是刷新View，二是将内存中List数据重新获取一遍，以保证正确显示未读样式；
					newsAdapter.notifyDataSetInvalidated();
				}
			}

		});

		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Read on each touch so the pull header shows how long ago the last saved refresh
				// was; before any save, the default text meaning "never refreshed" is passed to
				// cntTimeDifference.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + requestClassid, CommonData.SPREFRESHTIME
								+ requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				// Returning false leaves the event to the pull-to-refresh view so the pull gesture
				// still works.
				return false;
			}

		});

		// 下拉刷新。
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						onRefreshData();

					}
				});

		// 上拉到底，没有正在加载的下一页且还有数据时，就执行加载更多方法
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Stops scrolling from starting a second page request while one is
						// pending, and from asking past the last page once hasMore is false.
						if (!isLoadingMore && hasMore) onLoadMore();

					}
				});

		toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Resets every dot, then focuses the one for the real item: with 3 pictures, page
				// 4 maps to dot 4 % 3 = 1.
				for (int i = 0; i < llIndicator.getChildCount(); i++) {

					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				// 当滑动到第X张图片时，将指示改为第X个圆点；

				llIndicator.getChildAt(position % topNewsList.size())
						.setBackgroundResource(R.drawable.dot_focused);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	/**
	 * 下拉刷新时加载数据；
	 */
	public void onRefreshData() {
		// 检查当前网络状态，无网络时，不加载图片；
		showPic = NetTools.checkOutShowPic(aContext);
		// Each refresh also reloads the top pictures through a separate request, started before
		// the list request.
		BindGallery();
		// 需要清空数据标记；
		isClear = true;
		// 从第一页开始加载
		pageIndex = 1;
		// 拼接提交服务器参数；
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", newstypeid);
			params.put("newsclassid", requestClassid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pagesize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 新闻列表请求；
		new GetNewsList().execute(params);

	}

	/**
	 * 上啦加载更多时加载数据；
	 */
	public void onLoadMore() {
		// Keeps the rows already shown (isClear false) and marks a page request as pending until
		// its reply clears isLoadingMore.
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		isLoadingMore = true;
		/*
		 * 拼接提交服务器参数；
		 */
		JSONObject params = new JSONObject();
		try {
			// Raised before the request so the reply can step it back on failure: a failed page 3
			// returns it to 2, and the next call asks for 3 again.
			pageIndex++;
			params.put("newstypeid", newstypeid);
			params.put("newsclassid", requestClassid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pagesize);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/*
		 * 新闻列表请求；
		 */

		new GetNewsList().execute(params);
	}

	private void BindGallery() {

		/*
		 * 拼接提交服务器参数；
		 */
		JSONObject params = new JSONObject();
		try {
			// Sends -1 in place of the list type and no paging fields; the reply's list fills the
			// picture header.
			params.put("newstypeid", -1);
			params.put("newsclassid", requestClassid);
		} catch (Exception e) {
			e.printStackTrace();

		}
		/*
		 * 置顶大图请求；
		 */

		new GetToppic().execute(params);

	}

	@Override
	public void onResume() {
		super.onResume();
		// 重新加载数据
		if (CommonStaticData.isCustomed_2) {

			// Runs only while the shared flag is set; clearing it afterwards keeps later resumes
			// from reloading.
			onRefreshData();

			setNewsClassId();
			CommonStaticData.isCustomed_2 = false;
		}
	}

	/**
	 * 请求自定义数据ID；
	 */
	private void setNewsClassId() {
		String classIdStr = getCustomIdStrFromSP(1);
		if (classIdStr != null) {
			// Commas become "$", e.g. a saved "3,5,7" becomes "3$5$7".
			classIdStr = classIdStr.replace(",", "$");

			newsclassid = classIdStr;
		}
	}

	/**
	 * 从SharedPreferences中获取自定义的类型ID;
	 * 
	 * @param customTypeid
	 *            1 新闻 2图片
	 * @return
	 */
	private String getCustomIdStrFromSP(int customTypeid) {

		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOMNEWS, 0);
		String customIdStr = null;
		// Type 1 reads the news IDs key and any other value the picture IDs key; a missing value
		// or a lone comma both give null.
		if (customTypeid == 1) {
			customIdStr = sp.getString(CommonData.KEY_CUSTOMNEWS_IDS, null);
		} else {
			customIdStr = sp.getString(CommonData.KEY_CUSTOMPIC_IDS, null);
		}
		if (customIdStr == null || customIdStr.equals(",")) {
			customIdStr = null;
		}
		return customIdStr;
	}

	/*
	 * 新闻列表请求类；
	 */
	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(FragmentGetJobsItem.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				// Captures isClear at construction so this reply clears or appends as its own
				// request meant, even if a later refresh or load-more changes isClear before it
				// returns.
				private final boolean clearOnReply = isClear;

				@Override
				public void onRequestServerBegin() {

					// Hides the reload button and puts the footer in state 1 while the request
					// runs.
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							1, loadingFooter);

				}

				@Override
				public void onRequestServerEnd(Object result) {

					// Only a load-more request sets isLoadingMore, so only its reply releases it.
					if (!clearOnReply) isLoadingMore = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							2, loadingFooter);
					try {
						// A null result counts as a failed request: rows are kept and pageIndex
						// steps back.
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// 判断返回结果码，为1说明从服务器请求数据成功。

							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {

								// 如果从服务器请求数据成功，先判断是否需要清空列表数据
								if (clearOnReply) {
									newsList.clear();
								}

								// 列表为空时重新创建adapter
								if (newsList == null || newsList.size() == 0) {

									// An empty list is replaced by a new list object and a new
									// adapter, because the old adapter keeps a reference to the
									// old list; the refresh time is saved only on this path, so
									// appending pages does not change it.
									newsList = UtilTools
											.getListFromJSONArray(jsonObject
													.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class);

									newsAdapter = new NewsAdapter(aContext,
											newsList);

									newmainlist.setAdapter(newsAdapter);
									// 把刷新时间保存于SP中；
									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ requestClassid,
											CommonData.SPREFRESHTIME + requestClassid,
											DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools
											.getListFromJSONArray(jsonObject
													.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class));
								}

								// 刷新界面
								newsAdapter.notifyDataSetChanged();

								// 当allCount大于list.size时，就说明还有数据，并显示“加载更多”文字；
								if (jsonObject.getInt("allcount") > newsList
										.size()) {
									// allcount exceeds the rows held, e.g. 20 > 16 after two pages
									// of 8, so scrolling may load more.
									hasMore = true;
									ViewTools.getMoreFooterView(aContext,
											2,
											loadingFooter);
								} else {
									// Rows now cover allcount, e.g. 20 after a third page of 4;
									// scrolling no longer triggers loads and the footer goes to
									// state 4.
									hasMore = false;
									ViewTools.getMoreFooterView(aContext,
											4,
											loadingFooter);
								}

							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {

								// Result code 2 shows the server's message and ends paging; rows
								// already held stay as they are.
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message",
												jsonObject).toString());

								hasMore = false;
								ViewTools.getMoreFooterView(aContext,
										4, loadingFooter);

							}
						} else {
							// 获取信息失败；
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {

						// A cast or parse failure also steps the page back; the reload button
						// shows only when at most one row is held, so a list that already shows
						// data keeps it without the button.
						if (pageIndex > 1) {
							pageIndex--;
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

	/*
	 * 置顶大图请求类；
	 */
	private class GetToppic extends GetNewsListService {

		public GetToppic() {
			super(FragmentGetJobsItem.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {

				}

				@Override
				public void onRequestServerEnd(Object result) {
					// A null reply or a parse failure leaves the header as it was; a result code
					// other than 1, or an empty list, hides it.
					if (result != null) {
						try {

							JSONObject jsonObject = (JSONObject) result;

							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {

								// Replaces the field that onPageSelected reads, so the dot count
								// and the new adapter's list stay the same size.
								topNewsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new NNewsBean(), NNewsBean.class);
								
								if (newsList != null && topNewsList.size() != 0) {
									convert.setVisibility(View.VISIBLE);
									toppicPager.setVisibility(View.VISIBLE);
									picViewPagerAdapter = new ToppicViewPagerAdapter(
											topNewsList);
									toppicPager.setAdapter(picViewPagerAdapter);

									// Rebuilds one 10x10 dot per picture, with dot 0 focused to
									// match the pager's first page.
									llIndicator.removeAllViews();
									for (int i = 0; i < topNewsList.size(); i++) {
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
			});
		}
	}

	public class NewsAdapter extends BaseAdapter {

		/**
		 * Row 0 is the shared picture header; every other row is a job item.
		 */
		final int TYPE_1 = 0; // 大图+二级栏目分类

		final int TYPE_2 = 1; // 其它

		private Context context;

		private List<BaseBean> list;

		public NewsAdapter(Context context, List<BaseBean> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getItemViewType(int position) {

			return position == 0 ? TYPE_1 : TYPE_2;

		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// One extra row for the header, but only when jobs exist: 8 jobs give 9, while an
			// empty or null list gives 0 and so hides the header row too.
			return list != null && list.size() > 0 ? list.size() + 1 : 0;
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
			ViewHolder0 holder0 = null;

			switch (getItemViewType(position)) {

			case TYPE_1:
				// The header row always returns the single view inflated in onCreateView, whatever
				// convertView holds, so it is never duplicated.
				if (convertView == null) {

					holder0 = new ViewHolder0();
					holder0.convert = convert;

					convertView = convert;

					convertView.setTag(holder0);

				} else {

					holder0 = (ViewHolder0) convertView.getTag();
					convertView = convert;
				}
				break;
			case TYPE_2:

				// A recycled job row reuses the holder stored in its tag instead of looking up its
				// views again.
				if (convertView == null) {

					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.item_getjobs_view, null, false);

					holder.newsPic = (ImageView) convertView
							.findViewById(R.id.newsPic);
					holder.newsTitle = (TextView) convertView
							.findViewById(R.id.newsTitle);

					holder.tvTitle = (TextView) convertView
							.findViewById(R.id.tvTitle);
					holder.tvNum = (TextView) convertView
							.findViewById(R.id.tvNum);
					holder.tvStudy = (TextView) convertView
							.findViewById(R.id.tvStudy);
					holder.tvExperience = (TextView) convertView
							.findViewById(R.id.tvExperience);
					holder.tvTime = (TextView) convertView
							.findViewById(R.id.tvTime);

					convertView.setTag(holder);
				} else {

					holder = (ViewHolder) convertView.getTag();
				}
				break;
			}

			switch (getItemViewType(position)) {

			case TYPE_1:
				convertView = convert;
				break;

			case TYPE_2:
				if (list != null && list.size() > 0) {
					// Adapter position p shows list item p-1 because row 0 is the header.
					NNewsBean bean = (NNewsBean) list.get(position - 1);

					holder.newsTitle.setText(bean.getNewstitle());
					// Labels are reset first because a recycled row may still show the previous
					// job's details.
					holder.tvTitle.setText("岗位：");
					holder.tvNum.setText("人数：");
					holder.tvStudy.setText("学历：");
					holder.tvExperience.setText("经验：");
					holder.tvTime.setText("时间：");
					if (bean.getSummary() != null
							&& !bean.getSummary().equals("")) {
						// The summary packs five fields separated by "{$}", e.g. "Cook{$}3{$}High
						// school{$}2 years{$}Full time"; any other count of parts leaves the bare
						// labels.
						if (bean.getSummary().contains("{$}")) {
							List<String> list = NStringTools.nSplit(
									bean.getSummary(), "{$}");
							if (list != null && list.size() == 5) {
								holder.tvTitle.setText("岗位：" + list.get(0));
								holder.tvNum.setText("人数：" + list.get(1));
								holder.tvStudy.setText("学历：" + list.get(2));
								holder.tvExperience.setText("经验：" + list.get(3));
								holder.tvTime.setText("时间：" + list.get(4));

							}
						}
					}

					// With no URL, or when showPic is false, an empty URI is passed so the loader
					// shows optionslist's empty-URI placeholder rather than a recycled row's old
					// picture.
					if (bean.getListpicurl() != null
							&& !bean.getListpicurl().equals("") && showPic) {
						imageLoader.displayImage(bean.getListpicurl(),
								holder.newsPic, optionslist);
					} else {
						imageLoader.displayImage("", holder.newsPic, optionslist);
					}

				}
				break;
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView newsPic;
			TextView newsTitle;
			TextView tvTitle;
			TextView tvNum;
			TextView tvStudy;
			TextView tvExperience;
			TextView tvTime;
		}

		private class ViewHolder0 {
			View convert;
		}
	}

	/**
	 * Pages cycle over the list by position % size, while getCount multiplies the size by 9999 so
	 * the user can keep swiping forward.
	 */
	public class ToppicViewPagerAdapter extends PagerAdapter {

		private List<BaseBean> list;

		public ToppicViewPagerAdapter(List<BaseBean> list) {

			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added; pages are never reused.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A fresh page view is inflated for each page.
			View convertView = mInflater.inflate(R.layout.gv_top_news_item,
					null);

			ViewHold holder = new ViewHold();

			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView.findViewById(R.id.tvTopnews);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity()
					.getWindowManager().getDefaultDisplay().getWidth(),
					getActivity().getWindowManager().getDefaultDisplay()
							.getWidth() * 1 / 2);

			holder.ivPic.setLayoutParams(lp);

			if (list != null && list.size() > 0) {
				// With 3 pictures, page 7 shows picture 7 % 3 = 1.
				final NNewsBean bean = (NNewsBean) list.get(position
						% list.size());

				holder.ivTitle.setText(bean.getNewstitle());

				// When pictures are off, the image view is left empty, but the title and click
				// target still appear.
				if (showPic) {
					imageLoader.displayImage(bean.getListpicurl(),
							holder.ivPic, optionstoppic);
				}
				holder.ivPic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						JumpTools.JumpToShowView(aContext, bean);
					}
				});

			}
			container.addView(convertView);
			return convertView;
		}

		@Override
		public int getCount() {
			// With 3 pictures this gives 29997 pages; as no other page is set, the pager starts at
			// page 0, so it can only be swiped forward from the first picture.
			return list != null ? list.size() * 9999 : 0;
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
