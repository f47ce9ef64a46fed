/*
 * One stateless static helper that pulls the pointer index out of a multi-touch action code.
 */
package com.dravario.photoview;

import android.view.MotionEvent;

/**
 * 触摸事件的辅助方法
 */
public class MotionEventHelper {

	/**
	 * The index of the pointer that an ACTION_POINTER_DOWN/UP action is about.
	 */
	public static int getPointerIndex(int action) {
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
