/*
 * Builds a movie screen with three tabs over a swipeable pager. initView binds the views, shows
 * only the loading indicator and calls initData, which fills a fixed list of three category beans.
 * loadData then gives that same list to a fragment pager adapter and a scrolling tab adapter,
 * links the tabs to the pager and shows both. initView must run before loadData, since loadData
 * reads the views and list it creates.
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
import com.solsano.kbandroid.adapter.FragmentMoviePagerAdapter;
import com.solsano.kbandroid.adapter.ScrollingTabsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影导航页
 */
public class MovieNavigationActivity extends BaseFragmentActivity {
	private ImageView ibReloading; // 重新加载按钮
	private RelativeLayout rlloading; // 正在加载内容提示
	private ScrollingTabsView mScrollingTabs; // 滚动式Tab
	private TabsAdapter mScrollingTabsAdapter; // 滚动式Tab Adapter
	private PagerAdapter mPagerAdapter; // ViewPager Adapter
	private CustomViewPager mPager; // 同TabsView设置监听
	/**
	 * Index handed to setCurrentItem when the pager is built; 0 opens on the first entry of
	 * newsClasslist.
	 */
	private int selectTab = 0; // 默认初始选中Tab
	private Button btnLeft;// 返回
	private Button btnRightSearch;// 搜索
	/**
	 * Shared by the pager adapter and the tab adapter, so tab i and page i always come from the
	 * same bean; it is filled only by initData.
	 */
	private List<BaseBean> newsClasslist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Relies on initView having run: getNewsClassData dereferences mPager, mScrollingTabs and
		// newsClasslist, which would otherwise still be null.
		loadData();
		// 重新加载
		ibReloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload issues no request; it only rebuilds both adapters from the list already
				// in memory.
				loadData();
			}
		});

		// 返回
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});

		// 搜索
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
		newsClasslist = new ArrayList<BaseBean>();
		// The order of these three adds is the order of both the tabs and the pages.
		newsClasslist.add(new NNewsclassBean(1, 1, "电影"));
		newsClasslist.add(new NNewsclassBean(2, 2, "电影院"));
		newsClasslist.add(new NNewsclassBean(3, 3, "微影"));
	}

	private void loadData() {
		getNewsClassData();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_groupnavigation);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_movie);
		btnRightSearch = (Button) findViewById(R.id.btnRightSearch2);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		ibReloading = (ImageView) findViewById(R.id.ibReloading);
		rlloading = (RelativeLayout) findViewById(R.id.rlloading);
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		btnLeft.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.GONE);
		mPager.setChildId(R.id.toppicPager);// 设置内部轮播图组件的ID，用于onTouch处理
		mScrollingTabs.setVisibility(View.GONE);
		ibReloading.setVisibility(View.GONE);
		rlloading.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.ivWeatherShow)).setImageResource(WeatherTools.getSmallImage(aContext));
		// Called last so the views exist before initData runs, and the list exists before onCreate
		// calls loadData.
		initData();
	}

	/**
	 * 根据新闻分类加载相应内容
	 */
	private void getNewsClassData() {
		// The loading view is hidden at once, because the data is local and nothing is awaited.
		rlloading.setVisibility(View.GONE);
		mPagerAdapter = new FragmentMoviePagerAdapter(((FragmentActivity) aContext).getSupportFragmentManager(),
				newsClasslist);
		mPager.setAdapter(mPagerAdapter);
		// The pager's starting page is set before the tabs are attached, so both begin on the same
		// index.
		mPager.setCurrentItem(selectTab);
		mScrollingTabsAdapter = new ScrollingTabsAdapter(aContext, newsClasslist, "7");
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		// Called after both adapters are set, so the tabs are paired with a pager that already
		// holds pages.
		mScrollingTabs.setViewPager(mPager);
		mPager.setVisibility(View.VISIBLE);
		mScrollingTabs.setVisibility(View.VISIBLE);
		ibReloading.setVisibility(View.GONE);

	}
}
