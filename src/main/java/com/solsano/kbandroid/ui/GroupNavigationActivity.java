/*
 * Shows a screen of category tabs over a swipeable pager, filled from a server list requested with
 * type id 5. onCreate builds the views and reads the starting tab from the intent, then starts the
 * request. The listener in GetNewsclassList hides the loading view and, on a result of "1", builds
 * a pager adapter and a tab adapter from the same list and links the tabs to the pager. Any
 * failure leaves the reload image visible, and tapping it repeats the request. Leaving through the
 * left button or Back also opens BangMainActivity when the intent's level extra is 1.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.FragmentGroupPagerAdapter;
import com.solsano.kbandroid.adapter.ScrollingTabsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.request.GetNewsclassListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.CustomViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团·折导航界面
 */

public class GroupNavigationActivity extends BaseFragmentActivity {
	private PagerAdapter mPagerAdapter;
	private Button btnLeft;
	private Button btnRightSearch;
	private ImageView ibReloading;
	private CustomViewPager mPager;
	private TabsAdapter mScrollingTabsAdapter;
	private ScrollingTabsView mScrollingTabs;
	private RelativeLayout rlloading;
	/**
	 * Category list from the latest successful response; the pager adapter and the tab adapter are
	 * both built from it, so tab i and page i show the same entry.
	 */
	private List<BaseBean> newsClasslist;
	/**
	 * Index of the page shown first; initData sets it from the intent's tab extra, or 0 when that
	 * extra is absent, and it is applied only once a list arrives.
	 */
	private int selectTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first: it inflates the layout the listeners below attach to, and
		// through initData it sets selectTab before any response can use it.
		initView();
		loadData();
		ibReloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A level extra of 1 sends the user on to BangMainActivity after this screen
				// closes; a missing extra or any other value just closes it.
				aContext.finish();
				// 处理用户状态
				if (getIntent().hasExtra(CommonData.PLEVEL) && getIntent()
						.getIntExtra(CommonData.PLEVEL, 0) == 1) {
					Intent intentBangMain = new Intent(aContext,
							BangMainActivity.class);
					startActivity(intentBangMain);
				}
			}
		});
		btnRightSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTools.JumpToSearchActivity(aContext, "1");
			}
		});
		PhoneToDSKB();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		selectTab = intent.getIntExtra(CommonData.PTABSELECT, 0);// 添加跳转的信息接受
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		JSONObject params = new JSONObject();
		try {
			// Every request, retries included, sends this same single parameter.
			params.put("typeid", "5");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsclassList()
				.execute(params);
	}

	@Override
	protected void initView() {
		// 设置主界面
		setContentView(R.layout.activity_groupnavigation);
		// 标题
		((TextView) findViewById(R.id.tvCenterTitle)).setText("团·折");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRightSearch = (Button) findViewById(R.id.btnRightSearch);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		btnLeft.setVisibility(View.VISIBLE);

		mPager.setVisibility(View.GONE);
		mPager.setChildId(R.id.toppicPager);
		mScrollingTabs.setVisibility(View.GONE);
		ibReloading.setVisibility(View.GONE);
		rlloading.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; other keys (volume, menu) go on to the superclass.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Same exit rule as the left button; the Back event still reaches the superclass
		// afterwards.
		aContext.finish();
		// 处理用户状态
		if (getIntent().hasExtra(CommonData.PLEVEL)
				&& getIntent().getIntExtra(CommonData.PLEVEL, 0) == 1) {
			Intent intentBangMain = new Intent(aContext, BangMainActivity.class);
			startActivity(intentBangMain);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获栏目列表的类
	 * 
	 */
	private class GetNewsclassList extends GetNewsclassListService {

		public GetNewsclassList() {
			super(GroupNavigationActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerBegin() {
					// 正在请求中，显示加载
					rlloading.setVisibility(View.VISIBLE);
					ibReloading.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					rlloading.setVisibility(View.GONE);
					try {

						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							// 再判断是从网络接受的是否成功
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								newsClasslist = UtilTools
										.getListFromJSONArray(jsonObject
												.getJSONArray("list"),
												new NNewsclassBean(),
												NNewsclassBean.class);
								mPagerAdapter = new FragmentGroupPagerAdapter(
										((FragmentActivity) aContext)
												.getSupportFragmentManager(),
										newsClasslist);
								// The adapter is set first so that selectTab picks among the newly
								// built pages.
								mPager.setAdapter(mPagerAdapter);
								mPager.setCurrentItem(selectTab);
								mScrollingTabsAdapter = new ScrollingTabsAdapter(
										aContext, newsClasslist);
								mScrollingTabs
										.setAdapter(mScrollingTabsAdapter);
								// Binding the tabs to the pager keeps the highlighted tab and the
								// shown page in step.
								mScrollingTabs.setViewPager(mPager);
								mPager.setVisibility(View.VISIBLE);
								mScrollingTabs.setVisibility(View.VISIBLE);
								ibReloading.setVisibility(View.GONE);
							} else {
								ibReloading.setVisibility(View.VISIBLE);
								ViewTools.showShortToast(aContext, "获取数据失败");
							}
							// A result of "2" has already failed the check above, so the user sees
							// the generic failure toast followed by the server's own message.
							if (jsonObject != null
									&& "2".equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(
										aContext, jsonObject.getString("message"));
							}
						} else {
							ibReloading.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(aContext, "获取数据失败");
						}
					} catch (Exception e) {
						// A result that is not a JSONObject, or a response without a list field,
						// ends here and is handled like a null response.
						ibReloading.setVisibility(View.VISIBLE);
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}

				}
			});
		}
	}

}
