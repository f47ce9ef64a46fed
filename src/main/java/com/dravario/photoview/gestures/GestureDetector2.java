/*
 * Contract for feeding touch events, querying scale progress and attaching the callback listener.
 */
package com.dravario.photoview.gestures;

import android.view.MotionEvent;

/**
 * 添加手势检测
 *
 */
public interface GestureDetector2 {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setListener(GestureListener mListener);

}
