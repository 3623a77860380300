/*
 * Shows the user's favorite categories as pages in a ViewPager with a circle indicator, built from
 * a comma-separated id string stored in SharedPreferences. initData seeds a default string when
 * none is saved, then fills the list with type 1 entries, then type 2 entries, and finally an "添加"
 * entry with type 0 and id 0. onCreate runs initData before initView because the pager adapter is
 * built from that list. Returning from CustomActivity with result code 1 rebuilds the list and
 * notifies the adapter; the other buttons open settings, the broken-news screen or go back.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.adapter.FragmentFavoritePagerAdapter;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.kbandroid.bean.CustomBean;
import com.solsano.own.common.CommonData;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseFragmentActivity {
	
	private Button btnLeft;
	private Button btSetting;
	private ImageButton ibtnCustom;
	private TextView tvCenterTitle;
	private Button btnRightBroken;
	
	FragmentFavoritePagerAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    
    /**
     * initData clears and refills this same instance instead of replacing it, and onActivityResult
     * then notifies the adapter that was given this list.
     */
    List<CustomBean> list = new ArrayList<CustomBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		// The list must be filled before initView creates the pager adapter with it.
		initData();
		initView();
	}

	@Override
	protected void initView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		btSetting = (Button) findViewById(R.id.btSetting);
		
		btnRightBroken = (Button) findViewById(R.id.btnRightBroken);
		
		btnLeft.setVisibility(View.VISIBLE);

		tvCenterTitle.setText("最   爱");

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteActivity.this.finish();
			}
		});
		
		btSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, SettingsActivity.class);
				FavoriteActivity.this.startActivity(intent);
			}
		});
		
		btnRightBroken.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(aContext,NewsBrokenActivity.class);
				FavoriteActivity.this.startActivity(intent);
			}
		});
		
		// The adapter receives the list filled by initData.
		mAdapter = new FragmentFavoritePagerAdapter(
				getSupportFragmentManager(), list);
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        
        ibtnCustom = (ImageButton) findViewById(R.id.ibtnCustom);
        ibtnCustom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(aContext, CustomActivity.class);
				// Request code 0; onActivityResult ignores the request code and checks only for
				// result code 1.
				FavoriteActivity.this.startActivityForResult(intent, 0);
				
			}
		});
		
	}

	@Override
	protected void initData() {
		// store default ids when none are saved yet
		if (getCustomIdStrFromSP().equals("")) {
			// Each entry's first character is its type: "12" becomes type 1 id 2, and "26", "25",
			// "27" become type 2 ids 6, 5 and 7.
			initCustomIdOfSP(",12,26,25,27,");
		}
		
		// Type 1 entries always come before type 2 entries, whatever their stored order, and the
		// add entry is always last.
		list.clear();
		list.addAll(getCustomIdsFromSP(1));
		list.addAll(getCustomIdsFromSP(2));
		list.add(getAddButton());
		
	}

	// 获取已设定的 id集 ，ids : ",id,id,id,"
	// each entry's first character is its type, the rest is the id
	private List<CustomBean> getCustomIdsFromSP(int type) {

		List<CustomBean> list = new ArrayList<CustomBean>();
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOM, android.content.Context.MODE_PRIVATE);
		String classIdStr = sp.getString(CommonData.KEY_CUSTOM_IDS, null);

		// A missing string or a lone "," gives an empty list; the empty pieces produced by the
		// leading and trailing commas are skipped below.
		if (classIdStr != null && (!classIdStr.equals(","))) {
			String[] classIds = classIdStr.split(",");

			for (int i = 0; i < classIds.length; i++) {

				if (!classIds[i].equals("")) {
					String typeId = classIds[i].substring(0, 1);
					// Each entry needs at least two characters with a numeric remainder; a single
					// character such as "3" leaves an empty id, which Integer.parseInt rejects
					// with NumberFormatException.
					String id = classIds[i].substring(1, classIds[i].length());
					
					// Compares the type character with the requested type written as text, so type
					// 1 matches "1".
					if (typeId.equals(type+"")) {
						CustomBean bean = new CustomBean();
						bean.setId(Integer.parseInt(id));
						bean.setTypeId(type);
						list.add(bean);
					}
				}
			}
		}

		return list;
	}
	
	/**
	 * The add entry uses type 0 and id 0, and is placed last in the list.
	 */
	private CustomBean getAddButton() {
		CustomBean bean = new CustomBean();
		bean.setTypeId(0);
		bean.setId(0);
		bean.setName("添加");
		return bean;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 means the saved ids may have changed, so the list is rebuilt and the pager
		// refreshed.
		if (resultCode == 1) {
			initData();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	// 读取已保存的最爱id串
	private String getCustomIdStrFromSP() {
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOM, android.content.Context.MODE_PRIVATE);
		// Returns "" when nothing is saved; initData relies on this to decide whether to seed the
		// defaults.
		return sp.getString(CommonData.KEY_CUSTOM_IDS, "");
	}

	// 保存最爱id串
	private void initCustomIdOfSP(String ids) {
		SharedPreferences sp = aContext.getSharedPreferences(
				CommonData.SP_CUSTOM, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();

		e.putString(CommonData.KEY_CUSTOM_IDS, ids);
		// commit writes before returning, so the read in getCustomIdsFromSP right after sees the
		// new string.
		e.commit();
	}
}
