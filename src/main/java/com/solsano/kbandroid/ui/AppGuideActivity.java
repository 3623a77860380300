/*
 * Shows a paged image guide the first time an app version runs, or when opened from settings;
 * otherwise it goes straight to the welcome screen. onCreate compares the current version name
 * with the one saved in shared preferences. On a mismatch it builds the pager and indicator dots
 * and saves the new version, so the guide appears once per version. From settings it shows the
 * pages without dots, and the last page's button just closes. checkFirst is the shared exit that
 * opens WelcomeActivity and finishes this activity.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.update.UpdateManager;
import com.viewpagerindicator.IconPagerAdapter;

public class AppGuideActivity extends BaseActivity {

    /**
     * Page images in display order; their count sets both the page count and the number of
     * indicator dots.
     */
    private static final int[] pics = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

    private ViewPager pager;
    private LinearLayout llIndicator;

    /**
     * Set only on the path with no new version, from the "fromsetting" extra; it decides what the
     * last page's button does.
     */
    boolean isFromSetting = false;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        initData();
        pager = (ViewPager) findViewById(R.id.pager);
        llIndicator = (LinearLayout) findViewById(R.id.llIndicator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();

        String version = UpdateManager.getVersionName();

        // A missing stored version reads as "-1", which leads to the guide unless the current
        // version name is itself "-1".
        String oldversion = UtilTools.getStringSharedPreferences(aContext,
                CommonData.SPVERSION, CommonData.SPVERSION, "-1");

        if (!version.equals(oldversion)) {
            initView();
            MyViewPagerAdapter aPagerAdapter = new MyViewPagerAdapter(pics);

            for (int i = 0; i < pics.length; i++) {
                // Each dot is 15 by 15 pixels with 10-pixel margins; its id and tag carry its page
                // index.
                LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(15, 15);
                View dotview = mInflater.inflate(R.layout.dot, null);
                dotview.setId(i);
                dotview.setTag(i);
                llLayou.setMargins(10, 10, 10, 10);
                dotview.setLayoutParams(llLayou);
                // Only the first dot starts focused, matching page 0.
                if (i == 0) {
                    dotview.setBackgroundResource(R.drawable.dot_focused);
                }
                llIndicator.addView(dotview);
            }
            pager.setAdapter(aPagerAdapter);
            // The version is saved as soon as the guide is set up, so leaving early still counts
            // the guide as shown for this version.
            UtilTools.setStringSharedPreferences(aContext, CommonData.SPVERSION, CommonData.SPVERSION, version);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                    // Resets every dot, then focuses the selected one; selecting page 1 of 3, for
                    // example, leaves dots 0 and 2 normal.
                    for (int i = 0; i < llIndicator.getChildCount(); i++) {
                        llIndicator.getChildAt(i).setBackgroundResource(R.drawable.dot_normal);
                    }
                    if (pics.length > 0)
                        llIndicator.getChildAt(position).setBackgroundResource(R.drawable.dot_focused);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            Intent intent = getIntent();
            isFromSetting = intent.hasExtra("fromsetting");
            // Removing the extra keeps the flag from sticking to this intent.
            intent.removeExtra("fromsetting");
            if (isFromSetting) {
                // On this path no dots are added and no page listener is set, so the indicator
                // stays empty.
                MyViewPagerAdapter aPagerAdapter = new MyViewPagerAdapter(pics);
                pager.setAdapter(aPagerAdapter);
                intent.removeExtra("fromsetting");
            } else {
                // No new version and not opened from settings: the guide is skipped entirely.
                checkFirst(aContext);
            }
        }
    }

    public class MyViewPagerAdapter extends PagerAdapter implements
            IconPagerAdapter {

        private class ViewHold {
            private ImageView ivPic;
            private Button goBtn;
        }

        private int[] imagesRsId;

        public MyViewPagerAdapter(int[] imagesRsId) {
            this.imagesRsId = imagesRsId;
        }

        /**
         * Pages are removed from the container when destroyed. instantiateItem inflates and adds a
         * fresh view each time.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = mInflater.inflate(R.layout.guide_vp_item, null);
            ViewHold holder = new ViewHold();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.givPic);
            holder.goBtn = (Button) convertView.findViewById(R.id.goBtn);
            if (imagesRsId != null && imagesRsId.length > 0) {
                holder.ivPic.setImageResource(imagesRsId[position]);
                // Only the last page shows the go button; with the three images that is position
                // 2.
                if (position == imagesRsId.length - 1) {
                    holder.goBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.goBtn.setVisibility(View.GONE);
                }
            }
            holder.goBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // From settings the button only closes the guide; otherwise it moves on to the
                    // welcome screen.
                    if (isFromSetting) {
                        aContext.finish();
                    } else {
                        checkFirst(aContext);
                    }
                }
            });
            container.addView(convertView);
            return convertView;
        }

        @Override
        public int getCount() {
            return imagesRsId.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches them.
            return view == object;
        }

        @Override
        public int getIconResId(int index) {
            // Returns 0 for every index, so no icon is supplied.
            return 0;
        }

    }

    public void checkFirst(final Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Marks the launch with the SPWELCOME extra set to "guide".
        intent.putExtra(CommonData.SPWELCOME, "guide");
        context.startActivity(intent);
        // Finishes through aContext rather than the passed context, so this guide closes after the
        // welcome screen starts.
        aContext.finish();
    }
}
