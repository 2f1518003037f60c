/*
 * A relative layout that re-dispatches system-window insets to each child marked
 * fitsSystemWindows. It consumes the insets when at least one such child exists. The gravity step
 * has an empty body, so each fitting child receives the full insets on all four edges.
 */
package com.iflytek.cyber.car.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class WindowInsetsRelativeLayout extends RelativeLayout {
    private static final String TAG = "WindowInsetsRelativeLayout";

    public WindowInsetsRelativeLayout(Context context) {
        this(context, null);
    }

    public WindowInsetsRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowInsetsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Returns the insets consumed when a child took them, otherwise exactly as received.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            if (applySystemWindowInsets21(insets)) {
                return insets.consumeSystemWindowInsets();
            } else {
                return insets;
            }
        });
    }

    @TargetApi(21)
    private boolean applySystemWindowInsets21(WindowInsetsCompat insets) {
        // Each fitting child gets insets rebuilt from the same four incoming values.
        boolean done = false;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getFitsSystemWindows()) {
                final Rect localInsets = new Rect(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
                computeInsetsWithGravity(child, localInsets);
                ViewCompat.dispatchApplyWindowInsets(child, insets.replaceSystemWindowInsets(localInsets));
                done = true;
            }
        }
        return done;
    }

    /**
     * Leaves the rect as given, so the insets dispatched to each child equal the incoming ones.
     */
    @SuppressLint("RtlHardcoded")
    private void computeInsetsWithGravity(View child, Rect localInsets) {
    }
}
