/*
 * Requests the trains between two places and lists them with their ticket types and prices.
 * initData takes "start" and "end" from the launching intent, removes them from it, wraps them as
 * JSON "from" and "to", and starts GetTrainList. Its listener shows a progress dialog when the
 * request begins; when it ends, the listener dismisses the dialog, rebuilds trainList from the
 * response and hands it to a new TrainListAdapter on lvTrainList. progressDialog is shared between
 * the two listener callbacks, so the end callback relies on the begin callback having run first.
 */
package com.solsano.kbandroid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.TrainBean;
import com.solsano.kbandroid.bean.TrainTicketBean;
import com.solsano.kbandroid.request.GetTrainListService;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 火车查询的后，返回的列表
 */
public class TrainListActivity extends BaseActivity {
	private Button btnLeft = null;
	private TextView tvCenterTitle = null;
	private ListView lvTrainList = null;

	private TrainListAdapter trainListAdapter = null;
	/**
	 * Parsed trains; cleared and refilled on each response and passed by reference to the adapter.
	 */
	private List<TrainBean> trainList = new ArrayList<TrainBean>();
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainlist);
		// The request is sent from initData, before initView looks up the list view.
		initData();
		initView();
	}

	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCenterTitle.setText("查火车");
		lvTrainList = (ListView) findViewById(R.id.lvTrainList);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		String startName = intent.getStringExtra("start");
		String endName = intent.getStringExtra("end");
		// After removal, getIntent() in this activity no longer carries the names; they survive
		// only in params.
		intent.removeExtra("start");
		intent.removeExtra("end");
		JSONObject params = new JSONObject();
		try {
			params.put("from", startName);
			params.put("to", endName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The params object is the single argument passed to the request task.
		new GetTrainList().execute(params);
	}

	private class GetTrainList extends GetTrainListService {

		public GetTrainList() {
			super(TrainListActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					progressDialog = ViewTools.showLoading(
							TrainListActivity.this.aContext,
							"正在获取列车信息");
				}

				@Override
				public void onRequestServerEnd(Object result) {
					progressDialog.dismiss();
					// Clearing first means each response replaces the previous trains rather than
					// adding to them.
					trainList.clear();
					JSONObject jsonObject = (JSONObject) result;
					try {
						JSONObject traininfo = jsonObject
								.getJSONObject("traininfo");
						JSONObject ticketinfo = jsonObject
								.getJSONObject("ticketinfo");
						// The response holds two objects keyed by the same train names:
						// "traininfo" has one object per train with tType, interval, deptTime,
						// arriTime, deptStation and arriStation, and "ticketinfo" has an array of
						// {type, pr} per train. For example, a key "K1" with two ticket entries
						// yields one TrainBean named "K1" holding two TrainTicketBean items. Rows
						// follow the order that keys() returns.
						Iterator trainIter = traininfo.keys();
						while (trainIter.hasNext()) {
							String trainName = trainIter.next().toString();
							JSONObject trainJson = traininfo
									.getJSONObject(trainName);
							// A train in traininfo without a matching array in ticketinfo throws
							// here and ends the whole parse.
							JSONArray ticketJson = ticketinfo
									.getJSONArray(trainName);
							ArrayList<TrainTicketBean> ticketList = new ArrayList<TrainTicketBean>();
							TrainBean trainBean = new TrainBean();
							trainBean.setName(trainName);
							trainBean.setType(trainJson.getString("tType"));
							trainBean.setPeriodTime(trainJson
									.getString("interval"));
							trainBean.setDepartTime(trainJson
									.getString("deptTime"));
							trainBean.setArriveTime(trainJson
									.getString("arriTime"));
							trainBean.setDepartStation(trainJson
									.getString("deptStation"));
							trainBean.setArriveStation(trainJson
									.getString("arriStation"));
							for (int i = 0; i < ticketJson.length(); i++) {
								JSONObject ticketObject = ticketJson
										.getJSONObject(i);
								TrainTicketBean ticketBean = new TrainTicketBean();
								ticketBean.setType(ticketObject
										.getString("type"));
								ticketBean.setPrice(ticketObject.getString("pr"));
								ticketList.add(ticketBean);
							}
							trainBean.setTicketList(ticketList);
							trainList.add(trainBean);
						}
						// Reached only when every train parsed; on a JSONException the catch skips
						// this, so no new list is shown, while trainList keeps the trains added
						// before the failure.
						trainListAdapter = new TrainListAdapter(TrainListActivity.this.aContext,
								trainList);
						lvTrainList.setAdapter(trainListAdapter);
						trainListAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "获取列车信息失败");
					}
				}
			});
		}
	}

	private class TrainListAdapter extends BaseAdapter {
		private Context context;
		private List<TrainBean> list;

		public TrainListAdapter(Context context, List<TrainBean> list) {
			this.context = context;
			this.list = list;
		}

		private TextView getTextView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(aContext);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Padding is given in pixels and the size in scaled pixels, as these TextView setters
			// take them; the gravity keeps text at the left and centred vertically.
			textView.setPadding(35, 5, 20, 0);
			textView.setTextSize(15);
			textView.setTextColor(Color.BLACK);
			return textView;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the TrainBean at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrainBean bean = list.get(position);
			// A new row is inflated on every call and convertView is ignored, so ticket lines go
			// into a fresh LlTicketList each time instead of stacking on a reused one.
			View view = mInflater.inflate(R.layout.item_trainlist, null, false);

			// The holder is only a local bundle of lookups; it is not stored on the view.
			ViewHolder holder = new ViewHolder();
			holder.tvTrainNumber = (TextView) view
					.findViewById(R.id.tvTrainNumber);
			holder.tvTrainType = (TextView) view.findViewById(R.id.tvTrainType);
			holder.tvTrainPeriod = (TextView) view
					.findViewById(R.id.tvTrainPeriod);
			holder.tvDepartStation = (TextView) view
					.findViewById(R.id.tvDepartStation);
			holder.tvArriveStation = (TextView) view
					.findViewById(R.id.tvArriveStation);
			holder.tvDepartTime = (TextView) view
					.findViewById(R.id.tvDepartTime);
			holder.tvArriveTime = (TextView) view
					.findViewById(R.id.tvArriveTime);
			holder.tvArriveDay = (TextView) view.findViewById(R.id.tvArriveDay);
			holder.LlTicketList = (LinearLayout) view
					.findViewById(R.id.LlTicketList);

			// Null fields are replaced with "" in the bean itself, so later calls for the same
			// position find them already set.
			if (bean.getName() == null) {
				bean.setName("");
			}
			holder.tvTrainNumber.setText(bean.getName());
			if (bean.getType() == null) {
				bean.setType("");
			}
			holder.tvTrainType.setText(bean.getType());
			if (bean.getPeriodTime() == null) {
				bean.setPeriodTime("");
			}
			holder.tvTrainPeriod.setText(bean.getPeriodTime());
			if (bean.getDepartStation() == null) {
				bean.setDepartStation("");
			}
			holder.tvDepartStation.setText(bean.getDepartStation());
			if (bean.getArriveStation() == null) {
				bean.setArriveStation("");
			}
			holder.tvArriveStation.setText(bean.getArriveStation());
			if (bean.getDepartTime() == null) {
				bean.setDepartTime("");
			}
			holder.tvDepartTime.setText(bean.getDepartTime());
			if (bean.getArriveTime() == null) {
				bean.setArriveTime("");
			}
			holder.tvArriveTime.setText(bean.getArriveTime());

			List<TrainTicketBean> itemList = bean.getTicketList();
			// With no ticket list the row still shows the train fields; only the ticket lines are
			// left out.
			if (itemList == null) {
				return view;
			}
			for (int i = 0; i < itemList.size(); i++) {
				TrainTicketBean ticketBean = itemList.get(i);
				if (ticketBean.getType() == null) {
					ticketBean.setType("");
				}
				if (ticketBean.getPrice() == null) {
					ticketBean.setPrice("");
				}
				TextView mTextView = getTextView();
				// Each ticket line is the type and the price separated by four spaces, e.g. "A"
				// and "12" give "A    12".
				mTextView.setText(ticketBean.getType() + "    "
						+ ticketBean.getPrice());
				holder.LlTicketList.addView(mTextView);
			}
			return view;
		}

		private class ViewHolder {
			TextView tvTrainNumber = null;
			TextView tvTrainType = null;
			TextView tvTrainPeriod = null;
			TextView tvDepartStation = null;
			TextView tvArriveStation = null;
			TextView tvArriveDay = null;
			TextView tvDepartTime = null;
			TextView tvArriveTime = null;
			LinearLayout LlTicketList = null;
		}
	}
}
