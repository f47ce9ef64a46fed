package com.dravario.photoview.gestures;

/**
 * 添加手势监听事件
 */
public interface GestureListener {

    // 拖拽
    void onDrag(float dx, float dy);

    // 缩放
    void onScale(float scaleFactor, float focusX, float focusY);

    // 滑动
    void onFling(float startX, float startY, float velocityX, float velocityY);

}
