/*
 * Shows a paged, pull-to-refresh list of guest profiles fetched from the news list service
 * (newstypeid 29, the class id from the fragment arguments, eight per page) and opens
 * NewsDetailActivity for a tapped row. onRefreshData and onLoadMore build the request parameters
 * and start a GetNewsList task, whose listener merges the parsed page into exNewsList, attaches a
 * LoveGuestBean parsed from each entry's love info, and updates hasMore and the footer. pageIndex,
 * isClear, requestSerial and requestPending are shared between the request methods and that
 * listener, and a serial number makes only the newest request's response take effect. GuestAdapter
 * renders each entry into a recycled row.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.ExNNewsLoveBean;
import com.solsano.kbandroid.bean.LoveGuestBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.kbandroid.ui.NewsDetailActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLoveGuestItem extends BaseFragment {

	public static final String ARG_OBJECT = "object";
	public static final String ARG_REQUEST = "request";
	private String requestClassid;
	/**
	 * Page last requested; raised before a load-more request and stepped back when that request
	 * returns nothing or fails, so the next load-more asks for the same page again.
	 */
	private int pageIndex = 1;
	/**
	 * Set by the request methods and read by the listener: true makes a successful response
	 * replace the list instead of appending to it.
	 */
	private boolean isClear = true;
	/**
	 * Raised by every request; each listener keeps the value current when it was built and ignores
	 * its response once the counter has moved on.
	 */
	private int requestSerial = 0;
	/**
	 * True from the start of a request until the newest request's response arrives; only
	 * onLoadMore checks it, so a refresh can still supersede a pending load-more.
	 */
	private boolean requestPending = false;
	// 是否还有更多数据
	private boolean hasMore = true;
	private RelativeLayout loadingFooter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;

	/**
	 * Re-read from NetTools at each request; when false the adapter loads no portrait URL.
	 */
	private boolean showPic = true;
	private GuestAdapter guestAdapter;
	/**
	 * guestAdapter holds this same list object, so whenever the field is reassigned the adapter
	 * must be replaced too.
	 */
	private List<BaseBean> exNewsList;

	DisplayImageOptions optionslist;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private RelativeLayout rlreload;
	private RelativeLayout rlloading;

	@Override
	public void initData() {

		// Called from onCreateView, so each new view starts with an empty list and a fresh adapter
		// bound to it.
		exNewsList = new ArrayList<BaseBean>();
		guestAdapter = new GuestAdapter(aContext, exNewsList);

		// One placeholder drawable covers loading, empty-URI and failed loads; RGB_565 uses two
		// bytes per pixel instead of four.
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image)
				.showImageForEmptyUri(R.drawable.load_small_image)
				.showImageOnFail(R.drawable.load_small_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initData();

		// The class id is sent with every request and also keys the saved refresh time.
		requestClassid = getArguments().getString(ARG_REQUEST);
		View rootView = inflater.inflate(R.layout.fragment_list_news,
				container, false);

		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		mPullRefreshListView = ((PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list));
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();

		newmainlist.setFadingEdgeLength(0);
		// The footer is added here, before onActivityCreated calls setAdapter; older Android
		// versions only accept footers added before the adapter is set.
		loadingFooter = ViewTools
				.getMoreFooterView(aContext, 2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);

		((ImageView) rootView.findViewById(R.id.ivWeatherShow))
		.setImageResource(WeatherTools.getSmallImage(aContext));

		return rootView;

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		newmainlist.setAdapter(guestAdapter);

		onRefreshData();

		rlreload.setVisibility(View.GONE);
		rlloading.setVisibility(View.GONE);
		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

		newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and the rest shifted down by one, so list row n maps to
				// exNewsList entry n-1.
				if (position != 0) {
					ExNNewsLoveBean bean = (ExNNewsLoveBean) exNewsList.get(position-1);
					Intent intent = new Intent(aContext,NewsDetailActivity.class);
					intent.putExtra(CommonData.INTENT_NEWS_ID, bean.getId());
					intent.putExtra(CommonData.INTENT_NEWS_TITLE, "");
					startActivity(intent);
				}
			}
		});

		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Before a pull starts, the label shows the time since the last successful
				// first-page load for this class id, stored under the same string as both
				// preference file and key; the default text is used when nothing was saved.
				// Returning false lets the pull gesture still be handled.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext,(CommonData.SPREFRESHTIME+requestClassid),(CommonData.SPREFRESHTIME+requestClassid),"从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));

				return false;
			}
		});

		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}
		});

		mPullRefreshListView
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Scroll-triggered loads stop once hasMore is false, while the footer click calls
				// onLoadMore regardless.
				if (hasMore) onLoadMore();
			}
		});

	}

	// 刷新数据
	public void onRefreshData() {

		// Always starts a request, even while one is pending; raising requestSerial makes any
		// older in-flight response be discarded, and pageIndex 1 with isClear makes the result
		// replace the list.
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = true;
		pageIndex = 1;
		requestSerial++;
		requestPending = true;

		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", 29);
			params.put("newsclassid", requestClassid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	// 加载更多
	public void onLoadMore() {

		// Ignores the call while any request is outstanding, so reaching the end repeatedly cannot
		// request a page twice or skip one.
		if (requestPending) {
			return;
		}
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		requestSerial++;
		requestPending = true;

		JSONObject params = new JSONObject();
		try {
			// The page number advances before the request; the listener rolls it back if nothing
			// usable arrives.
			pageIndex++;
			params.put("newstypeid", 29);
			params.put("newsclassid", requestClassid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	/**
	 * 请求该类型新闻列表
	 */
	private class GetNewsList extends GetNewsListService {
		public GetNewsList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				// Captured when the task is built, which both request methods do right after
				// raising requestSerial, so it equals this request's serial.
				private final int serial = requestSerial;

				@Override
				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}

				@Override
				public void onRequestServerEnd(Object result) {

					// A response superseded by a newer request is dropped; the newer one
					// updates the list and the shared state.
					if (serial != requestSerial) {
						return;
					}
					// Cleared only after the stale check, so a superseded response cannot unblock
					// load-more while the newer request is still running.
					requestPending = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if (result != null) {

							JSONObject jsonObject = (JSONObject) result;

							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {

								if (isClear) {
									exNewsList.clear();
								}

								// Reached after a refresh or whenever the list is empty: the
								// parsed page becomes a new list object, so a new adapter is bound
								// to it and the refresh time is saved for the pull label.
								if (exNewsList == null || exNewsList.size() == 0) {

									exNewsList = UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"),
											(BaseBean) new ExNNewsLoveBean(), ExNNewsLoveBean.class);

									for (int j = 0; j < exNewsList.size(); j++) {
										ExNNewsLoveBean bean = (ExNNewsLoveBean) exNewsList.get(j);
										LoveGuestBean loveGuestBean = getBeanFormLoveInfo(bean.getLoveInfo());
										bean.setLoveGuestBean(loveGuestBean);
									}
									guestAdapter = new GuestAdapter(aContext,exNewsList);
									newmainlist.setAdapter(guestAdapter);

									UtilTools.setStringSharedPreferences(aContext,
											(CommonData.SPREFRESHTIME+requestClassid),
											(CommonData.SPREFRESHTIME+requestClassid),
											DateHelper.getNow());
								} else {
									// Appending keeps the list object the adapter already holds;
									// the loop then re-parses love info for every entry, not only
									// the new ones.
									exNewsList.addAll(UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"),
											(BaseBean) new ExNNewsLoveBean(), ExNNewsLoveBean.class));
									for (int j = 0; j < exNewsList.size(); j++) {
										ExNNewsLoveBean bean = (ExNNewsLoveBean) exNewsList.get(j);
										LoveGuestBean loveGuestBean = getBeanFormLoveInfo(bean.getLoveInfo());
										bean.setLoveGuestBean(loveGuestBean);
									}
								}
								guestAdapter.notifyDataSetChanged();

								// Example: allcount 20 with two pages of 8 loaded gives 16 < 20,
								// so more remain; a third page of 4 brings the size to 20, hasMore
								// becomes false and the footer switches to mode 4.
								hasMore = jsonObject.getInt("allcount") > exNewsList.size();
								if (hasMore) {
									ViewTools.getMoreFooterView(aContext, 2,loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, 4,loadingFooter);
								}

							} else if (UtilTools.getJSONString("result",jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,UtilTools.getJSONString("message",jsonObject).toString());
								hasMore = false;
								ViewTools.getMoreFooterView(aContext, 4,loadingFooter);
							}
						} else {
							// A null result rolls back a load-more increment, while a refresh
							// stays at page 1. Example: loading page 3 returns null, pageIndex
							// goes back to 2, and the next load-more asks for page 3 again.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {

						if (pageIndex > 1) {
							pageIndex--;
						}
						// The reload overlay appears only when at most one entry is listed, so a
						// failed load-more over a filled list just shows the toast.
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

	public class GuestAdapter extends BaseAdapter {

		private List<BaseBean> list;
		private Context context;

		public GuestAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero rows.
			int count = 0;
			if (list != null && list.size() > 0) {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_love_guest, null,
						false);
				holder.ivGuestPortrait = (ImageView) convertView.findViewById(R.id.ivGuestPortrait);
				holder.tvGuestNickname = (TextView) convertView.findViewById(R.id.tvGuestNickname);
				holder.tvGuestAge = (TextView) convertView.findViewById(R.id.tvGuestAge);
				holder.tvGuestDegree = (TextView) convertView.findViewById(R.id.tvGuestDegree);
				holder.tvGuestJob = (TextView) convertView.findViewById(R.id.tvGuestJob);
				holder.tvGuestStature = (TextView) convertView.findViewById(R.id.tvGuestStature);
				holder.tvGuestAddress = (TextView) convertView.findViewById(R.id.tvGuestAddress);
				holder.tvGuestSalary = (TextView) convertView.findViewById(R.id.tvGuestSalary);
				holder.tvGuestSaywords = (TextView) convertView.findViewById(R.id.tvGuestSaywords);
				holder.tvSupport = (TextView) convertView.findViewById(R.id.tvSupport);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				ExNNewsLoveBean exBean = (ExNNewsLoveBean) list.get(position);
				LoveGuestBean tempBean = exBean.getLoveGuestBean();
				// Missing or unparsable love info leaves no bean, so an empty LoveGuestBean stands
				// in and every label is still set.
				if (tempBean == null) {
					tempBean = new LoveGuestBean();
				}
				LoveGuestBean bean = tempBean;
				if (exBean != null) {
					// Both branches set the image because rows are recycled; otherwise a reused
					// row would keep the previous entry's portrait. With showPic false an empty
					// URI is loaded, which the options map to the placeholder drawable.
					if (showPic) {
						imageLoader.displayImage(exBean.getListpicurl(),holder.ivGuestPortrait, optionslist);
					} else {
						imageLoader.displayImage("", holder.ivGuestPortrait, optionslist);
					}
					// The support count is cleared when absent for the same recycling reason.
					if (exBean.getCommentnum() != null) {
						holder.tvSupport.setText(exBean.getCommentnum().toString());
					} else {
						holder.tvSupport.setText("");
					}
					holder.tvGuestNickname.setText("昵称："+bean.getName());
					holder.tvGuestAge.setText("年龄："+bean.getAge());
					holder.tvGuestDegree.setText("学历："+bean.getGraduate());
					holder.tvGuestJob.setText("职业："+bean.getProfession());
					holder.tvGuestStature.setText("身高："+bean.getHeight()+"cm");
					holder.tvGuestAddress.setText("居住地："+bean.getAddress());
					holder.tvGuestSalary.setText("月收入："+bean.getPay());
					holder.tvGuestSaywords.setText("内心独白："+bean.getSayword());
				}
			}
			return convertView;
		}

		private class Holder {
			ImageView ivGuestPortrait;//头像 
			TextView tvGuestNickname;
			TextView tvGuestAge;
			TextView tvGuestDegree;
			TextView tvGuestJob;
			TextView tvGuestStature;
			TextView tvGuestAddress;
			TextView tvGuestSalary;
			TextView tvGuestSaywords;
			TextView tvSupport;
		}
	}

	/**
	 * Parses the love-info JSON string into a LoveGuestBean; returns null for null input or any
	 * parse error, and getView then falls back to an empty bean.
	 */
	private LoveGuestBean getBeanFormLoveInfo(String loveinfo) {

		LoveGuestBean bean = null;
		if (loveinfo != null) {
			try {
				JSONObject jsonObject = new JSONObject(loveinfo);
				bean = (LoveGuestBean) UtilTools.getBeanFromJSONObject(jsonObject, LoveGuestBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}

}
