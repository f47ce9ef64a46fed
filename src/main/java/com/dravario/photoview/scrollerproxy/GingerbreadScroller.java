/*
 * Wraps an OverScroller behind the ScrollerBase operations, forwarding fling setup, stopping, and
 * position and finish queries unchanged.
 */
package com.dravario.photoview.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

/**
 * GingerBread之后有回弹效果
 *
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GingerbreadScroller extends ScrollerBase {

    /**
     * Protected so IcsScroller can drive the same instance with its own computeScrollOffset.
     */
    protected final OverScroller scroller;

    private boolean startPending = false;

    public GingerbreadScroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        if (startPending) {
            scroller.computeScrollOffset();
            startPending = false;
        }

        // Returns true while the animation is still running, after updating the position that
        // getCurrX/getCurrY report.
        return scroller.computeScrollOffset();
    }

    /**
     * overX and overY let the fling run past the min/max bounds by that many pixels before the
     * OverScroller brings it back into range.
     */
    @Override
    public void fling(int startX, int startY, int velocityX,
                      int velocityY, int minX, int maxX, int minY, int maxY,
                      int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
                maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }
}
