package com.solsano.own.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The section pager. Swipes that start on the inner view named by {@link #setChildId} (the
 * carousel of a page) are left to that view instead of turning the section page.
 */
public class CustomViewPager extends ViewPager {
	private int childId;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (childId != 0 && isOverChild((int) ev.getRawX(), (int) ev.getRawY())) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Whether a shown view with childId in one of the pages lies under the screen point. */
	private boolean isOverChild(int x, int y) {
		int[] loc = new int[2];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i).findViewById(childId);
			if (child != null && child.isShown()) {
				child.getLocationOnScreen(loc);
				if (x >= loc[0] && x < loc[0] + child.getWidth() && y >= loc[1] && y < loc[1] + child.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}
}
