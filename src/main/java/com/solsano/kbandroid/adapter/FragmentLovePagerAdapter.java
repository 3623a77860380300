/*
 * Turns each NNewsclassBean of a list into one view-pager page, choosing the fragment class by the
 * bean's id and passing its one-based position under "object". Ids 66 and 67 get a
 * FragmentLoveGuestItem that receives the id under "request"; id 68 gets a FragmentNewsItem that
 * receives the id and type id under "requestclassid" and "requesttypeid".
 */
package com.solsano.kbandroid.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.fragmentitem.FragmentLoveGuestItem;
import com.solsano.kbandroid.fragmentitem.FragmentNewsItem;

import java.util.List;

public class FragmentLovePagerAdapter extends FragmentStatePagerAdapter {
	List<BaseBean> list;

	public FragmentLovePagerAdapter(FragmentManager fm, List<BaseBean> t) {
		super(fm);
		list = t;
	}

	@Override
	public Fragment getItem(int i) {
		// Every element must be an NNewsclassBean, or this cast throws ClassCastException.
		NNewsclassBean bean = (NNewsclassBean) list.get(i);
		Fragment fragment = null;
		if (bean.getId().intValue() == 67) {
			fragment = new FragmentLoveGuestItem();
			Bundle args = new Bundle();
			// The position is one-based, so the first page gets 1.
			args.putInt("object", i + 1);
			args.putString("request", bean.getId().toString());
			fragment.setArguments(args);
		} else if (bean.getId().intValue() == 66) {
			fragment = new FragmentLoveGuestItem();
			Bundle args = new Bundle();
			args.putInt("object", i + 1);
			args.putString("request", bean.getId().toString());
			fragment.setArguments(args);
		} else if (bean.getId().intValue() == 68) {
			fragment = new FragmentNewsItem();
			Bundle args = new Bundle();
			args.putInt("object", i + 1);
			args.putString("requestclassid", bean.getId().toString());
			args.putString("requesttypeid", bean.getTypeid().toString());
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Skips the base class removal, so fragments of pages scrolled away stay in the
		// FragmentManager.
		return;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
