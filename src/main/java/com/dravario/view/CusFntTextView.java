/*
 * A TextView with only the two inflation constructors; the two-argument one passes a default style
 * of 0, and no behaviour is added.
 */
package com.dravario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CusFntTextView extends TextView {

	public CusFntTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CusFntTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
}
