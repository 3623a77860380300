/*
 * Runs a bus search by station name or by line name and shows each line found as an expandable
 * group. Each group's single child lists times, fare, the monthly ticket flag, the company and the
 * numbered stations. The query text and type arrive as the "name" and "type" intent extras, or
 * from the saved state bundle after recreation. search shows a progress dialog and starts a worker
 * thread that fills busList page by page, skipping lines whose short name is already present. It
 * then sends message 1 on success or 2 on any exception to handler, which on the main thread
 * closes the dialog and either builds a BusListAdapter from busList or shows a toast.
 */
package com.solsano.kbandroid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.search.busline.BusLineItem;
import com.amap.api.search.busline.BusPagedResult;
import com.amap.api.search.busline.BusQuery;
import com.amap.api.search.busline.BusSearch;
import com.amap.api.search.busline.BusStationItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.bean.BusBean;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

public class BusListActivity extends BaseActivity {
	private Button btnLeft = null;
	private TextView tvCenterTitle = null;
	private ProgressDialog progDialog = null;
	private ExpandableListView elvBusList = null;
	private BusListAdapter busListAdapter = null;
	//检索
	private PoiPagedResult result;
	private String requestName = null; 
	/**
	 * 1 selects a station-name search and 2 a line-name search; 0 is the default when no type was
	 * given.
	 */
	private int requestType = 0;
	private List<BusBean> busList = new ArrayList<BusBean>();
	private int curpage = 1;
	/**
	 * Page count reported by the last search; the worker loop reads pages 1 through cnt.
	 */
	private int cnt = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buslist);
		initData();
		// Saved values are applied after initData so they replace the intent's values; because
		// initData removes the extras from the intent, the bundle is what keeps the query across
		// recreation.
		if (savedInstanceState != null) {
			requestName = savedInstanceState.getString("name");
			requestType = savedInstanceState.getInt("type", 0);
		}
		initView();
		search();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", requestName);
		outState.putInt("type", requestType);
	}
	
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and the dialog
	 * even though the search sends its messages from a worker thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dissmissProgressDialog();
				// A new adapter is built for each result and holds its own copy of busList.
				busListAdapter = new BusListAdapter(busList);
				elvBusList.setAdapter(busListAdapter);
				// Passing null removes the default expand indicator from the group rows.
				elvBusList.setGroupIndicator(null);			
			}else if(msg.what == 2){
				dissmissProgressDialog();
				ViewTools.showShortToast(aContext, "搜索失败,请检查网络连接！");
			}
		}	
	};
	
	private void showProgressDialog() {
		// The dialog is created once and then reused; its settings are applied again on every call
		// before show.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索......");
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	
	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCenterTitle.setText("查公交");
		elvBusList = (ExpandableListView) findViewById(R.id.elvBusList);
	}
	
	
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		requestName = intent.getStringExtra("name");
		requestType = intent.getIntExtra("type", 0);
		// Extras are removed once read; keeping the query across recreation is left to
		// onSaveInstanceState.
		intent.removeExtra("name");
		intent.removeExtra("type");
	}
	protected void search() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// busList is handed to the main thread only through the handler message, which
					// is sent after the list is complete.
					busList.clear();
					BusSearch busSearch = null;
					// When a located city is known the search uses it; otherwise the fixed "029"
					// value is passed as the city and the user is told through a toast.
					if(CommonData.LOCATION_CITY != null && !CommonData.LOCATION_CITY.equals("")){
						// If requestType is neither 1 nor 2, busSearch stays null and the
						// setPageSize call below throws, which the catch reports as message 2.
						if (requestType == 1) {
							busSearch = new BusSearch(aContext,
									new BusQuery(requestName, BusQuery.SearchType.BY_STATION_NAME, CommonData.LOCATION_CITY));
						}else if (requestType == 2) {
							busSearch = new BusSearch(aContext,
									new BusQuery(requestName, BusQuery.SearchType.BY_LINE_NAME, CommonData.LOCATION_CITY));						
						}
					}else{
						if (requestType == 1) {
							busSearch = new BusSearch(aContext,
									new BusQuery(requestName, BusQuery.SearchType.BY_STATION_NAME, "029"));
						}else if (requestType == 2) {
							busSearch = new BusSearch(aContext,
									new BusQuery(requestName, BusQuery.SearchType.BY_LINE_NAME, "029"));						
						}
						// the toast is shown on the main thread: this search runs on its own
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ViewTools.showLongToast(aContext, "未获取到定位城市信息，只能查询西安市内公交，可在天气预报中重新定位");
							}
						});
					}
					// Twenty lines per page; cnt then counts pages of that size.
					busSearch.setPageSize(20);

					BusPagedResult result = busSearch.searchBusLine();
					if (result != null) {
						cnt = result.getPageCount(); 
					} 
					// Pages are numbered from 1, so the loop runs i = 1 to cnt inclusive; with cnt
					// at 0 nothing is added and an empty list is shown.
					for(int i = 1; i < cnt+1; i++){
						// 逐页读取线路，按线路简称去重
						List<BusLineItem> list = result.getPage(i);
						for(int j = 0; j < list.size(); j++){
							BusLineItem item = (BusLineItem) list.get(j);
							// Linear scan over the lines kept so far, so the first line with a
							// given key name wins. If page 1 yields keys A and B and page 2 yields
							// B and C, busList ends as A, B, C.
							boolean isExist = false;
							for(int k = 0; k < busList.size(); k++){
								if(item.getmKeyName().equals(((BusBean)busList.get(k)).getShortName())){
									isExist = true;
									break;
								}
							}
							if(!isExist){
								BusBean line = new BusBean();
								line.setBusname(item.getmName());
								line.setShortName(item.getmKeyName());
								line.setStartTime(item.getmStartTime());
								line.setEndTime(item.getmEndTime());
								line.setCompany(item.getmCompany());
								line.setIsMonthValid(item.getmCommunicationTicket());
								line.setPrice(item.getmBasicPrice());
								line.setStationList(item.getmStations());
								busList.add(line);
								item.getmStations();
							}
						}
					}
					// Sent only after every page has been read, so the handler never sees a
					// half-built list.
					handler.sendMessage(Message.obtain(handler, 1));
				} catch (Exception e) {
					// Any exception, including a failure inside searchBusLine or getPage, ends the
					// search with message 2 and leaves busList holding whatever was added before
					// it.
					handler.sendMessage(Message.obtain(handler, 2));
					e.printStackTrace();
				}
			}
		}).start();
	}

	public class BusListAdapter extends BaseExpandableListAdapter{
		private List<BusBean> list;
		public BusListAdapter(List<BusBean> list) {
			// The copy lets the worker clear busList for a new search without changing the rows
			// already on screen.
			this.list = new ArrayList<BusBean>(list);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			BusBean bean = (BusBean) list.get(groupPosition);
			// Every non-null line expands to exactly one child, the detail view built in
			// getChildView.
			return (bean != null)? 1 : 0 ;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}
		@Override
		public int getGroupCount() {
			return list.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public boolean isChildSelectable(int groupPosition,
				int childPosition) {
			return true;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Builds one station row; setPadding takes pixels, and setTextSize with no unit uses
		 * scaled pixels.
		 */
		private TextView getTextView(){
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(BusListActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(35, 5, 20, 0);
			textView.setTextSize(15);
			textView.setTextColor(Color.BLACK);
			return textView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean arg2, View convertView, ViewGroup arg4) {
			// A fresh view is inflated on every call rather than reusing convertView, so station
			// rows are never appended onto a view that already holds another line's stations.
			ChildViewHolder holder = new ChildViewHolder();
			View view = mInflater.inflate(R.layout.item_buslist_child, null, false);
			holder.LlBuslistChild = (LinearLayout) view.findViewById(R.id.LlBuslistChild);
			holder.tvSartTime = (TextView) view.findViewById(R.id.tvSartTime);
			holder.tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
			holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
			holder.tvIsMonthValid = (TextView) view.findViewById(R.id.tvIsMonthValid);
			holder.tvCompany = (TextView) view.findViewById(R.id.tvCompany);
			BusBean bean = (BusBean) list.get(groupPosition);
			if(bean != null){
				String timeSta = bean.getStartTime();
				String timeEnd = bean.getEndTime();
				// Times are read as at least four digits, hours then minutes: "0630" becomes
				// "06:30". Values that are null or shorter than four characters show as empty.
				if(timeSta != null && timeSta.length() > 3){
					holder.tvSartTime.setText(timeSta.substring(0, 2)+":"+timeSta.substring(2, 4));
				}else{
					holder.tvSartTime.setText("");
				}
				if(timeEnd != null && timeEnd.length() > 3){
					holder.tvEndTime.setText(timeEnd.substring(0, 2)+":"+timeEnd.substring(2, 4));
				}else{
					holder.tvEndTime.setText("");
				}
				
				holder.tvPrice.setText(bean.getPrice()+"元");
				if(bean.getIsMonthValid()){
					holder.tvIsMonthValid.setText("是");
				}else{
					holder.tvIsMonthValid.setText("否");
				}
				holder.tvCompany.setText(bean.getCompany());			
				List<BusStationItem> itemList = bean.getStationList();
				for(int i = 0; i < itemList.size(); i++){
					TextView mTextView = getTextView();
					// Stations are numbered from 1, so the third station shows as "3．" followed by
					// its name.
					mTextView.setText((i+1)+"．"+itemList.get(i).getmName());
					holder.LlBuslistChild.addView(mTextView);
				} 
				return view;
			}
			return view;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ParentViewHolder holder = null;
			// Group rows are recycled through the tag holder, unlike child views.
			if(convertView == null){
				holder = new ParentViewHolder();
				convertView = mInflater.inflate(R.layout.item_buslist_parent, null, false);
				holder.tvBusName = (TextView) convertView.findViewById(R.id.tvBusName);
				convertView.setTag(holder);
			}else{
				holder = (ParentViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				BusBean bean = (BusBean) list.get(groupPosition);
				holder.tvBusName.setText(bean.getBusname());
			}
			return convertView;
		}
		
		private class ChildViewHolder{
			LinearLayout LlBuslistChild;
			TextView tvSartTime;
			TextView tvEndTime;
			TextView tvPrice;
			TextView tvIsMonthValid;
			TextView tvCompany;
		}
		private class ParentViewHolder{
			TextView tvBusName;
		}
	}
	
	
	
	
	
}
