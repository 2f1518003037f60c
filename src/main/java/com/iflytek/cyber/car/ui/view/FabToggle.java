/*
 * A floating button that appears and disappears by animating scale and alpha together over 200 ms.
 * It falls back to immediate changes when it is not yet laid out or is shown in the layout editor.
 * show and hide each cancel any running animation before they start their own. All visibility
 * changes go through internalSetVisibility.
 */
package com.iflytek.cyber.car.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * Image button that shows and hides by scaling and fading. isShow holds the latest requested target,
 * including an in-flight one.
 */
public class FabToggle extends AppCompatImageButton {

    private boolean isShow = true;

    public FabToggle(Context context) {
        super(context);
    }

    public FabToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * isShow turns true as soon as show() is requested, so a later hide() cancels the animation and
     * shrinks from the current values.
     */
    public void show() {
        if (isShow) {
            return;
        }

        final FabToggle mView = this;

        mView.animate().cancel();
        isShow = true;
        // Animation needs a laid-out view; before layout the button is set to full size and made
        // visible at once.
        if (shouldAnimateVisibilityChange()) {
            // A button that is not visible starts from zero scale and alpha; a visible one, for
            // example halfway through a hide, grows from its current values.
            if (mView.getVisibility() != View.VISIBLE) {
                mView.setAlpha(0f);
                mView.setScaleY(0f);
                mView.setScaleX(0f);
            }
            animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Made visible when the animation starts, because a GONE view would
                            // not draw the growth.
                            mView.internalSetVisibility(View.VISIBLE, true);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isShow = true;
                        }
                    });
        } else {
            mView.internalSetVisibility(View.VISIBLE, true);
            mView.setAlpha(1f);
            mView.setScaleY(1f);
            mView.setScaleX(1f);
            isShow = true;
        }
    }

    /**
     * Mirror of show: it returns at once if a hide is already requested, otherwise it shrinks the
     * button to nothing and sets it GONE at the end.
     */
    public void hide() {
        if (!isShow) {
            return;
        }

        final FabToggle mView = this;

        mView.animate().cancel();
        isShow = false;
        if (shouldAnimateVisibilityChange()) {
            animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(200)
                    .setInterpolator(new FastOutLinearInInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        // Set when a later show cancels this animation, so the end callback does
                        // not hide a button that show has just made visible.
                        private boolean mCancelled;

                        @Override
                        public void onAnimationStart(Animator animation) {
                            mView.internalSetVisibility(View.VISIBLE, true);
                            mCancelled = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mCancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isShow = false;
                            if (mCancelled) return;
                            final boolean gone = true;
                            // A completed hide always ends with GONE, which frees the button's
                            // layout space.
                            mView.internalSetVisibility(gone ? View.GONE : View.INVISIBLE, true);
                        }
                    });
        } else {
            mView.internalSetVisibility(View.GONE, true);
            isShow = false;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        internalSetVisibility(visibility, true);
    }

    /**
     * fromUser is not read; every call passes straight to the platform setVisibility.
     */
    final void internalSetVisibility(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
    }

    private boolean shouldAnimateVisibilityChange() {
        return ViewCompat.isLaidOut(this) && !isInEditMode();
    }

    /**
     * Sets scale only and leaves alpha, visibility and isShow unchanged, so a later show() still
     * returns early if isShow is already true.
     */
    public void scaleMin() {
        setScaleX(0f);
        setScaleY(0f);
    }

    public void scaleMax() {
        setScaleX(1f);
        setScaleY(1f);
    }
}
