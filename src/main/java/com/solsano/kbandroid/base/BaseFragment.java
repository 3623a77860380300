package com.solsano.kbandroid.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

/**
 * Base of the fragments: like BaseFragmentActivity it gives the hosting activity and an inflater,
 * set when the fragment is attached so they are ready in onCreateView.
 */
public abstract class BaseFragment extends Fragment {
	protected Activity aContext;
	protected LayoutInflater mInflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		aContext = activity;
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * 初始化数据
	 */
	public abstract void initData();
}
