/*
 * Chooses a gesture detector by platform API level and attaches the listener before returning it.
 */
package com.dravario.photoview.gestures;

import android.content.Context;
import android.os.Build;

/**
 * 返回相应的检测器并且添加手势事件监听
 *
 */
public final class GestureDetectorFactory {

    public static GestureDetector2 create(Context context,
                                          GestureListener listener) {
        GestureDetector2 detector;

        int version = Build.VERSION.SDK_INT;
        // Below API 5 only single-pointer drags are handled, API 5 to 7 add pointer tracking, and
        // API 8 and up add pinch scaling; for example, API 7 yields MultiPointerGestureDetector.
        if (version < Build.VERSION_CODES.ECLAIR) {
            // Android 1.x
            detector = new BaseGestureDetector(context);
        } else if (version < Build.VERSION_CODES.FROYO) {
            // Android <=2.1
            detector = new MultiPointerGestureDetector(context);
        } else {
            // Android >=2.2
            detector = new ScaleGestureDetectorCompat(context);
        }
        detector.setListener(listener);
        return detector;
    }
}
