/*
 * Gives a view that has no layout params the params of a full-width, content-high AbsListView row,
 * and leaves any existing params untouched.
 */
package com.dravario.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class ViewStyleUtils {

	/**
	 * A row inflated without a parent has no layout params; this gives it a list row's: the full
	 * width of the list and the height of its content.
	 */
	public static void applyViewStyle(Context context, View view) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
