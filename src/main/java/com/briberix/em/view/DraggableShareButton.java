/*
 * Lets the user drag a text view within its parent and reports a share click only when the touch
 * never moved past the system touch slop. Down records the finger's screen position and the view's
 * position. Each move offsets the view by the finger's travel, and up chooses between click and
 * drag; cancel ends a drag without a click.
 */
package com.briberix.em.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 悬浮分享按钮：可在父布局内拖动，未拖动的点击才触发分享
 */
public class DraggableShareButton extends TextView {
    private ShareButtonListener shareButtonListener;
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging;

    public DraggableShareButton(Context context) {
        this(context, null);
    }

    public DraggableShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnShareClickListener(ShareButtonListener listener) {
        shareButtonListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                // Claiming the down event is what makes the view receive the move and up events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves during a drag,
                // which would shift view-relative coordinates.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 8 px, for example, a move of 5 px right and 5 px down is about
                // 7.1 px and stays a click.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    View parent = (View) getParent();
                    setX(clamp(downX + dx, parent.getWidth() - getWidth()));
                    setY(clamp(downY + dy, parent.getHeight() - getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && shareButtonListener != null) {
                    shareButtonListener.onShareClicked();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Keeps the view inside its parent. With a parent width of 500 and a view width of 100, x
     * ranges from 0 to 400; a view wider than its parent is pinned at 0.
     */
    private static float clamp(float value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
