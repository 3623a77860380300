/*
 * Creates a FragmentNewsItem for a tab when the pager asks for one. Its arguments carry the page
 * number and the tab's class and type ids. The list is stored as given, so getCount follows its
 * current size.
 */
package com.solsano.kbandroid.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.fragmentitem.FragmentNewsItem;

import java.util.List;

/**
 * The welfare tabs (活动体验, 奖品兑换): news pages of the tab's class and news type.
 */
public class FragmentFuliPagerAdapter extends FragmentStatePagerAdapter {
	List<BaseBean> list;

	public FragmentFuliPagerAdapter(FragmentManager fm, List<BaseBean> t) {
		super(fm);
		list = t;
	}

	@Override
	public Fragment getItem(int i) {
		NNewsclassBean bean = (NNewsclassBean) list.get(i);
		Fragment fragment = new FragmentNewsItem();
		Bundle args = new Bundle();
		// object is the 1-based page number, so the first tab (i = 0) gets 1. Both getId and
		// getTypeid must be non-null, since toString is called on them.
		args.putInt("object", i + 1);
		args.putString("requestclassid", bean.getId().toString());
		args.putString("requesttypeid", bean.getTypeid().toString());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
