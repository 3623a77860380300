/*
 * Shows a paged, pull-to-refresh list of profile entries that a server returns for filter values
 * (age, height, graduate, pay, sex) handed in through the launching Intent. onCreate reads the
 * filters, builds the views and fires the first page request. After that, pulling down calls
 * onRefreshData, and reaching the list end or tapping the footer calls onLoadMore. Both build the
 * same JSON request and run GetNewsList. Its listener callbacks share state with the activity:
 * isClear and pageIndex are set before a request and read when it ends, while hasMore and
 * requestsInFlight gate further loads and exNewsList feeds GuestAdapter.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.ExNNewsLoveBean;
import com.solsano.kbandroid.bean.LoveGuestBean;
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

public class LoveSearchResultActivity extends BaseActivity {
	public static final String ARG_OBJECT = "object";
	public static final String ARG_REQUEST = "request";

	private PullToRefreshListView mPullRefreshListView;
	private Button btnLeft;
	private ListView newmainlist;
	/**
	 * Backing list for GuestAdapter; the response handler may replace this reference with a new
	 * list, and then it rebuilds the adapter to match.
	 */
	private List<BaseBean> exNewsList;
	private GuestAdapter guestAdapter;
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	private RelativeLayout loadingFooter;

	private String requestClassid;
	private String age = "";
	private String height = "";
	private String graduate = "";
	private String pay = "";

	private Integer sex=0;
	private int pageIndex = 1;
	/**
	 * Set true by onRefreshData and false by onLoadMore, then read in onRequestServerEnd to decide
	 * whether the old rows are dropped before new ones arrive.
	 */
	private boolean isClear = true;
	private boolean showPic = true;
	/**
	 * Counts requests between the begin and end callbacks; onLoadMore refuses to start while it is
	 * above zero, so scrolling cannot queue duplicate page loads.
	 */
	private int requestsInFlight = 0;
	// 是否还有更多数据
	private boolean hasMore = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionslist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// The saved Bundle, when present, overrides what initData read from the Intent, whose
		// filter extras initData removes after reading them.
		if (savedInstanceState != null) {
			this.age = savedInstanceState.getString("age");
			this.height = savedInstanceState.getString("height");
			this.graduate = savedInstanceState.getString("graduate");
			this.pay = savedInstanceState.getString("pay");
			this.sex = savedInstanceState.getInt("sex", 0);
		}
		initView();
		onRefreshData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("age", age);
		outState.putString("height", height);
		outState.putString("graduate", graduate);
		outState.putString("pay", pay);
		// sex is an Integer and is unboxed here; putInt would throw if it were ever null, but
		// initData and onCreate always set it from a default of 0.
		outState.putInt("sex", sex);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_kuailove_searchresult);

		View topView = findViewById(R.id.rlTitleContent);
		topView.setBackgroundResource(R.drawable.topcontent_bg_love);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		rlreload = (RelativeLayout) findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);//去掉ListView黑边
		// loadingFooter is still null on this first call, so the helper has to create the view;
		// later calls pass the same view back with another mode number to restyle it.
		loadingFooter = ViewTools.getMoreFooterView(aContext,
				2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		initViewSetting();
	}

	protected void initViewSetting() {
		rlreload.setVisibility(View.GONE);
		rlloading.setVisibility(View.GONE);
		rlreload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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

		// 新闻处理
		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {

				// Adapter rows sit one position after their list index, so position 0 is skipped;
				// for example, tapping position 3 opens exNewsList.get(2).
				if (position != 0) {
					ExNNewsLoveBean bean = (ExNNewsLoveBean) exNewsList.get(position-1);
					// 新闻点击响应事件
					Intent intent = new Intent(aContext,
							NewsDetailActivity.class);
					intent.putExtra(CommonData.INTENT_NEWS_ID, bean.getId());
					intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");

					startActivity(intent);
				}
			}
		});
		// 刷新处理
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reads the stored refresh time on every touch so the pull header's "last updated"
				// label is current before a pull starts; returning false lets the list handle the
				// touch as usual.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME
								+ requestClassid, CommonData.SPREFRESHTIME
								+ requestClassid, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}
		});

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						onRefreshData();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 马上加载更多
						if (hasMore) onLoadMore();
					}
				});

		// Built on the list created in initData, so the ListView has an adapter even before the
		// first response arrives.
		guestAdapter = new GuestAdapter(aContext, exNewsList);
		// All three placeholder cases use the launcher icon, so a missing URL, a failed load and
		// an image still loading look the same; RGB_565 halves memory per pixel compared with
		// ARGB_8888.
		optionslist = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher).//加载开始默认的图片
		showImageForEmptyUri(R.drawable.ic_launcher).//url爲空會显示该图片，自己放在drawable里面的
		showImageOnFail(R.drawable.ic_launcher).//加载图片出现问题，会显示该图片
		cacheInMemory().//缓存
		cacheOnDisc().
		bitmapConfig(Bitmap.Config.RGB_565).build();//加载图片的解码配置
		
		newmainlist.setAdapter(guestAdapter);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		this.age = intent.getStringExtra("age");
		this.height = intent.getStringExtra("height");
		this.graduate = intent.getStringExtra("graduate");
		this.pay = intent.getStringExtra("pay");
		this.sex = intent.getIntExtra("sex", 0);

		intent.removeExtra("age");
		intent.removeExtra("height");
		intent.removeExtra("graduate");
		intent.removeExtra("pay");
		intent.removeExtra("sex");
		// Created here rather than at declaration because initViewSetting, called later from
		// initView, hands this list to the first adapter.
		exNewsList = new ArrayList<BaseBean>();
	}

	/**
	 * 刷新事件
	 */
	public void onRefreshData() {
		// Re-checked on each refresh so the adapter honours the current network setting when it
		// decides whether to fetch portraits.
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			// The server selects the result set by these ids, with sex 0 mapped to one class id
			// and every other value to the other. Page size 8 must match what hasMore assumes,
			// since it compares allcount with rows actually held.
			params.put("newstypeid", 29);
			if (sex == 0) {
				params.put("newsclassid", 67);
			}else{
				params.put("newsclassid", 66);
			}
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
			addLoveInfoToParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	public void onLoadMore() {
		// Unlike onRefreshData, a load-more is dropped while any request is pending; a refresh can
		// still overlap one.
		if (requestsInFlight > 0) {
			return;
		}
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// pageIndex moves forward before the request is sent, and the end callback steps it
			// back on a null result or an exception. For example, a failed page 3 returns it to 2,
			// so the next attempt asks for 3 again.
			pageIndex = pageIndex + 1;
			params.put("newstypeid", 29);
			if (sex == 0) {
				params.put("newsclassid", 67);
			}else{
				params.put("newsclassid", 66);
			}
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
			addLoveInfoToParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	/**
	 * Nests the filters under "loveinfo" and returns the same object it was given; org.json's put
	 * drops a key whose value is null, so a filter missing from the Intent is left out of the
	 * request.
	 */
	public JSONObject addLoveInfoToParams(JSONObject params) {
		try {
			JSONObject loveInfo = new JSONObject();
			loveInfo.put("age", age);
			loveInfo.put("height", height);
			loveInfo.put("graduate", graduate);
			loveInfo.put("pay", pay);
			params.put("loveinfo", loveInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					// The footer is switched to mode 1 while a request runs, and back to mode 2 in
					// the end callback before the result is examined.
					requestsInFlight++;
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							1, loadingFooter);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					// Floors at zero so an unmatched end callback cannot push the counter negative
					// and block onLoadMore for good.
					if (requestsInFlight > 0) {
						requestsInFlight--;
					}
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							2, loadingFooter);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// 请求返回状态为1或者2
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// On a refresh the old rows are cleared first, so the empty-list
								// branch below handles both the first page and every refresh.
								if (isClear) {
									exNewsList.clear();
								}
								// 判断是否是新的数据刷新
								if (exNewsList == null
										|| exNewsList.size() == 0) {
									// The parsed list replaces the old reference, so a new adapter
									// is attached to it; the old adapter would still point at the
									// cleared list.
									exNewsList = UtilTools
											.getListFromJSONArray(
													jsonObject.getJSONArray("list"),
													new ExNNewsLoveBean(),
													ExNNewsLoveBean.class);
									
									for (int i = 0; i < exNewsList.size(); i++) {
										ExNNewsLoveBean bean = (ExNNewsLoveBean) exNewsList
												.get(i);
										LoveGuestBean loveGuestBean = getBeanFormLoveInfo(bean.getLoveInfo());
										bean.setLoveGuestBean(loveGuestBean);
									}
									
									guestAdapter = new GuestAdapter(aContext,
											exNewsList);
									newmainlist.setAdapter(guestAdapter);
									// 设置刷新时间 第一次设置
									UtilTools
											.setStringSharedPreferences(
													aContext,
													CommonData.SPREFRESHTIME
															+ requestClassid,
													CommonData.SPREFRESHTIME
															+ requestClassid,
													DateHelper.getNow());
								} else {
									exNewsList.addAll(UtilTools
											.getListFromJSONArray(
													jsonObject.getJSONArray("list"),
													new ExNNewsLoveBean(),
													ExNNewsLoveBean.class));
									
									// Parses loveinfo again for every row held, not just the
									// appended ones, so each page costs time in proportion to the
									// whole list.
									for (int i = 0; i < exNewsList.size(); i++) {
										ExNNewsLoveBean bean = (ExNNewsLoveBean) exNewsList
												.get(i);
										LoveGuestBean loveGuestBean = getBeanFormLoveInfo(bean.getLoveInfo());
										bean.setLoveGuestBean(loveGuestBean);
									}
								}
								guestAdapter.notifyDataSetChanged();
								// Worked example: allcount 20 with 16 rows held gives true and
								// mode 2; after the next page holds 24, or 20, it gives false and
								// mode 4.
								hasMore = jsonObject.getInt("allcount") > exNewsList
										.size();
								if (hasMore) {
									ViewTools.getMoreFooterView(aContext,
											2,
											loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext,
											4,
											loadingFooter);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals(
									"2")) {
								// Result "2" shows the server's message and marks the list
								// complete; any other result value changes nothing beyond the
								// footer reset above.
								ViewTools.showShortToast(aContext, UtilTools
										.getJSONString("message", jsonObject)
										.toString());
								hasMore = false;
								ViewTools.getMoreFooterView(aContext,
										4,
										loadingFooter);
							}
						} else {
							// 重试机制
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						// 重试机制
						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload panel appears only when at most one row is on screen, so an
						// error on a later page keeps the existing rows visible with just a toast.
						if (exNewsList.size() > 1) {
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
	 * This returns null when loveinfo is null or fails to parse. getView then clears that row's
	 * fields.
	 */
	private LoveGuestBean getBeanFormLoveInfo(String loveinfo) {
		LoveGuestBean locationBean = null;
		try {
			if (loveinfo != null) {
				JSONObject loveinfoJSon = new JSONObject(loveinfo);
				locationBean = UtilTools
						.getBeanFromJSONObject(loveinfoJSon, LoveGuestBean.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locationBean;
	}

	public class GuestAdapter extends BaseAdapter {

		private Context context;
		private List<BaseBean> list;

		public GuestAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Reports 0 both for a null list and for an empty one, so getView is never called on
			// an empty list.
			if (list != null && list.size() > 0) {
				return list.size();
			}
			return 0;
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
			Holder holder = null;
			// Holder pattern: the row's child views are looked up once on inflation and then read
			// back from the tag when the row is recycled.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_love_guest, null,
						false);
				holder.ivGuestPortrait = (ImageView) convertView
						.findViewById(R.id.ivGuestPortrait);
				holder.tvGuestNickname = (TextView) convertView
						.findViewById(R.id.tvGuestNickname);
				holder.tvGuestAge = (TextView) convertView
						.findViewById(R.id.tvGuestAge);
				holder.tvGuestDegree = (TextView) convertView
						.findViewById(R.id.tvGuestDegree);
				holder.tvGuestJob = (TextView) convertView
						.findViewById(R.id.tvGuestJob);
				holder.tvGuestStature = (TextView) convertView
						.findViewById(R.id.tvGuestStature);
				holder.tvGuestAddress = (TextView) convertView
						.findViewById(R.id.tvGuestAddress);
				holder.tvGuestSalary = (TextView) convertView
						.findViewById(R.id.tvGuestSalary);
				holder.tvGuestSaywords = (TextView) convertView
						.findViewById(R.id.tvGuestSaywords);
				holder.tvSupport = (TextView) convertView
						.findViewById(R.id.tvSupport);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				ExNNewsLoveBean exBean = ((ExNNewsLoveBean) list.get(position));
				LoveGuestBean bean = ((ExNNewsLoveBean) list.get(position)).getLoveGuestBean();
				if(bean!=null){
					// With pictures off, an empty URI is passed so the loader shows its empty-URI
					// image instead of any portrait left over on a recycled row.
					if (showPic) {
						imageLoader.displayImage(exBean.getListpicurl(),
								holder.ivGuestPortrait, optionslist);
					} else {
						imageLoader.displayImage("", holder.ivGuestPortrait, optionslist);
					}
					holder.tvGuestNickname.setText("昵称：" + bean.getName());
					holder.tvGuestAge.setText("年龄：" + bean.getAge());
					holder.tvGuestDegree.setText("学历：" + bean.getGraduate());
					holder.tvGuestJob.setText("职业：" + bean.getProfession());
					holder.tvGuestStature.setText("身高：" + bean.getHeight());
					holder.tvGuestAddress.setText("居住地：" + bean.getAddress());
					holder.tvGuestSalary.setText("月收入：" + bean.getPay());
					holder.tvGuestSaywords.setText("内心独白：" + bean.getSayword());
					holder.tvSupport.setText(bean.getSupport().toString());
				} else {
					// Every field is blanked so a recycled row never shows the previous entry's
					// data when this entry's loveinfo failed to parse.
					imageLoader.displayImage("", holder.ivGuestPortrait, optionslist);
					holder.tvGuestNickname.setText("");
					holder.tvGuestAge.setText("");
					holder.tvGuestDegree.setText("");
					holder.tvGuestJob.setText("");
					holder.tvGuestStature.setText("");
					holder.tvGuestAddress.setText("");
					holder.tvGuestSalary.setText("");
					holder.tvGuestSaywords.setText("");
					holder.tvSupport.setText("");
				}
			}
			return convertView;
		}

		/**
		 * Caches the ten child views of one item_love_guest row so getView can skip findViewById
		 * on reuse.
		 */
		private class Holder {
			ImageView ivGuestPortrait;//头像
			TextView tvGuestNickname;
			TextView tvGuestAge;//年龄
			TextView tvGuestDegree;//学历
			TextView tvGuestJob;//职业
			TextView tvGuestStature;//身高
			TextView tvGuestAddress;//居住地
			TextView tvGuestSalary;//薪水
			TextView tvGuestSaywords;//内心独白
			TextView tvSupport;
		}

	}

}
