/*
 * Shows the job section as tabbed pages, one per news category of type "14", with title-bar
 * buttons for going back, submitting news, searching and a filter screen. Categories come from the
 * static cache CommonStaticData.jobsClasslist when it is filled. Otherwise GetNewsclassList
 * fetches them, stores them in that cache and then builds the pager and tabs. Pager and tabs stay
 * hidden behind a loading panel until categories arrive, and a reload icon appears after a failed
 * fetch.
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

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.FragmentJobsPagerAdapter;
import com.solsano.kbandroid.adapter.ScrollingTabsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.request.GetNewsclassListService;
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.CustomViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobsNavigationActivity extends BaseFragmentActivity {
	private PagerAdapter mPagerAdapter;
	private CustomViewPager mPager;
	private Button btnLeft, btnRightBroken, btnRightSearch, btnRightText;

	private ScrollingTabsView mScrollingTabs;
	private TabsAdapter mScrollingTabsAdapter;
	private List<BaseBean> newsClasslist;
	private ImageView ibReloading;
	private RelativeLayout rlloading;

	@Override
	protected void initData() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化布局
		this.initView();
		loadData();
		// The cache is still null after a failed fetch, so tapping the reload icon sends a new
		// request.
		ibReloading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});

		btnRightBroken.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(aContext, NewsBrokenActivity.class);
				startActivity(in);
			}
		});

		btnRightSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTools.JumpToSearchActivity(aContext, "1");
			}
		});

		btnRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(aContext, UserCustomActivity.class);
				startActivity(in);
			}
		});
		
		PhoneToDSKB();
	}

	private void loadData() {
		// The cache is static, so once it is filled, later instances of this screen skip the
		// request and share the same list.
		if (CommonStaticData.jobsClasslist == null) {
			JSONObject json = new JSONObject();
			try {
				json.put("typeid", "14");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new GetNewsclassList().execute(json);
		} else {
			newsClasslist = CommonStaticData.jobsClasslist;
			getNewsClassData();
		}

	}

	@Override
	protected void initView() {
		// 设置布局
		setContentView(R.layout.activity_jobsnavigation);
		// 设置天气小图标
		ImageView ivWeatherShow = (ImageView) findViewById(R.id.ivWeatherShow);
		ivWeatherShow.setImageResource(WeatherTools.getSmallImage(aContext));

		findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.topcontent_bg_job);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRightBroken = (Button) findViewById(R.id.btnRightBroken);
		btnRightSearch = (Button) findViewById(R.id.btnRightSearch);
		btnRightText = (Button) findViewById(R.id.btnRightText);
		btnRightText.setVisibility(View.GONE);
		btnRightText.setText("筛选");

		mPager = (CustomViewPager) findViewById(R.id.pager);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);

		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		btnLeft.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.GONE);
		// 指定内层轮播图ViewPager的id
		mPager.setChildId(R.id.toppicPager);
		mScrollingTabs.setVisibility(View.GONE);
		ibReloading.setVisibility(View.GONE);
		rlloading.setVisibility(View.VISIBLE);

		ImageView ivWeatherShow2 = (ImageView) findViewById(R.id.ivWeatherShow);
		ivWeatherShow2.setImageResource(WeatherTools.getSmallImage(aContext));

		initData();
	}

	/**
	 * Needs newsClasslist set first. The pager adapter and the tabs adapter get the same list, the
	 * tabs use type "14", and linking tabs to the pager makes a tab tap switch pages.
	 */
	private void getNewsClassData() {
		rlloading.setVisibility(View.GONE);
		mPagerAdapter = new FragmentJobsPagerAdapter(
				((FragmentActivity) aContext).getSupportFragmentManager(),
				newsClasslist);
		mPager.setAdapter(mPagerAdapter);
		mScrollingTabsAdapter = new ScrollingTabsAdapter(aContext,
				newsClasslist, "14");
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(mPager);
		mPager.setVisibility(View.VISIBLE);
		mScrollingTabs.setVisibility(View.VISIBLE);
		ibReloading.setVisibility(View.GONE);
	}

	/**
	 * 获取新闻内容分类信息
	 * 
	 * @ClassName: GetNewsclassList
	 * 
	 */
	private class GetNewsclassList extends GetNewsclassListService {

		public GetNewsclassList() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					// Each request shows the loading panel and hides the reload icon; the end
					// callback hides the panel whatever the outcome.
					rlloading.setVisibility(View.VISIBLE);
					ibReloading.setVisibility(View.GONE);
				}

				@Override
				public void onRequestServerEnd(Object result) {
					rlloading.setVisibility(View.GONE);
					try {
						if (result != null) {
							JSONObject json = (JSONObject) result;
							if (UtilTools.getJSONString("result", json).equals(
									"1")) {
								// 获取新闻分类资讯后
								newsClasslist = UtilTools
										.getListFromJSONArray(
												json.getJSONArray("list"),
												new NNewsclassBean(),
												NNewsclassBean.class);
								// Filled before the pages are built, so the next instance reuses
								// the list without a request.
								CommonStaticData.jobsClasslist = newsClasslist;
								getNewsClassData();
							} else {
								ibReloading.setVisibility(View.VISIBLE);
								ViewTools.showShortToast(aContext, "获取数据失败");
							}
							// A result of "2" also shows the server's message after the generic
							// failure toast, so two toasts appear.
							if (json != null) {
								if ("2".equals(json.getString("result"))) {
									ViewTools.showShortToast(aContext, json
											.getString("message"));
								}
							}
						} else {
							ibReloading.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(aContext, "获取数据失败");
						}
					} catch (Exception e) {
						// Any parse error, such as a missing list or result field, shows the
						// reload icon so the user can retry.
						ibReloading.setVisibility(View.VISIBLE);
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}
	}
}
