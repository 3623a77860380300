/*
 * Creates each movie tab's fragment from the class id. Every fragment gets the 1-based page number
 * as "object", but the id reaches each kind in a different way. The list is stored as given.
 */
package com.solsano.kbandroid.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.fragmentitem.FragmentMovieItem;
import com.solsano.kbandroid.fragmentitem.FragmentMovieNewsItem;
import com.solsano.kbandroid.fragmentitem.FragmentMovieQuanItem;

import java.util.List;

/**
 * The movie tabs: id 1 films (电影), 2 cinemas (电影院), 3 short films (微影).
 */
public class FragmentMoviePagerAdapter extends FragmentStatePagerAdapter {
	List<BaseBean> list;

	public FragmentMoviePagerAdapter(FragmentManager fm, List<BaseBean> t) {
		super(fm);
		list = t;
	}

	@Override
	public Fragment getItem(int i) {
		NNewsclassBean bean = (NNewsclassBean) list.get(i);
		Bundle args = new Bundle();
		args.putInt("object", i + 1);
		Fragment fragment;
		// getId must be non-null, because intValue is called on it.
		if (bean.getId().intValue() == 1) {
			fragment = new FragmentMovieItem();
			args.putString("request", bean.getId().toString());
		} else if (bean.getId().intValue() == 2) {
			// The cinema page takes its id through the constructor, not through a "request"
			// argument.
			fragment = new FragmentMovieQuanItem(bean.getId().toString());
		} else {
			// Any id other than 1 or 2 lands here, not just 3. For example, id 5 also gets
			// FragmentMovieNewsItem, with only "object" in its arguments.
			fragment = new FragmentMovieNewsItem();
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
