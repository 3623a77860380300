/*
 * Shows job categories in two drag-and-drop grids: the top grid holds categories whose ids are
 * saved in SharedPreferences, in saved order, and the bottom grid holds the rest. onCreate calls
 * initView to bind views and attach empty adapters, then loadData. loadData either reuses the JSON
 * cached in CommonData or starts GetCustomList, whose successful response goes through
 * displayCustomView and is then cached. displayCustomView splits and orders the categories,
 * rebuilds both adapters and links the two grids to each other. onPause writes the top grid's id
 * order back to SharedPreferences.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.CustomBean3;
import com.solsano.kbandroid.request.GetCustomListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.tools.NewsCustomHelper;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.DragGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCustomActivity extends BaseActivity {
	private DragGridView dragGridView1 = null;
	private DragGridView dragGridView2 = null;
	private LinearLayout LlCustomDialog = null;
	private LinearLayout LlGridTitle1 = null, LlGridTitle2 = null;
	private DragGridAdapter adapter1 = null, adapter2 = null;
	/**
	 * Static, so every instance of this activity shares these lists; initView replaces both with
	 * fresh lists on each creation, and displayCustomView can replace customlist1 again.
	 */
	private static List<BaseBean> customlist1 = null, customlist2 = null;
	private RelativeLayout RlScrollingTabs = null;
	private ImageView ivCustomTop = null;
	private Button btnLeft;
	private TextView tvCenterTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		loadData();
		// Must follow initView, because ivCustomTop is only bound there and is resized below.
		int heightActionBar = NewsCustomHelper.getActionBarHeight(); // 获取标题栏高度
		int heightScrollingTabs = NewsCustomHelper.getScrollingTabsHeight(); // 获取滚动标签栏高度

		// 设置窗体布局
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		// 设置定制页顶部背景图高度
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, heightActionBar
						+ heightScrollingTabs);
		// The top image is as tall as the action bar plus the scrolling tabs, e.g. 48 + 40 gives
		// 88.
		ivCustomTop.setLayoutParams(params2);
		// The empty listener makes the layout clickable, so taps on it are consumed and do
		// nothing.
		LlCustomDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_newscustom);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setText("招聘类别");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivCustomTop = (ImageView) findViewById(R.id.ivCustomTop);
		dragGridView1 = (DragGridView) findViewById(R.id.drag_grid1);
		dragGridView2 = (DragGridView) findViewById(R.id.drag_grid2);
		LlCustomDialog = (LinearLayout) findViewById(R.id.LlCustomDialog);
		LlGridTitle1 = (LinearLayout) findViewById(R.id.LlGridTitle1);
		LlGridTitle2 = (LinearLayout) findViewById(R.id.LlGridTitle2);

		// Empty lists and adapters let both grids report a count of zero before any data arrives.
		customlist1 = new ArrayList<BaseBean>();
		customlist2 = new ArrayList<BaseBean>();
		adapter1 = new DragGridAdapter(this, customlist1);
		adapter2 = new DragGridAdapter(this, customlist2);
		dragGridView1.setAdapter(adapter1);
		dragGridView2.setAdapter(adapter2);
	}

	@Override
	protected void initData() {

	}

	protected void loadData() {
		// 判断是否有缓存，无则请求
		if (CommonData.JSON_REQUEST_CUSTOM != null) {
			displayCustomView(CommonData.JSON_REQUEST_CUSTOM);
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("typeid", 14);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs asynchronously; the grids are filled later from onRequestServerEnd.
			new GetCustomList().execute(params);
		}
	}

	/**
	 * 显示定制缓存
	 * 
	 * @param jsonResult
	 */
	private void displayCustomView(JSONObject jsonResult) {

		// Any failure, such as a missing "list" array or a bean that is not a CustomBean3, is only
		// printed, leaving the grids in whatever state they had reached.
		try {
			List<BaseBean> templist = UtilTools.getListFromJSONArray(
					jsonResult.getJSONArray("list"), new CustomBean3(),
					CustomBean3.class);
			String idStr = getCustomIdStrFromSP(1); // 取出SharedPreferences保存的定制id
			List<BaseBean> customedList = new ArrayList<BaseBean>();
			List<BaseBean> uncustomedList = new ArrayList<BaseBean>();

			customlist1.clear();
			customlist2.clear();
			// Example: saved "3,1," and beans 1, 2, 3 give ",3,1,", which contains ",1," and
			// ",3,", so beans 1 and 3 are customised and bean 2 is not.
			for (int i = 0; i < templist.size(); i++) { // 挑出已定制和未定制的元素
				CustomBean3 bean = (CustomBean3) templist.get(i);
				if (idStr != null) {
					// Saved ids are stored as "id," pairs, so membership is tested with the id
					// between commas, with a leading comma added to the saved string.
					if (("," + idStr).contains("," + bean.getId().toString() + ",")) {
						customedList.add(bean);
					} else {
						uncustomedList.add(bean);
					}
				} else {
					// With no saved ids, every category starts in the top grid and the bottom grid
					// is empty.
					customedList.add(bean); // 如果SharedPreferences没有保存定制id可供比较，就全部添加进去
				}
			}
			customlist1.addAll(customedList);
			customlist2.addAll(uncustomedList);
			String[] ids = null;
			if (idStr != null)
				ids = idStr.split(",");
			List<BaseBean> orderCustomedList = new ArrayList<BaseBean>();
			// 下面是根据SharedPreferences保存的定制id重新对定制栏排序
			if (ids != null && ids.length > 0) {
				// The saved order drives the loop: ids with no matching bean are skipped, and an
				// id saved twice adds its bean twice.
				for (int i = 0; i < ids.length; i++) {
					for (int j = 0; j < customlist1.size(); j++) { // 历遍已定制的列表以根据SharedPreferences保存的定制id重新定制栏排序
						CustomBean3 bean = (CustomBean3) customlist1.get(j);
						if (ids[i].equals(bean.getId().toString())) {
							orderCustomedList.add(bean);
							break;
						}
					}
				}
				// This is a new list object, so adapter1 from initView no longer points at
				// customlist1 and must be rebuilt below.
				customlist1 = orderCustomedList; // 重新对定制栏排序
			}
			adapter1 = new DragGridAdapter(aContext, customlist1);
			dragGridView1.setAdapter(adapter1);
			adapter2 = new DragGridAdapter(aContext, customlist2);
			dragGridView2.setAdapter(adapter2);
			// Each grid is linked to the other grid, that grid's title and its adapter, so the
			// link must be made after both new adapters exist.
			dragGridView1.addRelatedGridView(1, dragGridView2,
					LlGridTitle2, adapter2); // 为第一个gridview添加关联的另一个gridview
			dragGridView2.addRelatedGridView(2, dragGridView1,
					LlGridTitle1, adapter1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取从SharedPreferences保存的定制id
	 */
	private String getCustomIdStrFromSP(int typeid) {
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOMNEWS, 0);
		// Returns null both when nothing is stored and when only "," is stored, so callers treat
		// either case as no saved order.
		String classIdStr = null;
		// typeid为1表示获取招聘信息定制的id，否则为定制招聘图片定制的id
		if (typeid == 1)
			classIdStr = sp.getString(CommonData.KEY_CUSTOMNEWS_IDS, null);
		else
			classIdStr = sp.getString(CommonData.KEY_CUSTOMPIC_IDS, null);
		if (classIdStr == null || classIdStr.equals(",")) {
			classIdStr = null;
		}
		return classIdStr;
	}

	/**
	 * 保存定制顺序to SharedPreferences
	 */
	private void saveCustomIdOfSP() {

		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOMNEWS, 0);
		// Each id is followed by a comma, e.g. beans 3 and 1 give "3,1,", matching the form that
		// displayCustomView reads; an empty top grid stores "".
		String classIdStr = "";
		if (customlist1 != null && customlist1.size() > 0) {
			for (int i = 0; i < customlist1.size(); i++) {
				if (classIdStr != null && !classIdStr.equals(""))
					classIdStr += ((CustomBean3) customlist1.get(i)).getId()
							+ ",";
				else
					classIdStr = ((CustomBean3) customlist1.get(i)).getId()
							+ ",";
			}
		}
		SharedPreferences.Editor e = sp.edit();
		e.putString(CommonData.KEY_CUSTOMNEWS_IDS, classIdStr); // 存
		e.commit();
		// RESULT_FIRST_USER is returned to the caller whenever the order is saved.
		setResult(RESULT_FIRST_USER);
	}

	/**
	 * 保存定制请求的结果
	 * 
	 * @param idStr
	 * @param typeid
	 *            为 1 表示保存招聘信息结果，其他值表示保存招聘图片结果
	 */
	private void setCustomResultOfSP(String idStr, int typeid) {
		// Stores the whole response JSON as a string under the news or picture result key.
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOMNEWS, 0);
		SharedPreferences.Editor e = sp.edit();
		if (typeid == 1)
			e.putString(CommonData.KEY_CUSTOMNEWS_RESULT, idStr);
		else
			e.putString(CommonData.KEY_CUSTOMPIC_RESULT, idStr);
		e.commit();
	}

	/**
	 * 把已定制栏的id用逗号连接起来
	 */
	private String getBookInfoIdStr() {
		// Joins ids with commas between them only, e.g. "3,1", unlike the trailing-comma form
		// saved by saveCustomIdOfSP.
		String idStr = "";
		if (customlist1 != null) {
			for (int i = 0; i < customlist1.size(); i++) {
				CustomBean3 bean = (CustomBean3) customlist1.get(i);
				if (!idStr.equals(""))
					idStr += "," + bean.getId().toString();
				else
					idStr = bean.getId().toString();
			}
			return idStr;
		}
		return idStr;
	}


	/**
	 * Sends the request through GetCustomListService; only the end callback does any work.
	 */
	private class GetCustomList extends GetCustomListService {
		public GetCustomList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
				}

				@Override
				public void onRequestServerEnd(Object result) {
					JSONObject jsonResult = (JSONObject) result;
					Toast.makeText(aContext, "" + jsonResult,
							Toast.LENGTH_LONG).show();
					// Result "1" fills the grids, caches the JSON and stores it; results "2" and
					// "3" show the server message; any other result, or a null response, is
					// ignored.
					try {
						if (jsonResult != null
								&& "1".equals(jsonResult
										.getString("result"))) {
							displayCustomView(jsonResult);
							// The cache is set only after the grids have been filled successfully
							// from this response.
							CommonData.JSON_REQUEST_CUSTOM = jsonResult; // 保存json缓存

							// 保存招聘信息的定制结果
							setCustomResultOfSP(jsonResult.toString(), 1);

						} else if (jsonResult != null
								&& "2".equals(jsonResult
										.getString("result"))) {
							ViewTools.showShortToast(aContext, jsonResult
									.getString("message"));
						} else if (jsonResult != null
								&& "3".equals(jsonResult
										.getString("result"))) {
							ViewTools.showShortToast(aContext, jsonResult
									.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both flags are set on every pause, whether or not the order changed.
		CommonStaticData.isCustomed_1 = true; // 标志定制栏为变化了
		CommonStaticData.isCustomed_2 = true;
		// Runs on every pause, so the current order is saved even if the activity is never
		// resumed. Two empty grids mean the classes never loaded, so nothing is saved then.
		if (!customlist1.isEmpty() || !customlist2.isEmpty())
			saveCustomIdOfSP(); // 保存定制栏变化后的顺序 to SharedPreferences
	}

	/**
	 * 自定义adapter class
	 * 
	 */
	public class DragGridAdapter extends BaseAdapter {
		/**
		 * The list is held by reference, so remove and insert edit the activity's category list
		 * directly.
		 */
		private List<BaseBean> list = null;
		private Context context;

		public DragGridAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list != null ? list.size() : 0;
		}

		/**
		 * Returns the position rather than the bean; getItemBean gives the bean itself.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public BaseBean getItemBean(int position) {
			return list.get(position);
		}

		public void remove(int position) {
			list.remove(position);
		}

		public void insert(BaseBean item, int position) {
			list.add(position, item);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so its views are looked up only
			// once.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_newsclasscustom,
						null, false);
				holder = new ViewHolder();
				holder.tvItemText = (TextView) convertView
						.findViewById(R.id.tvItemText);
				holder.rlItemBackground = (RelativeLayout) convertView
						.findViewById(R.id.RlItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the name is bound; the background layout is kept in the holder but not changed
			// here.
			CustomBean3 item = (CustomBean3) list.get(position);
			holder.tvItemText.setText(item.getName());
			return convertView;
		}

		private class ViewHolder {
			TextView tvItemText = null;
			RelativeLayout rlItemBackground = null;
		}
	}
}
