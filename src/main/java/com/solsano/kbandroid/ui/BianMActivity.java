/*
 * Shows a fixed, in-memory list of titled phone numbers and lets the user call one. onCreate calls
 * initView, which first runs initData to build telList and wrap it in telAdapter, then inflates
 * the layout and finds the views. Only after that does onCreate attach the adapter and the
 * listeners. A row tap reads the TelBean at the same position in telList and hands its number to
 * PhoneTools.callSomeone, along with a dialog title and confirm and cancel labels.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.own.tools.PhoneTools;

import java.util.ArrayList;
import java.util.List;

public class BianMActivity extends BaseActivity{
	private Button btnLeft;
	private ListView lvBianMing;
	private List<BaseBean> telList;
	private TelAdapter telAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		
		lvBianMing.setAdapter(telAdapter);
		lvBianMing.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions map one-to-one onto telList because the adapter draws from that
				// same list, so position 0 is the first entry added in initData.
				TelBean bean = (TelBean) telList.get(position);
				PhoneTools.callSomeone(aContext, "拨打电话", bean.getNum(), "确定", "取消");
			}
		});
	}
	
	@Override
	protected void initView() {
		// initData runs before the views exist; it only fills telList and creates telAdapter,
		// which onCreate needs by the time it calls setAdapter.
		initData();
		setContentView(R.layout.activity_bianm);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tvCenterTitle)).setText("便   民");
		lvBianMing = (ListView) findViewById(R.id.lvBianMing);
	}
	
	@Override
	protected void initData() {
		// Entries are added in display order, and the list is not changed afterwards, so the
		// adapter never needs a change notification.
		telList = new ArrayList<BaseBean>();
		telList.add(new TelBean("新闻热线", "029-12345678"));
		telList.add(new TelBean("火警电话", "119"));
		telList.add(new TelBean("报警电话", "110"));
		telList.add(new TelBean("急救电话", "120"));
		telList.add(new TelBean("交通肇事电话", "122"));
		telList.add(new TelBean("自来水抢修", "88612362"));
		telList.add(new TelBean("供电局抢修中心", "95598"));
		telList.add(new TelBean("天然气抢修", "96777"));
		telList.add(new TelBean("西安市救助管理站", "85648021"));
		telAdapter = new TelAdapter(aContext, telList);
	} 
	
	public class TelAdapter extends BaseAdapter{
		private Context context;
		private List<BaseBean> list;
		
		public TelAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			// A null list reports zero rows instead of throwing.
			return list != null ? list.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, which is enough for a list whose contents do not change.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder =null;
			// Rows are recycled: a new row is inflated only when the ListView has no old view to
			// reuse, and the holder stored as its tag saves repeated findViewById lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_bianm_tele, null, false);
				holder.tvTelTitle = (TextView) convertView.findViewById(R.id.tvTelTitle);
				holder.tvTelNum = (TextView) convertView.findViewById(R.id.tvTelNum);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(list != null && list.size() > 0){
				TelBean bean = (TelBean) telList.get(position);
				holder.tvTelTitle.setText(bean.getTitle());
				holder.tvTelNum.setText(bean.getNum());
			}
			return convertView;
		}
		
		private class ViewHolder{
			TextView tvTelTitle;
			TextView tvTelNum;
		}
	}

	/**
	 * Plain holder for the two strings shown in a row; the setters are not called in this file.
	 */
	private class TelBean extends BaseBean{
		private String title;
		private String num;
		
		public TelBean(String title,  String num) {
			this.title = title;
			this.num = num;
		}

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}	
	}
}
