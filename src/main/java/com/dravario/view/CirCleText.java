/*
 * Draws a TextView's text on top of a filled circle and forces the view to be square. onMeasure
 * widens the shorter side to match the longer one. draw paints the circle centred, with a radius
 * of half the longer side, before drawing the text. setBackgroundColor recolours that circle
 * rather than the view background.
 */
package com.dravario.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class CirCleText extends TextView {

	private Paint paint = new Paint();

	PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public CirCleText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CirCleText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Example: text measured 40 by 24 becomes 40 by 40, so the circle's diameter matches the
		// longer side.
		int num = Math.max(width, height);
		setMeasuredDimension(num, num);
	}

	@Override
	public void setBackgroundColor(int color) {
		paint.setColor(color);
	}

	public void setNotifiText(int notifi) {
		setText(notifi + "");
	}

	/*
	 * @see android.widget.TextView#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		// The filter smooths the circle's edge; the circle is drawn before super.draw so the text
		// lands on top of it.
		canvas.setDrawFilter(drawFilter);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
				Math.max(getWidth(), getHeight()) / 2, paint);
		super.draw(canvas);
	}
}
