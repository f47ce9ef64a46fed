/*
 * A ViewPager whose touch interception reports no interception instead of throwing when the
 * superclass fails with either exception.
 */
package com.dravario.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager that catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException thrown while intercepting touch events
 * and logs them instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Stays false when an exception is caught, so the pager does not take over the gesture and
    	// it goes on to the child views.
    	boolean result = false;
        try {
        	result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("HackyViewPager", "hacky viewpager error1");
        } catch (ArrayIndexOutOfBoundsException e) {
        	Log.e("HackyViewPager", "hacky viewpager error2");
        }

        return result;
    }

}
