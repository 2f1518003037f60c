/*
 * Opens a popup menu by growing its card from the selected row to the full menu bounds. Before the
 * animation starts, the list gets the wrapping background, its clip and background bounds are set
 * to the row, its elevation is set to the given start, and all children are made transparent. Over
 * 200 ms each frame interpolates the rectangle, elevation and child alpha linearly. At the end the
 * clip is removed, the drawable returned by background.getDrawable() becomes the background again,
 * and the list's own elevation and full opacity are restored.
 */
package com.iflytek.cyber.car.ui.view.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import moe.shizuku.preference.drawable.FixedBoundsDrawable;

/**
 * 菜单弹出动画：卡片从选中的那一行展开到整个菜单，同时阴影升起、各行淡入。
 */
public class SimpleMenuAnimation {

    /**
     * Milliseconds.
     */
    private static final long DURATION = 200;

    /**
     * @param view          菜单列表
     * @param background    包住列表背景的 drawable，动画期间按当前卡片范围绘制
     * @param width         菜单宽
     * @param height        菜单高
     * @param left          起始卡片的左边
     * @param right         起始卡片的右边
     * @param bounds        展开结束时卡片的范围
     * @param itemHeight    一行的高度
     * @param elevation     起始阴影高度，结束时回到列表自己的 elevation
     * @param selectedIndex 从哪一行展开
     */
    public static void startEnterAnimation(View view, FixedBoundsDrawable background, int width, int height,
                                           int left, int right, Rect bounds, int itemHeight, int elevation,
                                           int selectedIndex) {
        // 起始范围：选中的那一行，限制在结束范围之内
        int startTop = Math.max(bounds.top, Math.min(bounds.bottom - itemHeight, selectedIndex * itemHeight));
        // For example, with 48 px rows, bounds from 8 to 200 and row 3, the start top is max(8,
        // min(152, 144)) = 144. Row 5 would give 240, clamped to 152 so the start row stays inside
        // the bounds. Left and right are clamped to the bounds and the width.
        Rect from = new Rect(Math.max(bounds.left, left), startTop,
                Math.min(bounds.right, Math.min(width, right)), Math.min(height, startTop + itemHeight));
        Rect current = new Rect(from);
        // Read before the start elevation overwrites it, so the animation can return to it.
        float endElevation = view.getElevation();

        view.setBackground(background);
        background.setFixedBounds(from);
        view.setClipBounds(from);
        view.setElevation(elevation);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are hidden before the first frame so the full menu never flashes.
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setAlpha(0f);
            }
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            // Each edge moves linearly from its start row edge to the final bounds.
            current.set(evaluate(fraction, from.left, bounds.left),
                    evaluate(fraction, from.top, bounds.top),
                    evaluate(fraction, from.right, bounds.right),
                    evaluate(fraction, from.bottom, bounds.bottom));
            background.setFixedBounds(current);
            view.setClipBounds(current);
            // Linear from the given start elevation to the list's own.
            view.setElevation(elevation + (endElevation - elevation) * fraction);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setAlpha(fraction);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 结束后换回原来的背景，不再限制绘制范围
                view.setClipBounds(null);
                view.setBackground(background.getDrawable());
                // Also applied at the end so the last value is exact rather than the last
                // interpolated one.
                view.setElevation(endElevation);
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        group.getChildAt(i).setAlpha(1f);
                    }
                }
            }
        });
        animator.start();
    }

    private static int evaluate(float fraction, int start, int end) {
        // Truncates toward zero. For example, fraction 0.5 from 144 to 8 gives 144 - 68 = 76.
        return (int) (start + (end - start) * fraction);
    }
}
