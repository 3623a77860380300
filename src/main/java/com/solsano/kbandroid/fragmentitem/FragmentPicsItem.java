/*
 * Shows a paged, pull-to-refresh list of picture news for one type id and class id taken from the
 * fragment arguments. A refresh asks for page 1 and replaces the list; load-more, started by the
 * footer or by reaching the last row, asks for the next page and appends. Both send the same
 * request with page size 8, and the reply listener picks clear or append from a flag copied when
 * the request object is created. pageIndex, hasMore and isLoadingMore carry paging state between
 * calls, and a stored timestamp per class id feeds the pull header's last-updated label.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.PicsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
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

public class FragmentPicsItem extends BaseFragment {
	public static final String ARG_OBJECT = "object";
	public static final String ARG_REQUEST_TYPEID = "requesttypeid";
	public static final String ARG_REQUEST_CLASSID = "requestclassid";
	/**
	 * Page last requested; starts at 1, raised by onLoadMore before sending and lowered again when
	 * that request fails.
	 */
	private int pageIndex = 1;
	private String requestTypeid, requestClassid;
	private ListView newmainlist;
	private List<BaseBean> newsList;
	private PicsAdapter newsAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout loadingFooter;
	private RelativeLayout rlreload;
	private RelativeLayout rlloading;
	/**
	 * isClear marks whether the next request is a refresh; isLoadingMore blocks a second load-more
	 * from the last-row listener while one runs; hasMore turns false once the server reports no
	 * more rows.
	 */
	private boolean isClear = false;
	private boolean isLoadingMore = false;
	private boolean hasMore = true;
	/**
	 * Re-read from NetTools before each request and handed to a new PicsAdapter only when the list
	 * is rebuilt.
	 */
	private boolean showPic = true;
	DisplayImageOptions optionstoppic;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public FragmentPicsItem() {
	}
	@Override
	public void initData() {
		newsList = new ArrayList<BaseBean>();
		// The adapter starts on an empty list so the ListView can be given it in onActivityCreated
		// before any data arrives.
		newsAdapter = new PicsAdapter(aContext, newsList,mInflater,showPic);
		optionstoppic = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.load_big_image)
		.showImageForEmptyUri(R.drawable.load_big_image)
		.showImageOnFail(R.drawable.load_big_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initData();
		Bundle args = getArguments();
		// The arguments must carry both ids; they go into every request, and the class id also
		// keys the stored refresh time.
		requestClassid = args.getString(ARG_REQUEST_CLASSID);
		requestTypeid = args.getString(ARG_REQUEST_TYPEID);
		View rootView = inflater.inflate(R.layout.fragment_list_news, container,false);
		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		RelativeLayout.LayoutParams mp = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(),getActivity().getWindowManager().getDefaultDisplay().getWidth() * 1/3);
		// The footer is built here and later restyled by passing it back to getMoreFooterView with
		// state 1 while a request runs, 2 afterwards and 4 when paging ends.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		ImageView ivWeatherShow = (ImageView) rootView.findViewById(R.id.ivWeatherShow);
		ivWeatherShow.setImageResource(WeatherTools.getSmallImage(aContext));
		return rootView;
	}
	@SuppressLint("ClickableViewAccessibility") @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		newmainlist.setAdapter(newsAdapter);
		onRefreshData();
		rlreload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rlloading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		loadingFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLoadMore();
			}
		});
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on each touch so the label is current when a pull begins; it reads the time
				// stored for this class id, falling back to a fixed "never refreshed" text, and
				// returns false so the pull view still handles the gesture.
				String refreshtime = UtilTools.getStringSharedPreferences(aContext,CommonData.SPREFRESHTIME+requestClassid,CommonData.SPREFRESHTIME+requestClassid,"从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(refreshtime,"前"));
				return false;
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefreshData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// Without the isLoadingMore check, repeated last-row callbacks would send several
				// requests for successive pages; without hasMore it would keep asking past the
				// end.
				if (!isLoadingMore && hasMore) onLoadMore();
			}
		});
	}
	/**
	 * 下拉刷新
	 */
	public void onRefreshData(){
		showPic = NetTools.checkOutShowPic(aContext);
		// The refresh marker and page 1 are set before the task is built, because the listener
		// copies isClear in its constructor.
		isClear = true;
		pageIndex = 1;
		JSONObject jRequest = new JSONObject();
		try {
			jRequest.put("newstypeid", requestTypeid);
			jRequest.put("newsclassid", requestClassid);
			jRequest.put("pageindex", pageIndex);
			jRequest.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(jRequest);
	}
	/**
	 * 加载更多
	 */
	public void onLoadMore(){
		showPic = NetTools.checkOutShowPic(aContext);
		isClear = false;
		isLoadingMore = true;
		JSONObject jRequest = new JSONObject();
		try {
			// Incremented before the request is built: after pages 1 and 2 have loaded, pageIndex
			// becomes 3 and "pageindex" 3 is sent.
			pageIndex = pageIndex + 1;
			jRequest.put("newstypeid", requestTypeid);
			jRequest.put("newsclassid", requestClassid);
			jRequest.put("pageindex", pageIndex);
			jRequest.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(jRequest);
	}
	private class GetNewsList extends GetNewsListService{
		public GetNewsList(){
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				// Captured when the task is created, so a later call that flips the shared isClear
				// cannot change how this reply is applied.
				private final boolean clearOnReply = isClear;

				public void onRequestServerBegin() {
					rlreload.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}
				public void onRequestServerEnd(Object result) {
					// Only a load-more reply clears isLoadingMore, so a refresh reply leaves a
					// load-more still in flight blocking the last-row listener.
					if (!clearOnReply) isLoadingMore = false;
					mPullRefreshListView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
					try {
						if(result != null){
							JSONObject jResult = (JSONObject)result;
							if(UtilTools.getJSONString("result", jResult).equals("1")){
								if(clearOnReply){
									newsList.clear();
								}
								// After a refresh cleared the list, or whenever it was empty, the
								// reply builds a new list and adapter and stores now as the last
								// refresh time; otherwise the new rows are appended.
								if(newsList == null || newsList.size() == 0){
									newsList = UtilTools.getListFromJSONArray(jResult.getJSONArray("list"), new NNewsBean(),NNewsBean.class);
									newsAdapter = new PicsAdapter(aContext, newsList,mInflater,showPic);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME+requestClassid, CommonData.SPREFRESHTIME+requestClassid, DateHelper.getNow());
								}else{
									newsList.addAll(UtilTools.getListFromJSONArray(jResult.getJSONArray("list"), new NNewsBean(),NNewsBean.class));
								}
								newsAdapter.notifyDataSetChanged();
								// With page size 8 and allcount 20: after page 1 the list holds 8,
								// so hasMore stays true; after page 3 it holds 20, so hasMore
								// becomes false and the footer switches to state 4.
								if(jResult.getInt("allcount") > newsList.size()){
									hasMore = true;
									ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
								}else{
									hasMore = false;
									ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
								}
							}else if(UtilTools.getJSONString("result", jResult).equals("2")){
								ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jResult).toString());
								hasMore = false;
								ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
							}
						}else{
							// A null reply undoes the page step so the next load-more asks for the
							// same page again; page 1 is never lowered.
							if(pageIndex > 1){
								pageIndex = pageIndex - 1;
							}
						}
					} catch (Exception e) {
						// Undoes the page step the same way, then shows the reload panel unless
						// the list already holds more than one row, and toasts a fixed failure
						// text.
						if(pageIndex > 1){
							pageIndex = pageIndex - 1;
						}
						if(newsList.size() > 1){
							rlreload.setVisibility(View.GONE);
						}else{
							rlreload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}
	}
}
