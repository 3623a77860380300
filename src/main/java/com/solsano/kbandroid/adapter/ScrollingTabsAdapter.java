/*
 * Builds one tab button per position for a scrolling tab strip. getView picks a layout from the
 * optional showtype code, gives each tab an equal share of the screen width when there are exactly
 * two or three entries, and labels the tab from the matching list entry. Every list entry must be
 * an NNewsclassBean, because each one is cast to read its class name.
 */
package com.solsano.kbandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsclassBean;

import java.util.List;

public class ScrollingTabsAdapter implements TabsAdapter {
	private Activity mContext;
	/**
	 * Tab source entries; getView casts each element to NNewsclassBean, so any other BaseBean
	 * subtype here would throw ClassCastException.
	 */
	private List<BaseBean> list;
	/**
	 * Layout selector; null (two-argument constructor) or any unmatched code falls through to the
	 * default tab layout.
	 */
	private String showtype;

	public ScrollingTabsAdapter(Activity ctx, List<BaseBean> list) {
		mContext = ctx;
		this.list = list;
	}
	public ScrollingTabsAdapter(Activity ctx, List<BaseBean> list,String showtype) {
		mContext = ctx;
		this.list = list;
		this.showtype=showtype;
	}
	@Override
	public View getView(int position) {

		LayoutInflater inflater	= mContext.getLayoutInflater();
		Button tab=null;
		
		// Each branch checks null before calling equals. Codes are compared as exact strings, so
		// "07" would not match "7".
		if (showtype!=null&& showtype.equals("7")) {
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_movie, null);
		}else if(showtype!=null&& showtype.equals("21")){
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_fuli, null);
		}else if(showtype!=null&& showtype.equals("6")){
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_food, null);
		}else if(showtype!=null&& showtype.equals("14")){
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_job, null);
		}else if(showtype!=null&& showtype.equals("24")){
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_travel, null);
		}else if(showtype!=null&& showtype.equals("23")){
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_study, null);
		}else if(showtype!=null&& showtype.equals("29")){
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_love, null);
		}else if(showtype!=null&& showtype.equals("33")){
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_baby, null);
		}else if(showtype!=null&& showtype.equals("34")){
			tab = (Button) inflater.inflate(R.layout.tab_scrolling_city, null);
		}else {
			tab = (Button) inflater.inflate(R.layout.tab_scrolling, null);
		}
		//页签为2个或3个时平分屏幕宽度
		if(list.size()==2){
			RelativeLayout.LayoutParams ll=new RelativeLayout.LayoutParams(mContext.getWindowManager().getDefaultDisplay().getWidth()/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tab.setLayoutParams(ll);
		}
		if(list.size()==3){
			RelativeLayout.LayoutParams ll=new RelativeLayout.LayoutParams(mContext.getWindowManager().getDefaultDisplay().getWidth()/3, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tab.setLayoutParams(ll);
		}
		// Positions at or beyond the list size still return a tab, but it keeps the layout's own
		// text instead of throwing.
		if(position<list.size()){
			tab.setText(((NNewsclassBean)list.get(position)).getNewsclassname());
		}
		return tab;
	}



}
