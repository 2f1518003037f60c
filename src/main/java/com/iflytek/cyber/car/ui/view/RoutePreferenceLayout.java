/*
 * Presents four toggle tiles for route preferences, each backed by a boolean in PreferenceManager.
 * After inflation the tiles are made square and their saved states loaded. A click flips a tile,
 * stores the new value and sends a local "ACTION_UPDATE_PREFERENCE" broadcast. It also runs a
 * circular reveal or hide on the tile's ImageView children, centred on the last touch point. High
 * speed excludes avoid speed and avoid cost: selecting either of those clears high speed, and
 * selecting high speed clears both. Clicks are detached while an animation runs and reattached
 * when it ends or is cancelled.
 */
package com.iflytek.cyber.car.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class RoutePreferenceLayout extends LinearLayout implements View.OnClickListener {

    private Context context;
    private ViewGroup congestion;
    private ViewGroup avoidSpeed;
    private ViewGroup avoidCost;
    private ViewGroup highSpeed;

    /**
     * Last touch position in this layout's coordinates, captured in onInterceptTouchEvent before
     * the child's click fires, and used as the animation centre.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    public RoutePreferenceLayout(final Context context) {
        this(context, null);
    }

    public RoutePreferenceLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoutePreferenceLayout(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView title = findViewById(R.id.title);
        title.setTextSize(16);

        congestion = findViewById(R.id.congestion);
        congestion.setOnClickListener(this);
        avoidSpeed = findViewById(R.id.avoid_speed);
        avoidSpeed.setOnClickListener(this);
        avoidCost = findViewById(R.id.avoid_cost);
        avoidCost.setOnClickListener(this);
        highSpeed = findViewById(R.id.high_speed);
        highSpeed.setOnClickListener(this);

        // Posting waits until layout has measured the tiles. Setting each height to the congestion
        // tile's width makes all four square, e.g. a 120px width gives 120x120 tiles. Saved states
        // are applied only after this resize.
        congestion.post(() -> {
            int width = congestion.getWidth();

            Set<ViewGroup> viewGroups = new HashSet<>();
            viewGroups.add(congestion);
            viewGroups.add(avoidCost);
            viewGroups.add(avoidSpeed);
            viewGroups.add(highSpeed);

            for (View v : viewGroups) {
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = width;
                v.setLayoutParams(layoutParams);
            }

            setupPreference();
        });
    }

    /**
     * Reads the four stored flags and shows or hides each tile's mask without animation. It is
     * public, so callers can resync the tiles with the stored values.
     */
    public void setupPreference() {
        boolean congestionSelected = PreferenceManager.getBoolean(context, "route_preference_congestion");
        initSelectedState(congestion, congestionSelected);

        boolean avoidSpeedSelected = PreferenceManager.getBoolean(context, "route_preference_avoid_speed");
        initSelectedState(avoidSpeed, avoidSpeedSelected);

        boolean costSelected = PreferenceManager.getBoolean(context, "route_preference_cost");
        initSelectedState(avoidCost, costSelected);

        boolean highSpeedSelected = PreferenceManager.getBoolean(context, "route_preference_hight_speed");
        initSelectedState(highSpeed, highSpeedSelected);
    }

    /**
     * Each branch passes the tile's current state as "selected", and setSelected flips it, so a
     * selected tile becomes unselected and vice versa. Only the branches that turn a tile on touch
     * other tiles; they pass true to force those tiles off. Each setSelected call stores a value
     * and sends its own broadcast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.congestion: {
                if (congestion.isSelected()) {
                    setSelected(congestion, "route_preference_congestion", true);
                } else {
                    setSelected(congestion, "route_preference_congestion", false);
                }
            }
            break;
            case R.id.avoid_speed: {
                if (avoidSpeed.isSelected()) {
                    setSelected(avoidSpeed, "route_preference_avoid_speed", true);
                } else {
                    setSelected(avoidSpeed, "route_preference_avoid_speed", false);
                    setSelected(highSpeed, "route_preference_hight_speed", true);
                }
            }
            break;
            case R.id.avoid_cost: {
                if (avoidCost.isSelected()) {
                    setSelected(avoidCost, "route_preference_cost", true);
                } else {
                    setSelected(avoidCost, "route_preference_cost", false);
                    setSelected(highSpeed, "route_preference_hight_speed", true);
                }
            }
            break;
            case R.id.high_speed: {
                if (highSpeed.isSelected()) {
                    setSelected(highSpeed, "route_preference_hight_speed", true);
                } else {
                    setSelected(highSpeed, "route_preference_hight_speed", false);
                    setSelected(avoidSpeed, "route_preference_avoid_speed", true);
                    setSelected(avoidCost, "route_preference_cost", true);
                }
            }
            break;
        }
    }

    private void setSelected(ViewGroup group, String preference) {
        setSelected(group, preference, group.isSelected());
    }

    /**
     * "selected" is the state being left. The group becomes !selected, each ImageView child
     * animates in when turning on and out when turning off, and !selected is written under the
     * given preference key.
     */
    private void setSelected(ViewGroup group, String preference, boolean selected) {
        group.setSelected(!selected);
        int childCount = group.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                final ImageView maskImageView = (ImageView) child;
                if (!selected) {
                    enterAnim(maskImageView);
                } else {
                    exitAnim(maskImageView);
                }
            }
        }

        PreferenceManager.putBoolean(context, preference, !selected);
        updatePreferenceSettings();
    }

    /**
     * Removing listeners and clickability makes taps do nothing during an animation, so a tile
     * cannot be toggled again mid-reveal.
     */
    private void disableClick() {
        congestion.setOnClickListener(null);
        congestion.setClickable(false);
        avoidCost.setOnClickListener(null);
        avoidCost.setClickable(false);
        avoidSpeed.setOnClickListener(null);
        avoidSpeed.setClickable(false);
        highSpeed.setOnClickListener(null);
        highSpeed.setClickable(false);
    }

    /**
     * setOnClickListener makes each tile clickable again as a side effect, which undoes
     * setClickable(false) from disableClick.
     */
    private void enableClick() {
        congestion.setOnClickListener(this);
        avoidCost.setOnClickListener(this);
        avoidSpeed.setOnClickListener(this);
        highSpeed.setOnClickListener(this);
    }

    private void enterAnim(final View view) {
        disableClick();
        view.setVisibility(View.VISIBLE);

        // width 表示view宽度
        int width = view.getWidth();
        // height 表示view的高度
        int height = view.getHeight();

        Point relPoint = getRelativePoint(view);
        int relativePointX = relPoint.x;
        int relativePointY = relPoint.y;

        // cx表示点击的x坐标，cy表示y坐标
        int cy = (int) (lastTouchY - relativePointY);
        // cx and cy are the touch point in the view's own coordinates: the touch in layout
        // coordinates minus the view's summed offset.
        int cx = (int) (lastTouchX - relativePointX);

        int dx = width - cx;
        int dy = height - cy;

        double hypot1 = Math.sqrt(dx * dx + dy * dy);
        double hypot2 = Math.sqrt(cx * cx + cy * cy);
        // The radius is the larger of the distances from the touch point to the top-left and
        // bottom-right corners. Example: a 100x100 view at offset (20,30) touched at (50,60) gives
        // cx=cy=30 and dx=dy=70. The distances are about 99 and 42, so the circle grows to radius
        // 98 after the int cast.
        double maxRadius = Math.max(hypot1, hypot2);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, (int) maxRadius);

        anim.setDuration(200);

        // The tag marks a running animation, so initSelectedState leaves this view's visibility
        // alone until the listener clears the tag.
        view.setTag(anim);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTag(null);
                enableClick();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setTag(null);
                enableClick();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Adds up the left and top offsets while walking the parent chain, stopping after this layout
     * is reached. The result is the view's position relative to this layout. If this layout is not
     * an ancestor, the walk runs to the root.
     */
    private Point getRelativePoint(View view) {
        Point point = new Point();
        int left = 0;
        int top = 0;
        while (view.getParent() != null) {
            left += view.getLeft();
            top += view.getTop();
            view = (View) view.getParent();
            if (view == this) break;
        }
        point.x = left;
        point.y = top;
        return point;
    }

    /**
     * Mirrors enterAnim, but the circle shrinks from the same radius to zero. The view is hidden
     * only once the animation ends or is cancelled, so it stays visible while shrinking.
     */
    private void exitAnim(final View view) {
        disableClick();
        // width 表示view宽度
        int width = view.getWidth();
        // height 表示view的高度
        int height = view.getHeight();

        Point relPoint = getRelativePoint(view);
        int relativePointX = relPoint.x;
        int relativePointY = relPoint.y;

        // cx表示点击的x坐标，cy表示y坐标
        int cy = (int) (lastTouchY - relativePointY);
        int cx = (int) (lastTouchX - relativePointX);

        int dx = width - cx;
        int dy = height - cy;

        double hypot1 = Math.sqrt(dx * dx + dy * dy);
        double hypot2 = Math.sqrt(cx * cx + cy * cy);
        double maxRadius = Math.max(hypot1, hypot2);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, (int) maxRadius, 0);
        view.setTag(anim);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setTag(null);
                enableClick();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.GONE);
                view.setTag(null);
                enableClick();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Records the position of every touch event without intercepting it, so the coordinates are in
     * this layout's space and ready when a child's click fires.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Sets the state directly, with no animation or storage. ImageView children tagged with an
     * Animator are skipped, so a running reveal or hide is not cut short by a sudden visibility
     * change.
     */
    private void initSelectedState(ViewGroup group, boolean selected) {
        group.setSelected(selected);
        int childCount = group.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                final ImageView maskImageView = (ImageView) child;
                if (maskImageView.getTag() != null && maskImageView.getTag() instanceof Animator) {
                    continue;
                }
                maskImageView.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The intent carries no extras, so receivers must read the stored preferences themselves.
     */
    private void updatePreferenceSettings() {
        Intent intent = new Intent("ACTION_UPDATE_PREFERENCE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
