/*
 * Implements the ScrollerBase operations with a plain Scroller, forwarding each call to it.
 */
package com.dravario.photoview.scrollerproxy;

import android.content.Context;
import android.widget.Scroller;

/**
 * 早期版本,scroller无回弹效果
 */
public class LegacyScroller extends ScrollerBase {

    private final Scroller scroller;

    public LegacyScroller(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    /**
     * Scroller has no overscroll, so overX and overY are dropped and the fling stops at the
     * min/max bounds; a fling with overX 50 behaves the same as one with 0.
     */
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
                maxY);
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
