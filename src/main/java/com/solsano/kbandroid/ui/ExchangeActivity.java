/*
 * Shows a two-column picture list of items fetched page by page (type 16, 8 per page) through
 * GetNewsList, with pull-to-refresh and load-more driven by InnerIXListViewListener. onRefreshData
 * and onLoadMoreData set the shared state (pageIndex, isClear, showPic) before each request, and
 * the response handler reads it to either replace or extend newsList. The handler then updates the
 * footer and load-more switch from the server's total count. PicNewsAdapter renders newsList and
 * sizes each image to the column width. The right button leads to SubmitExchangeActivity with the
 * incoming exchangeid, going through LoginActivity first when the user is not logged in.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity {
	/**
	 * Static, so a value set from the PTABTYPE extra outlives this instance; it is assigned only
	 * when that extra is present.
	 */
	public static String REQUESTTYPE;
	public static final String ARG_OBJECT = "object";
	/**
	 * 1 after a pull-to-refresh, 2 after a load-more; the response handler uses it to stop the
	 * matching indicator, and it keeps its last value when a request comes from onCreate or the
	 * reload panel.
	 */
	public int mType;
	private XListView waterfall_1;
	/**
	 * True for page-1 requests, so the response replaces the list instead of appending to it.
	 */
	private boolean isClear = false;
	private RelativeLayout loadingFooter;
	private PicNewsAdapter newsAdapter;
	private List<BaseBean> newsList;
	/**
	 * Re-read from NetTools before every request; when false the adapter shows the placeholder
	 * instead of loading pictures.
	 */
	private boolean showPic = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionstoppic;
	DisplayImageOptions optionslist;
	private RelativeLayout rlloading;
	private RelativeLayout rlreload;
	/**
	 * Part of the SharedPreferences key under which the last refresh time is written by the
	 * response handler and read by the touch listener.
	 */
	private String requestClassid;
	/**
	 * Taken from the launching intent and forwarded unchanged to SubmitExchangeActivity.
	 */
	private String mExchangeId = "";
	private Button btnLeft;
	private Button btnSubmit;
	
	private int newsTypeid = 16;
	/**
	 * One-based page number sent to the server; it is rolled back by one whenever a request fails,
	 * so a retry asks for the same page.
	 */
	private int pageIndex = 1;
	private int pageSize = 8;


	protected void initData() {
		newsList = new ArrayList<BaseBean>();

		// Both option sets cache in memory and on disk and decode as RGB_565; they differ only in
		// the large or small placeholder image.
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
			((TextView) findViewById(R.id.tvCenterTitle)).setText(getIntent()
					.getSerializableExtra(CommonData.PTABTITLE).toString());
		}
		if (getIntent().hasExtra(CommonData.PTABTYPE)) {
			REQUESTTYPE = getIntent().getSerializableExtra(CommonData.PTABTYPE)
					.toString();
		}
		((TextView) findViewById(R.id.tvCenterTitle)).setText("置换专区");
		
		// getStringExtra returns null when the extra is absent, replacing the empty default; the
		// extra is then removed from the activity's intent so later reads of that intent no longer
		// see it.
		Intent intent = getIntent();
		mExchangeId = intent.getStringExtra("exchangeid");
		intent.removeExtra("exchangeid");
	}

	protected void initView() {
		// The layout must be set before initData, because initData looks up tvCenterTitle.
		setContentView(R.layout.activity_piclistpublic_fall);
		initData();

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		
		btnSubmit = (Button) findViewById(R.id.btnRightBrokenCommit);
		btnSubmit.setVisibility(View.VISIBLE);

		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		waterfall_1 = (XListView) findViewById(R.id.waterfall_1);
		waterfall_1.setPullLoadEnable(true);
		// Bound to the initial empty list; the response handler replaces this adapter when it
		// rebuilds newsList.
		newsAdapter = new PicNewsAdapter(aContext, newsList);
		waterfall_1.setAdapter(newsAdapter);

		// Built once and reused; the response handler re-styles it with modes 4 and 3 and adds or
		// removes it as the footer.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the listeners below are attached, since the buttons and list view are
		// null until initView finds them.
		initView();

		
		
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UtilTools.isLogin()) {
					jumpToSubmit();
				} else {
					ViewTools.showConfirm(aContext, "提示信息", "您尚未登录，必须登录后才能发布随手拍内容，是否登录？", "是",
							"否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(aContext, LoginActivity.class);
									intent.putExtra("flag", "functionlogin");
									// Request code 5 is matched in onActivityResult to continue to
									// the submit screen after a successful login.
									startActivityForResult(intent, 5);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
				}
				
			}
		});

		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the loading overlay again and restarts from page 1.
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});

		// 下拉刷新
		waterfall_1.setXListViewListener(new InnerIXListViewListener());

		// Refreshes the "time since last refresh" label on each touch so it is current when the
		// pull header appears; returning false leaves the touch to the list's own scrolling.
		waterfall_1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext,
						CommonData.SPREFRESHTIME + requestClassid,
						CommonData.SPREFRESHTIME + requestClassid,
						"从未刷新");
				waterfall_1.setRefreshTime(DateHelper
						.cntTimeDifference(oldRefreshTime,
								"前"));// 刷新时间
				return false;
			}
		});
		
		waterfall_1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if(position != 0){
					
					// Positions are offset by one for the header, so position 3 maps to newsList
					// index 2.
					JumpTools.JumpToShowView(aContext, (NNewsBean)newsList.get(position - 1 ));
					UtilTools.addReadId(aContext, ((NNewsBean)newsList.get(position - 1 )).getId().toString());
					// Invalidating makes the list rebuild its rows after the id is recorded as
					// read.
					newsAdapter.notifyDataSetInvalidated();
					
				}
				
			}
		});


		onRefreshData();
	}

	/**
	 * 下拉刷新
	 */
	public void onRefreshData() {
		// Starts over from page 1: isClear makes the response replace the current list.
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", newsTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new GetNewsList is created for every request.
		new GetNewsList().execute(params);
	}

	/**
	 * 下一页
	 */
	public void onLoadMoreData() {
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;

		JSONObject params = new JSONObject();
		try {
			// Incremented before the response arrives; if the request fails the handler decrements
			// it, so a failed page 3 leaves pageIndex at 2 and the next load-more asks for 3
			// again.
			pageIndex++;
			params.put("newstypeid", newsTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			// All list updates happen in this listener, which runs after the request completes.
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					// The overlay is hidden and the matching indicator stopped before the result
					// is examined, so this happens on success and failure alike.
					rlloading.setVisibility(View.GONE);
					if (mType == 1) {
						waterfall_1.stopRefresh();
					} else if (mType == 2) {
						waterfall_1.stopLoadMore();
					}
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// "1" means a page of items; "2" means the server sent a message to
							// show instead.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {

								if (isClear) {
									newsList.clear();
								}

								// After a clear the list is empty, so this branch builds a fresh
								// list; because newsList is reassigned, a new adapter must be set,
								// since the old one still refers to the previous list. Only this
								// branch records the refresh time.
								if (newsList == null || newsList.size() == 0) {
								    newsList = UtilTools
                                            .getListFromJSONArray(
                                                    jsonObject.getJSONArray("list"),
                                                    new NNewsBean(),
                                                    NNewsBean.class);
									newsAdapter = new PicNewsAdapter(aContext,
											newsList);
									waterfall_1.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ requestClassid,
											CommonData.SPREFRESHTIME
													+ requestClassid, DateHelper.getNow());
								} else {
									// Later pages are appended to the existing list, which the
									// current adapter already refers to.
									newsList.addAll(UtilTools
                                            .getListFromJSONArray(
                                                    jsonObject.getJSONArray("list"),
                                                    new NNewsBean(),
                                                    NNewsBean.class));
								}

								newsAdapter.notifyDataSetChanged();

								// With allcount 20, two pages give 16 items, so load-more stays
								// enabled; the third page brings the size to 20, which is not
								// greater, so load-more is disabled and the footer is added in
								// mode 3.
								if ((jsonObject.getInt("allcount") > newsList
										.size())) {
									waterfall_1.setPullLoadEnable(true);
									waterfall_1.removeFooterView(loadingFooter);
									ViewTools.getMoreFooterView(aContext, 4,
											loadingFooter);
								} else {
									waterfall_1.setPullLoadEnable(false);
									waterfall_1.removeFooterView(loadingFooter);
									waterfall_1.addFooterView(loadingFooter);
									ViewTools.getMoreFooterView(aContext, 3,
											loadingFooter);
								}

							} else if (UtilTools
									.getJSONString("result", jsonObject)
									.equals("2")) {
								// Undoes the increment from onLoadMoreData; page 1 is never
								// lowered.
								if (pageIndex > 1) {
									pageIndex--;
								}
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
							}
						} else {
							// A null result is treated as a failure and the page number is rolled
							// back.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						// Any parse or cast failure rolls back the page, then shows the reload
						// panel only when the list holds at most one item.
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

	/**
	 * Sets mType before each request so the response handler stops the right indicator.
	 */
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
	 * Renders each NNewsBean as a titled card; images are fitted to half the screen width.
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
			// A null list is treated as empty.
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
			// Rows are inflated only when no recycled view is offered; the holder stored in the
			// tag avoids repeated view lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_pic_item_fall,
						null, false);

				holder.newsPic = (ScaleImageView) convertView.findViewById(R.id.iv_fall);
				holder.newsTitle = (TextView) convertView
						.findViewById(R.id.newsTitle);
				holder.userNick = (TextView) convertView.findViewById(R.id.userNick);
				holder.time = (TextView) convertView.findViewById(R.id.newsTime);
				holder.commentNum = (TextView) convertView.findViewById(R.id.newsComment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// getItem and this cast assume every element of the list is an NNewsBean.
			if (list != null && list.size() > 0) {
				NNewsBean bean = (NNewsBean) list.get(position);

				holder.newsTitle.setText("标题：" + bean.getNewstitle());
				holder.userNick.setText("昵称：" + bean.getAuthor());
				holder.time.setText("时间：" + bean.getCreatetime());
				holder.commentNum.setText("跟帖：" + bean.getCommentnum());
				if (showPic) {
					// The holder is copied to a final variable so the asynchronous load callback
					// can size this row's image.
					final ViewHolder capturedHolder = holder;

					imageLoader.displayImage(bean.getListpicurl(),
							holder.newsPic, optionslist,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									
									
									DisplayMetrics outMetrics = new DisplayMetrics();
									aContext.getWindowManager().getDefaultDisplay()
											.getMetrics(outMetrics);
									float density = outMetrics.density;
									// two columns, scaled to keep the image's aspect ratio
									int width_display = (int) ((outMetrics.widthPixels - 8 * density) / 2);
									
									try {

										capturedHolder.newsPic.setImageWidth(width_display);
										capturedHolder.newsPic.setImageHeight(loadedImage
												.getHeight()
												* width_display
												/ loadedImage.getWidth());
										

									} catch (Exception e) {
										// An image width of 0 throws ArithmeticException in the
										// integer division above and lands here, giving a
										// half-width height such as 528 / 2 = 264.
										capturedHolder.newsPic
												.setImageWidth(width_display);
										capturedHolder.newsPic
												.setImageHeight(width_display/2);
										e.printStackTrace();
									}
								
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else {
					// An empty URI makes the image loader show the showImageForEmptyUri
					// placeholder from optionslist.
					imageLoader.displayImage("", holder.newsPic, optionslist);
				}

			}
			return convertView;

		}

		/**
		 * Holds one row's views, kept as the row's tag for reuse.
		 */
		private class ViewHolder {
			ScaleImageView newsPic;
			TextView newsTitle;
			TextView userNick;
			TextView time;
			TextView commentNum;
		}

	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login (request code 5) that succeeded continues to the submit screen.
		if (5 == requestCode
				&& RESULT_OK == resultCode) {
			jumpToSubmit();
		}
	}
	
	/**
	 * Passes mExchangeId as is, so it is null when the launching intent had no exchangeid.
	 */
	protected void jumpToSubmit(){
		Intent intent = new Intent(aContext, SubmitExchangeActivity.class);
		intent.putExtra("exchangeid", mExchangeId);
		startActivity(intent);
	}
	
	
	


}
