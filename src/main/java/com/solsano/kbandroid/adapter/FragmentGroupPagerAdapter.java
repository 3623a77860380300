package com.solsano.kbandroid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsclassBean;
import com.solsano.kbandroid.fragmentitem.FragmentGroupBigItem;
import com.solsano.kbandroid.fragmentitem.FragmentGroupItem;
import com.solsano.kbandroid.fragmentitem.FragmentGroupKBItem;

import java.util.List;

/**
 * The 团·折 tabs from the server: a class whose name holds 特惠 gets the deals page, one whose
 * name holds 大图 the big-picture list, every other class the general news list.
 */
public class FragmentGroupPagerAdapter extends FragmentStatePagerAdapter {
	List<BaseBean> list;

	public FragmentGroupPagerAdapter(FragmentManager fm, List<BaseBean> t) {
		super(fm);
		list = t;
	}

	@Override
	public Fragment getItem(int i) {
		NNewsclassBean bean = (NNewsclassBean) list.get(i);
		String name = String.valueOf(bean.getNewsclassname());
		if (name.contains("特惠")) {
			return new FragmentGroupKBItem(bean.getId().toString());
		} else if (name.contains("大图")) {
			return new FragmentGroupBigItem(bean.getId().toString());
		}
		return new FragmentGroupItem(bean.getId().toString());
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
