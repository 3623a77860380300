/*
 * A TextSwitcher that builds its two single-line, end-ellipsized TextViews itself and sets a
 * slide-up pair of animations, so each setText brings the new line in from below while the old one
 * leaves upward.
 */
package com.solsano.own.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Headline ticker: each setText slides the new line up in place of the old one.
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFactory calls makeView to build the two children the switcher alternates between, and
		// setText needs them in place.
		setFactory(this);
		setInAnimation(slide(1, 0));
		setOutAnimation(slide(0, -1));
	}

	/**
	 * fromY and toY are fractions of the view's own height: slide(1, 0) starts one height below,
	 * and slide(0, -1) ends one height above.
	 */
	private static Animation slide(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(500);
		return a;
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(getContext());
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		return tv;
	}
}
