/*
 * Shows one news group as a pull-to-refresh list, fetched from the server eight items at a time.
 * onCreateView builds the list and its footer, then onActivityCreated attaches the adapter and
 * listeners and starts the first fetch. Pull-down and the reload layer call onRefreshData, while
 * the footer and reaching the last item call onLoadMore. Both build a JSON request and run a
 * GetNewsList task, whose callback fills or extends newsList and sets hasMore and the footer from
 * the reply. The request methods set pageIndex, isClear, isLoading, hasMore and showPic, and the
 * callback and the adapters read them.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask.RequestServerListener;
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

@SuppressLint("ValidFragment")
public class FragmentGroupBigItem extends BaseFragment{
	public static final String ARG_OBJECT = "object";
	/**
	 * Bundle key under which the group id survives recreation of the fragment.
	 */
	private static final String KEY_REQUEST_CLASSID = "requestClassid";

	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	private List<BaseBean> newsList;
	private NewsAdapter newsAdapter;

	/**
	 * Page last requested, starting at 1. onLoadMore raises it before the request, and a null
	 * reply or an exception lowers it again, never below 1.
	 */
	private int pageIndex = 1;

	/**
	 * onRefreshData sets this to true so the callback empties newsList before using the reply.
	 * onLoadMore sets it to false so the reply is appended.
	 */
	private boolean isClear = false;

	private RelativeLayout rlloading, rlreload;
	private RelativeLayout loadingFooter;

	/**
	 * Read again on every request from NetTools.checkOutShowPic. When false, the adapters load no
	 * network pictures.
	 */
	private boolean showPic=true;

	/**
	 * isLoading is true from the start of a request until its callback runs. hasMore turns false
	 * once allcount is reached or the server answers result 2. Together they gate the automatic
	 * load on reaching the last item.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;

	/**
	 * Group id, sent as newsclassid and appended to both the shared-preferences name and the key
	 * that store this group's last refresh time.
	 */
	private String requestClassid;
	
	public FragmentGroupBigItem() {
	}

	/**
	 * Android recreates fragments through the no-argument constructor, so this value is also
	 * written in onSaveInstanceState and read back in onCreateView.
	 */
	public FragmentGroupBigItem(String requestClassid) {
		this.requestClassid=requestClassid;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_REQUEST_CLASSID, requestClassid);
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * optionstoppic is used by the top-picture pager with the big placeholder, and optionslist by
	 * the list rows with the small one.
	 */
	DisplayImageOptions optionstoppic;
	DisplayImageOptions optionslist;
	
	@Override
	public void initData() {
		// Called from onCreateView, so each newly built view gets a fresh list and adapter. The
		// adapter holds this same list object until a reply replaces both.
		newsList = new ArrayList<BaseBean>();
		newsAdapter = new NewsAdapter(aContext,newsList);
		// 顶部缩略图
		optionstoppic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// 缩略图
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image)
				.showImageOnFail(R.drawable.load_small_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The id is restored only when no constructor argument set it, which is the case after
		// recreation.
		if (requestClassid == null && savedInstanceState != null) {
			requestClassid = savedInstanceState.getString(KEY_REQUEST_CLASSID);
		}
		initData();
		View rootView=inflater.inflate(R.layout.fragment_biglist_news, container, false);
		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);

		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);

		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		// 将底部视图添加到ListView中。请注意、在setAdapter之前的
		newmainlist.addFooterView(loadingFooter);
		return rootView;}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached only here, after onCreateView has added the footer, and the
		// first fetch starts immediately.
		newmainlist.setAdapter(newsAdapter);
		// 绑定读取网络数据
		onRefreshData();

		// 重新加载
		rlreload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();

			}
		});

		// 加载更多和点击加载更多
		loadingFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}

		});
		newmainlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and the other positions are shifted down by one, so
				// tapping position 3 opens newsList entry 2.
				if (position != 0) {
					JumpTools.JumpToShowView(aContext, (NNewsBean) newsList.get(position - 1));
				}
			}

		});
		// 下拉时显示上次刷新时间
		mPullRefreshListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reads this group's saved refresh time, with 从未刷新 as the default when none was
				// saved, and turns it into a relative label. Returning false lets the list handle
				// the touch as usual.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + requestClassid,
						CommonData.SPREFRESHTIME + requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}

		});
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();

					}
				});
		// 底部自动加载更多
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Prevents a second page request while one is pending or after the last
						// page.
						if (!isLoading && hasMore) {
							onLoadMore();
						}
					}
				});

	}

	public void onRefreshData() {

		//检查流量状态，是否显示网络图片
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		// A refresh always restarts at page 1 and assumes more pages until the reply says
		// otherwise.
		pageIndex = 1;
		hasMore = true;
		isLoading = true;
		JSONObject jb = new JSONObject();
		try {
			jb.put("newsclassid", requestClassid);
			jb.put("pageindex", pageIndex);
			// Both request methods ask for 8 items per page. The callback compares allcount in the
			// reply against the list size to decide hasMore.
			jb.put("pagesize",8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(jb);
	}

	public void onLoadMore() {
		//检查流量状态，是否显示网络图片
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		isLoading = true;
		JSONObject jb = new JSONObject();
		try {
			// Incremented before the request is sent. The callback undoes this if the reply is
			// null or handling it throws, so the next load-more asks for the same page again.
			pageIndex = pageIndex + 1;
			jb.put("newsclassid", requestClassid);
			jb.put("pageindex", pageIndex);
			jb.put("pagesize",8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(jb);
	}

	// 读取分组的新闻列表的数据服务类
	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerEnd(Object objResp) {
					// The busy flag and the loading layers are reset before the reply is
					// inspected, so they reset on success and on failure alike.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if (objResp != null) {
							JSONObject jo = (JSONObject) objResp;
							// Result 1 carries list and allcount. Result 2 means the group has no
							// further items and carries a message to show.
							if (UtilTools.getJSONString("result", jo).equals(
									"1")) {
								if (isClear) {
									newsList.clear();
								}
								// The list is empty after a refresh, and also on a load-more that
								// finds nothing loaded yet. In that case the parsed list replaces
								// newsList, a new adapter is set and the refresh time is saved for
								// the pull label. Otherwise the page is appended to the list the
								// adapter already holds.
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools.getListFromJSONArray(
											jo.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									newsAdapter = new NewsAdapter(aContext, newsList);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ requestClassid,
											CommonData.SPREFRESHTIME
													+ requestClassid,
											DateHelper.getNow());
								}else {
									newsList.addAll(UtilTools.getListFromJSONArray(
											jo.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class));
								}
								// 2.通知新闻列表的数据源变化
								newsAdapter.notifyDataSetChanged();
								// With allcount 20, the list holds 8 items after page 1 and 16
								// after page 2, so hasMore stays true. Page 3 brings it to 20, so
								// hasMore turns false and the footer gets mode 4.
								if (jo.getInt("allcount") > newsList.size()) {
									hasMore = true;
									ViewTools.getMoreFooterView(aContext, 2,
											loadingFooter);
								} else {
									hasMore = false;
									ViewTools.getMoreFooterView(aContext, 4,
											loadingFooter);
								}
							} else if (UtilTools.getJSONString("result", jo)
									.equals("2")) {
								// 下拉加载更多时已是处在该分组底端位置
								hasMore = false;
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message", jo)
												.toString());
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
							}

						} else {
							// A null reply only rolls back the page number. The list and hasMore
							// stay as they were.
							if (pageIndex > 1) {
								pageIndex = pageIndex - 1;
							}
						}

					} catch (Exception e) {
						// This runs on any exception, including a failed cast or a missing list or
						// allcount field. It rolls back the page and shows the reload layer only
						// when at most one item is listed.
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						if (newsList.size() > 1) {
							// 不显示重新加载
							rlreload.setVisibility(View.GONE);
						} else {
							// 显示重新加载
							rlreload.setVisibility(View.VISIBLE);

						}
						// 3.异常提示
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
					// 隐藏重新加载层，底部显示加载中
					rlreload.setVisibility(View.GONE);
					// Runs before the request: it hides the reload layer and sets the footer to
					// mode 1.
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);

				}
			});
		}
	}

	/**
	 * 一般新闻
	 */
	public class NewsAdapter extends BaseAdapter {
		/**
		 * This is the list object passed in. Changes to newsList reach this adapter only while
		 * newsList is still that same object.
		 */
		private List<BaseBean> list;
		private Context context;

		public NewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			// A null list counts as empty.
			return list != null ? list.size() : 0;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_pic_item, null,false);
				holder.newsPic = (ImageView) convertView.findViewById(R.id.newsPic);
				// The picture width is the screen width minus dip2px(aContext, 40), and its height
				// is 0.75 of that width. For a 720 px screen and an 80 px margin, the picture is
				// 640 by 480.
				LayoutParams lp = new LayoutParams(
						aContext.getWindowManager().getDefaultDisplay()
								.getWidth()
								- UtilTools.dip2px(aContext, 40),
								(int) ((aContext.getWindowManager()
										.getDefaultDisplay().getWidth() - UtilTools
										.dip2px(aContext, 40)) * 0.75));
				holder.newsPic.setLayoutParams(lp);

				holder.newsTitle = (TextView) convertView
						.findViewById(R.id.newsTitle);
				holder.newsCommentTotal = (TextView) convertView
						.findViewById(R.id.newsCommentTotal);
				holder.newsSummary = (TextView) convertView.findViewById(R.id.newsSummary);
				holder.newsSummary.setVisibility(View.VISIBLE);
				
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			// 显示数据
			if (list != null && list.size() > 0) {
				final NNewsBean bean = (NNewsBean) list.get(position);
				holder.newsTitle.setText(bean.getNewstitle());
				holder.newsSummary.setText(bean.getSummary());
				// A missing comment count is shown as 0.
				if (bean.getCommentnum() == null)
					holder.newsCommentTotal.setText("0 跟帖");
				else
					holder.newsCommentTotal
							.setText(bean.getCommentnum() + " 跟帖");
				if (showPic) {
						imageLoader.displayImage(bean
								.getListpicurl()
								 ,
								holder.newsPic, optionslist);
					} else {
						// An empty URI makes the loader show the empty-URI placeholder from
						// optionslist, so a recycled row does not keep its earlier picture.
						imageLoader.displayImage("", holder.newsPic, optionslist);
					}
			}
			return convertView;
		}
		
		private class ViewHolder {
			ImageView newsPic;
			TextView newsTitle;
			TextView newsCommentTotal;
			TextView newsSummary;
		}

	}

	/**
	 * Pager adapter for top-picture news, with one page per item of the list it is given. Tapping
	 * a page's picture opens that item.
	 */
	public class ToppicViewPagerAdapter extends PagerAdapter {
		private List<BaseBean> list;

		public ToppicViewPagerAdapter(List<BaseBean> listTop) {
			list = listTop;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = mInflater
					.inflate(R.layout.gv_top_news_item, null);
			ViewHold holder = new ViewHold();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView.findViewById(R.id.tvTopnews);
			// Each page picture takes the full screen width at a 16:9 height. A 1080 px screen
			// gives 1080 * 9 / 16 = 607 px after integer division.
			LayoutParams lp = new LayoutParams(
					getActivity().getWindowManager().getDefaultDisplay()
							.getWidth(),
					getActivity().getWindowManager().getDefaultDisplay()
							.getWidth() * 9 / 16);
			holder.ivPic.setLayoutParams(lp);

			if (list != null && list.size() > 0) {
				final NNewsBean bean = (NNewsBean) list.get(position);
				holder.ivTitle.setText(bean.getNewstitle());
				// When pictures are off, no image is requested, so the picture view keeps whatever
				// the layout gives it.
				if (showPic) {
						imageLoader.displayImage(bean.getListpicurl(), holder.ivPic,
								optionstoppic);
				}
				holder.ivPic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JumpTools.JumpToShowView(aContext, bean);
					}
				});
			} else {
				convertView.setVisibility(View.GONE);
			}

			// The page is added to the container and returned as the key object. isViewFromObject
			// matches it by identity, and destroyItem removes it later.
			container.addView(convertView);
			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		private class ViewHold {
			private ImageView ivPic;
			private TextView ivTitle;
		}
	}
}
