/*
 * Shows a two-column picture feed of news items for one motion id, fetched page by page from a
 * server into an XListView with pull-to-refresh and load-more. onCreate calls initView, which
 * calls initData to read the intent extras and build the image options before the views are wired;
 * onRefreshData then sends the first request. onRefreshData and onLoadMoreData build the same JSON
 * parameters and start GetNewsList, whose listener replaces or appends to newsList according to
 * isClear and steps pageIndex back when a request fails. A sliding drawer holds a post button that
 * needs a login, reached through LoginActivity with request code 1, before the submit screen
 * opens.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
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
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class KuaiFenActivity extends BaseActivity {
	/**
	 * True while the pending request is a refresh, so the response handler empties newsList before
	 * filling it again.
	 */
	private boolean isClear = false;
	/**
	 * Read again before each request; when false the adapter loads an empty URI, so only
	 * placeholders show.
	 */
	private boolean showPic = true;
	public static final String ARG_OBJECT = "object";
	/**
	 * Static, so the PTABTYPE extra read in initData is shared by every instance of this activity.
	 */
	public static String REQUESTTYPE;
	private XListView waterfall_1;
	private List<BaseBean> newsList;
	private RelativeLayout rlreload;
	private RelativeLayout loadingFooter;
	private PicNewsAdapter newsAdapter;
	private RelativeLayout rlloading;
	private Button btnLeft;
	private Button btnwenzi;
	private PopupWindow mPopupWindow;
	/**
	 * 1 after a pull refresh and 2 after a load-more; it keeps its last value for requests from
	 * onCreate or the reload panel, and the response handler uses it to pick which XListView
	 * indicator to stop.
	 */
	public int mType;
	
	DisplayImageOptions optionstoppic;
	DisplayImageOptions optionslist;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SlidingDrawer sdBroken;
	/**
	 * Comes from the "motionid" extra; it is sent as newsclassid and passed on to the submit
	 * screen.
	 */
	private String mMotionId = "";
	/**
	 * Appended to CommonData.SPREFRESHTIME to form the preference name and key where the last
	 * refresh time is kept.
	 */
	private String requestClassid;
	private int newsTypeid = 20;
	/**
	 * Pages are 1-based, with pageSize items asked for per request.
	 */
	private int pageIndex = 1;
	private int pageSize =8;
	private ImageView pointFlag;
	private ImageView ivOther;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				aContext.finish();
			}
		});

		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});

		 waterfall_1.setXListViewListener(new InnerIXListViewListener());
		
		 waterfall_1.setOnTouchListener(new View.OnTouchListener() {
			 
			 @Override
			 public boolean onTouch(View v, MotionEvent event) {
				 // On each touch, reads the stored last-refresh time (or the "never refreshed"
				 // default) and sets it on the pull header as a relative time; returning false
				 // leaves the touch to the list.
				 String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + requestClassid, CommonData.SPREFRESHTIME + requestClassid, "从未刷新" );//取出存储值，默认是从未刷新
				 waterfall_1.setRefreshTime(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				 return false;
			 }
		 });
		 
		 waterfall_1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is the XListView header, so rows are offset by one: tapping
					// position 3 opens newsList.get(2).
					if(position == 0){}else{
					JumpTools.JumpToShowView(aContext, (NNewsBean)newsList.get(position - 1));
					// Records the item as read and invalidates the adapter so the rows are drawn
					// again.
					UtilTools.addReadId(aContext, ((NNewsBean)newsList.get(position - 1)).getId().toString());
					newsAdapter.notifyDataSetInvalidated();
					}
				}
			});
		 
		 // The drawer starts open; both listeners below set the same indicator image.
		 sdBroken.animateOpen();
		 sdBroken.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					pointFlag.setImageResource(R.drawable.updown);
				}
			});
		 sdBroken.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					pointFlag.setImageResource(R.drawable.updown);
				}
			});
		 sdBroken.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
				@Override
				public void onScrollEnded() {
				}
				@Override
				public void onScrollStarted() {
				}
			});
		 btnwenzi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Without a login, the dialog offers LoginActivity; the submit screen opens
					// only from onActivityResult.
					if (UtilTools.isLogin()) {
						// 跳提交页面
						jumpToSubmit();
					} else {
						ViewTools.showConfirm(aContext, "提示信息",
								"登录后才能发布快粉趣内容", "登录", "取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										//登录页面
										 Intent intent = new Intent(aContext, LoginActivity.class);
										 // Request code 1 is the one onActivityResult checks
										 // before going on to the submit screen.
										 startActivityForResult(intent, 1);
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
					}
				}
			});
		 
		 ivOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		onRefreshData();
	}

	/**
	 * 跳向提交页面
	 */
	protected void jumpToSubmit() {
		// 跳提交页面
		Intent intent = new Intent(aContext,
				SubmitKuaiFenActivity.class);
		intent.putExtra("motionid", mMotionId);
		startActivity(intent);
	}

	@Override
	protected void initData() {
		newsList = new ArrayList<BaseBean>();
		// The two option sets differ only in their placeholder drawable; RGB_565 uses two bytes
		// per pixel instead of four.
		optionstoppic = new DisplayImageOptions.Builder() // 设置图片显示相关参数
				.showImageOnLoading(R.drawable.load_big_image) // 设置图片在加载时显示的图片
				.showImageForEmptyUri(R.drawable.load_big_image)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_big_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成

		optionslist = new DisplayImageOptions.Builder() // 设置图片显示相关参数
				.showImageOnLoading(R.drawable.load_small_image) // 设置图片在加载时显示的图片
				.showImageForEmptyUri(R.drawable.load_small_image)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_small_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成

		// The title and request type are overridden only when the launching intent carries those
		// extras.
		if (getIntent().hasExtra(CommonData.PTABTITLE)) {
			((TextView) findViewById(R.id.tvCenterTitle)).setText(getIntent()
					.getSerializableExtra(CommonData.PTABTITLE).toString());
		}
		if (getIntent().hasExtra(CommonData.PTABTYPE)) {
			REQUESTTYPE = getIntent().getSerializableExtra(CommonData.PTABTYPE)
					.toString();
		}
		// After the extra is removed, later reads of this activity's intent no longer find
		// "motionid".
		Intent intent = getIntent();
		mMotionId = intent.getStringExtra("motionid");
		// 移除extra
		intent.removeExtra("motionid");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_piclistpublic_fall);
		// initData must run before the adapter is made, because it creates the newsList that the
		// adapter holds.
		initData();

		// 获取当前天气
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_feng);
		((ImageView)findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);

		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		waterfall_1 = (XListView) findViewById(R.id.waterfall_1);
		// Load-more is on at first; the response handler turns it off once allcount items are
		// loaded.
		waterfall_1.setPullLoadEnable(true);

		newsAdapter = new PicNewsAdapter(aContext, newsList);
		waterfall_1.setAdapter(newsAdapter);
		
		sdBroken = (SlidingDrawer)findViewById(R.id.slidingdrawerBroken);
		btnwenzi = (Button)findViewById(R.id.btnwenzi);
		
		pointFlag = (ImageView)findViewById(R.id.pointFlag);
		
		ivOther = (ImageView)findViewById(R.id.ivOther);
		
		setPopWindow();
	}

	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);

		// A refresh goes back to page 1 and marks the list to be cleared when the answer arrives.
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newsclassid", mMotionId);
			params.put("newstypeid", newsTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	public void onLoadMoreData() {
		showPic = NetTools.checkOutShowPic(aContext);

		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// The page number goes up before the request; every failure path in the response
			// handler takes it back down. For example, a failed request for page 3 leaves
			// pageIndex at 2, so the next load-more asks for page 3 again.
			pageIndex++;
			params.put("newsclassid", mMotionId);
			params.put("newstypeid", newsTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	public void setPopWindow() {
		// 将布局文件转化成View对象,用LayoutInflater
		View contentView = LayoutInflater.from(aContext).inflate(R.layout.popupwindow_select, null);
		// 创建PopupWindow对象，指定宽度和高度
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击popuwindow 以外的地方会消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		// The background drawable, together with setOutsideTouchable, lets touches outside the
		// window reach the interceptor below as ACTION_OUTSIDE.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 监听显示框之外事件
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// An outside touch closes the popup and is consumed; other touches go on to the
				// content.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		// 找到自制相册点击事件
		View dscard = contentView.findViewById(R.id.addPicDScard);
		// Both popup entries open SubmitMotionActivity in the same way and close the popup.
		dscard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(aContext, SubmitMotionActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		// 找到直接拍照点击事件
		View camera = contentView.findViewById(R.id.addPhotoCamera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(aContext, SubmitMotionActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" time into month and day; any parse error, a null input
	 * included, is caught and gives an empty string.
	 */
	private static String formatTime(String pTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日");
		String time = "";
		try {
			time = format2.format(format.parse(pTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Continues to the submit screen only after LoginActivity, started with request code 1,
		// returns RESULT_OK.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			//登录成功后跳向提交页面
			jumpToSubmit();
		} 
	}

	/**
	 * Request task whose listener applies each server answer to newsList, the adapter, pageIndex
	 * and the list indicators.
	 */
	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					// The reload panel is hidden while a request runs; the catch block below may
					// show it again.
					rlreload.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					rlloading.setVisibility(View.GONE);
					// Stops the indicator for the gesture that started the request, as recorded in
					// mType.
					if (mType == 1) {
						waterfall_1.stopRefresh();
					} else if (mType == 2) {
						waterfall_1.stopLoadMore();
					}
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject)result;
							// A "result" of "1" means success; "2" and "3" carry a message to show
							// instead.
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								/* 加载成功 */
								if (isClear) {
									// After a refresh the cleared list is empty, so the replace
									// branch below runs and the refresh time is stored.
									newsList.clear();
								}
								// Items are appended only to a list that already has items; an
								// empty list is replaced by a new one with a new adapter, so the
								// adapter never keeps the old list.
								if (newsList != null && newsList.size() != 0) {
									/* 加载更多时，追加新数据 */
									newsList.addAll(UtilTools
											.getListFromJSONArray(jsonObject
													.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class));
								} else {
									/* 刷新或首次加载时，替换数据 */
									newsList = UtilTools
											.getListFromJSONArray(jsonObject
													.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class);
									newsAdapter = new PicNewsAdapter(aContext,
											newsList);
									waterfall_1.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(
											aContext, CommonData.SPREFRESHTIME
													+ requestClassid,
											CommonData.SPREFRESHTIME
													+ requestClassid,
											DateHelper.getNow());
								}
								newsAdapter.notifyDataSetChanged();

								// Load-more stays on while the server's total exceeds what is
								// loaded: with allcount 20, 16 items after two pages keep it on,
								// and 20 items after page 3 turn it off.
								if (jsonObject.getInt("allcount") > newsList
										.size()) {
									waterfall_1.setPullLoadEnable(true);
								} else {
									waterfall_1.setPullLoadEnable(false);
								}

							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								// On a server-side failure the page increment from onLoadMoreData
								// is undone and the server's message is shown.
								if (pageIndex > 1) {
									pageIndex--;
								}
								ViewTools.showShortToast(aContext, jsonObject
										.getString("message"));
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								if (pageIndex > 1) {
									pageIndex--;
								}
								ViewTools.showShortToast(aContext, jsonObject
										.getString("message"));
							}
						} else {
							// 如果页码比一要大，才执行这一过程
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						// 如果页码比一要大，才执行这一过程
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload panel shows only when at most one item is loaded, so a failed
						// load-more over a filled list leaves the list in view.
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
			// Records the gesture so the response handler stops the refresh indicator.
			mType = 1;
			onRefreshData();
		}
		@Override 
		public void onLoadMore() {
			// Records the gesture so the response handler stops the load-more indicator.
			mType =2;
			onLoadMoreData();
		}
		
	}
	
	
	/**
	 * 图片新闻adapter
	 * 
	 */
	public class PicNewsAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Holds the same list object as newsList until the response handler replaces both.
		 */
		private List<BaseBean> list;

		public PicNewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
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
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is given; its child views are kept
			// in the tag and reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_pic_item_fall,
						null, false);
				holder.newsPic = (ScaleImageView) convertView
						.findViewById(R.id.iv_fall);
				holder.newsTitle = (TextView) convertView
						.findViewById(R.id.newsTitle);
				holder.userNick = (TextView) convertView.findViewById(R.id.userNick);
				holder.time = (TextView) convertView
						.findViewById(R.id.newsTime);
				holder.commentNum = (TextView) convertView
						.findViewById(R.id.newsComment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With no data the row is returned without being bound.
			if (list == null || list.size() <= 0) {
				return convertView;
			}
			NNewsBean news = (NNewsBean) list.get(position);
			holder.newsTitle.setText(news.getNewstitle());
			holder.userNick.setText(news.getAuthor());
			holder.time.setText(formatTime(news.getCreatetime()));

			// A null comment count leaves the label blank, so a recycled row does not keep the old
			// count.
			if (news.getCommentnum() != null)
				holder.commentNum.setText(NStringTools.GetResultString(news.getCommentnum()
						.toString(), " 跟帖"));
			else
				holder.commentNum.setText("");
			if (showPic) {
				final ViewHolder holder1 = holder;
				// displayImage calls the listener later, so the holder is captured here for use
				// inside the callback.
				imageLoader.displayImage(news.getListpicurl(), holder.newsPic, optionslist,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								DisplayMetrics outMetrics = new DisplayMetrics();
								aContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
								float density = outMetrics.density;
								// Column width is half the screen width less 8dp of total margin:
								// 1080 pixels at density 3 gives (1080 - 24) / 2 = 528.
								int width_display = (int)((outMetrics.widthPixels - 8*density)/2);
								try {
									holder1.newsPic.setImageWidth(width_display);
									// Height keeps the image's aspect ratio: an 800x600 bitmap in
									// a 528-pixel column gets 600 * 528 / 800 = 396.
									holder1.newsPic.setImageHeight(loadedImage.getHeight()*width_display/loadedImage.getWidth());
								} catch (Exception e) {
									// If the bitmap can't be measured (for example a zero width
									// causing integer division by zero), the image falls back to
									// half the column width in height.
									holder1.newsPic.setImageWidth(width_display);
									holder1.newsPic.setImageHeight(width_display/2);
									e.printStackTrace();
								}
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						});
			} else {
				// An empty URI makes the loader show the showImageForEmptyUri placeholder,
				// load_small_image.
				imageLoader.displayImage("", holder.newsPic, optionslist);
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			ScaleImageView newsPic;
			TextView newsTitle;
			TextView userNick;
			TextView time;
			TextView commentNum;
		}
	}
}
