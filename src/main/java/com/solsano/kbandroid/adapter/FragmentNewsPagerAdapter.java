/*
 * Turns each NNewsclassBean of a list into one view-pager page whose fragment class depends on the
 * bean's id: 33 gives a FragmentPicsItem, 69 a FragmentOnlineItem and any other id a
 * FragmentNewsItem. Every branch passes the same arguments: the one-based position under "object"
 * and the id and type id as strings under "requestclassid" and "requesttypeid".
 */
package com.solsano.kbandroid.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.fragmentitem.FragmentNewsItem;
import com.solsano.kbandroid.fragmentitem.FragmentOnlineItem;
import com.solsano.kbandroid.fragmentitem.FragmentPicsItem;

import java.util.List;

public class FragmentNewsPagerAdapter extends FragmentStatePagerAdapter {
	List<BaseBean> list;

	public FragmentNewsPagerAdapter(FragmentManager fm, List<BaseBean> t) {
		super(fm);
		list = t;
	}

	@Override
	public Fragment getItem(int i) {
		// Each element must be an NNewsclassBean; any other BaseBean subtype makes this cast throw
		// ClassCastException.
		NNewsclassBean bean = (NNewsclassBean) list.get(i);
		Fragment fragment = null;
		if (bean.getId().intValue() == 33) {
			fragment = new FragmentPicsItem();
			Bundle args = new Bundle();
			args.putInt("object", i + 1);
			args.putString("requestclassid", bean.getId().toString());
			// getTypeid() must be non-null here, since toString() is called on it.
			args.putString("requesttypeid", bean.getTypeid().toString());
			fragment.setArguments(args);
		} else if (bean.getId().intValue() == 69) {
			fragment = new FragmentOnlineItem();
			Bundle args = new Bundle();
			args.putInt("object", i + 1);
			args.putString("requestclassid", bean.getId().toString());
			args.putString("requesttypeid", bean.getTypeid().toString());
			fragment.setArguments(args);
		} else {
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
		// Does nothing instead of calling the base class, so pages moved off screen keep their
		// fragments attached instead of being removed.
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
