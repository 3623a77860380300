/*
 * Shows a paged, pull-to-refresh waterfall list of picture news items and opens a picture viewer
 * when a cell is tapped. onCreate builds the screen through initView, which sets the layout before
 * calling initData so that initData can set the title; onCreate then wires the listeners and
 * requests page 1. Pull-down and pull-up on the XListView go through InnerIXListViewListener,
 * which records the request kind in mType and calls onRefreshData or onLoadMoreData. Both send an
 * eight-item page request through GetNewsList, whose completion callback merges the returned items
 * into newsList, which PicNewsAdapter renders, and sets the footer and load-more state from the
 * server's total count.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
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

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class PicturesListActivityFall extends BaseActivity{
	/** 瀑布流 */
	private XListView waterfall_1;
	private Button btnLeft;
	/** ListView完成标记 */
	private RelativeLayout loadingFooter;
	private RelativeLayout rlloading;
	private RelativeLayout rlreload;
	
	/**
	 * Static, so the value read from the launching intent outlives this instance; a later launch
	 * without the extra keeps the earlier value.
	 */
	public static String REQUESTTYPE;
	/**
	 * Page currently requested; onLoadMoreData raises it before sending and the response handler
	 * lowers it again on failure, so a failed load-more retries the same page number.
	 */
	private int pageIndex = 1;
	private String requestClassid;
	private PicNewsAdapter newsAdapter;
	private List<BaseBean> newsList;
	/**
	 * Set true only by onRefreshData, so that the next successful response replaces newsList
	 * instead of appending to it.
	 */
	private boolean isClear = false;
	/**
	 * Read again from NetTools before every request; when false the adapter loads no remote
	 * images.
	 */
	private boolean showPic = true;
	/**
	 * 瀑布流图片显示配置
	 */
	DisplayImageOptions optionstoppic;
	DisplayImageOptions optionslist;
	
	/** 请求的类型 1为刷新 2为加载更多 */
	public int mType;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public static final String ARG_OBJECT = "object";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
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
		
		waterfall_1.setXListViewListener(new InnerIXListViewListener());
		// Updates the "last refreshed" label on each touch so it is current when the header
		// appears; returning false leaves the event unconsumed, so scrolling and pulling still
		// work.
		waterfall_1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The timestamp is stored under a key built from SPREFRESHTIME plus
				// requestClassid; the default text is used when nothing has been saved yet.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, "从未刷新");//从sp获取上次刷新的时间戳
				waterfall_1.setRefreshTime(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		
		waterfall_1.setOnItemClickListener(new  PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
									int position, long id) {
				// The header is position 0, so a cell's position is one past its index in newsList.
				if (position < 1 || position > newsList.size()) {
					return;
				}
				// Example: tapping position 3 opens newsList entry 2; positions past the list,
				// such as the footer, were rejected above.
				Intent intent = new Intent(aContext, ShowPicsActivity.class);
				intent.putExtra(CommonData.INTENT_ACTIVITY, CommonData.INTENT_PICITEM);
				intent.putExtra(CommonData.INTENT_NEWS_ID, ((NNewsBean) newsList.get(position - 1)).getId());
				intent.putExtra(CommonData.INTENT_NEWS_TITLE, ((NNewsBean) newsList.get(position - 1)).getNewstitle());
				startActivity(intent);
			}
		});
		
		// Initial load; the response handler hides rlloading when the first answer arrives.
		onRefreshData();
	}
	
	@Override
	protected void initData() {

		// Must exist before initView builds the adapter around it; the response handler may later
		// replace it with a new list and a new adapter.
		newsList = new ArrayList<BaseBean>();

		optionstoppic = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.load_big_image) // resource or drawable, 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.load_big_image) // resource or drawable, 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.load_big_image) // resource or drawable, 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory() // 设置下载的图片是否缓存在内存中
		.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要节省大量的内存
		.build();//构建完成
		
		optionslist = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.load_small_image) // resource or drawable, 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.load_small_image) // resource or drawable, 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.load_small_image) // resource or drawable, 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory() // 设置下载的图片是否缓存在内存中
		.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要节省大量的内存
		.build();//构建完成
		
		// The title comes from the PTABTITLE extra when present, otherwise from the fixed fallback
		// below; toString is called on the extra, so any Serializable works.
		if (getIntent().hasExtra(CommonData.PTABTITLE)) {
			((TextView)findViewById(R.id.tvCenterTitle)).setText(getIntent().getSerializableExtra(CommonData.PTABTITLE).toString());
		}
		if (getIntent().hasExtra(CommonData.PTABTYPE)) {
			REQUESTTYPE = getIntent().getSerializableExtra(CommonData.PTABTYPE).toString();
		}
		if (!getIntent().hasExtra(CommonData.PTABTITLE)) {
			((TextView)findViewById(R.id.tvCenterTitle)).setText("瀑布流");
		}
	}

	@Override
	protected void initView() {
		// The content view must be set before initData, which looks up tvCenterTitle, and initData
		// must run before the adapter is created, because initData creates newsList.
		setContentView(R.layout.activity_piclistpublic_fall);
		initData();
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);//强制显示返回键
		
		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		waterfall_1 = (XListView) findViewById(R.id.waterfall_1);
		waterfall_1.setPullLoadEnable(true);
		newsAdapter = new PicNewsAdapter(aContext, newsList);
		waterfall_1.setAdapter(newsAdapter);
		
		//显示最后更新的时间戳
		String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, "从未刷新");//从sp获取上次刷新的时间戳
		waterfall_1.setRefreshTime(DateHelper.cntTimeDifference(oldRefreshTime, "前"));

		// Prepares the footer view in mode 2; the response handler adds it to the list only when
		// no more items remain.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
	}

	/**
	 * Starts over from page 1; isClear makes the response replace the current items.
	 */
	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		pageIndex = 1;
		
		JSONObject data = new JSONObject();
		try {
			data.put("newstypeid", 2);
			data.put("pageindex", pageIndex);
			data.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(data);
	}
	
	/**
	 * Asks for the next page; pageIndex is raised here before the request, so the response handler
	 * must roll it back on failure.
	 */
	public void onLoadMoreData() {
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		JSONObject data = new JSONObject();
		try {
			pageIndex += 1;
			data.put("newstypeid", 2);
			data.put("pageindex", pageIndex);
			data.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new GetNewsList().execute(data);
	}

	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			super(PicturesListActivityFall.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					rlloading.setVisibility(View.GONE);
					if (mType == 1) {
						waterfall_1.stopRefresh();
					} else if (mType == 2) {
						waterfall_1.stopLoadMore();
					}
					try {
						if (result != null) {
							JSONObject data = (JSONObject) result;

							// On "1" the items are merged; on "2" the page is rolled back and the
							// server message is shown; any other value changes nothing beyond the
							// animations already stopped.
							if (UtilTools.getJSONString("result", data).equals("1")) {
								if (isClear) {
									newsList.clear();
								}
								// After a refresh the list was just cleared, so this takes the
								// else branch: a fresh list and adapter are built and the refresh
								// time is saved; a load-more onto a non-empty list appends
								// instead.
								if ((newsList != null) && (newsList.size() != 0)) {
									newsList.addAll(UtilTools.getListFromJSONArray(data.getJSONArray("list"), new NNewsBean(), NNewsBean.class));
								} else {
									newsList = UtilTools.getListFromJSONArray(data.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
									newsAdapter = new PicNewsAdapter(aContext, newsList);
									waterfall_1.setAdapter(newsAdapter);
									//重置最后更新的时间戳
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, DateHelper.getNow());//存到sp
								}
								newsAdapter.notifyDataSetChanged();
								// Example: allcount 20 with 16 items loaded keeps load-more on; at
								// 20 of 20 load-more is disabled and the end footer is added.
								// Calling removeFooterView before addFooterView keeps the footer
								// from being added twice.
								if (data.getInt("allcount") > newsList.size()) {
									waterfall_1.setPullLoadEnable(true);
									waterfall_1.removeFooterView(loadingFooter);
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								} else {
									waterfall_1.setPullLoadEnable(false); // 禁止上拉加载更多
									waterfall_1.removeFooterView(loadingFooter);
									waterfall_1.addFooterView(loadingFooter);
									ViewTools.getMoreFooterView(aContext, 3, loadingFooter);
								}
							} else if (UtilTools.getJSONString("result", data).equals("2")) {
								// Rolls back the page raised by onLoadMoreData; page 1 is never
								// lowered, so a failed refresh stays at 1.
								if (pageIndex > 1) {
									pageIndex--;
								}
								ViewTools.showShortToast(aContext, data.getString("message"));
							}
						} else {
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload button is shown only when at most one item is loaded, so a
						// failure while content is on screen does not cover it.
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
	
	class InnerIXListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			mType = 1;
			onRefreshData();
		}

		@Override
		public void onLoadMore() {
			mType = 2;
			onLoadMoreData();
		}
	}
	
	/**
	 * Renders the NNewsBean items of the list it was given; because the response handler may swap
	 * in a new list, it builds a new adapter then instead of pointing this one at that list.
	 */
	public class PicNewsAdapter extends BaseAdapter {
		private Context context;
		private List<BaseBean> list;

		public PicNewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;// 获取上下文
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Reuses recycled cells through the ViewHolder stored as the view's tag, so
			// findViewById runs only when a cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_pic_item_fall, null, false);
				holder.newsPic = (ScaleImageView) convertView.findViewById(R.id.iv_fall);
				holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
				holder.newsSummary = (TextView) convertView.findViewById(R.id.newsSummary);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if ((list != null) && (list.size() > 0)) {
				NNewsBean currentNews = (NNewsBean) list.get(position);

				holder.newsTitle.setText("标题："+currentNews.getNewstitle());
				holder.newsSummary.setText("摘要："+currentNews.getSummary());
				if(showPic){
					imageLoader.displayImage(currentNews.getListpicurl(), holder.newsPic, optionslist,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							//调用ImageView的实例设置它的高度
							int width_display = (aContext.getWindowManager().getDefaultDisplay().getWidth()-16)/2;
							holder.newsPic.setImageWidth(width_display);
							holder.newsPic.setImageHeight(width_display*loadedImage.getHeight()/loadedImage.getWidth());
						}
	
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				} else {
					// An empty URI makes the loader show the empty-URI placeholder from
					// optionslist, which also replaces any picture a recycled cell was still
					// showing.
					imageLoader.displayImage("", holder.newsPic, optionslist);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView newsTitle;
			TextView newsSummary;
			ScaleImageView newsPic;
		}
	}
	
}
