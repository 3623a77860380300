/*
 * Lists weather regions fetched from the server and opens a weather screen for the tapped region.
 * initData creates an empty list and starts an asynchronous request. On result "1" the listener
 * replaces the list and installs a new adapter; on "2" or "3" it shows the server's message. The
 * title bar's left button finishes and its right button opens a location picker.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.WeatherRegionBean;
import com.solsano.kbandroid.request.GetWeatherListService;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述:实景天气
 */
public class ActualSceneryActivity extends BaseActivity {

	private Button btnLeft;
	private Button btnRight;
	private TextView tvCenterTitle;

	private ListView lvActualScenery;

	/**
	 * Stays null until a successful response, so the list view shows nothing before then.
	 */
	private ActualAdapter adapter = null;
	/**
	 * Replaced wholesale on a successful response; the adapter and the item-click handler both
	 * read this same instance.
	 */
	private List<BaseBean> actualItemlist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actualscenery);
		initData();
		initView();
	}

	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);

		lvActualScenery = (ListView) findViewById(R.id.lvActualScenery);

		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvCenterTitle.setText("实景天气");

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, LocationActivity.class);
				// Request code 1 identifies the location picker's result.
				startActivityForResult(intent, 1);
			}
		});

		lvActualScenery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a position past the list size, showing an error toast instead of
				// reading a missing entry.
				if (position < actualItemlist.size()) {
					Intent intent = new Intent(aContext, WeatherActivity.class);
					// The region's name, passed as the "name" extra, is the only data
					// WeatherActivity receives from here.
					intent.putExtra("name", ((WeatherRegionBean)actualItemlist.get(position)).getName());
					startActivity(intent);
				} else
					ViewTools.showShortToast(aContext, "抱歉，出错了");
			}
		});
	}

	@Override
	protected void initData() {
		actualItemlist = new ArrayList<BaseBean>();
		new GetWeekWeatherList().execute();
	}

	/***********************************************************************
	 * 功能说明: 获取天气的列表
	 **********************************************************************/
	private class GetWeekWeatherList extends GetWeatherListService {

		public GetWeekWeatherList() {
			// Passes the activity's aContext and this listener to GetWeatherListService;
			// onRequestServerEnd receives the response, cast here to a JSONObject.
			super(ActualSceneryActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {

				}

				@Override
				public void onRequestServerEnd(Object result) {
					// A null result or any code besides "1", "2" or "3" leaves the screen
					// unchanged; JSON errors, such as a missing "list" array, are caught and only
					// printed.
					JSONObject jsonResult = (JSONObject) result;
		            try {
		                if (jsonResult != null && "1".equals(jsonResult.getString("result"))) {
		                	// Each element of the "list" array becomes a WeatherRegionBean, built
		                	// from the given instance and class.
		                	actualItemlist = UtilTools.getListFromJSONArray(jsonResult.getJSONArray("list"), new WeatherRegionBean(), WeatherRegionBean.class);
		                	adapter = new ActualAdapter(ActualSceneryActivity.this.aContext, actualItemlist);
		                    lvActualScenery.setAdapter(adapter);
		                	
		                } else if (jsonResult != null && "2".equals(jsonResult.getString("result"))) {
		                	ViewTools.showShortToast(ActualSceneryActivity.this.aContext, jsonResult.getString("message"));
		                } else if (jsonResult != null && "3".equals(jsonResult.getString("result"))) {
		                	ViewTools.showShortToast(ActualSceneryActivity.this.aContext, jsonResult.getString("message"));
		                }

		            } catch (Exception e) {
		                e.printStackTrace();
		            }

				}
			});
		}
	}

	/*******************************************************************************
	 * 
	 * 适配类： ActualAdapter
	 * 
	 ******************************************************************************/
	private class ActualAdapter extends BaseAdapter {

		private Context context;
		private List<BaseBean> list;

		/**
		 * Keeps the given list by reference, so rows show whatever that list holds.
		 */
		public ActualAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; callers index actualItemlist themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			final int pos = position;
			WeatherRegionBean item = (WeatherRegionBean) list.get(position);

			// Rows are inflated once and then reused; the ViewHolder kept as the tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_actualscenery, null, false);
				holder = new ViewHolder();
				holder.tvRegionName = (TextView) convertView.findViewById(R.id.tvRegionName);
				holder.ibtnScenery = (ImageButton) convertView.findViewById(R.id.ibtnScenery);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvRegionName.setText(item.getName());
			// A new listener is set on every bind, so a recycled row's button reports its current
			// position through the final copy pos.
			holder.ibtnScenery.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the button on the third row, for example, shows "2".
					ViewTools.showShortToast(aContext, pos + "");
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView tvRegionName = null;
			ImageButton ibtnScenery = null;
		}
	}
}
