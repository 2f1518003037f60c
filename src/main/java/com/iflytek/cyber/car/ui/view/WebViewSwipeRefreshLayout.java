/*
 * A swipe-refresh container that stops intercepting a gesture once it turns mostly horizontal. A
 * horizontal drag then stays with the child, while vertical drags still go through the default
 * interception. The drag flag lasts one gesture: it is set on the first qualifying move and reset
 * on down, up and cancel.
 */
package com.iflytek.cyber.car.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 为了防止WebView纵向可以滑动时，还能横向滚动上层SwipeRefreshLayout也能横向滚动的问题
 */

public class WebViewSwipeRefreshLayout extends SwipeRefreshLayout {

    private float startX = 0;
    private float startY = 0;
    private boolean mIsDragged = false;
    /**
     * System touch slop in pixels; horizontal movement must exceed it before a gesture counts as a
     * horizontal drag.
     */
    private int mTouchSlop = 0;

    public WebViewSwipeRefreshLayout(@NonNull Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public WebViewSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 记录手指按下的位置
                startX = event.getX();
                startY = event.getY();
                // 初始化标记
                mIsDragged = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 如果mIsDragged为true，说明正在横向拖拽中，则不再拦截事件
                if (mIsDragged) {
                    return false;
                }
                // 获取当前手指位置
                float endX = event.getX();
                float endY = event.getY();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // 如果X轴位移大于Y轴位移，则不拦截事件
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsDragged = true;
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // 初始化标记
                mIsDragged = false;
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

}
