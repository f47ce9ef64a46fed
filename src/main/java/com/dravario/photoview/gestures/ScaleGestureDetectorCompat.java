/*
 * Adds pinch scaling on top of multi-pointer dragging. Every event goes first to the platform
 * ScaleGestureDetector and then through the superclass drag and fling logic, so one event can
 * drive both. Scale steps reach the shared listener as a factor and a focus point. isScaling
 * reports whether the platform detector is mid-gesture.
 */
package com.dravario.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 在2.2以上版本会返回该检测器
 *
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class ScaleGestureDetectorCompat extends MultiPointerGestureDetector {

    protected final ScaleGestureDetector scaleDetector;

    public ScaleGestureDetectorCompat(Context context) {
        super(context);

        ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // A NaN or infinite factor is not forwarded; returning false tells the platform
                // detector the step was not handled, so it keeps measuring from the previous span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                listener.onScale(scaleFactor, detector.getFocusX(),
                        detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // NO-OP
            }
        };

        scaleDetector = new ScaleGestureDetector(context, mScaleListener);
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
