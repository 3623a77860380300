/*
 * Lets the user pick which channel entries to subscribe to and stores the choices as one
 * comma-wrapped string in SharedPreferences. initData sends a request with typeid "1". When it
 * ends, each CustomTools.textXun name that matches a returned class name becomes a type-1 entry
 * with the id from idXun. Each textBang name becomes a type-2 entry whose id is its index. An
 * entry is marked selected when ",<typeId><id>," appears in the stored string, and selected
 * entries are listed first. CustomAdapter keeps a checked flag per row, and on each checkbox click
 * it adds the key to or removes it from the stored string, then calls setResult(1).
 */
package com.solsano.kbandroid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.CustomBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.request.GetNewsclassListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.CustomTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*功能描述:我的-订制界面
 */
public class CustomActivity extends BaseActivity {

	private Button btnLeft;
	private TextView tvCenterTitle;

	private ListView lvCustomList;

	private CustomAdapter adapter = null;

	/**
	 * Rebuilt each time the request ends, with selected entries first and unselected ones after
	 * them.
	 */
	private List<BaseBean> customlist = null;

	/**
	 * Created in onRequestServerBegin and dismissed in onRequestServerEnd.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		// initView runs first because the request callback puts its adapter on lvCustomList.
		initView();
		initData();
		// Row clicks do nothing; selection changes only through the checkbox listener set in
		// getView.
		lvCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		lvCustomList = (ListView) findViewById(R.id.lvCustomList);

		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCenterTitle.setText("订   制");
	}

	@Override
	protected void initData() {
		customlist = new ArrayList<BaseBean>();
		JSONObject params = new JSONObject();
		try {
			params.put("typeid", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs asynchronously; the list is filled only in onRequestServerEnd.
		new GetNewsclassList().execute(params);
	}

	private class GetNewsclassList extends GetNewsclassListService {

		public GetNewsclassList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					progressDialog = ViewTools.showLoading(aContext, "正在获取订制信息");
				}

				@Override
				public void onRequestServerEnd(Object result) {
					progressDialog.dismiss();

					// Stays null unless the result is "1", so a failed or rejected request still
					// produces a list, with only the type-2 entries.
					List<BaseBean> classlist = null;
					customlist = new ArrayList<BaseBean>();
					try {
						// cast inside the try: a failed request hands over its exception
						JSONObject jsonResult = (JSONObject) result;
						if (jsonResult != null
								&& "1".equals(jsonResult.getString("result"))) {
							JSONArray array = jsonResult.getJSONArray("list");
							classlist = UtilTools.getListFromJSONArray(array,
									new NNewsclassBean(),
									NNewsclassBean.class);
						} else if (jsonResult != null && "2".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext, jsonResult.getString("message"));
						} else if (jsonResult != null && "3".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext, jsonResult.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					List<BaseBean> customedList = new ArrayList<BaseBean>();
					List<BaseBean> uncustomedList = new ArrayList<BaseBean>();

					String idJointStr = getCustomIdStrFromSP();
					// Every returned class whose name equals textXun[i] adds one entry, so a
					// repeated name in the response adds a repeated entry. For example, if
					// idXun[i] is 5, the key is "1" + "5" = "15", and the entry is selected when
					// the stored string contains ",15,".
					for (int i = 0; i < CustomTools.textXun.length; i++) {
						if (classlist != null) {
							for (int j = 0; j < classlist.size(); j++) {
								NNewsclassBean classBean = (NNewsclassBean) classlist
										.get(j);
								if (CustomTools.textXun[i]
										.equals(classBean.getNewsclassname())) {
									CustomBean bean = new CustomBean();
									bean.setId(CustomTools.idXun[i]);
									bean.setTypeId(1);
									bean.setName(CustomTools.textXun[i]);
									String jointStr = bean.getTypeId()
											.toString() + bean.getId().toString();
									if (idJointStr.contains("," + jointStr
											+ ",")) {
										bean.setIsSelected(true);
										customedList.add(bean);
									} else {
										bean.setIsSelected(false);
										uncustomedList.add(bean);
									}
								}
							}
						}
					}

					// These entries do not depend on the response. For i = 3 the key is "2" + "3"
					// = "23".
					for (int i = 0; i < CustomTools.textBang.length; i++) {
						CustomBean bean = new CustomBean();
						bean.setId(i);
						bean.setTypeId(2);
						bean.setName(CustomTools.textBang[i]);
						String jointStr = bean.getTypeId().toString()
								+ bean.getId().toString();
						if (idJointStr.contains("," + jointStr + ",")) {
							bean.setIsSelected(true);
							customedList.add(bean);
						} else {
							bean.setIsSelected(false);
							uncustomedList.add(bean);
						}
					}
					// Selected entries come first, so subscribed entries sit at the top.
					customlist.addAll(customedList);
					customlist.addAll(uncustomedList);
					adapter = new CustomAdapter(aContext, customlist);
					lvCustomList.setAdapter(adapter);
				}
			});
		}
	}

	/**
	 * 功能描述：从SharedPreferences里获取已订制id集合
	 */
	private String getCustomIdStrFromSP() {
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOM, MODE_PRIVATE);
		// Defaults to "", which contains no key, so with nothing stored every entry starts
		// unselected.
		return sp.getString(CommonData.KEY_CUSTOM_IDS, "");
	}

	/**
	 * 功能描述：向SharedPreferences里设置已订制id
	 */
	private void setCustomIdOfSP(String id) {
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOM, MODE_PRIVATE);
		// The "," default makes the first add give ",15," for id "15"; the else branch runs only
		// when "" is stored. Adding "23" to ",15," gives ",15,23,".
		String classIdStr = sp.getString(CommonData.KEY_CUSTOM_IDS, ",");
		if (classIdStr != null && !classIdStr.equals("")) {
			classIdStr += id + ",";
		} else {
			classIdStr = "," + id + ",";
		}
		SharedPreferences.Editor e = sp.edit();
		e.putString(CommonData.KEY_CUSTOM_IDS, classIdStr);
		e.commit();
	}

	/**
	 * 功能描述：从SharedPreferences里删除已订制id
	 */
	private void delCustomIdOfSP(String id) {
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOM, MODE_PRIVATE);
		String classIdStr = sp.getString(CommonData.KEY_CUSTOM_IDS, ",");
		if (classIdStr != null && !classIdStr.equals("")) {
			// 连同前导逗号一起匹配，避免误删以该id结尾的其他id
			classIdStr = classIdStr.replace("," + id + ",", ",");
		} else {
			// Reached only when an empty string is stored; the result is a lone ",".
			classIdStr = ",";
		}
		SharedPreferences.Editor e = sp.edit();
		e.putString(CommonData.KEY_CUSTOM_IDS, classIdStr);
		e.commit();
	}

	private class CustomAdapter extends BaseAdapter {

		private Context context;
		private List<BaseBean> list;

		/**
		 * Copied from each bean's selected flag at construction and updated on every click, so it
		 * decides the checkbox state when rows are recycled.
		 */
		private List<Boolean> positionList;

		public CustomAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
			positionList = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++) {
				positionList.add(i, ((CustomBean) list.get(i)).getIsSelected());
			}
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final CustomBean item = (CustomBean) list.get(position);
			ViewHolder holder = null;
			// A new row is inflated only when there is none to recycle; the ViewHolder keeps the
			// child lookups done once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_custom, null,
						false);
				holder = new ViewHolder();
				holder.tvCustomName = (TextView) convertView
						.findViewById(R.id.tvCustomName);
				holder.cboxCustom = (CheckBox) convertView
						.findViewById(R.id.cboxCustom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvCustomName.setText(item.getName());
			holder.cboxCustom.setVisibility(View.VISIBLE);
			holder.cboxCustom.setFocusable(false);
			holder.cboxCustom.setClickable(true);
			// The click handler reads the position back from this id to update positionList.
			holder.cboxCustom.setId(position);
			// A recycled checkbox may still show another row's state, so it is always reset from
			// positionList.
			holder.cboxCustom.setChecked(positionList.get(position));
			final CheckBox cboxCustom = holder.cboxCustom;
			final CustomBean mItem = item;
			holder.cboxCustom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs the checkbox has already toggled, so isChecked
					// gives the new state.
					positionList.set(cboxCustom.getId(), cboxCustom.isChecked());

					if (cboxCustom.isChecked()) {
						setCustomIdOfSP(mItem.getTypeId().toString()
								+ mItem.getId().toString());
					} else {
						delCustomIdOfSP(mItem.getTypeId().toString()
								+ mItem.getId().toString());
					}
					// Set on every toggle, including one that undoes an earlier one.
					setResult(1);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView tvCustomName = null;
			CheckBox cboxCustom = null;
		}
	}
}
