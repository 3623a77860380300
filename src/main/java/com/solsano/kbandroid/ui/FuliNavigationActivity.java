/*
 * Shows a two-tab pager of reward sections, built from a fixed list of NNewsclassBean entries.
 * onCreate runs initView, which inflates the layout and ends with initData filling the list, then
 * loadData, which binds the list to the pager and the scrolling tabs. Until that binding runs, the
 * pager and tabs are hidden behind a loading view. The title bar also offers back, search and a
 * points button, and the points total appears only for a logged-in user.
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
import com.solsano.kbandroid.adapter.FragmentFuliPagerAdapter;
import com.solsano.kbandroid.adapter.ScrollingTabsAdapter;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FuliNavigationActivity extends BaseFragmentActivity {

	
	/** 分页指示器 */
	private ScrollingTabsView mScrollingTabs;
	/** 滚动视图Pager */
	private CustomViewPager mPager;
	/**滚动视图pager适配器*/
	private PagerAdapter mPagerAdapter;
	/**tabpager适配器*/
	private TabsAdapter mScrollingTabsAdapter;
	
	/**要加载新闻分类列表*/
	private List<BaseBean> newsClasslist;
	   
	/** 返回 */
	private Button btnLeft;
	/** 搜索 */
	private Button btnRightSearch;
	
	/******读取网络失败*********/
	/**读取失败重新加载按钮**/
	private ImageView ibReloading;
	/**加载的进度**/	
	private RelativeLayout rlloading;
	
	/**酷币总量TextView，在登录之后显示**/
	private TextView tvDouTotal;
	/**酷币总量布局**/
	private RelativeLayout rlKBDou;
	/**跳转到个人中心页面**/
	private Button btnKBDou;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before loadData, because it both looks up the views and, through
		// initData, builds newsClasslist, which the adapters read.
		initView();
		loadData();
		ibReloading.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Reloading rebuilds both adapters from the same fixed list rather than fetching
				// anything.
				loadData();
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Finishes first and, when the intent carries PLEVEL equal to 1, also starts
				 // BangMainActivity. A missing extra defaults to 0, so in that case the activity
				 // only closes.
				 aContext.finish();
				// 从帮帮你进来，finish会返回帮帮你首页
				 if (getIntent().hasExtra(CommonData.PLEVEL)
							&& getIntent().getIntExtra(CommonData.PLEVEL, 0) == 1) {
						Intent intentBangMain = new Intent(aContext,
								BangMainActivity.class);
						FuliNavigationActivity.this.startActivity(intentBangMain);
					}
			}
		});
		btnRightSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes "1" to the search screen; what the value selects is decided inside
				// JumpTools.
				JumpTools.JumpToSearchActivity(aContext, "1");
			}
		});
		
		//点击酷币图片进入个人中心
		btnKBDou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent(aContext, UserInfoActivity.class);
				FuliNavigationActivity.this.startActivity(intent);
			}
		});
	}

	
	@Override
	protected void initData() {
		// Builds the tab list in display order; the adapters take pages and tab labels from this
		// same list, so its order is the tab order.
		newsClasslist = new ArrayList<BaseBean>();
		newsClasslist.add(new NNewsclassBean(1, 8, "活动体验" ));
		newsClasslist.add(new NNewsclassBean(2, 11, "奖品兑换" ));	
	}
	
	/** 加载新闻模块的数据 */
	private void loadData() {
		// Calls getNewsClassData directly, so the content is bound synchronously during onCreate.
		getNewsClassData();
	}
	

	@Override
	protected void initView() {
		// Sets the layout here, before any lookup below; onCreate calls only this method and never
		// calls setContentView itself.
		setContentView(R.layout.activity_groupnavigation);
		((ImageView) findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_fuli);// 设置标题背景
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRightSearch = (Button) findViewById(R.id.btnRightSearch2);
		btnKBDou = (Button) findViewById(R.id.btnKBDou);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		btnLeft.setVisibility(View.VISIBLE);
		
		// The pager, tabs and reload button start hidden and the loading view starts shown, until
		// getNewsClassData reverses this.
		mPager.setVisibility(View.GONE);
		mPager.setChildId(R.id.toppicPager);
		mScrollingTabs.setVisibility(View.GONE);
		ibReloading.setVisibility(View.GONE);
		rlloading.setVisibility(View.VISIBLE);
		
		
		tvDouTotal = (TextView) findViewById(R.id.tvDouTotal);
		rlKBDou = (RelativeLayout) findViewById(R.id.rlKBDou);
		rlKBDou.setVisibility(View.VISIBLE);
		//判断有无登录
		if (UtilTools.isLogin()) {	
			tvDouTotal.setText(BaseApplication.getLoginUserBean().getPoint().toString());
		}
		
		initData();
	}

	/** 加载新闻分类列表数据*/
	private void getNewsClassData() {
			// Hides the loading view, then creates the pager adapter on the support
			// FragmentManager with the same list the tab adapter uses, so the tabs and pages line
			// up one to one.
			rlloading.setVisibility(View.GONE);
			mPagerAdapter = new FragmentFuliPagerAdapter(
					((FragmentActivity) aContext).getSupportFragmentManager(), newsClasslist);
			mPager.setAdapter(mPagerAdapter);
			// 将滑动条加入到分页ViewPager上
			mScrollingTabsAdapter = new ScrollingTabsAdapter(aContext,newsClasslist,"21");
			mScrollingTabs.setAdapter(mScrollingTabsAdapter);
			// Called after mPager already has its adapter, so the tabs are attached to a pager
			// that already has pages, before both are made visible.
			mScrollingTabs.setViewPager(mPager);
			mPager.setVisibility(View.VISIBLE);
			mScrollingTabs.setVisibility(View.VISIBLE);
			ibReloading.setVisibility(View.GONE);

	}

}
