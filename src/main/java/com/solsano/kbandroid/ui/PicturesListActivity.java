/*
 * Shows a paged list of picture news with pull-to-refresh, a tappable load-more footer and
 * automatic loading when the last row becomes visible. onCreate runs initView, which inflates the
 * layout, finds the views, adds the footer and then calls initData to build the list, adapter,
 * image options and title; it then binds the adapter and requests page 1. onRefreshData and
 * onLoadMore each send an 8-item page request through GetNewsList, whose listener merges the rows
 * into newsList, decides hasMore and switches the footer view. The pageIndex, isClear,
 * isLoadingMore, hasMore and showPic fields carry state between the request methods, the listener
 * and the adapter.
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
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicturesListActivity extends BaseActivity {
	/**
	 * Replaced by a new list, along with a new adapter, whenever a successful response arrives
	 * while the list is empty.
	 */
	private List<BaseBean> newsList;
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	private Button btnLeft, btnRightSearch;
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	
	private PicNewsAdapter newsAdapter;

	/**
	 * One-based page number of the last requested page; the listener rolls it back when a load
	 * fails.
	 */
	private int pageIndex = 1;
	/**
	 * True for a refresh and false for a load-more, so the listener knows whether to empty the
	 * list before adding rows.
	 */
	private boolean isClear = false;
	/**
	 * Blocks repeated last-item triggers until onRequestServerEnd resets it.
	 */
	private boolean isLoadingMore = false;
	private boolean hasMore = true;
	/**
	 * Read again at every request; the adapter checks it on each bind to decide whether to load
	 * the real picture.
	 */
	private boolean showPic = true;
	private RelativeLayout loadingFooter;
	DisplayImageOptions optionslist, optionstoppic;
	private String requestClassid;
	public final static String ARG_OBJECT = "object";
	/**
	 * Static, so the value taken from the PTABTYPE extra is shared by every instance of this
	 * activity.
	 */
	public static String REQUESTTYPE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setAdapter, because it finds newmainlist and, through initData, creates
		// newsAdapter.
		initView();
		newmainlist.setAdapter(newsAdapter);
		onRefreshData();

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		btnRightSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTools.JumpToSearchActivity(aContext, "1");
			}
		});
		rlreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The loading overlay stays visible until onRequestServerEnd hides it.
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

		// On each touch, reads the stored time of the last first-page load ("从未刷新" if none) and
		// shows how long ago it was in the pull header; returning false lets the pull gesture
		// continue.
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + requestClassid, CommonData.SPREFRESHTIME
								+ requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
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
				// Stops duplicate requests while one is in flight and stops paging once the server
				// reports no more rows.
				if (!isLoadingMore && hasMore) onLoadMore();
			}
		});
		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(aContext, ShowPicsActivity.class);
				intent.putExtra(CommonData.INTENT_ACTIVITY, CommonData.INTENT_PICITEM);
				// The offset of one assumes a single header row above the data, so list position 1
				// maps to newsList index 0.
				intent.putExtra(CommonData.INTENT_NEWS_ID, ((NNewsBean) newsList.get(position - 1)).getId());
				intent.putExtra(CommonData.INTENT_NEWS_TITLE, ((NNewsBean) newsList.get(position - 1)).getNewstitle());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		newsList = new ArrayList<BaseBean>();
		newsAdapter = new PicNewsAdapter(aContext, newsList);

		// Stub, empty-URI and failure images are all the same placeholder; RGB_565 uses 2 bytes
		// per pixel instead of the 4 used by ARGB_8888.
		optionstoppic = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image)
				.showImageOnFail(R.drawable.load_small_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		if (getIntent().hasExtra(CommonData.PTABTITLE)) {
			TextView tvTitle = (TextView) findViewById(R.id.tvCenterTitle);
			Object title = getIntent().getSerializableExtra(CommonData.PTABTITLE);
			tvTitle.setText(title.toString());
		}
		if (getIntent().hasExtra(CommonData.PTABTYPE)) {
			Object title = getIntent().getSerializableExtra(CommonData.PTABTYPE);
			REQUESTTYPE = title.toString();
		}
		// Falls back to the default title only when no title extra was passed.
		TextView tvTitle = (TextView) findViewById(R.id.tvCenterTitle);
		if (!getIntent().hasExtra(CommonData.PTABTITLE)) {
			tvTitle.setText("图闻");
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_piclistpublic);
		

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(Button.VISIBLE);
		btnRightSearch = (Button) findViewById(R.id.btnRightSearch2);
		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();

		// Builds the footer in state 2; the same helper is later called on this view to switch it
		// to other states.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2,
				loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		// Called last so that findViewById for the title runs after setContentView.
		initData();
	}

	/**
	 * Resets to page 1 and sets isClear so the response replaces the current rows instead of
	 * appending to them.
	 */
	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		pageIndex = 1;
		JSONObject rparam = new JSONObject();
		try {
			// 新闻分类ID
			rparam.put("newstypeid", 2);
			// 当前所在页
			rparam.put("pageindex", pageIndex);
			// 每一页显示的条数
			rparam.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request runs asynchronously, and its result is handled in GetNewsList's listener on
		// completion.
		new GetNewsList().execute(rparam);
	}

	public void onLoadMore() {
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		isLoadingMore = true;
		JSONObject rparam = new JSONObject();
		try {
			// Increments before sending; if the response is null or parsing throws, the listener
			// decrements it again, e.g. a failed page 3 leaves pageIndex at 2.
			pageIndex++;
			// 新闻分类ID
			rparam.put("newstypeid", 2);
			// 当前所在页
			rparam.put("pageindex", pageIndex);
			// 每一页显示的条数
			rparam.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(rparam);
	}

	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					
					// Hides the reload panel as soon as any request starts.
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);

				}

				@Override
				public void onRequestServerEnd(Object paramObject) {
					// These resets run on every outcome, so a failed request still ends the
					// refresh animation and re-enables load-more.
					isLoadingMore = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools
							.getMoreFooterView(aContext, 2, loadingFooter);
					try {

						if (paramObject != null) {
							JSONObject jObject = (JSONObject) paramObject;
							if (UtilTools.getJSONString("result", jObject)
									.equals("1")) {
								// After a clear the list is empty, so the else branch below runs:
								// it builds a new list from the response, binds a new adapter to
								// it and records the refresh time for the pull header.
								if (isClear) {
									newsList.clear();
								}

								if (newsList != null && newsList.size() != 0) {
									newsList.addAll(UtilTools
											.getListFromJSONArray(
													jObject.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class));
								} else {
									newsList = UtilTools.getListFromJSONArray(
											jObject.getJSONArray("list"),
											new NNewsBean(), NNewsBean.class);
									newsAdapter = new PicNewsAdapter(aContext,
											newsList);
									newmainlist.setAdapter(newsAdapter);

									// 第一次刷新结束
									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ requestClassid,
											CommonData.SPREFRESHTIME + requestClassid,
											DateHelper.getNow());

								}
								newsAdapter.notifyDataSetChanged();

								// Paging stops once the loaded count reaches the server's total,
								// e.g. allcount 20 with 16 rows loaded keeps hasMore true, and the
								// next page of 4 brings the count to 20 and sets it false.
								if (jObject.getInt("allcount") > newsList
										.size()) {
									hasMore = true;
									ViewTools.getMoreFooterView(aContext, 2,
											loadingFooter);
								} else {
									hasMore = false;
									ViewTools.getMoreFooterView(aContext, 4,
											loadingFooter);
								}
							} else if (UtilTools.getJSONString("result",
									jObject).equals("2")) {
								ViewTools.showShortToast(aContext,
										jObject.getString("message"));
								hasMore = false;
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
							}
						} else {
							// A null response rolls back the page increment but leaves the list
							// and the footer unchanged.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload panel is shown only when the list holds at most one item, so
						// a failed load-more keeps the existing rows in view.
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
	 * Binds to the list reference given at construction, which is why the listener builds a new
	 * adapter when it replaces newsList.
	 */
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
			// Uses the position as the id, since the rows carry no id of their own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.news_pic_item, null,
						false);
				holder.newsPic = (ImageView) convertView
						.findViewById(R.id.newsPic);
				// The picture is the screen width minus 40dp, at a 4:3 ratio, e.g. a 1080px screen
				// at density 3 gives 1080 − 120 = 960 by 720.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						aContext.getWindowManager().getDefaultDisplay()
								.getWidth()
								- UtilTools.dip2px(aContext, 40), (int) ((aContext
								.getWindowManager().getDefaultDisplay()
								.getWidth() - UtilTools.dip2px(aContext, 40)) * 0.75));

				holder.newsPic.setLayoutParams(lp);
				holder.newsTitle = (TextView) convertView
						.findViewById(R.id.newsTitle);
				holder.newsCommentTotal = (TextView) convertView
						.findViewById(R.id.newsCommentTotal);
				holder.newsSummary = (TextView) convertView
						.findViewById(R.id.newsSummary);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Guards against binding a row when the list is null or empty.
			if (list != null && list.size() > 0) {
				final NNewsBean photodDetaileBean = (NNewsBean) list
						.get(position);
				holder.newsTitle
						.setText(photodDetaileBean.getNewstitle());
				holder.newsSummary
						.setText(photodDetaileBean.getSummary());
				// A missing comment count is shown as zero.
				if(photodDetaileBean.getCommentnum()==null)
					holder.newsCommentTotal.setText("0 跟帖");
				else
					holder.newsCommentTotal.setText(photodDetaileBean.getCommentnum()+" 跟帖");
				if (showPic) {
					imageLoader.displayImage(photodDetaileBean.getListpicurl(),
							holder.newsPic, optionslist);
				} else {
					// Passing an empty URI makes the loader show the empty-URI placeholder from
					// optionslist instead of fetching the picture.
					imageLoader.displayImage("", holder.newsPic, optionslist);
				}
			}
			return convertView;
		}

		/**
		 * Cached on the row view with setTag, so a recycled row skips the findViewById lookups and
		 * the size calculation.
		 */
		private class ViewHolder {
			ImageView newsPic;
			TextView newsTitle;
			TextView newsCommentTotal;
			TextView newsSummary;
		}
	}
}
