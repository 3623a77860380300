/*
 * Binds each cell of one menu page to its bean. getView reuses a recycled row or inflates
 * item_main_second_cell, loads the bean's icon URL into ivCellPic through the shared ImageLoader,
 * and sets a click listener that passes the activity and the bean to JumpTools.JumpToKuaiActivity.
 * The list is stored as given, so getCount, getItem and getView always read its current contents.
 */
package com.solsano.kbandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NKuaiCellBean;
import com.solsano.own.common.JumpTools;

import java.util.List;

/**
 * The menu cells of one page of the main screen's menu grid: each shows its icon, and a tap opens
 * the cell's section.
 */
public class CellAdapter extends BaseAdapter {
	private Activity context;
	private List<BaseBean> list;
	private LayoutInflater mInflater;
	/**
	 * A single options object serves all cells, so every icon is cached both in memory and on
	 * disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public CellAdapter(Activity context, List<BaseBean> list, LayoutInflater mInflater) {
		this.context = context;
		this.list = list;
		this.mInflater = mInflater;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_second_cell, parent, false);
		}
		// Every element must be an NKuaiCellBean, or this cast throws ClassCastException. The
		// listener is set again on each call, so a recycled row opens the bean of its new
		// position, not its old one.
		final NKuaiCellBean bean = (NKuaiCellBean) list.get(position);
		ImageLoader.getInstance().displayImage(bean.getIconurl(),
				(ImageView) convertView.findViewById(R.id.ivCellPic), options);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpTools.JumpToKuaiActivity(context, bean);
			}
		});
		return convertView;
	}
}
