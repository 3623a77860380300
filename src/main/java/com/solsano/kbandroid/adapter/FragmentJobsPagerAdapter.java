/*
 * Creates each job tab's fragment on demand. The tab's name picks the seeker or offer list, and
 * the arguments carry the 1-based page number and the class id under "request". The list is stored
 * as given, so getCount follows its size.
 */
package com.solsano.kbandroid.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.fragmentitem.FragmentGetJobsItem;
import com.solsano.kbandroid.fragmentitem.FragmentJobsItem;

import java.util.List;

/**
 * The job tabs from the server: the class named 求职 lists job seekers, every other class job
 * offers (招聘).
 */
public class FragmentJobsPagerAdapter extends FragmentStatePagerAdapter {
	List<BaseBean> list;

	public FragmentJobsPagerAdapter(FragmentManager fm, List<BaseBean> t) {
		super(fm);
		list = t;
	}

	@Override
	public Fragment getItem(int i) {
		NNewsclassBean bean = (NNewsclassBean) list.get(i);
		// This is an exact match on the literal, so a null name does not throw. Any name other
		// than 求职, such as 招聘, gets FragmentJobsItem.
		Fragment fragment = "求职".equals(bean.getNewsclassname()) ? new FragmentGetJobsItem() : new FragmentJobsItem();
		Bundle args = new Bundle();
		args.putInt("object", i + 1);
		args.putString("request", bean.getId().toString());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
