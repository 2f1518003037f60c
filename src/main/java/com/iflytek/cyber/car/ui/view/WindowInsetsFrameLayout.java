/*
 * A frame layout that hands system-window insets only to children marked fitsSystemWindows. Each
 * child's copy is trimmed by its gravity, so a child that does not fill an axis keeps only the
 * insets on the edges it is pinned to. From API 21 the insets arrive through the compat listener
 * and are re-dispatched to each child. On API 19 and 20 they arrive through fitSystemWindows and
 * become child padding. On both paths the insets count as handled only when at least one child
 * took them.
 */
package com.iflytek.cyber.car.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WindowInsetsFrameLayout extends FrameLayout {
    private static final String TAG = "WindowInsetsFrameLayout";

    private Context context;

    public WindowInsetsFrameLayout(final Context context) {
        this(context, null);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowInsetsFrameLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With a fitting child the insets are returned consumed; otherwise they are returned
        // unchanged for the default handling.
        ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                if (applySystemWindowInsets21(insets)) {
                    return insets.consumeSystemWindowInsets();
                } else {
                    return insets;
                }
            }
        });
    }

    /**
     * Only API 19 and 20 take the padding path; other levels keep the framework behaviour.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return applySystemWindowInsets19(insets);
        } else {
            return super.fitSystemWindows(insets);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean applySystemWindowInsets19(Rect insets) {
        boolean done = false;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getFitsSystemWindows()) {
                // Each child gets its own copy, so trimming for one child does not change the
                // insets the next child sees.
                final Rect localInsets = new Rect(insets);
                computeInsetsWithGravity(child, localInsets);
                // On this path the insets become the child's padding, replacing any padding it
                // already had.
                child.setPadding(localInsets.left, localInsets.top, localInsets.right, localInsets.bottom);
                done = true;
            }
        }
        return done;
    }

    @TargetApi(21)
    private boolean applySystemWindowInsets21(WindowInsetsCompat insets) {
        boolean done = false;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getFitsSystemWindows()) {
                final Rect localInsets = new Rect(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
                computeInsetsWithGravity(child, localInsets);
                // replaceSystemWindowInsets builds new insets from the trimmed rect, leaving the
                // incoming object intact for the next child.
                ViewCompat.dispatchApplyWindowInsets(child, insets.replaceSystemWindowInsets(localInsets));
                done = true;
            }
        }
        return done;
    }

    /**
     * An edge's inset is kept only when the child fills that axis or its gravity includes that
     * edge. Example: a wrap_content child with gravity BOTTOM|RIGHT keeps right and bottom and has
     * left and top set to 0.
     */
    @SuppressLint("RtlHardcoded")
    private void computeInsetsWithGravity(View child, Rect insets) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // Converting to absolute gravity turns START and END into LEFT or RIGHT from the child's
        // layout direction, so the edge checks below also hold in right-to-left layouts.
        final int gravity = GravityCompat.getAbsoluteGravity(lp.gravity, ViewCompat.getLayoutDirection(child));
        if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            if ((gravity & Gravity.LEFT) != Gravity.LEFT) {
                insets.left = 0;
            }
            if ((gravity & Gravity.RIGHT) != Gravity.RIGHT) {
                insets.right = 0;
            }
        }
        if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            if ((gravity & Gravity.TOP) != Gravity.TOP) {
                insets.top = 0;
            }
            if ((gravity & Gravity.BOTTOM) != Gravity.BOTTOM) {
                insets.bottom = 0;
            }
        }
    }
}
