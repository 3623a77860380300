/*
 * ProgressBar draws the bar first, and then the stored text is painted over it with one Paint.
 * setText and setTextSize change that Paint or text and invalidate the view to redraw it.
 */
package com.solsano.own.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A (horizontal) ProgressBar with a line of text, such as "33.3%", drawn in its middle.
 */
public class TextProgressBar extends ProgressBar {
	private String text = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		// Passing the horizontal style as the default attribute gives a bar, not a spinner, even
		// when the XML sets no style.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setColor(Color.BLACK);
		setTextSize(14);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	/** Size in sp, as for TextView. */
	public void setTextSize(int sp) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The measured bounds center the text: x leaves equal space on each side, and the baseline
		// sits half the text height below the middle.
		canvas.drawText(text, (getWidth() - bounds.width()) / 2f, (getHeight() + bounds.height()) / 2f, paint);
	}
}
