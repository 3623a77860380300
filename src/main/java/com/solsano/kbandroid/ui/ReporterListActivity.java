/*
 * Keeps one growing newsList behind a PicNewsAdapter inside a pull-to-refresh list, with a footer
 * view whose state follows each request. onRefreshData and onLoadMore set the paging flags and
 * start a GetNewsList task. Its reply callback either rebuilds the list and adapter or appends to
 * them, then decides from allcount whether more pages remain. pageIndex, isClear, isLoadingMore
 * and hasMore are shared between these triggers and the callback, and a failed request steps
 * pageIndex back so the same page is asked for again.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of news type 10, 8 items per page. Pull-down or the reload layout loads page 1 again.
 * Reaching the last row (while no next page is loading and more remain) or tapping the footer
 * requests the next page. Taps open NewsDetailActivity.
 */
public class ReporterListActivity extends BaseActivity {
	public static final String ARG_OBJECT = "object";
	/**
	 * Static, so the value taken from the PTABTYPE extra is shared by every instance of this
	 * class.
	 */
	public static String REQUESTTYPE;
	private Button btnLeft;// 返回按钮。
	/**
	 * The page last requested: onLoadMore raises it before sending, and a failed reply lowers it
	 * again, never below 1.
	 */
	private int pageIndex = 1; // 当前第几页。
	/**
	 * Read only when a GetNewsList is built; each reply uses the copy taken at that moment.
	 */
	private boolean isClear = false;// 判断是否是下拉刷新，如果是要清除页面，如果不是则追加。
	/**
	 * Keeps last-row events from stacking next-page requests; only the reply to a load-more
	 * request clears it.
	 */
	private boolean isLoadingMore = false;// 是否正在加载更多。
	/**
	 * Set from each successful reply by comparing allcount with the rows held, and cleared by
	 * result 2.
	 */
	private boolean hasMore = true;// 是否还有更多数据。
	private RelativeLayout rlloading;
	private RelativeLayout rlreload;// 加载失败显示的布局。
	private RelativeLayout loadingFooter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;

	private PicNewsAdapter newsAdapter;
	private List<BaseBean> newsList; // 头条主内容列表数据。
	private String requestClassid;// 请求页面的栏目编号。

	DisplayImageOptions optionslist, optionstoppic;
	private boolean showPic = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// This adapter wraps the empty list from initData; the first-page reply later swaps in a
		// new adapter.
		newmainlist.setAdapter(newsAdapter);
		onRefreshData();
		// 定义返回按钮单击事件，结束该页面。
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Before a pull, the label shows how long ago the last first-page load was saved
				// under SPREFRESHTIME plus requestClassid, falling back to 从未刷新. Returning false
				// lets the list handle the touch as usual.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
						+ requestClassid, CommonData.SPREFRESHTIME + requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateHelper.cntTimeDifference(oldRefreshTime, "前"));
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
				if (!isLoadingMore && hasMore) onLoadMore();
			}
		});

		// 点击列表项跳转到新闻正文页面。
		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(aContext, NewsDetailActivity.class);
				// Position 0 of the refreshable ListView is the header that PullToRefreshListView
				// adds for its loading layout, so data rows start at position 1.
				intent.putExtra(CommonData.INTENT_NEWS_ID, ((NNewsBean) newsList.get(position - 1)).getId());// 将点击新闻Id值传递至新闻正文显示页面。
				intent.putExtra(CommonData.INTENT_NEWS_TITLE, ((NNewsBean) newsList.get(position - 1)).getNewstitle());
				aContext.startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		newsList = new ArrayList<BaseBean>();
		newsAdapter = new PicNewsAdapter(aContext, newsList);
		optionstoppic = new DisplayImageOptions.Builder().showStubImage(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image).showImageOnFail(R.drawable.load_big_image)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		optionslist = new DisplayImageOptions.Builder().showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image).showImageOnFail(R.drawable.load_small_image)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The fixed title set at the end of this method replaces any title taken from the
		// PTABTITLE extra.
		if (getIntent().hasExtra(CommonData.PTABTITLE)) {
			((TextView) findViewById(R.id.tvCenterTitle)).setText(getIntent().getSerializableExtra(
					CommonData.PTABTITLE).toString());
		}
		if (getIntent().hasExtra(CommonData.PTABTYPE))
			REQUESTTYPE = getIntent().getSerializableExtra(CommonData.PTABTYPE).toString();
		((TextView) findViewById(R.id.tvCenterTitle)).setText("青春咖");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_piclistpublic);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		// The returned footer is kept; later calls pass it in with states 1, 2 or 4 to change its
		// display.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		// initData runs after setContentView because it looks up tvCenterTitle in the layout.
		initData();
	}

	// 刷新加载头条数据。
	public void onRefreshData() {
		// 检查联网类型是否加载图片。
		showPic = NetTools.checkOutShowPic(aContext);
		// isClear makes the reply replace the rows, and pageIndex restarts at 1 with 8 rows asked
		// per page.
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", 10);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	// 加载更多头条数据。
	public void onLoadMore() {
		// 检查联网类型是否加载图片。
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		// Set before the task starts, so further last-row events while it runs do not request
		// another page.
		isLoadingMore = true;
		JSONObject params = new JSONObject();
		try {
			// For example, from page 2 the request asks for page 3; the reply callback lowers it
			// back if the request fails.
			pageIndex++;
			params.put("newstypeid", 10);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	// 获取标签对应列表数据。
	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				// 请求创建时的刷新/追加模式。
				private final boolean clearOnReply = isClear;

				// 配置请求前初始化视图。
				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}

				// 配置请求结束调整视图。
				@Override
				public void onRequestServerEnd(Object result) {
					// Only load-more replies clear the flag, since a refresh never sets it.
					if (!clearOnReply) isLoadingMore = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							String resultKey = UtilTools.getJSONString("result", jsonObject);
							if (resultKey.equals("1")) {// 更新成功
								// On refresh the rows are dropped first, so the empty-list branch
								// below rebuilds the list.
								if (clearOnReply) {
									newsList.clear();
								}
								// An empty list means a refresh or the first load: the parsed page
								// becomes a new newsList with a new adapter, and the load time is
								// saved for the pull label. Otherwise the page is appended to the
								// rows already shown.
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									newsAdapter = new PicNewsAdapter(aContext, newsList);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(
											aContext,CommonData.SPREFRESHTIME + requestClassid,
											CommonData.SPREFRESHTIME + requestClassid, DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(),
											NNewsBean.class));
								}
								newsAdapter.notifyDataSetChanged();
								// For example, with allcount 20, pages of 8, 8 and 4 bring the
								// list to 20, so hasMore turns false and the footer moves to state
								// 4.
								if (jsonObject.getInt("allcount") > newsList.size()) {
									hasMore = true;
									ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
								} else {
									hasMore = false;
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								}
							} else if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								hasMore = false;
								ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
							}
						} else {
							// With no reply, pageIndex steps back so the next load asks for the
							// same page; a failed request for page 3 leaves it at 2.
							if(pageIndex>1)
								pageIndex--;
						}
					} catch (Exception e) {
						if(pageIndex>1)
							pageIndex--;
						// The reload layout stays hidden when more than one row is already shown,
						// so a failed next page keeps the list in view while the toast still
						// reports the failure.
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

	// 新闻适配器。
	public class PicNewsAdapter extends BaseAdapter {
		private Context context;
		private List<BaseBean> list;

		public PicNewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_reporter_view, null, false);
				holder.newsPic = (ImageView) convertView.findViewById(R.id.newsPic);
				// Picture width is the screen width less 20dp and its height is three quarters of
				// that. For example, a 1080-pixel screen where dip2px gives 60 for 20dp yields
				// 1020 by 765.
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 20),(int)((aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 20))*0.75));
				holder.newsPic.setLayoutParams(lp);
				holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
				holder.newsCommentTotal = (TextView) convertView.findViewById(R.id.newsCommentTotal);
				holder.newsSummary = (TextView) convertView.findViewById(R.id.newsSummary);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				NNewsBean bean = (NNewsBean) list.get(position);
				holder.newsTitle.setText(bean.getNewstitle());
				holder.newsSummary.setText(bean.getSummary());
				// A missing comment count shows as 0.
				if (bean.getCommentnum() == null) {
					holder.newsCommentTotal.setText("0");
				} else {
					holder.newsCommentTotal.setText("" + bean.getCommentnum());
				}
				// Uses optionslist, whose stub, empty-address and failure images are all
				// load_small_image.
				if(showPic)// 当连接类型为大网
				imageLoader.displayImage(bean.getListpicurl(), holder.newsPic, optionslist);
				else
				imageLoader.displayImage("", holder.newsPic, optionslist);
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
}
