/*
 * Chooses one of three scroller subclasses by the device's SDK level and declares the fling, stop
 * and position queries that callers then use on whichever one they got.
 */
package com.dravario.photoview.scrollerproxy;

import android.content.Context;
import android.os.Build;

/**
 * 不同版本的滚动器: the fling scroller that fits the device's SDK level.
 */
public abstract class ScrollerBase {

	/**
	 * Below API 9 gives LegacyScroller, 9 to 13 gives GingerbreadScroller, 14 and above gives
	 * IcsScroller; each call makes a new instance.
	 */
	public static ScrollerBase getScroller(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return new LegacyScroller(context);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new GingerbreadScroller(context);
		} else {
			return new IcsScroller(context);
		}
	}

	public abstract boolean computeScrollOffset();

	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX,
			int maxX, int minY, int maxY, int overX, int overY);

	public abstract void forceFinished(boolean finished);

	public abstract boolean isFinished();

	public abstract int getCurrX();

	public abstract int getCurrY();
}
