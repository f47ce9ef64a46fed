/*
 * Turns a stream of single-pointer touch events into drag and fling callbacks on a
 * GestureListener. A down event starts a VelocityTracker and records the start point. Move events
 * stay silent until the finger has travelled touchSlop; after that, each move reports its delta
 * through onDrag. An up event after a drag computes velocity and may report onFling. lastX/lastY
 * and the tracker carry over from one event to the next, so events must arrive in their natural
 * down, move, then up or cancel order.
 */
package com.dravario.photoview.gestures;

import android.content.Context;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 对触摸动作分析
 *
 */
public class BaseGestureDetector implements GestureDetector2 {

    /**
     * Receives the drag and fling callbacks; it is dereferenced without a null check once a drag
     * starts, so it must be set before touch events arrive.
     */
    protected GestureListener listener;
    /**
     * Point that the next move's delta is measured from; it only advances while dragging, so
     * before the slop is crossed the delta keeps growing from the down point.
     */
    float lastX;
    float lastY;
    final float touchSlop, minFlingVelocity;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    @Override
    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the density-scaled touch slop in pixels and the minimum fling velocity in pixels per
     * second from the platform configuration.
     */
    public BaseGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Every position read goes through this pair so subclasses can pick another pointer; the base
     * reads the event's first pointer.
     */
    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    Log.i("CupcakeGestureDetector", "Velocity tracker is null");
                }

                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastX, dy = y - lastY;

                // Example with a slop of 8: a move of dx 6, dy 6 measures about 8.49, so dragging
                // starts and the first onDrag receives the whole (6, 6) accumulated since the down
                // point.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = FloatMath
                            .sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity reaches minFlingVelocity, perform
                        // a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocity is handed over negated, so a rightward flick measured at
                            // 1200 px/s arrives as velocityX -1200.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        return true;
    }
}
