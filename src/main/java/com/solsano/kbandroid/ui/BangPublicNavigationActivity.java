/*
 * Shows the column list for one navigation type, with scrolling tabs over a pager of per-column
 * fragments. The caller passes the type id in CommonData.INTENT_NAV_TYPEID. initView binds the
 * views and hides the pager and tabs behind the loading panel, then initData stores the id and
 * picks the header background from it. loadData requests the columns for that id; on success the
 * listener builds FragmentNewsPagerAdapter and ScrollingTabsAdapter from the same list and links
 * the tabs to the pager. On failure the reload icon appears, and tapping it reruns loadData.
 */
package com.solsano.kbandroid.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.FragmentNewsPagerAdapter;
import com.solsano.kbandroid.adapter.ScrollingTabsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.request.GetNewsclassListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.CustomViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 公共导航界面 */
public class BangPublicNavigationActivity extends BaseFragmentActivity {

	private CustomViewPager mPager;

	private PagerAdapter mPagerAdapter;
	private ScrollingTabsView mScrollingTabs;
	private TabsAdapter mScrollingTabsAdapter;

	private ImageView ibReloading;
	private RelativeLayout rlloading;

	// 栏目列表
	private List<BaseBean> newsClasslist;

	// 导航栏目id
	private String nav_Typeid;
	//返回
	private Button btnLeft;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: it calls initData, which sets the nav_Typeid that loadData
		// sends.
		initView();
		loadData();
		// Reload repeats the same request for the same type id.
		ibReloading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {//返回
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
	}

	@Override
	protected void initData() {
		// The type id extra must be present, because each branch below calls equals on it
		// directly; 6, 21, 23, 24, 33 and 34 each select a themed header, and any other id gets
		// the default detail background.
		nav_Typeid = getIntent().getStringExtra(CommonData.INTENT_NAV_TYPEID);

		// 美食
		if (getIntent().getStringExtra(CommonData.INTENT_NAV_TYPEID).equals(
				"6")) {
			findViewById(R.id.rlTitleContent).setBackgroundResource(
					R.drawable.topcontent_bg_food);
		} else if (getIntent().getStringExtra(CommonData.INTENT_NAV_TYPEID)
				.equals("21")) {// 福利
			findViewById(R.id.rlTitleContent).setBackgroundResource(
					R.drawable.topcontent_bg_fuli);
		} else if (getIntent().getStringExtra(CommonData.INTENT_NAV_TYPEID)
				.equals("23")) {// 学习
			findViewById(R.id.rlTitleContent).setBackgroundResource(
					R.drawable.topcontent_bg_study);
		} else if (getIntent().getStringExtra(CommonData.INTENT_NAV_TYPEID)
				.equals("24")) {// 旅游
			findViewById(R.id.rlTitleContent).setBackgroundResource(
					R.drawable.topcontent_bg_travel);
		} else if (getIntent().getStringExtra(CommonData.INTENT_NAV_TYPEID)
				.equals("34")) {// 发现
			findViewById(R.id.rlTitleContent).setBackgroundResource(
					R.drawable.topcontent_bg_find);
		} else if (getIntent().getStringExtra(CommonData.INTENT_NAV_TYPEID)
				.equals("33")) {// 宝宝
			findViewById(R.id.rlTitleContent).setBackgroundResource(
					R.drawable.topcontent_bg_baby);
		} else {
			findViewById(R.id.rlTitleContent).setBackgroundResource(
					R.drawable.topcontent_bg_detail);
		}

	}

	// 按导航栏目id加载栏目列表
	private void loadData() {
		JSONObject params = new JSONObject();

		try {
			// The type id is sent as the string read from the intent.
			params.put("typeid", nav_Typeid);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		new GetNewsclassList().execute(params);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_newsnavigation);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);

		rlloading = (RelativeLayout) findViewById(R.id.rlloading);

		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		btnLeft.setVisibility(View.VISIBLE);
		// Pager, tabs and reload icon start hidden and the loading panel visible until the request
		// ends.
		mPager.setVisibility(View.GONE);
		mPager.setChildId(R.id.toppicPager);
		mScrollingTabs.setVisibility(View.GONE);
		ibReloading.setVisibility(View.GONE);
		rlloading.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.ivWeatherShow))
				.setImageResource(WeatherTools.getSmallImage(aContext));

		// Called last so that findViewById for rlTitleContent resolves against the layout set
		// above.
		initData();
	}

	/** 获取公共导航服务 */
	private class GetNewsclassList extends GetNewsclassListService {
		public GetNewsclassList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					rlloading.setVisibility(View.VISIBLE);
					ibReloading.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					// The loading panel is hidden in every outcome; a non-1 result, a null result
					// or any exception shows the reload icon and a generic failure toast.
					rlloading.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;

							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								// 栏目列表
								newsClasslist = UtilTools
										.getListFromJSONArray(jsonObject
												.getJSONArray("list"),
												new NNewsclassBean(),
												NNewsclassBean.class);

								// 栏目列表
								mPagerAdapter = new FragmentNewsPagerAdapter(
										((FragmentActivity) aContext)
												.getSupportFragmentManager(),
										newsClasslist);
								// The pager and the tabs get adapters built from the same
								// newsClasslist, and the tabs adapter also receives the type id.
								mPager.setAdapter(mPagerAdapter);

								mScrollingTabsAdapter = new ScrollingTabsAdapter(
										aContext, newsClasslist, nav_Typeid);
								mScrollingTabs
										.setAdapter(mScrollingTabsAdapter);
								mScrollingTabs.setViewPager(mPager);

								mPager.setVisibility(View.VISIBLE);
								mScrollingTabs.setVisibility(View.VISIBLE);
								ibReloading.setVisibility(View.GONE);
							} else {
								ibReloading.setVisibility(View.VISIBLE);
								ViewTools.showShortToast(aContext, "获取数据失败");
							}

							// A result of 2 also shows the server message, after the generic
							// failure toast from the branch above; a missing result key makes
							// getString throw, which lands in the catch block.
							if (jsonObject != null
									&& "2".equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
							}
						} else {
							ibReloading.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(aContext, "获取数据失败");
						}
					} catch (Exception e) {
						ibReloading.setVisibility(View.VISIBLE);
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}
	}
}
