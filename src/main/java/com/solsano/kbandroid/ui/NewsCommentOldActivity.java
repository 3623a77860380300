/*
 * Shows the paged comment list for one news item, with hot comments above the newest ones, and
 * lets the user post a comment, copy one, or vote one up. A refresh or a load-more builds a JSON
 * request for GetCommentlist. Its callback fills commentList with the newest comments only and
 * commentAllList with what the adapter shows. After page 1 it starts GetHotCommentlist, which puts
 * the hot comments first, rebuilds the per-row vote flags and installs a new CommentAdapter.
 * pageIndex, isClear, isLoadingMore and hasMore are shared between the request methods and the
 * callbacks, and decide whether results replace or extend the list.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask.RequestServerListener;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.NCommentBean;
import com.solsano.kbandroid.request.AddCommentRequest;
import com.solsano.kbandroid.request.AddSupportCommentRequest;
import com.solsano.kbandroid.request.GetCommentService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.PointUtil;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通新闻的评论列表
 * 
 */
public class NewsCommentOldActivity extends BaseActivity{
	/**
	 * Footer row added under the list. The helper calls below pass this same view with a mode
	 * number to restyle it as the load state changes.
	 */
	private RelativeLayout loadingFooter;
	private RelativeLayout rlloading;//刷新中的底部显示
	private RelativeLayout rlreload;//重新加载
   
	/**
	 * Content view of the row popup that holds the copy and vote buttons. It is measured before
	 * each showing so its width can place the popup.
	 */
	private View prView;
	private ImageButton btnCancel;
	private ImageButton btnReply;
	private ImageButton btnAddCom;
	private Button btnLeft;
	private EditText etComConetnt;
	private LinearLayout includeReply;
	
	private String newsId;
	private String newsTitle;
	/**
	 * Sent as "isnotify" with every comment, hot-list and add request built here.
	 */
	private String notifyfag;
	
	
	//当前评论bean
	NCommentBean currentCommBean;
	//当前评论的位置
	int clickNewitem;
	//分页
	private int pageIndex=1;
	//刷新状态
	private boolean isClear=false;
	//是否正在加载更多
	private boolean isLoadingMore=false;
	//是否还有更多数据
	private boolean hasMore=true;
	//list
	private List<BaseBean> commentList;
	//热门和最新评论的全部列表
	private List<BaseBean> commentAllList;
	/**
	 * One vote flag per entry of commentAllList, at the same index. It stays null until the first
	 * hot-list response arrives.
	 */
	private List<Boolean> isSurrportNewList;
	//热门列表
	private List<BaseBean> commentHotList;
	//adapter
	private CommentAdapter commentAdapter;
	//intent
	private Intent intent;
	//popupwindow
	private ImageButton ibCopy,btnDing;
	/**
	 * Popup shown over a tapped row. It is created once in popUpWindow and reused for every tap.
	 */
	private PopupWindow mPw;
	/**
	 * Hint view, visible only when a successful load leaves commentAllList empty.
	 */
	private RelativeLayout rldatahint;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Inner ListView of the pull-to-refresh wrapper. Row clicks and the footer are attached to it.
	 */
	private ListView lvNewCom;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden, and the window resizes instead of covering content when the
		// reply box opens it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_comments_old);
		// Must run before onRefreshData, because the request needs newsId and the callbacks touch
		// the views found here.
		initData();
		//调用刷新方法
		onRefreshData();
		//popuwidow
		popUpWindow();
		//返回
		btnLeft.setOnClickListener(new OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
            	aContext.finish();
            }
		});
		//点击评论，弹出显示框。
		lvNewCom.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and every other position is shifted down by one to index
				// commentAllList, so row 1 maps to entry 0.
				if(position!=0){
					clickNewitem=position-1;
					currentCommBean =(NCommentBean) commentAllList.get(position-1);
					// The popup content has not been laid out yet, so it is measured first;
					// otherwise getMeasuredWidth would give 0.
					prView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					// Offsets are relative to the tapped row. For a 400px-wide, 120px-high row and
					// a 200px popup, xoff = -200 + 100 = -100 and yoff = -90, so the popup sits
					// left of the row's first quarter and rises into the row.
					mPw.showAsDropDown(view, -prView.getMeasuredWidth()+view.getWidth()/4, -view.getHeight()*3/4);
				}
			}
		});
		//重新 加载
		rlreload.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	 rlloading.setVisibility(View.VISIBLE);
				//刷新数据
				onRefreshData();
            }
        });
		//点击加载更多
		loadingFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		//下拉刷新
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	onRefreshData();
            }
        });
		//显示 上一个刷新时间
		mPullRefreshListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The key is per news item, so each article keeps its own last refresh time.
				// Before any successful load the default text is used.
				String oldRefreshTime =UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+"comment"+newsId,CommonData.SPREFRESHTIME+"comment"+newsId,"从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime,"前"));
				// Returning false lets the touch carry on to the pull-to-refresh handling. The
				// label is only refreshed as a side effect.
				return false;
			}
		});
		
		//上拉加载更多
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {                         
            	// Both guards are needed: without isLoadingMore repeated scroll events would send
            	// duplicate page requests, and without hasMore loading would continue past the
            	// end.
            	if (!isLoadingMore && hasMore) onLoadMore();
            }
        });
		btnReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				includeReply.setVisibility(View.VISIBLE);
				includeReply.setFocusable(true);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is closed before the reply box is hidden, so it does not stay open
				// over the list.
				imm.hideSoftInputFromWindow(etComConetnt.getWindowToken(), 0);

				
				includeReply.setVisibility(View.GONE);
				includeReply.setFocusable(false);
			}
		});
		btnAddCom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper reports an empty comment box to the user, and in that case nothing is
				// sent.
				if(!ViewTools.validateDataIsNull(aContext, etComConetnt, "评论内容")){
					JSONObject params=new JSONObject();
	 				try {
	 					// userid and name are only added for a logged-in user. Otherwise the
	 					// comment is sent without them.
	 					if(UtilTools.isLogin()){
	 						LoginUserBean userBean = BaseApplication.getLoginUserBean();
		 					params.put("userid", userBean.getUserid());
		 					params.put("name", userBean.getUsername());
	 					}
						params.put("coordinate", CommonData.LOCATION_COORDINATE);
						params.put("location", CommonData.LOCATION_ADDRESS);
						params.put("newsid", newsId);
						params.put("isnotify", notifyfag);
						params.put("newstitle", newsTitle);
						params.put("content", etComConetnt.getText().toString());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
	 				 new AddOneComment().execute(params);
	 				//键盘收起来
	 			    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	 				imm.hideSoftInputFromWindow(etComConetnt.getWindowToken(), 0);
	 				// The button stays disabled until AddOneComment's callback turns it back on,
	 				// which prevents double posting while the request runs.
	 				btnAddCom.setClickable(false);
	 				includeReply.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
    protected void initData()
    {
		initView();
		intent=getIntent();
		// Both extras must be present in the starting intent. A missing one makes toString throw
		// and onCreate fail.
		newsId=intent.getSerializableExtra(CommonData.INTENT_NEWS_ID).toString();
		newsTitle=intent.getSerializableExtra(CommonData.INTENT_NEWS_TITLE).toString();
		// Created here, before any request, because the load callbacks clear it and add to it
		// without checking for null.
		commentAllList=new ArrayList<BaseBean>();
    }
	@Override
    protected void initView()
    {
		btnLeft=(Button) this.findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tvCenterTitle)).setText("跟帖");
		//PullRefreshListView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		rlreload=(RelativeLayout) this.findViewById(R.id.rlreload);
		rlloading=(RelativeLayout) this.findViewById(R.id.rlloading);
		rldatahint=(RelativeLayout) this.findViewById(R.id.rldatahint);
		lvNewCom=mPullRefreshListView.getRefreshableView();
		// Mode 2 is the footer state that the load callback also restores after each request.
		loadingFooter = ViewTools.getMoreFooterView(aContext,2,loadingFooter);
		lvNewCom.addFooterView(loadingFooter);
		
		btnReply=(ImageButton) this.findViewById(R.id.btnReply);
		btnCancel=(ImageButton) this.findViewById(R.id.btnCancel);
		includeReply=(LinearLayout) this.findViewById(R.id.includeReply);
		btnAddCom=(ImageButton) this.findViewById(R.id.btnAddCom);
		etComConetnt=(EditText) this.findViewById(R.id.etComConetnt);
    }
	private void popUpWindow()
    {
	   prView = mInflater.inflate(R.layout.popupwindow_comment, null);
	   btnDing=(ImageButton) prView.findViewById(R.id.btnDing);
	   ibCopy=(ImageButton) prView.findViewById(R.id.ibCopy);
	   // The shared popup layout has a news-detail button that this screen hides.
	   prView.findViewById(R.id.ibNewsDetail).setVisibility(View.GONE);
	   
	   mPw = new PopupWindow(prView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	   mPw.setOutsideTouchable(true);
	   mPw.setTouchable(true);
	   // A background is set together with outside-touchable so that touches outside the popup are
	   // delivered to the interceptor below.
	   mPw.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
	   mPw.setTouchInterceptor(new OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	     // An outside touch closes the popup and is consumed, so it does not also reach the list.
	     if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	      mPw.dismiss();
	      return true;
	     }
	     return false;
	    }
	   });
	   ibCopy.setOnClickListener(new OnClickListener() {


	    @Override
	    public void onClick(View v) {
	    	ClipboardManager copy = (ClipboardManager) aContext
	    			.getSystemService(Context.CLIPBOARD_SERVICE);
	    	copy.setText(currentCommBean.getContent());
	    	if(copy.getText().toString()!=null){
	    		ViewTools.showShortToast(aContext, "复制成功");
	    	}else{
	    		ViewTools.showShortToast(aContext, "复制失败");
	    	}
	    	mPw.dismiss();
	    }
	   });
	   btnDing.setOnClickListener(new OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	  mPw.dismiss();
		    	  // The flag is read at the tapped row's index. While the flags are still null, no
		    	  // row counts as voted and the request is sent.
		    	  if(isSurrportNewList!=null&&isSurrportNewList.get(clickNewitem)){
		    		  ViewTools.showShortToast(aContext, "您已经顶过此条评论了");
		    	  }else{
		    		  JSONObject params = new JSONObject();
					  try {
						params.put("id",currentCommBean.getId());
					  } catch (JSONException e) {
								e.printStackTrace();
					  }
					  new AddSurpportComment().execute(params);
		    	  }
		    	 
		    }
		   });
	}
	/**
	 * 刷新数据
	 */
	public void onRefreshData(){
		// A refresh always restarts at page 1 with isClear set, so the callback replaces the list
		// instead of appending to it.
		pageIndex=1;
		isClear=true;
		JSONObject params = new JSONObject();
		try {
			params.put("newsid", newsId);
			params.put("pageindex", pageIndex);
			params.put("isnotify", notifyfag);
			// The page size of 8 must match onLoadMore, or pages would overlap or skip comments.
			params.put("pagesize", 8);
		} catch (JSONException e) {
				e.printStackTrace();
		}
		new GetCommentlist().execute(params);
	}
	/**
	 * 获取热门评论
	 */
	public void LoadHotCom() {
		JSONObject params = new JSONObject();
		try {
			params.put("newsid", newsId);
			// Asks for recommended comments of the same news item. No paging fields are sent.
			params.put("isrecommend", 1);
			params.put("isnotify", notifyfag);	
		} catch (JSONException e) {
				e.printStackTrace();
		}
		new GetHotCommentlist().execute(params);
	}
	/**
	 * 加载更多方法
	 */
	 public void onLoadMore()
	 {
		 // With isClear false, the callback appends the page instead of replacing the list.
		 isClear=false;
		 isLoadingMore=true;
		 JSONObject params = new JSONObject();
			try {
				// Incremented before sending. The callback decrements it again on a null result or
				// an exception, so the same page is asked for next time; for example, a failed
				// page 3 leaves pageIndex at 2.
				pageIndex++;
				params.put("newsid", newsId);
				params.put("pageindex", pageIndex);
				params.put("isnotify", notifyfag);
				params.put("pagesize", 8);
			} catch (JSONException e) {
					e.printStackTrace();
			}
			new GetCommentlist().execute(params);
	 }
	 
	 /**
		 * 添加评论
		 */
		private class AddOneComment extends AddCommentRequest {
			public AddOneComment() {
				super(aContext, new RequestServerListener() {
					@Override
					public void onRequestServerBegin() {
					}

					@Override
					public void onRequestServerEnd(Object result) {
						// Re-enabled first, so the button works again whatever the result,
						// including a null one.
						btnAddCom.setClickable(true);
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {// 添加评论成功
								ViewTools.showShortToast(aContext,"添加评论成功");
								// Points are only added for a logged-in user.
								if(UtilTools.isLogin()){
									PointUtil.addPoint(aContext, "留言");
								}
								includeReply.setVisibility(View.GONE);
								etComConetnt.setText("");
							}
							if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,UtilTools.getJSONString("message", jsonObject).toString());
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {// 系统开小差
								ViewTools.showShortToast(aContext,"服务器错误");
							}
						}
					}
				});
			}
		}
		/**
		 * 给评论顶
		 */
		private class AddSurpportComment extends AddSupportCommentRequest{
			public AddSurpportComment() {
				super(aContext, new RequestServerListener() {
					// The row is kept when the vote is sent, since another row may be tapped before the response.
					private final int votedItem = clickNewitem;
					@Override
					public void onRequestServerBegin() {
					}
					@Override
					public void onRequestServerEnd(Object result) {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {// 顶评论成功
								ViewTools.showShortToast(aContext,"+1");
								// Marks the row so a second tap shows the already-voted toast. The
								// flags are rebuilt as false on the next hot-list response, so
								// they only last until then.
								isSurrportNewList.set(votedItem, new Boolean(true));
								//评论值+1
								((NCommentBean)commentAllList.get(votedItem)).setSupport(((NCommentBean)commentAllList.get(votedItem)).getSupport()+1);
								commentAdapter.notifyDataSetChanged();
							}
							if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,"加顶失败");
							}
							if (UtilTools.getJSONString("result", jsonObject).equals("3")) {// 系统开小差
								ViewTools.showShortToast(aContext,"服务器错误");
							}
						}
					}
				});
			}
		}
	/**
	 * 评论列表
	 */
	private class GetCommentlist extends GetCommentService {
		@SuppressWarnings("unchecked")
		public GetCommentlist() {
			super(aContext, new RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					// Mode 1 is applied to the footer while the request runs. The end callback
					// sets it back to mode 2.
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}
				@Override
				public void onRequestServerEnd(Object result) {
					// Cleared first, so a failed request does not block later load-more attempts.
					isLoadingMore = false;
					mPullRefreshListView.onRefreshComplete();// 刷新完成结束刷新
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);// 加载更多
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {// 查询成功
								if (isClear) {
									// On a refresh, old entries, including the hot ones added
									// before, are dropped before the new page goes in.
									commentAllList.clear();
								}
								// An empty list marks the first page. commentList is replaced
								// here, not appended to, and the refresh time is saved only on
								// this path.
								if (commentAllList == null
										|| commentAllList.size() == 0) {
									commentList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),new NCommentBean(), NCommentBean.class);
									// 数据改变
									commentAllList.addAll(commentList);
									// 刷新时间设置
									UtilTools.setStringSharedPreferences(aContext,CommonData.SPREFRESHTIME+"comment"+newsId,CommonData.SPREFRESHTIME+"comment"+newsId,DateHelper.getNow());	
								} else {
									// Load-more path: the page is appended to both the newest-only
									// list and the displayed list. One false vote flag is added
									// per new row, so the flags keep the same length as
									// commentAllList.
									commentList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),new NCommentBean(), NCommentBean.class));
									// 数据改变
									commentAllList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),new NCommentBean(), NCommentBean.class));
									// 数据改变
									for (int j = 0; j < UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),new NCommentBean(), NCommentBean.class).size(); j++) {
										isSurrportNewList.add(new Boolean(false));
									}
								}
								// The hot list is only fetched after page 1. Its callback puts the
								// hot comments in front of what was loaded here.
								if (pageIndex == 1) {
									// 获取热门评论
									LoadHotCom();
								}
								// The adapter stays null until the first hot-list response. Until
								// then, only that callback can display the list.
								if (commentAdapter != null) {
									commentAdapter.notifyDataSetChanged();
								}
								// Compared with commentList, which holds newest comments only, so
								// hot rows are not counted. With allcount 20 and pages of 8,
								// hasMore is true after 8 and 16 and false after 20.
								hasMore = jsonObject.getInt("allcount") > commentList.size();
								if (hasMore) {
									ViewTools.getMoreFooterView(aContext,
											2, loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext,
											4, loadingFooter);
								}
								if (commentAllList == null || commentAllList.size() == 0) {
									rldatahint.setVisibility(View.VISIBLE);
								}else{
									rldatahint.setVisibility(View.GONE); 
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								// 加载更多
								hasMore = false;
								// Result "2" ends paging. Mode 4 is the footer state also used
								// when hasMore turns false.
								ViewTools.getMoreFooterView(aContext,4, loadingFooter);
							}
						} else {
							// A null result rolls back the page number but leaves the list and
							// footer as they are.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload view stays hidden once more than one entry is already shown.
						// With one entry or none, it is shown so the user can retry.
						if (commentAllList.size() > 1) {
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
	  * 热门评论
	  *
	  */
	 private class GetHotCommentlist extends GetCommentService{

		public GetHotCommentlist(){
			 super(aContext, new RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
				}
				
				@Override
				public void onRequestServerEnd(Object result) {
					// An empty hot list is used when the hot request fails, so the latest comments still show.
					commentHotList=new ArrayList<BaseBean>();
					if(result!=null){
						try{
							JSONObject jsonObject=(JSONObject)result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {// 查询成功
								commentHotList=UtilTools.getListFromJSONArray(jsonObject
  					            		  .getJSONArray("list"), new NCommentBean(), NCommentBean.class);
							}else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
						    	  ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
								 //显示热门评论和最新评论
                      			 commentAllList.addAll(0,commentHotList);
                      			 // Rebuilt as all false for every row, hot and newest, so the
                      			 // flags line up with the new indexes.
                      			 isSurrportNewList=new ArrayList<Boolean>();
                      			 for(int j=0;j<commentAllList.size();j++){
                      				isSurrportNewList.add(new Boolean(false));
                      			 }
		               			 // A new adapter is set each time the hot list arrives, which is
		               			 // once per page-1 load. Later load-more pages only call
		               			 // notifyDataSetChanged on it.
		               			 commentAdapter = new CommentAdapter(aContext,commentAllList);
			   					 // 将Adapter添加给ListView设置显示效果
			   					  lvNewCom.setAdapter(commentAdapter);
			   					  commentAdapter.notifyDataSetChanged();
				}
			 });
		 }
	 }
	/**
	 * 展示评论列表
	 * 
	 */
	public class CommentAdapter extends BaseAdapter{

        private Context			context;
        private List<BaseBean>			list;

        public CommentAdapter(Context context,List<BaseBean> list){
            this.context= context;
            this.list	 = list;
        }
        public int getCount(){
        	// A null list counts as zero rows instead of throwing.
        	return list != null ? list.size() : 0;
        }
        @Override
        public Object getItem(int position){
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids change when hot comments are put in
            // front.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is given, and its holder is
            // kept in the tag to avoid repeated findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView =  mInflater.inflate(R.layout.new_comment_itemfroactivity, null , false);
                holder.tvNewsTitle=(TextView) convertView.findViewById(R.id.tvNewsTitle);
                holder.tvComContent=(TextView) convertView.findViewById(R.id.tvComContent);
                holder.tvComCreatetime=(TextView) convertView.findViewById(R.id.tvComCreatetime);
                holder.tvFromWho=(TextView) convertView.findViewById(R.id.tvFromWho);
                holder.tvComLocation=(TextView) convertView.findViewById(R.id.tvComLocation);
                holder.tvComSupport=(TextView) convertView.findViewById(R.id.tvComSupport);
                holder.commentmark=(TextView) convertView.findViewById(R.id.commentmark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            //加载评论
            if(list!=null&&list.size()>0){
            	// Reset on every bind, because a recycled view may still show a section label from
            	// its previous row.
            	holder.commentmark.setVisibility(View.GONE);
            	NCommentBean bean = (NCommentBean)list.get(position);
                // Row 0 gets the hot label only when hot comments exist. Otherwise the list starts
                // with newest comments and is labelled as such.
                if(commentHotList!=null&&commentHotList.size()>0){
            		   if(position==0){
            			   holder.commentmark.setVisibility(View.VISIBLE);
            			   holder.commentmark.setText("热门跟帖");
                   	   }
                }else{
                	   if(position==0){
    	                   holder.commentmark.setVisibility(View.VISIBLE);
    	                   holder.commentmark.setText("最新跟帖");
	                   }
                }
                if(commentList!=null&&commentList.size()>0){
                	 // The first newest comment sits right after the hot ones. With 3 hot
                	 // comments, row 3 gets the newest label; with none, this points at row 0
                	 // again and sets the same label. commentHotList is already set when this
                	 // adapter exists, because the adapter is created in the hot-list callback.
                	 if(position==(commentHotList.size())){
        				holder.commentmark.setVisibility(View.VISIBLE);
    	                holder.commentmark.setText("最新跟帖");
        			}
                }
                holder.tvNewsTitle.setText(bean.getNewstitle());
		        holder.tvComContent.setText(bean.getContent());
		        holder.tvComCreatetime.setText(DateHelper.cntTimeDifference(bean.getCreatetime(),"前"));
		        holder.tvFromWho.setText(bean.getName());
		        // The location row is hidden when the location is null or empty, and shown again
		        // when a recycled view binds a comment that has one.
		        if(bean.getLocation()!=null&&!bean.getLocation().equals("")){
		        	holder.tvComLocation.setVisibility(View.VISIBLE);
		        	holder.tvComLocation.setText(bean.getLocation());
		        }else{
		        	holder.tvComLocation.setVisibility(View.GONE);
		        }
		        holder.tvComSupport.setText(bean.getSupport().toString()+"顶");
            }
            return convertView;
        }
        private class ViewHolder {
        	 TextView tvNewsTitle;
        	 TextView tvComContent;
        	 TextView tvComCreatetime;
        	 TextView tvFromWho;
        	 TextView tvComLocation;
        	 TextView tvComSupport;
        	 TextView commentmark;
        }
    
    }
}
