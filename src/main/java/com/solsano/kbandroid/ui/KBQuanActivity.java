/*
 * Shows a pull-to-refresh list whose first four entries are built locally and whose remaining
 * entries come from a server request, and opens another screen for each tapped entry. onCreate
 * calls initView, which finds the views and calls initData to build the local entries and attach
 * QAClassAdapter. onRefreshData then starts a GetQAclassList request. When the request returns,
 * its listener replaces the server entries in the shared qaClassList and notifies the adapter,
 * which holds that same list. A sign-in tap goes through PointUtil with mHandler, whose reply
 * updates the point total and clears isGetPeaing so the tap works again.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.KQaclassBean;
import com.solsano.kbandroid.request.GetQAclassListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.common.PointUtil;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class KBQuanActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	/**
	 * Shared with QAClassAdapter. Indexes 0 to 3 always hold the local entries added in initData,
	 * and server entries follow them.
	 */
	private List<BaseBean> qaClassList;
	/**
	 * Decides in getView whether server pictures are loaded. It is recomputed from NetTools before
	 * each request.
	 */
	private boolean showPic=true;
	private QAClassAdapter classAdapter;
	private RelativeLayout rlreload, rlloading, rlKBDou;
	private Button btnKBDou, btnLeft;
	private TextView tvDouTotal;
	private ImageView ivDouCommit;
	public static String REQUESTTYPE;
	public static final String ARG_OBJECT = "object";
	private String requestClassid;
	private Handler mHandler;
	/**
	 * Set on a sign-in tap and cleared by mHandler on any reply, so repeated taps send only one
	 * request until the reply arrives.
	 */
	private boolean isGetPeaing = false;//首页必须等到有回复后再次点击
	
	/**
	 * 初始化图片参数
	 */
	 DisplayImageOptions optionslist;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before the listeners below are set, since it assigns every view they
		// are attached to.
		initView();
		onRefreshData();//页面加载时就请求数据
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v)
				{
					aContext.finish();
				}
			});
		
		btnKBDou.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v)
				{
					Intent intentUserInfo = new Intent(aContext,UserInfoActivity.class);
					startActivity(intentUserInfo);
				}
			});
		ivDouCommit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if (!isGetPeaing)
				{
					isGetPeaing = true;
					// PointUtil reports back through mHandler, and handleMessage is what clears
					// isGetPeaing again.
					PointUtil.SignToGetPoint(aContext,mHandler);
				}
			}
			
		});
		
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reads the time stored by the last successful load, under the same key that
				// onRequestServerEnd writes. It falls back to a fixed text when none is stored and
				// shows the result as elapsed time on the pull header.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext,
						CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				// Returning false leaves the touch unconsumed, so the pull gesture still reaches
				// the list.
				return false;
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
					// A pull reloads the whole server list rather than fetching another page.
					onRefreshData();
			
			}
		});
		
		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,
				View view, int position, long id)
			{
				//如果点击的是记者入口
				if(((KQaclassBean)qaClassList.get(position-1)).getType()!=null&&((KQaclassBean)qaClassList.get(position-1)).getType().equals(CommonStaticData.QUANITEMTYPEREPORTER))
				{
					
					Intent intentReporter = new Intent(aContext,ReporterGalleryActivity.class);
					startActivity(intentReporter);
					return;
				}
				//如果没登录，点击无效
				if(!UtilTools.isLogin())
				{
					// When not logged in, confirming opens LoginActivity and cancelling only
					// closes the dialog. Either way the tap goes no further.
					ViewTools.showConfirm(aContext, "", "登录后才能参与！", "登录", "取消", new DialogInterface.OnClickListener()
					{
					
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent Intent1 = new Intent(aContext,LoginActivity.class);
							startActivity(Intent1);
						}
					}, new DialogInterface.OnClickListener()
					{
					
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					return;
				}
				
				if(((KQaclassBean)qaClassList.get(position-1)).getType()!=null&&((KQaclassBean)qaClassList.get(position-1)).getType().equals(CommonStaticData.QUANITEMTYPEFULI))
				{
					Intent intentKBQuan = new Intent(aContext,KBFuliActivity.class);
					startActivity(intentKBQuan);
					
				}
				else if(((KQaclassBean)qaClassList.get(position-1)).getType()!=null&&((KQaclassBean)qaClassList.get(position-1)).getType().equals(CommonStaticData.QUANITEMTYPEZHUAN))
				{
					// The wheel opens only with at least 50 points; with 49 points a toast is
					// shown instead.
					if(BaseApplication.getLoginUserBean().getPoint()>=50)
					{
						Intent intentZhuan = new Intent(aContext,KBZhuanActivity.class);
						startActivity(intentZhuan);
					}
					else
					{
						ViewTools.showLongToast(aContext, "快报豆数量不够,请用其他方式获取快报豆.");
					}
				}
				else if(CommonStaticData.QUANITEMTYPEGAME.equals(((KQaclassBean)qaClassList.get(position-1)).getType()))
				{
					startActivity(new Intent(aContext, AppActivity.class));
				}
				else 
				{
					// Any other type, including every server entry, opens the question screen with
					// the entry id passed as a string extra.
					Intent intent = new Intent(aContext, KBQuestionActivity.class);
					intent.putExtra(CommonData.INTENT_QACLASS_ID, String.valueOf(((KQaclassBean)qaClassList.get(position-1)).getId()));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the total on every return, so point changes made while another screen was in
		// front appear here. When logged out, the previous text stays.
		if(UtilTools.isLogin())
		{
			tvDouTotal.setText(BaseApplication.getLoginUserBean().getPoint().toString());
		}
	}

	@Override
	protected void initData()
	{
		// Server pictures use the same drawable while loading, for an empty uri and on failure.
		// They are cached in memory and on disc, and RGB_565 stores two bytes per pixel instead of
		// four.
		optionslist = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.load_big_image)
		.showImageForEmptyUri(R.drawable.load_big_image)
		.showImageOnFail(R.drawable.load_big_image)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		((TextView)(findViewById(R.id.tvCenterTitle))).setText("快报圈");
		// Fixed entries occupy indexes 0 to 3, which onRequestServerEnd relies on when it keeps
		// the first four.
		qaClassList = new ArrayList<BaseBean>();
		qaClassList.add(new KQaclassBean("快报福利",R.drawable.kb_fuli_bg,CommonStaticData.QUANITEMTYPEFULI));
		qaClassList.add(new KQaclassBean("幸运大转盘",R.drawable.zhuan_item_bg,CommonStaticData.QUANITEMTYPEZHUAN));
		qaClassList.add(new KQaclassBean("青春咖",R.drawable.quan_reporter_bg,CommonStaticData.QUANITEMTYPEREPORTER));
		qaClassList.add(new KQaclassBean("手游",R.drawable.quan_reporter_bg,CommonStaticData.QUANITEMTYPEGAME));
		classAdapter = new QAClassAdapter(aContext, qaClassList);
		newmainlist.setAdapter(classAdapter);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_quan);
		
		((ImageView)findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		rlKBDou = (RelativeLayout) findViewById(R.id.rlKBDou);
		rlKBDou.setVisibility(View.VISIBLE);
		btnKBDou = (Button) findViewById(R.id.btnKBDou);
		tvDouTotal = (TextView) findViewById(R.id.tvDouTotal);
		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		rlreload.setVisibility(View.GONE);
		rlloading.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		// This is the ListView inside the pull-to-refresh wrapper; the adapter and the item click
		// listener go on it, not on the wrapper.
		newmainlist = mPullRefreshListView.getRefreshableView();
		ivDouCommit = (ImageView) findViewById(R.id.ivDouCommit);
		// initData sets the adapter on newmainlist, so it must run after the views are found.
		initData();
		
		if(UtilTools.isLogin())
		{
			tvDouTotal.setText(BaseApplication.getLoginUserBean().getPoint().toString());
		}
		
		// The Handler is created on the main thread during onCreate, so handleMessage runs there
		// and can update tvDouTotal directly.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				isGetPeaing = false;
				// An arg1 of 1 carries the new total in obj, and 2 means today's sign-in already
				// happened. Any other value only clears the flag.
				switch(msg.arg1)
				{
				case 1:
					tvDouTotal.setText(msg.obj.toString());
					break;
				case 2:
					ViewTools.showShortToast(aContext, "您今天已经签到了哦");
					break;
				}
				
			}
						
		};
		
	}


	public void onRefreshData() {
		// showPic is read before each request, so getView follows the current network check.
		showPic = NetTools.checkOutShowPic(aContext);
		JSONObject params = new JSONObject();
		// A new request object is created for each call rather than reusing one.
		new GetQAclassList().execute(params);
	}


	/**
	 * Sends the same request as onRefreshData, so it also replaces the server list.
	 */
	public void onLoadMore() {
		showPic = NetTools.checkOutShowPic(aContext);
		JSONObject params = new JSONObject();
		new GetQAclassList().execute(params);
	}


	private class GetQAclassList extends GetQAclassListService {

		public GetQAclassList() {
			super(
					aContext,
					new BaseRequestAsyncTask.RequestServerListener() {
						
						@Override
						public void onRequestServerEnd(Object obj) {
							// This is called first so the pull indicator stops whatever the
							// outcome, including a null result or an exception below.
							mPullRefreshListView.onRefreshComplete();
							try
							{
								
								
								if(obj!=null)
								{
									JSONObject jsonObject = (JSONObject)obj;
									// A result of 1 means success, and the entries are parsed from
									// the list array into KQaclassBean objects.
									if (UtilTools.getJSONString("result", jsonObject).equals("1")) {// 成功
										
										List<BaseBean> tmpList = UtilTools.getListFromJSONArray(
												jsonObject.getJSONArray("list"),new KQaclassBean(),KQaclassBean.class);
										// Server entries follow the four local entries; the last
										// load's are dropped first, so a refresh does not repeat them.
										// The adapter holds this same list instance, so
										// notifyDataSetChanged picks up the change.
										qaClassList.subList(4, qaClassList.size()).clear();
										qaClassList.addAll(tmpList);
										// The refresh time is stored only on success, so the pull
										// header keeps showing the last good load.
										UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, DateHelper.getNow());
										classAdapter.notifyDataSetChanged();
									} else if (UtilTools.getJSONString("result", jsonObject).equals(
											"2")) {
										ViewTools.showShortToast(aContext, jsonObject.getString("message"));
									} 
									else if (UtilTools.getJSONString("result", jsonObject).equals("2")||UtilTools.getJSONString("result", jsonObject).equals("3")) {
										// A result of 3 shows the message read through
										// getJSONString.
										ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
									} 
								}
							}
							catch(Exception e)
							{
								// Any failure while parsing or casting, such as a missing list
								// array, ends here with a toast.
								ViewTools.showShortToast(aContext, "获取数据失败");
								e.printStackTrace();
							}
							
						}

						@Override
						public void onRequestServerBegin() {
						
							
						}
					});

		}
	}

	public class QAClassAdapter extends BaseAdapter {

		private List<BaseBean> list;
		private Context context;

		public QAClassAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return (list != null ? list.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so the same id can refer to a different entry after the
			// server entries are replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
			
				convertView = mInflater.inflate(R.layout.item_quan_big, null,
						false);
				holder.ivQAClassPic = (ImageView) convertView
						.findViewById(R.id.ivQAClassPic);
				// The image width is the screen width minus UtilTools.dip2px of 80, and the height
				// is half of that. On a 1080px screen where 80dp is 240px, this gives 840 by 420.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 80), (int)((aContext.getWindowManager().getDefaultDisplay().getWidth()-UtilTools.dip2px(aContext, 80))*0.5));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.ivQAClassPic.setLayoutParams(lp);
				holder.tvQAclassName = (TextView) convertView
						.findViewById(R.id.tvQAclassName);
				
				// The holder is stored on the row view, so recycled rows skip the findViewById
				// lookups above.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			
			
			// The size check keeps a call on an empty list from reaching list.get.
			if (list != null && list.size() > 0) {
				KQaclassBean bean = (KQaclassBean)list.get(position);
				holder.tvQAclassName.setText(bean.getName());
				// Local entries show a bundled drawable. Others load picurl, but only when showPic
				// allows pictures; otherwise the empty-uri placeholder replaces any recycled image.
				if(bean.getPicres()!=null&&!bean.getPicres().equals(""))
				{
					holder.ivQAClassPic.setImageResource(bean.getPicres());
				}
				else
				{
					if (showPic) {
						imageLoader.displayImage(bean.getPicurl(), holder.ivQAClassPic, optionslist);
					} else {
						imageLoader.displayImage("", holder.ivQAClassPic, optionslist);
					}
				}
			}
			return convertView;
		}

		private class ViewHolder
		{
			ImageView ivQAClassPic;
			TextView tvQAclassName;
		}
	}
}
