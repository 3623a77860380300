/*
 * Splits a list of CustomBean into view-pager pages of eight, each page a FragmentFavoriteItem
 * holding its own slice.
 */
package com.solsano.kbandroid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsano.kbandroid.bean.CustomBean;
import com.solsano.kbandroid.fragmentitem.FragmentFavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavoritePagerAdapter extends FragmentStatePagerAdapter {
	List<CustomBean> list;

	public FragmentFavoritePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public FragmentFavoritePagerAdapter(FragmentManager fm, List<CustomBean> t) {
		super(fm);
		list = t;
	}

	@Override
	public Fragment getItem(int i) {
		// each page shows up to 8 items
		List<CustomBean> lt = new ArrayList<CustomBean>();
		int count = 0;
		// Page i starts at index i*8; with 20 beans, page 2 takes indices 16 to 19 and stops at
		// the list end.
		for (int j = i * 8; j < list.size(); j++) {
			lt.add(list.get(j));
			if (++count == 8)
				break;
		}
		return FragmentFavoriteItem.newInstance(lt);
	}

	@Override
	public int getCount() {
		int re;
		// Rounds up: 16 beans give 2 pages, 20 give 3, and an empty list gives 0.
		if (list.size() % 8 == 0) {
			re = list.size() / 8;
		} else {
			re = list.size() / 8 + 1;
		}
		return re;
	}

	@Override
	public int getItemPosition(Object item) {
		// Makes the pager recreate every page after notifyDataSetChanged, so a changed list is
		// sliced again.
		return POSITION_NONE;
	}

}
