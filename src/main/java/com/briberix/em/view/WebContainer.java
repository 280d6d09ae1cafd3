/*
 * A WebView that feeds every touch event to a gesture detector as well. On a mostly horizontal
 * fling it calls the SwipeListener, while the page still gets the same event.
 */
package com.briberix.em.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 网页容器：WebView，横向快速滑动时通知SwipeListener（右滑后退，左滑前进）
 */
public class WebContainer extends WebView {
    private SwipeListener swipeListener;
    private final GestureDetector gestureDetector;

    public WebContainer(Context context) {
        this(context, null);
    }

    public WebContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // With no listener, or with a missing start event, the fling is left unhandled.
                if (swipeListener == null || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Flings at least as vertical as they are horizontal are ignored. For example, dx
                // = -200 and dy = 50 counts, and because dx is negative it calls onForward.
                if (Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                if (dx > 0) {
                    swipeListener.onBack();
                } else {
                    swipeListener.onForward();
                }
                return true;
            }
        });
    }

    public void setOnSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches; its result is ignored, so the WebView still scrolls and
        // clicks with the same event.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
