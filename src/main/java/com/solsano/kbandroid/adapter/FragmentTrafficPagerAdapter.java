/*
 * Creates each traffic tab's search fragment from the class id and gives it the 1-based page
 * number as its only argument. The list is stored as given, so getCount follows its size.
 */
package com.solsano.kbandroid.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.fragment.FragmenTrafficBusItem;
import com.solsano.kbandroid.fragment.FragmenTrafficPlaneItem;
import com.solsano.kbandroid.fragment.FragmenTrafficTrainItem;

import java.util.List;

/**
 * The traffic tabs: id 1 plane search, 2 train search, 3 bus search.
 */
public class FragmentTrafficPagerAdapter extends FragmentStatePagerAdapter {
	List<BaseBean> list;

	public FragmentTrafficPagerAdapter(FragmentManager fm, List<BaseBean> t) {
		super(fm);
		list = t;
	}

	@Override
	public Fragment getItem(int i) {
		NNewsclassBean bean = (NNewsclassBean) list.get(i);
		Fragment fragment;
		// getId must be non-null, because intValue is called on it.
		if (bean.getId().intValue() == 1) {
			fragment = new FragmenTrafficPlaneItem();
		} else if (bean.getId().intValue() == 2) {
			fragment = new FragmenTrafficTrainItem();
		} else {
			// Every id other than 1 or 2 gets the bus search. For example, id 4 does too.
			fragment = new FragmenTrafficBusItem();
		}
		// object is the page number: tab index 2 gets 3.
		Bundle args = new Bundle();
		args.putInt("object", i + 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
