/*
 * An EditText that shows a clear icon as its right compound drawable while it is focused and holds
 * text, and empties the field when a touch is released over that icon. init picks the icon, then
 * registers the view as its own focus and text listener. Both callbacks go through
 * setClearIconVisible, which replaces only the right drawable.
 */
package com.dravario.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dravario.R;

public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	/**
	 * 清除按钮
	 */
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		// Index 2 is the right drawable; one set in XML is used, otherwise the bundled cancel
		// image.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(
					R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws with the bounds a drawable already has, so without these the
		// icon would have zero size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());

		setClearIconVisible(false);
		// Registering itself replaces any earlier focus listener, and a later
		// setOnFocusChangeListener call would stop the icon from hiding on focus loss.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * 在清除按钮区域内抬起手指时清空文本
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checks the drawable currently shown, so taps do nothing while the icon is hidden.
		if (getCompoundDrawables()[2] != null) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The hit area spans the icon's width just inside the right padding; e.g. width
				// 300, padding 10 and icon 40 accept x strictly between 250 and 290.
				boolean isInnerWidth = (event.getX() > (getWidth()
						- getPaddingRight() - clearDrawable.getIntrinsicWidth()))
						&& (event.getX() < ((getWidth() - getPaddingRight())));

				if (isInnerWidth) {
					setText("");
				}
			}
		}
		// The event still reaches EditText, so cursor and focus handling run as usual.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Also fires for text set from code, whether or not the field has focus.
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
