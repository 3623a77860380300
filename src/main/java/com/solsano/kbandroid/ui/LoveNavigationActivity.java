package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.FragmentLovePagerAdapter;
import com.solsano.kbandroid.adapter.ScrollingTabsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.request.GetNewsclassListService;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.CustomViewPager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dating screen (快爱): a tab strip and pager, one page per category with typeid "29", and a bottom
 * bar leading to the register and search screens.
 */
public class LoveNavigationActivity extends BaseFragmentActivity {
	private CustomViewPager mPager;
	private ScrollingTabsView mScrollingTabs;
	private List<BaseBean> newsClasslist;
	private ImageView ibReloading;
	private RelativeLayout rlloading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_navigationlove);
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvCenterTitle)).setText("快爱");
		mPager = (CustomViewPager) findViewById(R.id.pager);
		// 指定内层轮播图ViewPager的id
		mPager.setChildId(R.id.toppicPager);
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		ibReloading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(aContext, LoveRegisterActivity.class));
			}
		});
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(aContext, LoveSearchActivity.class));
			}
		});
	}

	@Override
	protected void initData() {
		JSONObject json = new JSONObject();
		try {
			// Same type as the ScrollingTabsAdapter below.
			json.put("typeid", "29");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsclassList().execute(json);
	}

	/** The pager gets its adapter before setViewPager links the tabs to it. */
	private void getNewsClassData() {
		mPager.setAdapter(new FragmentLovePagerAdapter(getSupportFragmentManager(), newsClasslist));
		mScrollingTabs.setAdapter(new ScrollingTabsAdapter(aContext, newsClasslist, "29"));
		mScrollingTabs.setViewPager(mPager);
		mPager.setVisibility(View.VISIBLE);
		mScrollingTabs.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取快爱分类信息
	 */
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
					rlloading.setVisibility(View.GONE);
					try {
						JSONObject json = (JSONObject) result;
						if (UtilTools.getJSONString("result", json).equals("1")) {
							newsClasslist = UtilTools.getListFromJSONArray(json.getJSONArray("list"),
									new NNewsclassBean(), NNewsclassBean.class);
							getNewsClassData();
						} else {
							ibReloading.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(aContext, "获取数据失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ibReloading.setVisibility(View.VISIBLE);
						ViewTools.showShortToast(aContext, "获取数据失败");
					}
				}
			});
		}
	}
}
