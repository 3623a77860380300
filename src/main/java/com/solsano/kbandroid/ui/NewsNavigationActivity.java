/*
 * Shows news categories as swipeable pages with a scrolling tab strip. onCreate builds the views,
 * with pager and tabs hidden and the loading panel shown, and reads an optional tab title from the
 * intent. It then sends a category request through the inner GetNewsclassList task, whose listener
 * fills the pager and tabs on success or shows the reload icon on failure. Tapping the reload icon
 * repeats the same request. The loaded category list is also stored in
 * CommonStaticData.newsClasslist, where other code can read it.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.CustomViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻分类的导航界面
 * */
public class NewsNavigationActivity extends BaseFragmentActivity {
	private Button btnLeft;
	private Button btnRightSearch;
	private Button btnRightBroken;
	private CustomViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private TabsAdapter mScrollingTabsAdapter;
	private ScrollingTabsView mScrollingTabs;
	private ImageView ibReloading;
	private RelativeLayout rlloading;
	/**
	 * Index of the page shown first after loading; it changes only when a category name matches
	 * selectTabTitle, and otherwise keeps its earlier value, which is 0 before any match.
	 */
	private int selectTab = 0;// 选中第几个tab
	/**
	 * Set from the intent extra in initData; null means no tab is asked for, and the selection
	 * loop is then skipped.
	 */
	private String selectTabTitle = null; // 要选中的tab的名称
	/**
	 * Replaced by the parsed list on each successful response and shared through CommonStaticData.
	 */
	private List<BaseBean> newsClasslist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView assigns every view field used below and, through initData, reads the requested
		// tab title before the request is sent.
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
				NewsNavigationActivity.this.aContext.finish();
			}
		});
		btnRightBroken.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsNavigationActivity.this.aContext, NewsBrokenActivity.class);
				startActivity(intent);
			}
		});
		btnRightSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpTools.JumpToSearchActivity(NewsNavigationActivity.this.aContext, "1");
			}
		});
		PhoneToDSKB();
	}

	@Override
	protected void initData() {
		// 获取页面之间传递的值
		if (getIntent().hasExtra(CommonData.PTABSELECTTITLE)) {
			// The extra is read as a Serializable and turned into text with toString, then matched
			// against category names when the response arrives.
			selectTabTitle = getIntent().getSerializableExtra(CommonData.PTABSELECTTITLE).toString();
		}
	}

	/**
	 * 加载新闻分类
	 * */
	private void loadData() {
		// Each call starts a new task with the same fixed typeid, so pressing reload while a
		// request is pending sends a second one.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("typeid", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 发送json串请求
		new GetNewsclassList().execute(jsonObject);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_newsnavigation);
		((TextView) findViewById(R.id.tvCenterTitle)).setText("快报讯");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRightBroken = (Button) findViewById(R.id.btnRightBroken);
		btnRightBroken.setVisibility(View.VISIBLE);
		btnRightSearch = (Button) findViewById(R.id.btnRightSearch);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		btnLeft.setVisibility(View.VISIBLE);

		// Pager and tabs stay hidden and the loading panel shows until the response listener
		// decides which to reveal.
		mPager.setVisibility(View.GONE);
		mPager.setChildId(R.id.toppicPager);

		mScrollingTabs.setVisibility(View.GONE);
		ibReloading.setVisibility(View.GONE);
		rlloading.setVisibility(View.VISIBLE);
		// initData runs here, at the end of initView, so the intent extra is read whenever the
		// views are built.
		initData();
	}

	/**
	 * 加载数据
	 * */
	private class GetNewsclassList extends GetNewsclassListService {

		public GetNewsclassList() {
			super(NewsNavigationActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {

				@Override
				public void onRequestServerEnd(Object result) {
					// The loading panel is hidden first so it goes away on every outcome,
					// including the exceptions caught below.
					rlloading.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								newsClasslist = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
										new NNewsclassBean(), NNewsclassBean.class);

								// With no break, the last matching name wins: for names A, B, A
								// and title A, selectTab ends as 2; with no match it keeps its
								// earlier value.
								if (newsClasslist != null && selectTabTitle != null) {
									for (int j = 0; j < newsClasslist.size(); j++) {
										if (((NNewsclassBean) newsClasslist.get(j)).getNewsclassname().equals(
												selectTabTitle)) {
											selectTab = j;
										}
									}
								}

								// 刷新标签
								CommonStaticData.newsClasslist = newsClasslist;
								mPagerAdapter = new FragmentNewsPagerAdapter(
										((FragmentActivity) NewsNavigationActivity.this.aContext)
												.getSupportFragmentManager(), newsClasslist);
								// The adapter is set before setCurrentItem, and the tab strip is
								// bound to the pager only after the pager has its data.
								mPager.setAdapter(mPagerAdapter);
								mPager.setCurrentItem(selectTab);
								mScrollingTabsAdapter = new ScrollingTabsAdapter(NewsNavigationActivity.this.aContext,
										newsClasslist);
								mScrollingTabs.setAdapter(mScrollingTabsAdapter);
								mScrollingTabs.setViewPager(mPager);
								mPager.setVisibility(View.VISIBLE);
								mScrollingTabs.setVisibility(View.VISIBLE);
								ibReloading.setVisibility(View.GONE);
							} else {
								ibReloading.setVisibility(View.VISIBLE);
								ViewTools.showShortToast(NewsNavigationActivity.this.aContext, "获取数据失败");
							}
							// This check runs after the branch above, so a result of 2 gets the
							// reload icon and generic failure toast and then the server message as
							// a second toast; a missing result key throws and lands in the catch.
							if (jsonObject != null && "2".equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(NewsNavigationActivity.this.aContext,
										jsonObject.getString("message"));
							}
						} else {
							ibReloading.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(NewsNavigationActivity.this.aContext, "获取数据失败");
						}
					} catch (Exception ex) {
						// Any parse or cast failure ends like a failed request: reload icon shown
						// and a failure toast.
						ibReloading.setVisibility(View.VISIBLE);
						ViewTools.showShortToast(NewsNavigationActivity.this.aContext, "获取数据失败");
						ex.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
					// Runs as a request starts, so a reload shows the loading panel again and
					// hides the reload icon until the result arrives.
					rlloading.setVisibility(View.VISIBLE);
					ibReloading.setVisibility(View.GONE);
				}
			});
		}
	}
}
