/*
 * Extends the single-pointer detector so drags follow one chosen pointer when several fingers are
 * down. Each event first updates the tracked pointer id. That id is then converted into an index
 * within the event before the base logic runs. The base logic then reads positions at that index
 * through the getActiveX/getActiveY overrides.
 */
package com.dravario.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.dravario.photoview.MotionEventHelper;

/**
 * 添加多点触屏
 *
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerGestureDetector extends BaseGestureDetector {

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    /**
     * Id of the pointer whose motion drives drags; it is INVALID_POINTER_ID between gestures.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    @Override
    float getActiveX(MotionEvent ev) {
        // If reading at the stored index throws, the catch falls back to the first pointer's
        // coordinate.
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventHelper
                        .getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
            }
        }

        activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId
                : 0);
        return super.onTouchEvent(ev);
    }
}
