/*
 * Shows a tabbed pager of three search categories (flights, trains, buses) built from a fixed
 * local list, with scrolling tabs tied to the pager. initView shows the loading layout, hides the
 * pager, tabs and reload icon, and calls initData, which fills newsClasslist. loadData then calls
 * getNewsClassData, which builds both adapters from that list and swaps the loading layout for the
 * pager and tabs. The list must exist before getNewsClassData runs, which the onCreate order of
 * initView then loadData ensures; getNewsClassData itself reads only the local list.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.FragmentTrafficPagerAdapter;
import com.solsano.kbandroid.adapter.ScrollingTabsAdapter;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.own.common.CommonData;
import com.solsano.own.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class TrafficNavigationActivity extends BaseFragmentActivity {
    private Button btnLeft;

    // 整个页面页面控件 ViewPager ScrollingTabsView
    private CustomViewPager mPager;// 内容布局的ViewPager
    private PagerAdapter mPagerAdapter;// Fragment的PagerAdapter

    private ScrollingTabsView mScrollingTabs;// 顶部带有跳转的滚动TAB
    private TabsAdapter mScrollingTabsAdapter;// 滑动标题适配器

    /**
     * Category entries; the same list instance is handed to both the pager adapter and the tab
     * adapter.
     */
    private List<BaseBean> newsClasslist;

    private ImageView ibReloading;
    private RelativeLayout rlloading;

    /**
     * Index of the page selected first; 0 is the first list entry, "查航班".
     */
    private int selectTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadData();

        ibReloading.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloading rebuilds both adapters from the same list and resets the current page
                // to selectTab.
                loadData();
            }
        });
        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                aContext.finish();
                // When the starting intent carries PLEVEL equal to 1, going back also opens
                // BangMainActivity after this screen is finished; without the extra, or with any
                // other value, the button only closes the screen.
                if ((getIntent().hasExtra(CommonData.PLEVEL))) {// 如果有这个参数
                    if (getIntent().getIntExtra(CommonData.PLEVEL, 0) == 1) {
                        Intent intentBangMain = new Intent(aContext, BangMainActivity.class);
                        startActivity(intentBangMain);
                    }
                }
            }
        });
        PhoneToDSKB();
    }

    @Override
    protected void initData() {

        newsClasslist = new ArrayList<BaseBean>();
        // Three entries in fixed order; this list order is what both adapters receive.
        newsClasslist.add(new NNewsclassBean(1, 1, "查航班"));
        newsClasslist.add(new NNewsclassBean(2, 2, "查火车"));
        newsClasslist.add(new NNewsclassBean(3, 3, "查公交"));
    }

    private void loadData() {
        getNewsClassData();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_groupnavigation);

        ((TextView) findViewById(R.id.tvCenterTitle)).setText("查交通");
        btnLeft = (Button) findViewById(R.id.btnLeft);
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

    private void getNewsClassData() {
        // The loading layout is hidden first, and the reload icon is hidden again at the end.
        rlloading.setVisibility(View.GONE);

        // 初始化内容布局viewpager adpater
        mPagerAdapter =
                        new FragmentTrafficPagerAdapter(
                                        ((FragmentActivity) aContext).getSupportFragmentManager(),
                                        newsClasslist);
        mPager.setAdapter(mPagerAdapter);
        // setCurrentItem comes after setAdapter so the pager already has pages to select from.
        mPager.setCurrentItem(selectTab);

        // 初始化滑动标题tabV adpater
        mScrollingTabsAdapter = new ScrollingTabsAdapter(aContext, newsClasslist);
        mScrollingTabs.setAdapter(mScrollingTabsAdapter);
        // The tabs are tied to mPager here, after the pager already has its adapter.
        mScrollingTabs.setViewPager(mPager);
        mPager.setVisibility(View.VISIBLE);
        mScrollingTabs.setVisibility(View.VISIBLE);
        ibReloading.setVisibility(View.GONE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            aContext.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
