/*
 * Shows one news article. loadData starts GetNewDetail; its callback fills nnewsBean and the
 * picture, video, audio and vote lists, then builds the body through initNewsContent and
 * AddContentView, and finally starts the comment and related-news requests. onCreate wires the
 * forms for comments, lottery, group orders, welfare joins, movie rating, favorites and sharing.
 * Each form posts through a request subclass whose callback re-enables its button and acts on the
 * reply's "result" code. Per-device "already done" state is kept in SharedPreferences as
 * comma-wrapped id lists.
 */
package com.solsano.kbandroid.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask.RequestServerListener;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.NCommentBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.bean.NOptionBean;
import com.solsano.kbandroid.bean.NVoteBean;
import com.solsano.kbandroid.bean.NewsAudioBean;
import com.solsano.kbandroid.bean.NewsPictureBean;
import com.solsano.kbandroid.bean.NewsVideoBean;
import com.solsano.kbandroid.request.AddCommentRequest;
import com.solsano.kbandroid.request.AddGiftServiceRequest;
import com.solsano.kbandroid.request.AddGroupRequest;
import com.solsano.kbandroid.request.AddLotteryServiceRequest;
import com.solsano.kbandroid.request.AddMovieStarServiceRequest;
import com.solsano.kbandroid.request.AddVoteServiceRequest;
import com.solsano.kbandroid.request.GetCommentService;
import com.solsano.kbandroid.request.GetNewsDetailService;
import com.solsano.kbandroid.request.GetRelatedNewsService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.common.PointUtil;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.FileHelper;
import com.solsano.own.tools.LocationHelper;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.PhoneTools;
import com.solsano.own.tools.UserInfoTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.ListViewInScroll;
import com.solsano.own.view.TextProgressBar;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own PlatformActionListener for share results and its own Handler.Callback,
 * so share outcomes come back through handleMessage on the handler created in onCreate.
 */
public class NewsDetailActivity extends BaseActivity implements
		PlatformActionListener, Handler.Callback {
	private Button btnLeft;
	private ImageButton ibReloading, btnCancel, btnAddCom, ibPlayVideo,
			btnLotteryCancel, btnLotteryCommit, btnLotteryAdd,
			btnOrderCommit, btnOrderCancel,btnJoinCancel,btnJoinCommit;;
	private LinearLayout includeReply, moreComent, LlRelatedNews,
			llnewsContent,includeLottery;
	private RelativeLayout rlGroupOrder,rlFuliJoin,rlScore;
	private EditText etComConetnt, etRealName, etPhoneNum,orderName,orderPhone,orderAddress
	,joinName,joinPhone,joinAddress;
	private ImageView  ivGroupOrder,ivJoin;
	private ScrollView scvMain;
	private ImageButton btnShare;
	private CheckBox cbFavorite;
	private TextView tvNewsTitle, tvNewsFrom, tvNewsAuthor, tvNewsCreateTime,
			btnRightCommentNum, tvPicfirstDescription;;
	private Button btnRightComment;
	private ImageButton btnReply;
	private RelativeLayout rlloading, RlNewsPicMark, rlplayview,
			rlNewdetailBottom;
	private View includeOrder,includeFuliJoin;
	/**
	 * Both come from the launching intent in initData. newsTitle is replaced by the server's title
	 * once the detail loads, and both go into the intents and requests built here.
	 */
	private String newsId, newsTitle;
	private ImageView ivNewsPic;
	private ImageView ivPlayVideoPic;
	private ProgressDialog progressDialog;
	/**
	 * Null until GetNewDetail gets result "1". The share and favorite handlers check it for null,
	 * but the reply, video and rating paths read it directly, so they expect the detail to have
	 * loaded.
	 */
	private NNewsBean nnewsBean;
	/**
	 * Built in GetNewDetail from the picture urls. Inline picture marks index it from zero, and
	 * the header picture block uses its first entries.
	 */
	private List<BaseBean> newsPicslist;
	/**
	 * Built in GetNewDetail, or split again from the video url when playing. Inline video marks
	 * count its entries from one.
	 */
	private List<BaseBean> newsVideolist;
	private List<BaseBean> newsAudiolist;
	/**
	 * VoteLists and showResultList are filled together in GetNewDetail, with one false flag per
	 * vote. The flag at a vote's index becomes true once that vote's results should be shown;
	 * VoteContentAdapter reads it to choose between checkboxes and percentage bars.
	 */
	List<BaseBean> VoteLists;
	List<Boolean> showResultList;
	/**
	 * sampleShare holds the share template downloaded in initData; while it is null or empty, the
	 * share button uses built-in text. cnwestnewsurl is copied from the detail and passed to the
	 * picture viewer.
	 */
	private String sampleShare, cnwestnewsurl;
	/**
	 * Font size for the HTML body. It is read from preferences in initData and written into the
	 * font tag by ReplaceNewsMark.
	 */
	int fontsize;
	DisplayImageOptions optionstoppic;
	/**
	 * Set from NetTools.checkOutShowPic in initData. When false, the image views are still added,
	 * but article pictures are not requested (ad images are still loaded).
	 */
	private boolean showPic = true;
	/**
	 * Starts true and is cleared when the body holds an inline video or ad mark. Because
	 * initNewsContent runs before the header block in GetNewDetail, this keeps the header play
	 * view from also appearing.
	 */
	private boolean isHasVideo = true;
	private WebView webViewShanxi;
	private RelativeLayout rldiscuz;

	/**
	 * Assigned in onCreate. The share callbacks post their outcome to it, and handleMessage shows
	 * the result.
	 */
	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏弹出键盘
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_newsdetail);

		// initData must come before loadData, because loadData reads newsId and the views that
		// initView looks up. The listeners below only react to taps, so they can be attached after
		// the request has started.
		initData();

		loadData();

		// Assigned before any share can start; sharing is the only path that posts to this
		// handler.
		handler = new Handler(this);

		// Reload repeats the same request. GetNewDetail's begin callback hides this button again
		// and shows the loading view.
		ibReloading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		// Touching the scroll area hides the keyboard and the reply panel. Returning false lets
		// the ScrollView still receive the touch and scroll.
		scvMain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etComConetnt.getWindowToken(), 0); // 强制隐藏键盘
				includeReply.setVisibility(View.GONE);
				return false;
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The summary is shortened for sharing: longer than 10 characters keeps only the
				// first 10 plus "...". A 14-character summary becomes its first 10 characters
				// followed by "...".
				if (nnewsBean != null) {
					String shareString = null;
					String summary = "";
					if (nnewsBean != null && nnewsBean.getSummary() != null) {
						summary = nnewsBean.getSummary();
						if (summary != null && summary.length() > 10) {
							summary = summary.substring(0, 10);
							summary = summary + "...";
						}
					}
					// Share text is built only when the summary is non-null; otherwise shareString
					// stays null and a toast is shown instead of the share sheet. With a template,
					// each {$}name{$} placeholder is replaced by the matching news field, with
					// null fields replaced by "".
					if (nnewsBean != null && nnewsBean.getSummary() != null) {
						if (sampleShare != null && !sampleShare.equals("")) {
							shareString = sampleShare
									.replace(
											"{$}title{$}",
											nnewsBean.getNewstitle() == null ? ""
													: nnewsBean.getNewstitle())
									.replace("{$}summary{$}", summary)
									.replace(
											"{$}createtime{$}",
											nnewsBean.getCreatetime() == null ? ""
													: nnewsBean.getCreatetime())
									.replace(
											"{$}newsfrom{$}",
											nnewsBean.getNewsfrom() == null ? ""
													: nnewsBean.getNewsfrom())
									.replace(
											"{$}editor{$}",
											nnewsBean.getEditor() == null ? ""
													: nnewsBean.getEditor())
									.replace(
											"{$}author{$}",
											nnewsBean.getAuthor() == null ? ""
													: nnewsBean.getAuthor())
									.replace(
											"{$}newsurl{$}",
											nnewsBean.getCnwestnewsurl() == null ? ""
													: nnewsBean
															.getCnwestnewsurl());
						} else {
							// Used when the template has not arrived yet or is empty. It joins a
							// fixed prefix, the title, the summary and a fixed download line with
							// CRLF breaks.
							shareString = "#都市快报#" + nnewsBean.getNewstitle()
									+ "\r\n" + summary
									+ "\r\n都市快报客户端下载地址:http://download.example/apk/share/app.apk";
						}
					}
					if (shareString == null) {
						ViewTools.showShortToast(aContext, "未获取到新闻信息");
					} else {
						showShare(false, null, nnewsBean, shareString);
					}
				}
			}
		});

		btnReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A show type containing "4" sends the reply button to the motion activity;
				// GetNewDetail gives the button join artwork for that type. Any other type opens
				// the inline reply panel.
				if (nnewsBean.getNewsshowtype() != null
						&& nnewsBean.getNewsshowtype().toString().contains("4")) {
					JumpTools.JumpToMotionActivity(aContext, nnewsBean);
				} else {
					includeReply.setVisibility(View.VISIBLE);
					includeReply.setFocusable(true);
				}
			}
		});

		btnRightComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(goToNext());
			}

		});

		btnLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The left button and the back key both call UtilTools.startApp with the main
				// navigation class and guide activity names, then finish this screen.
				UtilTools.startApp(aContext, MainNavigationActivity.class.getName(),
						"com.solsano.kbandroid", "com.solsano.kbandroid.ui.AppGuideActivity");
				aContext.finish();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etComConetnt.getWindowToken(), 0); // 强制隐藏键盘
				includeReply.setVisibility(View.GONE);
				includeReply.setFocusable(false);
			}
		});

		btnAddCom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The comment is sent only when validateDataIsNull returns false for the content
				// field. The user id and name are added only when logged in; the coordinate,
				// location, news id, title and content are always sent.
				if (!ViewTools.validateDataIsNull(aContext, etComConetnt, "评论内容")) {
					JSONObject params = new JSONObject();
					try {
						if (UtilTools.isLogin()) {
							LoginUserBean loginUserBean = BaseApplication
									.getLoginUserBean();
							params.put("userid", loginUserBean.getUserid());
							params.put("name", loginUserBean.getUsername());
						}
						params.put("coordinate", CommonData.LOCATION_COORDINATE);
						params.put("location", CommonData.LOCATION_ADDRESS);
						params.put("newsid", newsId);
						params.put("newstitle", newsTitle);
						params.put("content", etComConetnt.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					new AddOneComment().execute(params);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etComConetnt.getWindowToken(),
							0); // 强制隐藏键盘
					// The add button stays unclickable until AddOneComment's end callback
					// re-enables it, which blocks duplicate submits while the request runs.
					btnAddCom.setClickable(false);
					includeReply.setVisibility(View.GONE);
				}
			}
		});
		btnLotteryCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etComConetnt.getWindowToken(), 0); // 强制隐藏键盘
				includeLottery.setVisibility(View.GONE);
				includeLottery.setFocusable(false);
			}
		});
		btnLotteryCommit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// isLottery with false only checks the stored list. The news id is recorded by
				// AddLotteryService after result "1", so an entry the server rejected can be tried
				// again.
				if (isLottery(false,newsId)) {
					ViewTools.showLongToast(aContext, "您已经参与了此次抽奖,不必重复参与");
				} else {
					if (!ViewTools.validateDataIsNull(aContext, etRealName,
							"姓名")
							&& !ViewTools.validateDataIsNull(aContext,
									etPhoneNum, "电话")) {
						// Name and phone are saved before sending, even if the request later
						// fails. btnLotteryAdd reads them to pre-fill the form next time.
						UtilTools.setStringSharedPreferences(aContext,
								CommonData.SPLOTTERY_INFO,
								CommonData.SPLOTTERY_NAME, etRealName.getText()
										.toString());
						UtilTools.setStringSharedPreferences(aContext,
								CommonData.SPLOTTERY_INFO,
								CommonData.SPLOTTERY_PHONE, etPhoneNum
										.getText().toString());
						JSONObject params = new JSONObject();
						try {
							params.put("newsid", newsId);
							params.put("phonenum", etPhoneNum.getText()
									.toString());
							params.put("realname", etRealName.getText()
									.toString());
							params.put("platform", "android");
							params.put("imei", PhoneTools.getPhoneInfo()
									.getPhoneIMEI());
							if(UtilTools.isLogin()){
								params.put("userid", BaseApplication.getLoginUserBean().getUserid());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						new AddLotteryService().execute(params);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								etComConetnt.getWindowToken(), 0); // 强制隐藏键盘
						btnLotteryCommit.setClickable(false);
					}
				}
			}
		});

		// Opens the picture viewer with the whole picture list and no selected index; inline
		// picture taps in AddContentView pass the index of their mark.
		ivNewsPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(aContext, ShowPicsActivity.class);
				mIntent.putExtra(CommonData.INTENT_NEWS_ID, newsId);
				mIntent.putExtra(CommonData.INTENT_NEWS_TITLE, newsTitle);
				mIntent.putExtra(CommonData.INTENT_PICS,
						(Serializable) newsPicslist);
				mIntent.putExtra(CommonData.INTENT_ACTIVITY,
						CommonData.INTENT_NEWDETAIL);
				mIntent.putExtra(CommonData.INTENT_NEWS_CNWESTNEWSURL,
						cnwestnewsurl);
				startActivity(mIntent);
			}
		});

		ibPlayVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A video url containing "{$}" holds several entries; it is split again and the
				// first entry is played. Otherwise the raw url is played.
				if (nnewsBean.getNewsvideourl().contains("{$}")) {
					newsVideolist = UtilTools.getVideoUrls(nnewsBean
							.getNewsvideourl());

					JumpTools.JumpToPlayVideo(aContext,
							((NewsVideoBean) newsVideolist.get(0)).getUrl(), newsTitle);
				} else {
					JumpTools.JumpToPlayVideo(aContext,
							nnewsBean.getNewsvideourl(), newsTitle);
				}

			}
		});

		moreComent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(goToNext());
			}
		});
		// Shows the lottery form pre-filled with the name and phone saved by the last commit, or
		// with empty strings when none were saved.
		btnLotteryAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isLottery(false,newsId)) {
					ViewTools.showLongToast(aContext, "您已经参与了此次抽奖,不必重复参与");
				} else {
					etRealName.setText(UtilTools.getStringSharedPreferences(
							aContext, CommonData.SPLOTTERY_INFO,
							CommonData.SPLOTTERY_NAME, ""));
					etPhoneNum.setText(UtilTools.getStringSharedPreferences(
							aContext, CommonData.SPLOTTERY_INFO,
							CommonData.SPLOTTERY_PHONE, ""));
					includeLottery.setVisibility(View.VISIBLE);
					includeLottery.setFocusable(true);
				}
			}
		});
		
		// Opens the group order form. No local record of earlier orders is checked here or stored
		// on success.
		ivGroupOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				includeOrder.setVisibility(View.VISIBLE);
			}
		});
		btnOrderCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(orderName.getWindowToken(), 0); // 强制隐藏键盘
				includeOrder.setVisibility(View.GONE);
			}
		});
		
		btnOrderCommit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order is sent only when name, phone and address all pass validateDataIsNull.
				// The commit button stays unclickable until AddGroupService's end callback, and
				// the form closes only on result "1".
				if (!ViewTools.validateDataIsNull(aContext, orderName,
							"姓名")
							&& !ViewTools.validateDataIsNull(aContext,
									orderPhone, "电话")&& !ViewTools.validateDataIsNull(aContext,
											orderAddress, "地址")) {
					JSONObject params = new JSONObject();
					try {
						params.put("newsid", newsId);
						params.put("username", orderName.getText()
								.toString());
						params.put("phonenum", orderPhone
								.getText().toString());
						params.put("address", orderAddress.getText()
								.toString());
						if(UtilTools.isLogin()){
							params.put("userid", BaseApplication.getLoginUserBean().getUserid());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					new AddGroupService().execute(params);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							orderName.getWindowToken(), 0); // 强制隐藏键盘
					btnOrderCommit.setClickable(false);
				}
			}
		});
		
		
		//参与福利活动
		ivJoin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// newsfrom is read as "label:count" after full-width colons are turned into ASCII
				// ones. When it splits into exactly two parts and the count is 0, joining is
				// refused. Example: "X：0" becomes ["X","0"], so the toast is shown and the form
				// stays hidden.
				if(nnewsBean!=null&&nnewsBean.getNewsfrom()!=null){
					String[] jifens = nnewsBean.getNewsfrom().replace("：",":").split(":");
					if(jifens!=null&&jifens.length==2){
						int jifen = Integer.valueOf(jifens[1].trim());
						if(jifen==0){
							ViewTools.showLongToast(aContext, "此福利已被兑换完了,谢谢参与.");
							return;
						}
					}
				}
				
				// UtilTools.isGift with false only checks. AddGiftService records the news id with
				// true after result "1".
				if(UtilTools.isGift(aContext, false,newsId)){
					ViewTools.showLongToast(aContext, "您已经参与了此次福利,不必重复参与");
				}else{
					includeFuliJoin.setVisibility(View.VISIBLE);
				}

			}
		});
		
		btnJoinCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(orderName.getWindowToken(), 0); // 强制隐藏键盘
				includeFuliJoin.setVisibility(View.GONE);
			}
		});
		
		btnJoinCommit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The joined check is repeated at commit time, and all three fields must pass
				// validation. Unlike the group order form, this panel closes as soon as the
				// request starts.
				if(UtilTools.isGift(aContext, false,newsId)){
					ViewTools.showLongToast(aContext, "您已经参与了此次福利,不必重复参与");
				}else{
					if (!ViewTools.validateDataIsNull(aContext, joinName,
							"姓名")
							&& !ViewTools.validateDataIsNull(aContext,
									joinPhone, "电话")&& !ViewTools.validateDataIsNull(aContext,
											joinAddress, "地址")) {
						JSONObject params = new JSONObject();
						try {
							params.put("newsid", newsId);
							params.put("username", joinName.getText()
									.toString());
							params.put("phonenum", joinPhone
									.getText().toString());
							params.put("address", joinAddress.getText()
									.toString());
							if(UtilTools.isLogin()){
								params.put("userid", BaseApplication.getLoginUserBean().getUserid());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						new AddGiftService().execute(params);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								joinAddress.getWindowToken(), 0); // 强制隐藏键盘
						btnJoinCommit.setClickable(false);
						includeFuliJoin.setVisibility(View.GONE);
					}
				}
			
			}
		});
		
		
		// onPreDraw pads RlNewsPicMark so it lines up with the scaled picture's edge instead of
		// the ImageView's edge. A relatively narrower drawable pads the right: a 400x300 view with
		// a 200x200 drawable gives a scaled width of 300 and a right padding of (400-300)/2 = 50.
		// Otherwise the bottom is padded: a 400x200 view with a 400x100 drawable gives a bottom
		// padding of 50. Any zero size skips the update. Returning true lets drawing go on.
		final ViewTreeObserver vto = ivNewsPic.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				int finalHeight = ivNewsPic.getMeasuredHeight();
				int finalWidth = ivNewsPic.getMeasuredWidth();
				Rect mRect = ivNewsPic.getDrawable().getBounds();
				float mDrawHeight = mRect.bottom;
				float mDrawWidth = mRect.right;
				if (mDrawHeight != 0 && mDrawWidth != 0 && finalHeight != 0
						&& finalWidth != 0) {
					if (mDrawWidth / mDrawHeight < (float) finalWidth / finalHeight) {
						int padding = (finalWidth - (int) (mDrawWidth
								/ mDrawHeight * finalHeight)) / 2;
						RlNewsPicMark.setPadding(0, 0, padding, 0);
					} else {
						int padding = (finalHeight - (int) (mDrawHeight
								/ mDrawWidth * finalWidth)) / 2;
						RlNewsPicMark.setPadding(0, 0, 0, padding);
					}
				}

				return true;
			}
		});
		
		// Any rating change sends the current rating, then setIsIndicator(true) locks the bar.
		// AddMovieStar unlocks it on result "2" or "3"; on "1" it records the news id, so
		// GetNewDetail hides the rating row on later visits.
		movieRatingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				JSONObject params = new JSONObject();
				try {
					if(UtilTools.isLogin()){
						params.put("userid", BaseApplication.getLoginUserBean().getUserid());
					}
					params.put("newsid", newsId);
					params.put("star", ratingBar.getRating());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new AddMovieStar().execute(params);
				movieRatingBar.setIsIndicator(true);
			}
		});

	}
	private RatingBar movieRatingBar;
	/**
	 * With a lottery id extra, that id and newsid are sent; otherwise the news id is sent under
	 * "id". Version 1.2 is always added. Each call also shows the favorite checkbox and attaches
	 * its listener again before GetNewDetail starts.
	 */
	private void loadData() {
		JSONObject params = new JSONObject();
		try {
			if (this.getIntent().hasExtra(CommonData.INTENT_LOTTERYID)) {
				params.put(
						"lotteryid",
						this.getIntent()
								.getSerializableExtra(CommonData.INTENT_LOTTERYID)
								.toString());
				params.put("newsid", newsId);
			}else{
				params.put("id", newsId);
			}
			params.put("version",
					1.2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cbFavorite.setVisibility(View.VISIBLE);
		setCbFavoriteListener();
		new GetNewDetail().execute(params);
	}

	/**
	 * Both the comment count button and the more-comments area open the comment list with this
	 * news id and title. By then newsTitle may already hold the server's title.
	 */
	private Intent goToNext() {
		Intent intent = new Intent(aContext, NewsCommentOldActivity.class);
		intent.putExtra(CommonData.INTENT_NEWS_ID, newsId);
		intent.putExtra(CommonData.INTENT_NEWS_TITLE, newsTitle);
		return intent;
	}

	protected void initData() {
		// initView runs first because everything below writes into the views it looks up.
		initView();
		// One option set for all article images: the same placeholder for loading, an empty uri
		// and failure; memory and disk caching; and the RGB_565 bitmap config.
		optionstoppic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_big_image)
				.showImageForEmptyUri(R.drawable.load_big_image)
				.showImageOnFail(R.drawable.load_big_image).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// A VIEW intent carries id and title as query parameters of its data uri. Any other launch
		// must carry both as serializable extras, which are converted with toString.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Intent intent = getIntent();
			String scheme = intent.getScheme();
			Uri uri = intent.getData();
			newsId = uri.getQueryParameter("id");
			newsTitle = uri.getQueryParameter("title");
		} else {
			newsId = this.getIntent()
					.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString();
			newsTitle = this
					.getIntent()
					.getSerializableExtra(CommonData.INTENT_NEWS_TITLE)
					.toString();
		}
		tvNewsTitle.setText(newsTitle);
		
		showPic = NetTools.checkOutShowPic(aContext);
		
		// The share template is downloaded as GBK text off the main thread and stored only when
		// non-null. A share tapped before it arrives uses the built-in text.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				return FileHelper
						.getText(CommonRequestUrl.sharedTextUrl, "GBK");
			}

			protected void onPostExecute(Object result) {

				if (result != null) {
					sampleShare = result.toString();
				}
			}

		}.execute();
		// Falls back to the second entry of CommonStaticData.fontSizes when no size is stored.
		fontsize = UtilTools.getIntSharedPreferences(aContext,
				CommonData.SPSETTINGNAME, CommonData.SPFONTSIZE,
				CommonStaticData.fontSizes[1]);

		// Links clicked in the forum WebView load in that same WebView, which keeps the back,
		// forward and refresh buttons from initDiscuz meaningful.
		webViewShanxi.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	protected void initView() {
		// Looks up the views and sets the fixed title-bar background and weather icon. Listeners
		// are attached in onCreate and initDiscuz.
		tvNewsTitle = (TextView) findViewById(R.id.tvNewsTitle);
		findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.topcontent_bg_detail);
		((ImageView) findViewById(R.id.ivWeatherShow))
				.setImageResource(WeatherTools.getSmallImage(aContext));
		tvNewsFrom = (TextView) findViewById(R.id.tvNewsFrom);
		tvNewsAuthor = (TextView) findViewById(R.id.tvNewsAuthor);
		btnRightComment = (Button) findViewById(R.id.btnRightComment);
		btnRightComment.setVisibility(View.VISIBLE);
		btnRightCommentNum = (TextView) findViewById(R.id.btnRightCommentNum);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnShare = (ImageButton) findViewById(R.id.btnShare);
		btnReply = (ImageButton) findViewById(R.id.btnReply);
		btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		includeReply = (LinearLayout) findViewById(R.id.includeReply);
		btnAddCom = (ImageButton) findViewById(R.id.btnAddCom);
		etComConetnt = (EditText) findViewById(R.id.etComConetnt);
		ivNewsPic = (ImageView) findViewById(R.id.ivNewsPic);
		tvPicfirstDescription = (TextView) findViewById(R.id.tvPicfirstDescription);
		ivPlayVideoPic = (ImageView) findViewById(R.id.ivPlayVideoPic);
		ibPlayVideo = (ImageButton) findViewById(R.id.ibPlayVideo);
		rlplayview = (RelativeLayout) findViewById(R.id.rlplayview);
		scvMain = (ScrollView) findViewById(R.id.scvMain);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		cbFavorite = (CheckBox) findViewById(R.id.cbFavorite);
		tvNewsCreateTime = (TextView) findViewById(R.id.tvNewsCreateTime);
		moreComent = (LinearLayout) findViewById(R.id.moreComent);

		// 相关新闻
		LlRelatedNews = (LinearLayout) findViewById(R.id.LlRelatedNews);
		ibReloading = (ImageButton) findViewById(R.id.ibReloading);
		RlNewsPicMark = (RelativeLayout) findViewById(R.id.RlNewsPicMark);
		llnewsContent = (LinearLayout) findViewById(R.id.llnewsContent);
		webViewShanxi = (WebView) findViewById(R.id.webViewShanxi);
		// 抽奖
		btnLotteryAdd = (ImageButton) findViewById(R.id.btnLotteryAdd);
		includeLottery = (LinearLayout) findViewById(R.id.includeLottery);
		btnLotteryCancel = (ImageButton) findViewById(R.id.btnLotteryCancel);
		btnLotteryCommit = (ImageButton) findViewById(R.id.btnLotteryCommit);
		etRealName = (EditText) findViewById(R.id.realName);
		etPhoneNum = (EditText) findViewById(R.id.phoneNum);

		// bottom
		rlNewdetailBottom = (RelativeLayout) findViewById(R.id.rlNewdetailBottom);
		// Hidden at first. GetNewDetail shows it for ordinary and motion news, and leaves it
		// hidden for forum pages and welfare news.
		rlNewdetailBottom.setVisibility(View.GONE);
		
		initDiscuz();
		//团购结单
		rlGroupOrder = (RelativeLayout) findViewById(R.id.rlGroupOrder);
		ivGroupOrder = (ImageView) findViewById(R.id.ivGroupOrder);
		includeOrder = findViewById(R.id.includeOrder);
		btnOrderCancel = (ImageButton) findViewById(R.id.btnOrderCancel);
		btnOrderCommit = (ImageButton) findViewById(R.id.btnOrderCommit);
		orderName = (EditText) findViewById(R.id.orderName);
		orderPhone = (EditText) findViewById(R.id.orderPhone);
		orderAddress = (EditText) findViewById(R.id.orderAddress);
		//资讯活动
		rlFuliJoin = (RelativeLayout) findViewById(R.id.rlFuliJoin);
		ivJoin = (ImageView) findViewById(R.id.ivJoin);
		includeFuliJoin = findViewById(R.id.includeFuliJoin);
		btnJoinCancel = (ImageButton) findViewById(R.id.btnJoinCancel);
		btnJoinCommit = (ImageButton) findViewById(R.id.btnJoinCommit);
		joinName = (EditText) findViewById(R.id.joinName);
		joinPhone = (EditText) findViewById(R.id.joinPhone);
		joinAddress = (EditText) findViewById(R.id.joinAddress);
		//电影评分
		rlScore = (RelativeLayout) findViewById(R.id.rlScore);
		movieRatingBar = (RatingBar)findViewById(R.id.ratingBar);

	}
	/**
	 * The back, forward and refresh buttons act on the forum WebView. Their bar, rldiscuz, is
	 * shown only when GetNewDetail opens a forum page.
	 */
	private void initDiscuz(){
		rldiscuz = (RelativeLayout) findViewById(R.id.rldiscuz);
		findViewById(R.id.imageButtonback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webViewShanxi.goBack();
			}
		});
		findViewById(R.id.imageButtongo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webViewShanxi.goForward();
			}
		});
		findViewById(R.id.imageButtonrefresh).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webViewShanxi.reload();
			}
		});
	}

	/**
	 * Null or empty content adds nothing to llnewsContent.
	 */
	private void initNewsContent(NNewsBean nNewsBean) {
		if (nNewsBean.getContent() != null
				&& !nNewsBean.getContent().equals("")) {
			AddContentView(nNewsBean.getContent());
		}
	}

	/**
	 * Renders the body recursively. Text before the first "{$mark:" goes into a WebView, the mark
	 * becomes a native block, and the rest is handled by a recursive call. Text with no mark
	 * becomes one final WebView. Views are appended to llnewsContent in order, so the screen
	 * follows the text order.
	 */
	private String AddContentView(String otherstr) {
		String s = null;
		if (otherstr != null && !otherstr.equals("")) {
			View view = null;
			int index = 0;
			int markstartindex = otherstr.indexOf("{$mark:");
			if (markstartindex != -1) {
				String temp = otherstr.substring(index, markstartindex);
				String other = otherstr.substring(markstartindex,
						otherstr.length());
				// other starts at markstartindex, and temp.length() equals markstartindex because
				// index is 0. So the sum turns the position of "$}" inside other into a position
				// in otherstr and steps past the two closing characters. Example:
				// "ab{$mark:pic0$}cd" has markstartindex 2 and "$}" at 11 in other. That gives
				// markendindex 11+2+2 = 15, markstr "{$mark:pic0$}" and otherresult "cd".
				int markendindex = other.indexOf("$}")
						+ temp.length() + "$}".length();
				String markstr = otherstr.substring(markstartindex,
						markendindex);
				String otherresult = otherstr
						.substring(markendindex, otherstr.length());

				// temp comes from substring and is never null, so a WebView is added even when the
				// text starts with a mark.
				if (temp != null) {
					view = mInflater.inflate(R.layout.newsdetail_content_webview,
							null);

					final WebView webView = (WebView) view
							.findViewById(R.id.mywebView);
					webView.setBackgroundColor(0);
					// Loaded under a fixed base URL so the relative hrefs written by
					// ReplaceNewsMark resolve beneath it. shouldOverrideUrlLoading strips that
					// base again to get the linked news id. An href "123" opens NewsDetailActivity
					// with id "123" and an empty title.
					webView.loadDataWithBaseURL(
							"example-app://example.co.uk/",
							ReplaceNewsMark(temp), "text/html", "UTF-8", null);
					webView.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							Intent intent = new Intent(aContext,
									NewsDetailActivity.class);// 指明当前的context和要跳转到的activity
							intent.putExtra(CommonData.INTENT_NEWS_ID, url
									.replace("example-app://example.co.uk/", ""));
							intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
							startActivity(intent);// 开启一个新的Activity
							return true;
						}
					});
					llnewsContent.addView(view);
				}

				if (markstr != null) {

					// The picture number runs from just after the first 'c' to the last '$'. For
					// "{$mark:pic3$}", 'c' is at 9, so markindex is 10, the last '$' is at 11, and
					// the number is "3". It is zero-based: the block is drawn only when size-1 >=
					// 3, that is, with at least four pictures.
					if (markstr.contains("mark:pic")) {
						int markindex = markstr.indexOf("c") + 1;
						int markindex2 = markstr.lastIndexOf("$");

						View picview = mInflater.inflate(
								R.layout.newsdetail_content_pic, null);
						ImageView markImage = (ImageView) picview
								.findViewById(R.id.ivNewsPic);
						ImageView ivNewsPicGif = (ImageView) picview
								.findViewById(R.id.ivNewsPicGif);
						TextView markText = (TextView) picview
								.findViewById(R.id.tvPicfirstDescription);

						if (newsPicslist.size() - 1 >= Integer.valueOf(markstr
								.substring(markindex, markindex2))) {
							if(showPic){
								imageLoader.displayImage(
										((NewsPictureBean) newsPicslist.get(
												Integer.valueOf(markstr
														.substring(markindex,
																markindex2))))
												.getUrl(), markImage,
										optionstoppic);
							}
							// The picture title becomes a caption only when non-empty. A url
							// ending in ".gif" also shows the gif badge view.
							if (((NewsPictureBean) newsPicslist
									.get(Integer.valueOf(markstr.substring(
											markindex, markindex2))))
									.getTitle() != null
									&& !((NewsPictureBean) newsPicslist
											.get(Integer.valueOf(markstr
													.substring(markindex,
															markindex2))))
											.getTitle().equals("")) {
								markText.setVisibility(View.VISIBLE);
								markText.setText(((NewsPictureBean) newsPicslist
										.get(Integer.valueOf(markstr.substring(
												markindex, markindex2))))
										.getTitle());
							} else {
								markText.setVisibility(View.GONE);
							}
							if (((NewsPictureBean) newsPicslist
									.get(Integer.valueOf(markstr.substring(
											markindex, markindex2))))
									.getUrl().endsWith(".gif")) {
								ivNewsPicGif.setVisibility(View.VISIBLE);
							}
							llnewsContent.addView(picview);
							// Tapping an inline picture opens the viewer at this mark's index
							// through INTENT_PICSSELECT.
							markImage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent mIntent = new Intent(aContext,
											ShowPicsActivity.class);
									mIntent.putExtra(CommonData.INTENT_NEWS_ID,
											newsId);
									mIntent.putExtra(
											CommonData.INTENT_NEWS_TITLE,
											newsTitle);
									mIntent.putExtra(CommonData.INTENT_PICS,
											(Serializable) newsPicslist);
									mIntent.putExtra(
											CommonData.INTENT_PICSSELECT,
											Integer.valueOf(markstr.substring(
													markindex, markindex2)));
									mIntent.putExtra(
											CommonData.INTENT_ACTIVITY,
											CommonData.INTENT_NEWDETAIL);
									mIntent.putExtra(
											CommonData.INTENT_NEWS_CNWESTNEWSURL,
											cnwestnewsurl);
									startActivity(mIntent);
								}
							});
						}

					}

					// The layout is "{$mark:videoN,poster$}". The number runs from after the first
					// 'o' (the one in "video") to the last comma, and the poster url from that
					// comma to the last '$'. For "{$mark:video2,p.jpg$}" that gives "2" and
					// "p.jpg". It is one-based: the block needs 2 <= list size and plays entry 1.
					if (markstr.contains("mark:video")) {
						isHasVideo = false;
						int markindex = markstr.indexOf("o") + 1;
						int markindex2 = markstr.lastIndexOf(",");
						int markindex3 = markstr.lastIndexOf("$");
						String picstr = "";
						if (markstr.substring(markindex2 + 1, markindex3) != null) {
							picstr = String.valueOf(markstr.substring(
									markindex2 + 1, markindex3));
						}

						View videoview = mInflater.inflate(
								R.layout.newsdetail_content_pic, null);
						final ImageView markImage = (ImageView) videoview
								.findViewById(R.id.ivNewsPic);
						ImageButton ibPicPlayVideo = (ImageButton) videoview
								.findViewById(R.id.ibPicPlayVideo);
						ibPicPlayVideo.setVisibility(View.VISIBLE);
						
						if (newsVideolist != null && Integer.valueOf(markstr.substring(markindex, markindex2)) <= newsVideolist.size()) {
							
							if(showPic){
								imageLoader.displayImage(picstr,
										markImage, optionstoppic);
							}
							llnewsContent.addView(videoview);
							markImage
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The poster and the play button both repeat the
											// bounds check. A multi-entry video url is split again
											// and entry number minus one is played; a single url
											// is played as is.
											if (newsVideolist != null && Integer.valueOf(markstr.substring(markindex, markindex2)) <= newsVideolist.size()) {
												if (nnewsBean.getNewsvideourl().contains("{$}")) {
													newsVideolist = UtilTools.getVideoUrls(nnewsBean
															.getNewsvideourl());
													JumpTools.JumpToPlayVideo(aContext,
															((NewsVideoBean) newsVideolist.get(Integer.valueOf(markstr.substring(markindex, markindex2))-1)).getUrl(),
															newsTitle);
												} else {
													JumpTools.JumpToPlayVideo(aContext,
															nnewsBean.getNewsvideourl(),
															newsTitle);
												}
											}
										}
									});
							ibPicPlayVideo
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (newsVideolist != null && Integer.valueOf(markstr.substring(markindex, markindex2)) <= newsVideolist.size()) {
												if (nnewsBean.getNewsvideourl().contains("{$}")) {
													newsVideolist = UtilTools.getVideoUrls(nnewsBean
															.getNewsvideourl());

													JumpTools.JumpToPlayVideo(aContext,
															((NewsVideoBean) newsVideolist.get(Integer.valueOf(markstr.substring(markindex, markindex2))-1)).getUrl(),
															newsTitle);
												} else {
													JumpTools.JumpToPlayVideo(aContext,
															nnewsBean.getNewsvideourl(),
															newsTitle);
												}
											}
										}
									});
						}
					}
					
					// Uses the same layout as video, with the 'o' of "audio". The poster url is
					// stored on nnewsBean and on the matching audio bean, and a missing audio
					// title takes the article title.
					if (markstr.contains("mark:audio")) {
						int markindex = markstr.indexOf("o") + 1;
						int markindex2 = markstr.lastIndexOf(",");
						int markindex3 = markstr.lastIndexOf("$");
						String picstr = String.valueOf(markstr.substring(markindex2 + 1, markindex3));
						nnewsBean.setAudioPicurl(picstr);
						View audioview = mInflater.inflate(
								R.layout.newsdetail_content_audio, null);
						final ImageView markImage = (ImageView) audioview
								.findViewById(R.id.ivNewsPic);
						ImageButton ibPlayAudio = (ImageButton) audioview
								.findViewById(R.id.ibPlayAudio);					
						
						if (newsAudiolist != null && Integer.valueOf(markstr.substring(markindex, markindex2)) <= newsAudiolist.size()) {
							
							NewsAudioBean audioBean = (NewsAudioBean) newsAudiolist.get(Integer.valueOf(markstr.substring(markindex, markindex2))-1);
							audioBean.setAudioPicurl(picstr);
							if(audioBean.getTitle()==null||audioBean.getTitle().equals("")){
								audioBean.setTitle(nnewsBean.getNewstitle());
							}
							if(showPic){
								imageLoader.displayImage(picstr,
										markImage, optionstoppic);
							}
							llnewsContent.addView(audioview);
							ibPlayAudio
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Plays only when the bean has a non-empty url;
											// otherwise a toast is shown.
											if (newsAudiolist != null && Integer.valueOf(markstr.substring(markindex, markindex2)) <= newsAudiolist.size()) {
												NewsAudioBean audioBean = (NewsAudioBean) newsAudiolist.get(Integer.valueOf(markstr.substring(markindex, markindex2))-1);
												if(audioBean!=null&&audioBean.getUrl()!=null&&!audioBean.getUrl().equals("")){
													JumpTools.JumpToPlayAudio(aContext, audioBean,true);
												}else{
													ViewTools.showShortToast(aContext, "播放地址有误");
												}
											}
										}
									});
						}
					}
					
					// The layout is "{$mark:ad,picurl,weburl$}". The image url lies between the
					// first and last commas, and the target between the last comma and the last
					// '$'. "{$mark:ad,a.png,w$}" gives "a.png" and "w". The image is loaded
					// whatever showPic says, and the mark clears isHasVideo.
					if (markstr.contains("mark:ad")) {
						isHasVideo = false;
						int markindex = markstr.indexOf("d") + 1;
						int markindex1 = markstr.indexOf(",");
						int markindex2 = markstr.lastIndexOf(",");
						int markindex3 = markstr.lastIndexOf("$");
						String adpicurl = String.valueOf(markstr.substring(markindex1 + 1, markindex2));
						final String adweburl = String.valueOf(markstr.substring(markindex2 + 1, markindex3));

						View videoview = mInflater.inflate(
								R.layout.newsdetail_content_pic, null);
						final ImageView markImage = (ImageView) videoview
								.findViewById(R.id.ivNewsPic);

						imageLoader.displayImage(adpicurl,
								markImage, optionstoppic);
						llnewsContent.addView(videoview);
						markImage
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
											JumpTools.JumpToAD(aContext, adweburl);
									}
								});
					}
					// The vote number runs from after the 'e' of "vote" to the last '$' and is
					// one-based. "{$mark:vote1$}" renders VoteLists index 0. Any exception, such
					// as a non-numeric number, is caught, so the rest of the body still renders.
					if (markstr.contains("mark:vote")) {
						int markindex = markstr.indexOf("e") + 1;
						int markindex2 = markstr.lastIndexOf("$");
						try {
							if (VoteLists != null && VoteLists.size() > 0
									&& Integer.valueOf(markstr.substring(
											markindex, markindex2)) <= VoteLists
											.size()) {
								initVoteData(
										VoteLists,
										Integer.valueOf(markstr.substring(
												markindex, markindex2)) - 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The remaining text goes through the same process, so marks are handled one at a
				// time from left to right.
				s = AddContentView(otherresult);
			} else {
				// Base case: text with no mark left is shown as one WebView that uses the same
				// link handling as above.
				if (otherstr != null) {
					view = mInflater.inflate(R.layout.newsdetail_content_webview,
							null);

					final WebView webView = (WebView) view
							.findViewById(R.id.mywebView);
					webView.setBackgroundColor(0);
					webView.loadDataWithBaseURL("example-app://example.co.uk/",
							ReplaceNewsMark(otherstr), "text/html", "UTF-8",
							null);
					webView.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							Intent intent = new Intent(aContext,
									NewsDetailActivity.class);// 指明当前的context和要跳转到的activity
							intent.putExtra(CommonData.INTENT_NEWS_ID, url
									.replace("example-app://example.co.uk/", ""));
							intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
							startActivity(intent);// 开启一个新的Activity
							return true;
						}
					});
					llnewsContent.addView(view);
				}

			}
			return s;
		} else {
			return s;
		}

	}

	/**
	 * Turns plain text into the HTML page for one WebView. It drops one leading newline, escapes
	 * whitespace, wraps the text in a page using the stored font size, then rewrites each
	 * {$news:label,target$} mark as a link.
	 */
	private String ReplaceNewsMark(String temp) {
		Pattern pattern = null;
		Matcher matcher = null;
		pattern = Pattern.compile("(\\{\\$news:(.+?)\\$\\})");
		if (temp.startsWith("\n")) {
			temp = temp.replaceFirst("\n", "");
		}
		// Newlines, tabs and spaces are escaped before the HTML wrapper is added, so the wrapper's
		// own spaces and newlines stay untouched. Spaces inside {$news:...$} marks also become
		// &nbsp;, and that text ends up in the link.
		temp = temp.replace("\r\n", "<br>").replace("\n", "<br>")
				.replace("\t", "&nbsp;&nbsp;").replace(" ", "&nbsp;");
		temp = "<html> \n<head> \n<style type=\"text/css\"> \nbody {text-align:left; color:\'#4d4d4d\';line-height:1.5;letter-spacing:0.5px;}\n</style> \n</head> \n<body><font size=\'"
				+ fontsize
				+ "\' color=\'#4d4d4d\'"
				+ "face=微软雅黑>"
				+ temp
				+ "</font></body> \n </html>";

		matcher = pattern.matcher(temp);
		List<String> list = new LinkedList<String>();

		// String.replace rewrites every copy of a distinct mark at once, and list remembers it so
		// later matches of the same text are skipped. Example: "{$news:Story,123$}" gives
		// "Story,123", split at commas into the label "Story" and the href "123". Only the first
		// two comma parts are used.
		while (matcher.find()) {
			if (!list.contains(matcher.group())) {
				int index = matcher.group().indexOf(":") + 1;
				int lastindex = matcher.group().lastIndexOf("$");
				String newsmarkstr = matcher.group().substring(index, lastindex);
				String[] arrystr = newsmarkstr.split(",");
				temp = temp.replace(
						matcher.group(),
						"<a style=\"color:  #006dd2;TEXT-DECORATION:none;\" href=\""
								+ arrystr[1] + "\">" + arrystr[0] + "</a>");
			}
			list.add(matcher.group());
		}

		return temp;
	}

	/**
	 * Builds one vote block from VoteLists[index] and appends it to the body. Single-choice votes
	 * submit when an item is tapped; multi-choice votes toggle checkboxes and submit with the
	 * button. index also picks the flag in showResultList that switches the adapter to results.
	 */
	private void initVoteData(List<BaseBean> VoteLists, final int index) {
		final NVoteBean votebean = (NVoteBean) VoteLists.get(index);
		final List<BaseBean> voteContentList = votebean.getList();
		if (votebean != null && voteContentList != null) {
			View voteView = mInflater.inflate(R.layout.vote_more, null);

			final ListView contentlv = (ListViewInScroll) voteView.findViewById(R.id.contentlv);
			TextView voteTitle = (TextView) voteView.findViewById(R.id.voteTitle);
			final Button btnvoteSubmit = (Button) voteView
					.findViewById(R.id.btnvoteSubmit);
			voteTitle.setText(votebean.getTitle());
			if (votebean.getIsmultiple() == 1) {
				btnvoteSubmit.setVisibility(View.VISIBLE);
			} else {
				btnvoteSubmit.setVisibility(View.GONE);
			}
			final VoteContentAdapter contentAdapter = new VoteContentAdapter(
					voteContentList, votebean.getIsmultiple(),index);
			contentlv.setAdapter(contentAdapter);
			
			ViewTools.setListViewHeightBasedOnChildren(contentlv);
			llnewsContent.addView(voteView);
			// 点击投票条目，记录状态
			contentlv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Multi-choice: the row's checkbox is toggled and its state is copied into the
					// adapter map under the row position, which the submit button reads.
					if (votebean.getIsmultiple() == 1) {
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxVote);
						checkBox.toggle();
						contentAdapter.map.put(position,
								checkBox.isChecked());
					} else {
						// Single choice sends only the tapped option's id, with a progress dialog
						// shown while the request runs.
						JSONObject params = new JSONObject();
						final NOptionBean option = (NOptionBean)voteContentList.get(position);
						try {
							params.put("voteid", votebean.getId());
							params.put("optionids", option.getId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new AddVoteServiceRequest(aContext,
								new RequestServerListener() {

									@Override
									public void onRequestServerBegin() {
										progressDialog = ViewTools.showLoading(
												aContext, "正在投票...");
									}

									@Override
									public void onRequestServerEnd(Object result) {
										progressDialog.dismiss();
										// Result "1" disables the list, hides submit, adds one
										// vote locally so percentages update without a reload,
										// flags the results as shown and records the vote id
										// through isVoted. "2" shows the server message and "3" a
										// generic server error; other codes do nothing. An
										// exception while reading shows the network failure toast.
										if (result != null) {
											try {
												JSONObject jsonObject = (JSONObject) result;
												if (UtilTools.getJSONString(
														"result", jsonObject)
														.equals("1")) {
													ViewTools.showShortToast(aContext, "投票成功");
													contentlv.setEnabled(false);
													btnvoteSubmit.setVisibility(View.GONE);
													option.setVotenum(option.getVotenum()+1);
													showResultList.set(index, true);
													contentAdapter.notifyDataSetChanged();
													isVoted(true,""+votebean.getId());
												}
												if (UtilTools.getJSONString(
														"result", jsonObject)
														.equals("2")) {

													ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
												}
												if (UtilTools.getJSONString(
														"result", jsonObject)
														.equals("3")) {
													ViewTools.showShortToast(
															aContext, "服务器错误");
												}

											} catch (Exception e) {
												ViewTools.showShortToast(
														aContext, "投票失败,请检查网络");
												e.printStackTrace();
											}
										}
									}
								}).execute(params);
					}
				}
			});

			btnvoteSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String optionids = null;

					// Only options marked true in the adapter map are sent, and counted once the vote
					// succeeds. When none are marked, the user is asked to choose one.
					for (int i = 0; i < contentAdapter.map.size(); i++) {
						if (contentAdapter.map.get(i)) {
							// Joins the selected option ids with commas. Selected positions 0 and
							// 2 with ids 11 and 13 give "11,13".
							optionids = (optionids == null ? "" : optionids + ",")
									+ ((NOptionBean) voteContentList.get(i)).getId();
						}
					}
					if (optionids == null) {

						ViewTools.showShortToast(aContext, "请您选择投票选项");
					} else {
						JSONObject params = new JSONObject();
						try {
							params.put("voteid", votebean.getId());
							params.put("optionids", optionids);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						new AddVoteServiceRequest(aContext,
								new RequestServerListener() {

									@Override
									public void onRequestServerBegin() {
										progressDialog = ViewTools.showLoading(
												aContext, "正在投票...");
									}

									@Override
									public void onRequestServerEnd(Object result) {
										progressDialog.dismiss();
										if (result != null) {
											try {
												JSONObject jsonObject = (JSONObject) result;
												if (UtilTools.getJSONString(
														"result", jsonObject)
														.equals("1")) {
													ViewTools.showShortToast(
															aContext, "投票成功");
													contentlv.setEnabled(false);
													btnvoteSubmit.setVisibility(View.GONE);
													// On success, each selected option gains one vote
													// locally before the adapter is refreshed.
													for (int i = 0; i < contentAdapter.map.size(); i++) {
														if (contentAdapter.map.get(i)) {
															((NOptionBean)voteContentList.get(i)).setVotenum(((NOptionBean)voteContentList.get(i)).getVotenum()+1);
														}
													}
													showResultList.set(index, true);
													contentAdapter.notifyDataSetChanged();
													isVoted(true,""+votebean.getId());
												}
												if (UtilTools.getJSONString(
														"result", jsonObject)
														.equals("2")) {

													ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
												}
												if (UtilTools.getJSONString(
														"result", jsonObject)
														.equals("3")) {
													ViewTools.showShortToast(
															aContext, "服务器错误");
												}

											} catch (Exception e) {
												ViewTools.showShortToast(
														aContext, "投票失败,请检查网络");
												e.printStackTrace();
											}
										}
									}
								}).execute(params);
					}
				}
			});
			// Runs after the listeners are attached. A vote already recorded on this device opens
			// with its results shown and input disabled.
			if(isVoted(false,""+votebean.getId())){
				contentlv.setEnabled(false);
				btnvoteSubmit.setVisibility(View.GONE);
				showResultList.set(index, true);
				contentAdapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * map holds the checked state per position, all false at first. index points into
	 * showResultList.
	 */
	private class VoteContentAdapter extends BaseAdapter {

		private List<BaseBean> list;
		private Map<Integer, Boolean> map;
		private int multi;// 多选是1
		private int index;

		public VoteContentAdapter(List<BaseBean> list, int multi,int index) {
			this.multi = multi;
			this.list = list;
			this.index = index;
			map = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				map.put(i, false);
			}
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
			// A new row is inflated on every call without reusing convertView, so the checkbox
			// state is restored from map each time.
			View view = mInflater.inflate(R.layout.item_vote_content, null,
					false);

			LinearLayout llvoteContent = (LinearLayout) view
					.findViewById(R.id.llvoteContent);
			CheckBox checkBoxVote = (CheckBox) view
					.findViewById(R.id.checkBoxVote);
			TextView tvVoteContent = (TextView) view
					.findViewById(R.id.tvVoteContent);

			RelativeLayout llpercent = (RelativeLayout) view
					.findViewById(R.id.llpercent);

			TextProgressBar percent_progress = (TextProgressBar) view
					.findViewById(R.id.percent_progress);

			if (showResultList.get(index)) {
				llpercent.setVisibility(View.VISIBLE);
				checkBoxVote.setVisibility(View.GONE);
				llvoteContent.setBackgroundResource(R.drawable.list_vote_normal);
			} else {
				llpercent.setVisibility(View.GONE);
				if (multi == 1) {
					checkBoxVote.setVisibility(View.VISIBLE);
				} else {
					checkBoxVote.setVisibility(View.GONE);
				}
			}

			tvVoteContent.setText(((NOptionBean) list.get(position)).getTitle());

			// Percentages use the total across all options, with 0 replaced by 1 to avoid dividing
			// by zero. Votes of 1 and 3 give a total of 4, so the second option gets progress 75
			// and text "75.0%". The bar value uses integer division, so 1 of 3 gives a bar of 33
			// while the text reads "33.3%".
			int votenumall = 0;
			for (int i = 0; i < list.size(); i++) {
				votenumall = votenumall
						+ ((NOptionBean) list.get(i)).getVotenum();
			}
			if (votenumall == 0) {
				votenumall = 1;
			}
			percent_progress.setTextSize(18);
			if (((NOptionBean) list.get(position)).getVotenum() == 0) {
				percent_progress.setProgress(0);
				percent_progress.setText("0%");
			} else {
				percent_progress
						.setProgress((int) (((NOptionBean) list.get(position))
								.getVotenum() * 100 / votenumall));
				// The "0.0" pattern always prints one decimal and a leading zero. Example: 50 renders as "50.0".
				DecimalFormat df = new DecimalFormat("0.0");
				percent_progress
						.setText(df.format(((NOptionBean) list.get(position))
								.getVotenum() * 100.0d / votenumall)
								+ "%");
			}


			checkBoxVote.setChecked(map.get(position));

			return view;
		}
	}

	/**
	 * Favorites are stored as one string of ids, each wrapped in commas. Checking the box adds
	 * this news id and unchecking it removes the id.
	 */
	public void setCbFavoriteListener() {
		cbFavorite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cbFavorite.isChecked()) {
					if (nnewsBean != null && nnewsBean.getId() != null) {
						String newId = nnewsBean.getId().toString();
						SharedPreferences sp = aContext.getSharedPreferences(CommonData.SPNEWSSTORE, MODE_PRIVATE);
						String ids = sp.getString(CommonData.SP_IDS, null);
						if (ids != null) {
							// Example: ",5,7," plus news 9 becomes ",5,7,9,". News 7, already
							// present, only shows a toast and writes nothing. The wrapping commas
							// stop 7 from matching inside 17.
							if (ids.contains("," + newId + ",")) {
								ViewTools.showShortToast(aContext, "已经添加到收藏");
								return;
							} else {
								ids = ids + newId + ",";
							}
						} else {
							ids = "," + newId + ",";
						}
						SharedPreferences.Editor e = sp.edit();
						e.putString(CommonData.SP_IDS, ids);
						e.commit();
						ViewTools.showShortToast(aContext, "收藏此新闻成功");
					}

				} else {
					if (nnewsBean != null && nnewsBean.getId() != null) {
						try {
							String ids = UtilTools.getStringSharedPreferences(aContext,CommonData.SPNEWSSTORE,CommonData.SP_IDS,null);
							String idDel = nnewsBean.getId().toString();
							if (ids != null) {
								// Removing 7 from ",5,7," leaves ",5,". Removing the last id
								// leaves ",", which is stored as null.
								ids = ids.replace("," + idDel + ",", ",");
							}
							if (ids.equals(",")) {
								ids = null;
							}
							UtilTools.setStringSharedPreferences(aContext,CommonData.SPNEWSSTORE,CommonData.SP_IDS,ids);
							ViewTools.showShortToast(aContext, "取消收藏此新闻成功");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * The reply's "list" is parsed into NNewsBean rows. Tapping a row opens ShowPicsActivity for
	 * picture-type news and another NewsDetailActivity otherwise. A missing or empty list leaves
	 * LlRelatedNews hidden.
	 */
	private class GetRelatedNewslist extends GetRelatedNewsService {

		public GetRelatedNewslist() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
				}

				@Override
				public void onRequestServerEnd(Object result) {

					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								final Context context = aContext;
								// 相关新闻可缺省 当数组为空时，不创建相关新闻的布局
								if (jsonObject.has("list")
										&& jsonObject.getJSONArray("list")
												.length() != 0) {
									List<BaseBean> newsList = UtilTools
											.getListFromJSONArray(
													jsonObject
															.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class);
									for (int i = 0; i < newsList.size(); i++) {
										View view = mInflater.inflate(
												R.layout.item_newsdetail_relatednews,
												null);
										TextView tvRelatedNewsTitle = (TextView) view
												.findViewById(R.id.tvRelatedNewsTitle);
										final NNewsBean bean = (NNewsBean) newsList
												.get(i);
										tvRelatedNewsTitle.setText(bean
												.getNewstitle());
										bean.getId().intValue();
										view.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												// 图片新闻进入图片浏览页
												if (bean.getNewstypeid() != null
														&& bean.getNewstypeid()
																.contains(
																		CommonStaticData.PICNEWTYPE)) {
													intent = new Intent(
															context,
															ShowPicsActivity.class);
													intent.putExtra(
															CommonData.INTENT_ACTIVITY,
															CommonData.INTENT_PICITEM);
												} else {
													intent = new Intent(
															context,
															NewsDetailActivity.class);
												}
												intent.putExtra(
														CommonData.INTENT_NEWS_ID,
														bean.getId());
												intent.putExtra(
														CommonData.INTENT_NEWS_TITLE,
														bean.getNewstitle());
												// The intent is started from the stored context, and
												// FLAG_ACTIVITY_NEW_TASK is added.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intent);
											}
										});
										LlRelatedNews.addView(view);
									}
									if (newsList != null && newsList.size() > 0) {
										LlRelatedNews
												.setVisibility(View.VISIBLE);
									}
								}

							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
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
	 * Adds one row per returned comment to moreComent, for page 1 of size 3 as requested by
	 * GetNewDetail. The time is shown relative with a suffix, an empty location is hidden, and the
	 * support count gets a suffix. moreComent is made visible only when there is at least one row.
	 */
	private class GetCommentlist extends GetCommentService {

		public GetCommentlist() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
				}

				@Override
				public void onRequestServerEnd(Object result) {
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								List<BaseBean> commentList = UtilTools
										.getListFromJSONArray(
												jsonObject.getJSONArray("list"),
												new NCommentBean(),
												NCommentBean.class);

								for (int i = 0; i < commentList.size(); i++) {
									View comment = mInflater.inflate(
											R.layout.new_comment_more, null);
									TextView tvComCreatetime = (TextView) comment
											.findViewById(R.id.tvComCreatetime);
									TextView tvFromWho = (TextView) comment
											.findViewById(R.id.tvFromWho);
									TextView tvComSupport = (TextView) comment
											.findViewById(R.id.tvComSupport);
									TextView tvComLocation = (TextView) comment
											.findViewById(R.id.tvComLocation);
									TextView tvComContent = (TextView) comment
											.findViewById(R.id.tvComContent);
									NCommentBean bean = (NCommentBean) commentList
											.get(i);
									tvComContent.setText(bean.getContent());
									tvComCreatetime
											.setText(DateHelper
													.cntTimeDifference(
															bean.getCreatetime(),
															"前"));
									tvFromWho.setText(bean.getName());
									if (bean.getLocation() != null
											&& !bean.getLocation().equals("")) {
										tvComLocation
												.setText(bean.getLocation());
									} else {
										tvComLocation.setVisibility(View.GONE);
									}
									tvComSupport.setText(bean.getSupport()
											.toString()+"顶");
									moreComent.addView(comment);
								}
								if (commentList != null
										&& commentList.size() > 0) {
									moreComent.setVisibility(View.VISIBLE);
								}
							} else if (UtilTools
									.getJSONString("result", jsonObject).equals(
											"2")) {

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private class GetNewDetail extends GetNewsDetailService {

		public GetNewDetail() {
			super(aContext, new RequestServerListener() {

				@SuppressLint("NewApi")
				@Override
				public void onRequestServerEnd(Object result) {

					// The loading view is hidden on every outcome. A null result does nothing
					// more, while a result other than "1" or an exception shows the reload button.
					rlloading.setVisibility(View.GONE);
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								scvMain.setVisibility(View.VISIBLE);
								btnRightComment.setVisibility(View.VISIBLE);
								nnewsBean = new NNewsBean();
								nnewsBean.setJsonObject(jsonObject);
								cnwestnewsurl = nnewsBean.getCnwestnewsurl();

								// A show type containing "3" with a forum url loads that url in
								// the full WebView with JavaScript on, hides the comment button
								// and bottom bar, and shows the forum bar. The body, votes, header
								// picture and comment and related-news requests below do not run
								// for this type.
								if (nnewsBean.getNewsshowtype() != null
										&& nnewsBean.getNewsshowtype()
												.toString().contains("3")
										&& nnewsBean.getBbsurl() != null
										&& !nnewsBean.getBbsurl().equals("")) {
									webViewShanxi.getSettings()
											.setJavaScriptEnabled(true);

									webViewShanxi.loadUrl(nnewsBean.getBbsurl());
									webViewShanxi.setVisibility(View.VISIBLE);
									rlNewdetailBottom.setVisibility(View.GONE);
									btnRightComment.setVisibility(View.GONE);
									rldiscuz.setVisibility(View.VISIBLE);
								} else {
									//type=4运动
									if (nnewsBean.getNewsshowtype() != null
											&& nnewsBean.getNewsshowtype()
													.toString().contains("4")) {
										rlNewdetailBottom.setVisibility(View.VISIBLE);
										btnReply.setBackgroundResource(R.drawable.i_want_join_short);
									}else{
										//福利类新闻显示参与入口
										if(nnewsBean.getNewstypeid()!=null&&nnewsBean.getNewstypeid().contains("{$}11{$}")){
											rlFuliJoin.setVisibility(View.VISIBLE);
											btnRightComment.setVisibility(View.VISIBLE);
											btnRightCommentNum.setVisibility(View.VISIBLE);
											rlFuliJoin.setVisibility(View.VISIBLE);
										}else{
											rlNewdetailBottom.setVisibility(View.VISIBLE);
										}
									}
									// A type id containing "{$}7{$}" shows the rating row unless
									// isMovieScore finds this news id already recorded.
									if(nnewsBean.getNewstypeid()!=null&&nnewsBean.getNewstypeid().contains("{$}7{$}")){
										if(isMovieScore(false,""+nnewsBean.getId())){
											rlScore.setVisibility(View.GONE);
										}else{
											rlScore.setVisibility(View.VISIBLE);
										}
									}else{
										rlScore.setVisibility(View.GONE);
									}
									 
									// Votes are parsed before initNewsContent because the body's
									// vote marks look them up by index. Each entry's "list"
									// becomes NOptionBean options and is removed before the rest
									// is mapped to NVoteBean, then attached with setList.
									if (UtilTools.getJSONString("vote",
											jsonObject) != null) {
										VoteLists = new ArrayList<BaseBean>();
										showResultList = new ArrayList<Boolean>();
										JSONArray jsonArray = jsonObject
												.getJSONArray("vote");

										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject votejsonObject = new JSONObject(
													jsonArray.get(i).toString());
											List<BaseBean> votecontentList = UtilTools
													.getListFromJSONArray(
															votejsonObject
																	.getJSONArray("list"),
															new NOptionBean(),
															NOptionBean.class);
											votejsonObject.remove("list");
											NVoteBean nVoteBean = UtilTools
													.getBeanFromJSONObject(
															votejsonObject,
															NVoteBean.class);
											nVoteBean.setList(votecontentList);
											VoteLists.add(nVoteBean);
											showResultList.add(false);
										}
									}

									// The picture, video and audio lists must also exist before
									// the body is built. A url containing "{$}" holds several
									// entries and is split by UtilTools; a plain url becomes a
									// one-element list.
									if (nnewsBean.getNewspicurl() != null
											&& !nnewsBean.getNewspicurl()
													.equals("")) {
										newsPicslist = UtilTools.getPicUrls(
												nnewsBean.getNewspictitle(),
												nnewsBean.getNewspicurl(),
												nnewsBean.getNewspicsummary());
									}

									if (!NStringTools.isNullorEmpty(nnewsBean
											.getNewsvideourl())) {

										if (nnewsBean.getNewsvideourl()
												.contains("{$}")) {
											newsVideolist = UtilTools
													.getVideoUrls(nnewsBean
															.getNewsvideourl());
										} else {
											newsVideolist = new ArrayList<BaseBean>();
											newsVideolist
													.add(new NewsVideoBean(
															nnewsBean
																	.getNewsvideourl()));
										}
									}
									if (!NStringTools.isNullorEmpty(nnewsBean
											.getNewsaudiourl())) {

										if (nnewsBean.getNewsaudiourl()
												.contains("{$}")) {
											newsAudiolist = UtilTools.getAudioUrls(nnewsBean
															.getNewsaudiourl());
										} else {
											newsAudiolist = new ArrayList<BaseBean>();
											newsAudiolist
													.add(new NewsAudioBean(
															nnewsBean
																	.getNewsaudiourl()));
										}
									}
									

									// The body is built before the header picture block, so
									// isHasVideo already reflects inline video and ad marks.
									initNewsContent(nnewsBean);

									newsTitle = nnewsBean.getNewstitle();
									tvNewsTitle.setText(nnewsBean
											.getNewstitle());
									tvNewsCreateTime.setText(DateHelper
											.getNewsTime(nnewsBean
													.getCreatetime()));
									if (!NStringTools.isNullorEmpty(nnewsBean
											.getNewsfrom())) {
										tvNewsFrom.setText(nnewsBean
												.getNewsfrom());
									} else {
										tvNewsFrom.setText("");
									}
									if (!NStringTools.isNullorEmpty(nnewsBean
											.getEditor())) {
										tvNewsAuthor.setText("编辑:"
												+ nnewsBean.getEditor());
									} else {
										tvNewsAuthor.setVisibility(View.GONE);
									}

									// A null comment count shows "0".
									if (nnewsBean.getCommentnum() == null) {
										btnRightCommentNum.setText("0");
									} else {
										btnRightCommentNum.setText(nnewsBean
												.getCommentnum() + "");
									}
									
									// The favorite checkbox is checked when ",id," appears in the
									// stored favorites string.
									if (nnewsBean != null
											&& nnewsBean.getId() != null) {
										String newId = nnewsBean.getId().toString();
										SharedPreferences sp = aContext.getSharedPreferences(CommonData.SPNEWSSTORE, MODE_PRIVATE);
										String ids = sp.getString(CommonData.SP_IDS, null);
										if(ids!=null){
											if(ids.contains(","+newId+",")){
												cbFavorite.setChecked(true);
											}else{
												cbFavorite.setChecked(false);
											}
										}else{
											cbFavorite.setChecked(false);
										}
									}

									// With videos and no inline video or ad mark, the play view
									// shows the first picture as its poster. With two or more
									// pictures, the second goes into ivNewsPic with the first
									// one's title as caption, plus the more-pictures mark. Without
									// a play view, the first picture goes into ivNewsPic and the
									// mark shows when there is more than one.
									if (newsPicslist != null
											&& newsPicslist.size() > 0) {
										if (isHasVideo
												&& newsVideolist != null
												&& newsVideolist.size() > 0) {
											rlplayview.setVisibility(View.VISIBLE);
											if (newsPicslist.size() == 1) {
												if(showPic){
													imageLoader
														.displayImage(
																((NewsPictureBean) newsPicslist
																		.get(0))
																		.getUrl(),
																ivPlayVideoPic,
																optionstoppic);
												}
											} else if (newsPicslist.size() > 1) {
												if(showPic){
													imageLoader
														.displayImage(
																((NewsPictureBean) newsPicslist
																		.get(1))
																		.getUrl(),
																ivNewsPic,
																optionstoppic);
													imageLoader
														.displayImage(
																((NewsPictureBean) newsPicslist
																		.get(0))
																		.getUrl(),
																ivPlayVideoPic,
																optionstoppic);
												}
												ivNewsPic
														.setVisibility(View.VISIBLE);
												if (!NStringTools
														.isNullorEmpty(((NewsPictureBean) newsPicslist
																.get(0))
																.getTitle())) {
													tvPicfirstDescription
															.setText(((NewsPictureBean) newsPicslist
																	.get(0))
																	.getTitle());
													tvPicfirstDescription
															.setVisibility(View.VISIBLE);
												}
												if (newsPicslist.size() > 1) {
													RlNewsPicMark
															.setVisibility(View.VISIBLE);
												}

											}
										} else {
											if(showPic){
												imageLoader.displayImage(
														((NewsPictureBean) newsPicslist.get(0))
																.getUrl(), ivNewsPic,
														optionstoppic);
											}
											ivNewsPic
													.setVisibility(View.VISIBLE);
											if (!NStringTools
													.isNullorEmpty(((NewsPictureBean) newsPicslist
															.get(0)).getTitle())) {
												tvPicfirstDescription
														.setText(((NewsPictureBean) newsPicslist
																.get(0))
																.getTitle());
												tvPicfirstDescription
														.setVisibility(View.VISIBLE);
											}
											if (newsPicslist.size() > 1) {
												RlNewsPicMark
														.setVisibility(View.VISIBLE);
											}
										}
									}

									// Comments are requested as page 1 of size 3, and related news
									// by news id. Both use newsId from the intent.
									JSONObject params = new JSONObject();
									try {
										params.put("newsid", newsId);
										params.put("pageindex", 1);
										params.put("pagesize", 3);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									new GetCommentlist().execute(params);

									JSONObject params1 = new JSONObject();
									try {
										params1.put("newsid", newsId);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									new GetRelatedNewslist()
											.execute(params1);

								}
							} else {
								ibReloading.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							ibReloading.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onRequestServerBegin() {
					rlloading.setVisibility(View.VISIBLE);
					ibReloading.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * The add button is re-enabled on every reply, null included. Result "1" awards points to
	 * logged-in users, hides the panel and clears the input.
	 */
	private class AddOneComment extends AddCommentRequest {

		public AddOneComment() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {

				}

				@Override
				public void onRequestServerEnd(Object result) {
					btnAddCom.setClickable(true);
					if (result != null) {
						JSONObject jsonObject = (JSONObject) result;

						if (UtilTools.getJSONString("result", jsonObject)
								.equals("1")) {
							ViewTools.showShortToast(aContext, "添加评论成功");
							if(UtilTools.isLogin()){
								PointUtil.addPoint(aContext,"留言");
							}
							includeReply.setVisibility(View.GONE);
							etComConetnt.setText("");
						}
						if (UtilTools.getJSONString("result", jsonObject)
								.equals("2")) {
							ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
						}
						if (UtilTools.getJSONString("result", jsonObject)
								.equals("3")) {
							ViewTools.showShortToast(aContext, "服务器错误");
						}
					}
				}
			});
		}
	}

	/**
	 * Checks, and optionally records, a vote id in a comma-wrapped list in preferences. If the id
	 * is present it returns true without writing. Otherwise it returns false, and only when isadd
	 * is true does it commit the list with the id appended. ",3," with "8" and isadd stores
	 * ",3,8,".
	 */
	public boolean isVoted(Boolean isadd,String voteid){
		boolean result = false;
		SharedPreferences sp = aContext.getSharedPreferences(CommonData.SPVOTE, MODE_PRIVATE);
		String ids = sp.getString(CommonData.SPVOTE_IDS, null);
		if(ids!=null){
			if(ids.contains(","+voteid+",")){
				return true;
			}else{
				ids = ids + voteid + ",";
			}
		}else{
			ids = "," + voteid + ",";
		}
		if(isadd){
			SharedPreferences.Editor e = sp.edit();
			e.putString(CommonData.SPVOTE_IDS, ids);
			e.commit();
		}
		return result;
	}
	
	/**
	 * Uses the same check-and-record scheme as isVoted for movie ratings, keyed by news id in its
	 * own preference file.
	 */
	public boolean isMovieScore(Boolean isadd,String newsid){
		boolean result = false;
		SharedPreferences sp = aContext.getSharedPreferences(CommonData.SPMOVIESCORE, MODE_PRIVATE);
		String ids = sp.getString(CommonData.SPMOVIESCORE_IDS, null);
		if(ids!=null){
			if(ids.contains(","+newsid+",")){
				return true;
			}else{
				ids = ids + newsid + ",";
			}
		}else{
			ids = "," + newsid + ",";
		}
		if(isadd){
			SharedPreferences.Editor e = sp.edit();
			e.putString(CommonData.SPMOVIESCORE_IDS, ids);
			e.commit();
		}
		return result;
	}

	/**
	 * Uses the same check-and-record scheme as isVoted for lottery entries, keyed by news id.
	 * Callers check with false and record with true only after the server accepts.
	 */
	public boolean isLottery(Boolean isadd,String newsid){
		boolean result = false;
		SharedPreferences sp = aContext.getSharedPreferences(CommonData.SPLOTTERY, MODE_PRIVATE);
		String ids = sp.getString(CommonData.SPLOTTERY_IDS, null);
		if(ids!=null){
			if(ids.contains(","+newsid+",")){
				return true;
			}else{
				ids = ids + newsid + ",";
			}
		}else{
			ids = "," + newsid + ",";
		}
		if(isadd){
			SharedPreferences.Editor e = sp.edit();
			e.putString(CommonData.SPLOTTERY_IDS, ids);
			e.commit();
		}
		return result;
	}
		
	/**
	 * Shows a progress dialog while the order is sent. The end callback dismisses it and
	 * re-enables the commit button; result "1" closes the form and clears its three fields.
	 */
	private class AddGroupService extends AddGroupRequest {

		public AddGroupService() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					progressDialog = ViewTools.showLoading(aContext,
							"参与订购...");
				}

				@Override
				public void onRequestServerEnd(Object result) {
					progressDialog.dismiss();
					btnOrderCommit.setClickable(true);
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								includeOrder.setVisibility(View.GONE);
								ViewTools.showShortToast(aContext,
										"参与订购成功");
								
								orderName.setText("");
								orderPhone.setText("");
								orderAddress.setText("");
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext,
										 UtilTools.getJSONString("message", jsonObject).toString());
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
							}

						} catch (Exception e) {
							ViewTools.showShortToast(aContext,
									"参与订购失败,请检查网络");
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Result "1" records the news id through isGift, reads "changepoint" and "point", shows the
	 * points used and passes the new total to UserInfoTools.updatePoint. If either field is
	 * missing or not numeric, the catch shows the failure toast.
	 */
	private class AddGiftService extends AddGiftServiceRequest {

		public AddGiftService() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					progressDialog = ViewTools.showLoading(aContext,
							"参与...");
				}

				@Override
				public void onRequestServerEnd(Object result) {
					progressDialog.dismiss();
					btnJoinCommit.setClickable(true);
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								UtilTools.isGift(aContext, true,newsId);
								int point = Integer.parseInt(jsonObject.getString("changepoint"));
								ViewTools.showLongToast(aContext, "消耗"+point+"豆");
								//积分改变相关
								int newpoint = Integer.parseInt(jsonObject.getString("point"));
								UserInfoTools.updatePoint(aContext,newpoint);
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext,
										 UtilTools.getJSONString("message", jsonObject));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
							}

						} catch (Exception e) {
							ViewTools.showShortToast(aContext,
									"参与失败,请检查网络");
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Result "1" closes the form, records the news id so the lottery buttons refuse a second
	 * entry, and calls UtilTools.switchForFeeds.
	 */
	private class AddLotteryService extends AddLotteryServiceRequest {

		public AddLotteryService() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					progressDialog = ViewTools.showLoading(aContext,
							"参与抽奖...");
				}

				@Override
				public void onRequestServerEnd(Object result) {
					progressDialog.dismiss();
					btnLotteryCommit.setClickable(true);
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								includeLottery.setVisibility(View.GONE);
								ViewTools.showShortToast(aContext,
										"参与抽奖成功");
								isLottery(true,newsId);
								UtilTools.switchForFeeds(aContext, true);
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext,
										 UtilTools.getJSONString("message", jsonObject).toString());
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
							}

						} catch (Exception e) {
							ViewTools.showShortToast(aContext,
									"参与抽奖失败,请检查网络");
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	/**
	 * Runs without a progress dialog. Result "1" records the news id so the rating row stays
	 * hidden later; "2" and "3" unlock the bar so the user can rate again.
	 */
	private class AddMovieStar extends AddMovieStarServiceRequest {

		public AddMovieStar() {
			super(aContext, new RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
				}

				@Override
				public void onRequestServerEnd(Object result) {
					if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(aContext,
										"评分成功");
								isMovieScore(true,""+nnewsBean.getId());
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext,
										 UtilTools.getJSONString("message", jsonObject).toString());
								movieRatingBar.setIsIndicator(false);
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
								movieRatingBar.setIsIndicator(false);
							}
					}
				}
			});
		}
	}


	/**
	 * Touches not consumed elsewhere are passed to the scroll view. Exceptions are only printed,
	 * and false is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			scvMain.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Shares the first entry of the "{$}"-separated picture urls; if ImageLoader's disk cache
	 * holds it, the local path is passed too. Without a picture the shared logo url is used. A
	 * title longer than 29 characters keeps its first 25 plus "...". The news url is used as the
	 * link, or a fixed portal address when it is empty. Latitude and longitude are added only when
	 * both are known.
	 */
	private void showShare(boolean silent, String platform, NNewsBean bean,String content) {
		File file = null;
		
		String url = bean.getNewspicurl();
		if(url!=null&&!url.equals("")){
			List<String> picstrs = NStringTools.nSplit(url, "{$}");
			if(picstrs!=null&&picstrs.size()>0){
				url = picstrs.get(0);
			}else{
				url = null;
			}
		}
		if(url!=null&&!url.equals("")){
			try {
				file = DiscCacheUtil.findInCache(url,ImageLoader.getInstance().getDiscCache());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));

		String newstitle = bean.getNewstitle();
		if(newstitle!=null&&newstitle.length()>29){
			newstitle = newstitle.substring(0, 25);
			newstitle = newstitle+"...";
		}
		oks.setTitle(newstitle);
		oks.setText(content);
		oks.setComment("来自都市快报客户端");
		
		if(file!=null){
			oks.setImagePath(file.getAbsolutePath());
		}
		if(url!=null&&!url.equals("")){
			oks.setImageUrl(url);
		} else {
			oks.setImageUrl(CommonRequestUrl.sharedLogoUrl);
		}
		
		if(bean.getCnwestnewsurl()!=null&&!bean.getCnwestnewsurl().equals("")){
			oks.setUrl(bean.getCnwestnewsurl());
			oks.setTitleUrl(bean.getCnwestnewsurl());
		} else {
			oks.setUrl("http://www.news-portal.example/");
			oks.setTitleUrl("http://www.news-portal.example/");
		}

		String lat = LocationHelper.getLatitude();
		String lon = LocationHelper.getLongitude();
		if (lat != null && lon != null) {
			oks.setLatitude(Float.parseFloat(lat));
			oks.setLongitude(Float.parseFloat(lon));
		}
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 分享结果通过本类的PlatformActionListener回调
		oks.setCallback(this);

		oks.show(this);
	}
	/**
	 * 重写返回键方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is handled like the left button. Returning true keeps the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UtilTools.startApp(aContext, MainNavigationActivity.class.getName(),
					"com.solsano.kbandroid", "com.solsano.kbandroid.ui.AppGuideActivity");
			aContext.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * arg1 carries the outcome from the share callbacks: 1 success, which also adds share points;
	 * 2 failure; 3 cancel. Returning false lets the Handler run its own handleMessage as well.
	 */
	public boolean handleMessage(Message msg) {
		Platform platform = (Platform) msg.obj;
		switch (msg.arg1) {
		case 1:
			// 成功
			ViewTools.showShortToast(aContext, "分享成功");
			PointUtil.addPoint(aContext,"分享");
			break;
		case 2:
			// 失败
			ViewTools.showShortToast(aContext, "分享失败");
			break;
		case 3:
			// 取消

			ViewTools.showShortToast(aContext, "分享取消");
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Each share callback puts its outcome code in arg1, the action in arg2 and the platform
		// in obj, then posts the message to the handler.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> map) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// The error's stack trace is printed before code 2 is posted.
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}
	
	
	protected void onDestroy() {
		// The forum WebView is destroyed after super.onDestroy, if initView found it.
		super.onDestroy();
		if(webViewShanxi!=null){
			webViewShanxi.destroy();
		}
	}

}
