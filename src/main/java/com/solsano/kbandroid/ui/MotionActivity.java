/*
 * Shows a paged, pull-to-refresh waterfall list of picture news fetched from the server for the
 * class id passed in the starting intent, and lets a logged-in user open a submission screen from
 * a sliding drawer. onCreate reads the intent, builds the views, wires the listeners and issues
 * the first refresh. Refresh and load-more build the same JSON request and differ only in the page
 * number and whether isClear is set. The fields pageIndex, isClear, mType and newsList carry state
 * from those methods into the GetNewsList callback, which rebuilds or extends the list and steps
 * the page back on failure.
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
import android.view.WindowManager;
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

public class MotionActivity extends BaseActivity {
	public static final String ARG_OBJECT = "object";
	/**
	 * Set by onRefreshData and cleared by onLoadMoreData; the response callback reads it to decide
	 * whether the old items are dropped before the new page is added.
	 */
	private boolean isClear = false;
	/**
	 * Re-read from NetTools before each request; the adapter checks it per row to choose between
	 * loading the real picture and passing an empty URI.
	 */
	private boolean showPic = true;
	
	// 初始化imageloader需要的对象
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in initData alongside optionslist, but only optionslist is handed to the image loader
	 * in this class.
	 */
	DisplayImageOptions optionstoppic;
	DisplayImageOptions optionslist;
	
	private Button btnLeft;
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	
	private XListView waterfall_1;private PicNewsAdapter newsAdapter;
	private RelativeLayout loadingFooter;
	
	/**
	 * Used only as the suffix of the shared-preferences key and name that store the last refresh
	 * time.
	 */
	private String requestClassid;
	/**
	 * Sent to the server as "newsclassid" and forwarded unchanged to SubmitMotionActivity.
	 */
	private String newsId = "";
	private String newsTitle ="";
	private String newsSummary ="";
	//新闻类型id
	private int newsTypeid = 8;
	
	//当前页
	private int pageIndex = 1;
	//每页大小
	private int pageSize = 8;
	public static String REQUESTTYPE;
	private List<BaseBean> newsList;
	
    private SlidingDrawer sdBroken;
    private Button btnwenzi,ivPhoto;
    private ImageView ivOther,pointFlag;
    
	/**
	 * Only InnerIXListViewListener assigns this, so the first refresh from onCreate and a tap on
	 * the reload panel keep the previous value, which is 0 until the first pull gesture.
	 */
	public int mType; // 1为刷新 2为loadmore
	private PopupWindow mPopupWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initData();
		this.initView();
		
		this.btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		this.rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		this.waterfall_1.setXListViewListener(new InnerIXListViewListener());
		this.waterfall_1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The stored text is written by the success path of GetNewsList; the placeholder
				// is returned when no refresh has been saved for this key yet.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext,  CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, "从未刷新");
				waterfall_1.setRefreshTime(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				// Returning false lets the list still handle the touch itself, so pull-to-refresh
				// keeps working after the label is updated.
				return false;
			}
		});
		
		this.waterfall_1.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored and every other position is shifted down by one to index
				// newsList, so a tap on the first data row reads element 0.
				if (position == 0) {
					return;
				} else {
					JumpTools.JumpToShowView(aContext, (NNewsBean)newsList.get(position - 1));
				}
			}
		});
        // The drawer starts in the open state each time the screen is created.
        sdBroken.animateOpen(); //抽屉自动动画打开 
        sdBroken.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
        	@Override
			public void onDrawerOpened() {pointFlag.setImageResource(R.drawable.updown);}});
        sdBroken.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
        	@Override
			public void onDrawerClosed() {	pointFlag.setImageResource(R.drawable.updown);}});
        sdBroken.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
	            @Override
	            public void onScrollStarted() {
	            }
	
	            @Override
	            public void onScrollEnded() {
	            }
        });

        this.btnwenzi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a login a confirm dialog is shown, and its positive button starts
				// LoginActivity with request code 1 so onActivityResult can reopen the text
				// submission.
				if(UtilTools.isLogin()){
					jumpToSubmit();
				}else{
					ViewTools.showConfirm(aContext, "提示信息",
							"登录后才能发布参与内容", "登录", "取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {									
									Intent intent =new Intent(aContext,LoginActivity.class);
									startActivityForResult(intent, 1);

								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
				}
				
			}});

        
        this.ivPhoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(UtilTools.isLogin()){
					jumpToSubmitWithPhoto();
				}else{
					ViewTools.showConfirm(aContext, "提示信息",
							"登录后才能发布参与内容", "登录", "取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {									
									Intent intent =new Intent(aContext,LoginActivity.class);
									// Request code 2 marks the photo path, so a successful login
									// resumes with jumpToSubmitWithPhoto instead of the text
									// submission.
									startActivityForResult(intent, 2);

								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
				}
			}});


		this.ivOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});
        
        // Runs the first page load after every listener is attached, so the response can update
        // views that already exist.
        this.onRefreshData();
	}

	
	/**
	 * Passes the three values read in initData; if the starting intent lacked them the extras are
	 * null.
	 */
	protected void jumpToSubmit() {
		Intent intent = new Intent(aContext,SubmitMotionActivity.class);
		intent.putExtra(CommonData.INTENT_NEWS_ID, newsId);
		intent.putExtra(CommonData.INTENT_NEWS_TITLE, newsTitle);
		intent.putExtra(CommonData.INTENT_NEWS_SUMMARY, newsSummary);
		startActivity(intent);
	}
	protected void jumpToSubmitWithPhoto() {
		Intent intent = new Intent(aContext,SubmitMotionActivity.class);
		intent.putExtra(CommonData.INTENT_NEWS_ID, newsId);
		intent.putExtra(CommonData.INTENT_NEWS_TITLE, newsTitle);
		intent.putExtra(CommonData.INTENT_NEWS_SUMMARY, newsSummary);
		// The extra "1" is the only difference from jumpToSubmit.
		intent.putExtra(CommonData.INTENT_CAMERA_UPLOAD, "1");
		startActivity(intent);
	}
	
	@Override
	protected void initData() {
		newsList = new ArrayList<BaseBean>();
		Intent intent = this.getIntent();
		// All three values must be read before the removeExtra calls below, which strip them from
		// the intent so later getIntent() lookups no longer see them.
		newsId = intent.getStringExtra(CommonData.INTENT_NEWS_ID);
		newsTitle = intent.getStringExtra(CommonData.INTENT_NEWS_TITLE);
		newsSummary = intent.getStringExtra(CommonData.INTENT_NEWS_SUMMARY);
		
		
		intent.removeExtra(CommonData.INTENT_NEWS_ID);
		intent.removeExtra(CommonData.INTENT_NEWS_TITLE);
		intent.removeExtra(CommonData.INTENT_NEWS_SUMMARY);
		
		optionstoppic = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load_big_image)// 设置加载图片
		.showImageForEmptyUri(R.drawable.load_big_image).showImageOnFail(R.drawable.load_big_image)// 设置图片加载失败图片
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)// 内存值
		.build();
		optionslist = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load_small_image)// 设置加载图片
		.showImageForEmptyUri(R.drawable.load_small_image).showImageOnFail(R.drawable.load_small_image)// 设置图片加载失败图片
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)// 内存值
		.build();
		
		// REQUESTTYPE is static, so the value from the most recently created instance is visible
		// to every instance and to other classes.
		if (getIntent().hasExtra(CommonData.PTABTYPE)) {
			REQUESTTYPE = getIntent().getSerializableExtra(CommonData.PTABTYPE).toString();
		}
		
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_piclistpublic_fall);
		if (getIntent().hasExtra(CommonData.PTABTITLE)) {
			((TextView) this.findViewById(R.id.tvCenterTitle)).setText(getIntent().getSerializableExtra(CommonData.PTABTITLE).toString());

		}
		this.findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_detail);
		((ImageView) this.findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));
		this.btnLeft = (Button) findViewById(R.id.btnLeft);
		this.btnLeft.setVisibility(View.VISIBLE);
		
		this.rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		this.rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		this.waterfall_1 = (XListView) findViewById(R.id.waterfall_1);
		this.waterfall_1.setPullLoadEnable(true);
		// The adapter is given the same list object the activity holds, so notifyDataSetChanged
		// after addAll shows appended rows without creating a new adapter.
		this.newsAdapter = new PicNewsAdapter(aContext, newsList);
		this.waterfall_1.setAdapter(newsAdapter);
		
		
        sdBroken=(SlidingDrawer)findViewById(R.id.slidingdrawerBroken);
        btnwenzi=(Button)findViewById(R.id.btnwenzi);
        ivPhoto=(Button)findViewById(R.id.ivPhoto);
        pointFlag = (ImageView)this.findViewById(R.id.pointFlag);
        ivOther = (ImageView)this.findViewById(R.id.ivOther);
        
        setPopWindow();
	}
	
	/**
	 * Always restarts at page 1 and sets isClear, so a successful response replaces the list
	 * rather than extending it.
	 */
	public void onRefreshData() {
		showPic = NetTools.checkOutShowPic(aContext);
		this.isClear = true;
		this.pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newsclassid", newsId);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		(new GetNewsList()).execute(params);
	}
	
	/**
	 * The page is advanced before the request is sent; every failure branch of the callback
	 * decrements it again, but never below 1, so the same page is asked for on the next attempt.
	 */
	public void onLoadMoreData() {
		showPic = NetTools.checkOutShowPic(aContext);
		this.isClear = false;
		JSONObject params = new JSONObject();
		try {
			this.pageIndex += 1;
			params.put("newsclassid", newsId);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		(new GetNewsList()).execute(params);
	}
	
	/**
	 * Builds a focusable, wrap-content popup from popupwindow_select whose two entries both open
	 * SubmitMotionActivity with no extras and then dismiss the popup.
	 */
	public void setPopWindow() {
		View popupWindow = LayoutInflater.from(this.aContext).inflate(R.layout.popupwindow_select, null);
        mPopupWindow = new PopupWindow(popupWindow, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);  
        mPopupWindow.setOutsideTouchable(true);   
        mPopupWindow.setTouchable(true);   
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());   
        // A touch outside the popup dismisses it and consumes the event; any other touch is passed
        // on.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
					mPopupWindow.dismiss();
					return true;
				}  
				return false;
			}
        });
        popupWindow.findViewById(R.id.addPicDScard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, SubmitMotionActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
        popupWindow.findViewById(R.id.addPhotoCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, SubmitMotionActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
	}
	
	/**
	 * 异步加载数据
	 * 
	 */
	private class GetNewsList extends GetNewsListService {
		/**
		 * Every request shares one listener, which reads the activity fields at the moment the
		 * response arrives rather than values captured when the request was made.
		 */
		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					rlloading.setVisibility(View.GONE);
					// Only the animation started by a pull gesture is stopped; with mType 0
					// neither call is made.
					if (mType == 1) {
						waterfall_1.stopRefresh();
					} else if (mType == 2) {
						waterfall_1.stopLoadMore();
					}
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject)result;
							String resultString = UtilTools.getJSONString("result", jsonObject);
							// Any result other than "1", "2" or "3" changes nothing and leaves the
							// page counter as it was.
							if (resultString.equals("1")) {
								if (isClear) {
									newsList.clear();
								} 
								// After a refresh the list was just cleared, so this branch
								// replaces newsList and the adapter with fresh objects and stores
								// the current time as the last refresh; on load-more with a
								// non-empty list the new page is appended instead.
								if(newsList == null || newsList.size() == 0){
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(),NNewsBean.class);
									newsAdapter = new PicNewsAdapter(aContext, newsList);
									waterfall_1.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid,DateHelper.getNow());
								}else{
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new NNewsBean(),NNewsBean.class));
								}
								newsAdapter.notifyDataSetChanged();

								// Paging stays enabled while the server total exceeds what is
								// held; for example an allcount of 20 with 16 items keeps
								// load-more on, and 16 of 16 turns it off.
								if (jsonObject.getInt("allcount") > newsList.size()) {
									waterfall_1.setPullLoadEnable(true);
								} else {
									waterfall_1.setPullLoadEnable(false);
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								if (pageIndex > 1) {
									pageIndex--;
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								if (pageIndex > 1) {
									pageIndex--;
								}
							}
						}else{
							// A null result shows nothing to the user, and only the page counter
							// is rolled back.
							if (pageIndex > 1) {
								pageIndex--;
							}	
						}
					} catch (Exception e) {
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

	public class PicNewsAdapter extends BaseAdapter {
		private Context context;
		private List<BaseBean> list;

		public PicNewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of throwing.
			return this.list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_pic_item_fall, null, false);
				holder.newsPic = (ScaleImageView) convertView.findViewById(R.id.iv_fall);
				holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
				holder.userNick = (TextView) convertView.findViewById(R.id.userNick);
				holder.time = (TextView) convertView.findViewById(R.id.newsTime);
				holder.commentNum = (TextView) convertView.findViewById(R.id.newsComment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For an empty list the recycled or new row is returned without any data being bound
			// to it.
			if (list != null && list.size() > 0) {
				NNewsBean bean = (NNewsBean)list.get(position);
				holder.newsTitle.setText(bean.getNewstitle());
				holder.userNick.setText(bean.getAuthor());
				holder.time.setText(formatTime(bean.getCreatetime()));
				// A null or empty comment count is shown as "0".
				if (bean.getCommentnum() != null && !bean.getCommentnum().equals("")) {
					holder.commentNum.setText(bean.getCommentnum().toString());
				} else {
					holder.commentNum.setText("0");
				}
				final ViewHolder holder1 = holder;
		        if (MotionActivity.this.showPic){

						imageLoader.displayImage(bean.getListpicurl(), holder.newsPic, optionslist, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								DisplayMetrics outMetrics = new DisplayMetrics();
							    MotionActivity.this.aContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
								float density = outMetrics.density;
								// Each column gets half the screen width after removing 8 dp; for
								// example a 1080-pixel-wide screen at density 3 gives (1080 - 24)
								// / 2 = 528 pixels.
								int width_display = (int) ((outMetrics.widthPixels - 8 * density) / 2);
								try {
									
									holder1.newsPic.setImageWidth(width_display);
									// The height keeps the bitmap's aspect ratio: a 400 by 300
									// picture at width 528 gets 528 * 300 / 400 = 396.
									holder1.newsPic.setImageHeight(width_display * loadedImage.getHeight() / loadedImage.getWidth());
								} catch (Exception e) {
									holder1.newsPic.setImageWidth(width_display);
									holder1.newsPic.setImageHeight(width_display / 2);
									e.printStackTrace();
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						});
					} else {
						// With pictures turned off an empty URI is passed, so the view gets the
						// placeholder set in optionslist for empty URIs instead of a downloaded
						// image.
						imageLoader.displayImage("", holder.newsPic, optionslist);
					}
			}
			return convertView;
		}

		private class ViewHolder {
			ScaleImageView newsPic;
			TextView newsTitle;
			TextView userNick;
			TextView time;
			TextView commentNum;
		}
	}
	
	/**
	 * Converts a year-month-day hour:minute:second string to month and day in Chinese notation; if
	 * parsing fails the stack trace is printed and an empty string is shown.
	 */
	private static String formatTime(String str) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat s = new SimpleDateFormat("MM月dd日");
		String flashtime = "";
		try {
			flashtime = s.format(f.parse(str));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flashtime;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The text button starts login with request code 1 and the photo button with 2, so a
			// successful login opens the submission that was asked for.
			if (RESULT_OK == resultCode) {
				jumpToSubmit();
			}
			break;
		case 2:
			if (RESULT_OK == resultCode) {
				jumpToSubmitWithPhoto();
			}
			break;

		default:
			break;
		}
	}

}
