package com.solsano.own.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.ui.UserCustomActivity.DragGridAdapter;

/**
 * One of the two category grids of the customising screen: a long press picks an item up and
 * dragging it moves it within the grid; a tap moves it to the related grid. The grid's adapter
 * must be a UserCustomActivity.DragGridAdapter.
 */
public class DragGridView extends GridView {
	private DragGridView relatedGrid;
	private LinearLayout relatedTitle;
	private DragGridAdapter relatedAdapter;
	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveToRelated(position);
			}
		});
	}

	/**
	 * Links the other grid: a tapped item goes there. which is this grid's number (1 or 2);
	 * otherTitle is the other grid's title bar, shown only while that grid has items.
	 */
	public void addRelatedGridView(int which, DragGridView other, LinearLayout otherTitle, BaseAdapter adapter) {
		relatedGrid = other;
		relatedTitle = otherTitle;
		relatedAdapter = (DragGridAdapter) adapter;
		otherTitle.setVisibility(adapter.getCount() > 0 ? VISIBLE : GONE);
	}

	private DragGridAdapter adapter() {
		return (DragGridAdapter) getAdapter();
	}

	private void moveToRelated(int position) {
		if (relatedGrid == null) {
			return;
		}
		BaseBean item = adapter().getItemBean(position);
		adapter().remove(position);
		relatedAdapter.insert(item, relatedAdapter.getCount());
		adapter().notifyDataSetChanged();
		relatedAdapter.notifyDataSetChanged();
		relatedTitle.setVisibility(VISIBLE);
		if (adapter().getCount() == 0 && relatedGrid.relatedTitle != null) {
			relatedGrid.relatedTitle.setVisibility(GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to != INVALID_POSITION && to != dragPosition) {
				BaseBean item = adapter().getItemBean(dragPosition);
				adapter().remove(dragPosition);
				adapter().insert(item, to);
				dragPosition = to;
				adapter().notifyDataSetChanged();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
