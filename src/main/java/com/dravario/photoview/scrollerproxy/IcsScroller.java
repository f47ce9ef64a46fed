/*
 * Reuses the OverScroller wrapper but advances the animation with a single computeScrollOffset
 * call per query.
 */
package com.dravario.photoview.scrollerproxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

/**
 * ICS及以上版本直接计算滚动偏移
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IcsScroller extends GingerbreadScroller {

    public IcsScroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
