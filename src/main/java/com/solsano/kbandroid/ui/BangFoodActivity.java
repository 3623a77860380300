/*
 * Shows a paged news list for request type "6", with a swiping picture carousel as the list's
 * first row and a load-more footer at the end. onCreate calls initView, which inflates the layout
 * and the carousel header and then calls initData to build the lists, adapters and image options.
 * onRefreshData then starts both a carousel request and a page-1 list request. Pull-to-refresh,
 * the reload panel, footer clicks and reaching the last item call onRefreshData or onLoadMore,
 * which share pageIndex, isClear, isLoading and isLoadedAll with the GetNewsList callback that
 * merges results. The header view convert is filled by the GetToppic callback and returned by
 * NewsAdapter for row 0.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solsano.own.view.TopPicViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BangFoodActivity extends BaseActivity {

	public final static String ARG_OBJECT = "object";

	private Button btnLeft, btnRightSearch;

	/**
	 * Next page to request; it starts at 1 and is reset by onRefreshData, raised by onLoadMore,
	 * and lowered again by the list callback when a load fails.
	 */
	private int pageIndex = 1;
	/**
	 * Set by onRefreshData and cleared by onLoadMore, so the list callback knows whether to
	 * replace newsList or append to it.
	 */
	private boolean isClear = false;
	private boolean isLoading = false;
	/**
	 * Becomes true once the server's allcount is reached or it answers result "2"; onLoadMore then
	 * does nothing until a refresh resets it.
	 */
	private boolean isLoadedAll = false;
	public static String requestTypeId = "6";
	private String requestClassid;
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	private View convert;

	private List<BaseBean> newsList,topNewsList;
	private NewsAdapter newsAdapter;
	private RelativeLayout loadingFooter, rlloading, rlreload;

	private ViewPager toppicPager;
	private ToppicViewPagerAdapter picViewPagerAdapter;
	private LinearLayout llIndicator;

	DisplayImageOptions optionstoppic,optionslist;
	/**
	 * Re-read from NetTools before each request; both adapters only load remote pictures while it
	 * is true.
	 */
	private boolean showPic = true;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		newmainlist.setAdapter(newsAdapter);
		onRefreshData();

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
				// Only when the caller passed PLEVEL equal to 1 is BangMainActivity started after
				// this screen closes; the back key in onKeyDown does the same.
				if (getIntent().hasExtra(CommonData.PLEVEL)
						&& getIntent().getIntExtra(CommonData.PLEVEL, 0) == 1) {
					Intent intentBangMain = new Intent(aContext,
							BangMainActivity.class);
					startActivity(intentBangMain);
				}
			}
		});

		btnRightSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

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
			public void onClick(View arg0) {
				onLoadMore();
			}
		});

		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The label is refreshed on every touch, so it is current when a pull starts. The
				// stored time is read under the same SPREFRESHTIME plus requestClassid key that
				// the list callback writes, with "从未刷新" (never refreshed) as the fallback.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + requestClassid,
						CommonData.SPREFRESHTIME + requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				// Returning false leaves the touch unconsumed, so the pull-to-refresh gesture
				// still works.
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

		toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				// The pager reports size times 9999 pages, so the page index is folded back onto
				// the dots. For example, with 3 top items, page 7 lights dot 1.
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

		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions run two ahead of newsList indexes, so position 2 opens newsList
				// index 0 and the first two positions open nothing.
				if(position!=0 && position!=1){
					JumpTools.JumpToShowView(aContext, (NNewsBean) newsList.get(position-2));
				}
			}
		});
	}

	@Override
	protected void initData() {
		newsList = new ArrayList<BaseBean>();
		topNewsList = new ArrayList<BaseBean>();

		// One empty bean keeps topNewsList non-empty, so the modulo in onPageSelected never
		// divides by zero before GetToppic replaces the list.
		topNewsList.add(new NNewsBean());

		newsAdapter = new NewsAdapter(aContext, newsList);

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
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bangpublic);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnRightSearch = (Button) findViewById(R.id.btnRightSearch);
		((TextView) findViewById(R.id.tvCenterTitle)).setText("美食");

		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();

		convert = mInflater.inflate(R.layout.top_pic_viewpager_line, null);
		toppicPager = (TopPicViewPager) convert.findViewById(R.id.toppicPager);
		// The carousel height is derived from the screen width at 16:9 using integer math. For
		// example, a width of 1080 gives 1080*9/16 = 607.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth(), aContext.getWindowManager().getDefaultDisplay().getWidth() * 9 / 16);
		toppicPager.setLayoutParams(lp);
		// The header stays hidden until GetToppic receives at least one top item.
		convert.setVisibility(View.GONE);
		toppicPager.setVisibility(View.GONE);

		llIndicator = (LinearLayout) convert.findViewById(R.id.llIndicator);

		// topNewsList is still null here because initData runs at the end of initView, so this
		// adapter's count is 0 until GetToppic installs a new one.
		picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);
		toppicPager.setAdapter(picViewPagerAdapter);


		// The footer mode is 2 when idle, 1 while a request runs and 4 once everything is loaded;
		// the list callback switches between them.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2,loadingFooter);

		newmainlist.addFooterView(loadingFooter);

		initData();
	}

	/**
	 * Unlike onLoadMore, this is not guarded by isLoading, so a refresh can start while a
	 * load-more request is still running.
	 */
	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);
		pageIndex = 1;
		isLoadedAll = false;
		// The carousel is requested first, with pageIndex already reset to 1.
		BindGallery();
		// 刷新
		isClear = true;
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", requestTypeId);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	public void onLoadMore() {
		// This guard blocks overlapping page requests and requests past the last page.
		if (isLoading || isLoadedAll) {
			return;
		}
		isLoading = true;
		showPic = NetTools.checkOutShowPic(aContext);
		// 加载
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// pageIndex is advanced before the request is sent, so a failed load has to undo it in
			// the callback.
			pageIndex++;
			params.put("newstypeid", requestTypeId);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}
	/**
	 * Sends the same type, page and page size as the list request, but through GetToppic, whose
	 * callback fills the carousel.
	 */
	private void BindGallery() {
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", requestTypeId);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetToppic().execute(params);
	}
	/**
	 * 获取列表数据
	 * */
	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(BangFoodActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					// Clearing isLoading first lets onLoadMore run again whatever the outcome
					// below.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								if (isClear) {
									newsList.clear();
								}
								// After a refresh has cleared the list, this takes the else
								// branch, as does the very first load.
								if (newsList != null	&& newsList.size() != 0) {
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),new NNewsBean(), NNewsBean.class));
								} else {
									// The parsed list replaces the newsList reference. The old
									// adapter still holds the previous list, so a new adapter is
									// built and attached. The refresh time is stored only on this
									// branch.
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(),NNewsBean.class);
									newsAdapter = new NewsAdapter(aContext,newsList);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+ requestClassid, CommonData.SPREFRESHTIME+ requestClassid,DateHelper.getNow());
								}
								newsAdapter.notifyDataSetChanged();
								// For example, with allcount 20 and pages of 8, page 2 leaves 16
								// items and more remain; page 3 brings 20 and marks everything
								// loaded.
								if (jsonObject.getInt("allcount") > newsList.size()) {
									isLoadedAll = false;
									ViewTools.getMoreFooterView(aContext, 2,loadingFooter);
								} else {
									isLoadedAll = true;
									ViewTools.getMoreFooterView(aContext, 4,loadingFooter);
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(
										aContext,
										UtilTools
												.getJSONString(
														"message",
														jsonObject).toString());
								isLoadedAll = true;
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
							}
						} else {
							// No response means the page was not received, so the counter steps
							// back and the next onLoadMore asks for the same page again.
							if (pageIndex > 1) {
								pageIndex = pageIndex - 1;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}

						// The reload panel is shown only when at most one item is on screen;
						// otherwise the existing rows stay and just a toast appears.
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
	private class GetToppic extends GetNewsListService {
		public GetToppic() {
			super(BangFoodActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {

				}

				@Override
				public void onRequestServerEnd(Object result) {
					// A null result changes nothing, so any carousel already shown stays visible.
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result",
									jsonObject).equals("1")) {
								topNewsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new NNewsBean(), NNewsBean.class);

								// Each refresh rebuilds the pager adapter and one indicator dot
								// per item, 10 by 10 pixels with 5-pixel margins. Only the first
								// dot starts focused, matching the pager's initial page 0.
								if (newsList != null && topNewsList.size() != 0) {
									convert.setVisibility(View.VISIBLE);
									toppicPager.setVisibility(View.VISIBLE);
									picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);
									toppicPager.setAdapter(picViewPagerAdapter);

									llIndicator.removeAllViews();
									for (int i = 0; i < topNewsList.size(); i++) {
										LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams(
												10, 10);
										View dotview = mInflater.inflate(
												R.layout.dot, null);
										dotview.setId(i);
										dotview.setTag(i);
										llLayout.setMargins(5, 5, 5, 5);
										dotview.setLayoutParams(llLayout);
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


	/**
	 * Puts the shared carousel header at row 0 and one news row per bean after it, so adapter row
	 * n shows list index n-1.
	 */
	public class NewsAdapter extends BaseAdapter {
		@SuppressWarnings("unused")
		private Context context;
		private List<BaseBean> list;

		final int TYPE_TOP = 0;
		final int TYPE_GROUP = 1;

		public NewsAdapter(Context context, List<BaseBean> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_TOP;
			} else {
				return TYPE_GROUP;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// An empty or null list gives 0 rows, which hides the carousel row as well. For
			// example, 8 beans give 9 rows.
			return (list != null && list.size() > 0) ? list.size() + 1 : 0;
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
			ViewHolderGroup viewHolderGroup = null;
			ViewHolderTOP viewHolderTop = null;

			int type = getItemViewType(position);
			// Row 0 never inflates anything; it always hands back the single convert view built in
			// initView. News rows inflate item_group_public once and reuse their holder
			// afterwards.
			if (convertView == null) {
				switch (type) {
				case TYPE_TOP:
					viewHolderTop = new ViewHolderTOP();
					viewHolderTop.convert = convert;
					convertView = convert;
					convertView.setTag(viewHolderTop);
					break;
				case TYPE_GROUP:
					viewHolderGroup = new ViewHolderGroup();
					convertView = mInflater.inflate(R.layout.item_group_public,
							null, false);
					viewHolderGroup.newsPic = (ImageView) convertView.findViewById(R.id.newsPic);
					viewHolderGroup.newstitle = (TextView) convertView.findViewById(R.id.newsTitle);
					viewHolderGroup.newsSummary = (TextView) convertView.findViewById(R.id.newsSummary);
					convertView.setTag(viewHolderGroup);
					break;
				}
			} else {
				switch (type) {
				case TYPE_TOP:
					viewHolderTop = (ViewHolderTOP) convertView.getTag();
					convertView = convert;
					break;
				case TYPE_GROUP:
					viewHolderGroup = (ViewHolderGroup) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case TYPE_TOP:
				// 顶部轮播图行始终复用同一个视图
				convertView = convert;
				break;

			case TYPE_GROUP:
				if (list != null && list.size() > 0) {
					// The carousel occupies row 0, so row 1 shows list index 0.
					NNewsBean bean = (NNewsBean) list.get(position-1);
					viewHolderGroup.newstitle.setText(bean.getNewstitle());
					viewHolderGroup.newsSummary.setText(bean.getSummary());
					//如果非wifi状态，看用户是否允许加载图片
					if(showPic){
						imageLoader.displayImage(bean.getListpicurl(), viewHolderGroup.newsPic, optionslist);
					} else {
						// An empty URI shows the load_small_image placeholder set for empty URIs
						// in optionslist. It also replaces any picture left over from a recycled
						// row.
						imageLoader.displayImage("", viewHolderGroup.newsPic, optionslist);
					}
				}

				break;
			}
			return convertView;
		}

		private class ViewHolderGroup {
			ImageView newsPic;
			TextView newstitle;
			TextView newsSummary;
		}

		private class ViewHolderTOP {
			View convert;
		}
	}

	/**
	 * Presents the top items as an almost endless carousel by repeating the list 9999 times and
	 * folding each page index back with modulo.
	 */
	public class ToppicViewPagerAdapter extends PagerAdapter {

		private List<BaseBean> list;

		public ToppicViewPagerAdapter(List<BaseBean> list) {
			this.list = list;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// For example, 4 top items give 39996 pages.
			return list != null ? list.size() * 9999 : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page is inflated fresh and removed in destroyItem, so no views are recycled
			// between pages. isViewFromObject can compare by identity because this method returns
			// the view itself.
			View convertView = mInflater
					.inflate(R.layout.gv_top_news_item, null);
			ViewHold holder = new ViewHold();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivToppic);
			holder.ivTitle = (TextView) convertView.findViewById(R.id.tvTopnews);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth(), aContext.getWindowManager().getDefaultDisplay().getWidth() * 9 / 16);
			holder.ivPic.setLayoutParams(lp);
			if (list != null && list.size() > 0) {


				// For example, with 4 items, page 9 shows item 1.
				final NNewsBean bean = (NNewsBean) list.get(position
						% list.size());

				holder.ivTitle.setText(bean.getNewstitle());
				//如果非wifi状态，看用户是否允许加载图片
				if(showPic){
					imageLoader.displayImage(bean.getListpicurl(),holder.ivPic, optionstoppic);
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

		private class ViewHold {
			private ImageView ivPic;
			private TextView ivTitle;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; other keys (volume, menu) go on to the superclass.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// The activity finishes before BangMainActivity may be started, mirroring the btnLeft
		// handler.
		aContext.finish();
		if (getIntent().hasExtra(CommonData.PLEVEL)
				&& getIntent().getIntExtra(CommonData.PLEVEL, 0) == 1) {
			Intent intentBangMain = new Intent(aContext, BangMainActivity.class);
			startActivity(intentBangMain);
		}
		return super.onKeyDown(keyCode, event);
	}
}
