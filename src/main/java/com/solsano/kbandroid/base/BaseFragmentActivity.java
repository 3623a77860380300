/*
 * Same base behaviour as BaseActivity, for activities that host support-library fragments.
 * onCreate caches the inflater, records the activity as CommonData.currentActivity, keeps the soft
 * keyboard hidden and fetches the shared ImageLoader. onResume and onPause forward to the
 * statistics agents. Subclasses supply initView and initData, and PhoneToDSKB needs a content view
 * containing ivTel.
 */
package com.solsano.kbandroid.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.gfan.sdk.statitistics.GFAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.PhoneTools;

public abstract class BaseFragmentActivity extends FragmentActivity  {
	/**
	 * Read at construction from the instance BaseApplication.onCreate stored, which exists before
	 * any activity is created.
	 */
	protected BaseApplication mApp = BaseApplication.getSelf();
	protected LayoutInflater mInflater;

	public Activity aContext;

	public ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		aContext = this;
		CommonData.currentActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		imageLoader = ImageLoader.getInstance();//图像处理
	}
	
	/**
	 * 初始化需要显示的控件
	 */
	protected abstract void initView();
	
	/**
	 * 初始化数据
	 */
	protected abstract void initData();
	
	
	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
		StatService.onResume(this);
		// Re-set on each resume so that error messages from BaseRequestAsyncTask go to whichever
		// activity is in front.
		CommonData.currentActivity = this;//网络请求错误提示只在当前页面显示
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	    StatService.onPause(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
	}
	
	
	
	/**
	 * Throws NullPointerException if the current layout has no ivTel view.
	 */
	public void PhoneToDSKB() {
		((View)this.findViewById(R.id.ivTel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneTools.callSomeone(aContext, "拨打电话", "02900000000", "确定", "取消");
			}
		});
	}
	
	
}
