package com.dravario.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravario.R;

/**
 * 右侧字母索引: touching a letter reports it to the listener and shows it in the hint TextView.
 */
public class SideBar extends View {
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView textDialog;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** the big letter shown while touching */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		float textSize = Math.min(singleHeight * 0.8f, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			float y = singleHeight * i + singleHeight / 2f + textSize / 3f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (textDialog != null)
				textDialog.setVisibility(View.INVISIBLE);
			break;
		default:
			setBackgroundResource(R.drawable.sidebar_background);
			if (c != choose && c >= 0 && c < LETTERS.length) {
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[c]);
				if (textDialog != null) {
					textDialog.setText(LETTERS[c]);
					textDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		return true;
	}
}
