/*
 * Draws an endless horizontal FM ruler whose position is a single pixel offset, and turns drags
 * and flings into changes of that offset. A drag moves the offset directly. Release either starts
 * a Scroller fling or snaps straight to the nearest tick; computeScroll feeds the Scroller's
 * position back into offset each frame. When motion ends, settle snaps to a tick, pulls the offset
 * back into one loop and fires the action-up listener. offset, settling and lastReportedIndex are
 * shared by the touch handler, computeScroll, settle and setViewTranslateX. Value reports are
 * deduplicated by tick index.
 */
package com.iflytek.cyber.car.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 可循环滚动的横向 FM 刻度尺：87.5 - 108.0 MHz，每格 0.1 MHz，滚过 108.0 后接回 87.5。
 * The value under the centre line is reported through OnValueChangeListener whenever it changes
 * while dragging or flinging; OnActionUpListener fires once the ruler has come to rest on a tick
 * after the finger is lifted. setViewTranslateX places the ruler without reporting.
 */
public class LoopScaleView extends View {

    /**
     * 刻度以 0.1 MHz 为单位：875 即 87.5 MHz，1080 即 108.0 MHz
     */
    private static final int MIN_TENTHS = 875;
    private static final int MAX_TENTHS = 1080;
    /**
     * 206 ticks: index 0 is 87.5 MHz and index 205 is 108.0 MHz. Indexes wrap modulo 206, which is
     * what joins 108.0 back to 87.5.
     */
    private static final int COUNT = MAX_TENTHS - MIN_TENTHS + 1;
    /**
     * setViewTranslateX counts tenths above 87.0 MHz.
     */
    private static final int TRANSLATE_BASE_TENTHS = 870;

    /**
     * Milliseconds of the snap to the nearest tick, passed to Scroller.startScroll.
     */
    private static final int SNAP_DURATION = 150;

    private static final int COLOR_TICK = Color.parseColor("#9E9E9E");
    private static final int COLOR_LABEL = Color.parseColor("#616161");
    private static final int COLOR_INDICATOR = Color.parseColor("#085CF9");

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel gap between adjacent 0.1 MHz ticks; one tick index per multiple of it in offset.
     */
    private final int tickSpacing;
    private final int defaultHeight;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final Scroller scroller;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;

    /**
     * 中心线在刻度尺上的位置（像素），tickSpacing 的整数倍时正好对准一个刻度；不限范围，取值时循环
     */
    private int offset = 0;
    /**
     * Advanced by the whole-pixel dx only, so sub-pixel movement carries over to the next move
     * instead of being lost.
     */
    private float lastX;
    /**
     * True from ACTION_UP until the ruler rests on a tick and the action-up listener has fired.
     */
    private boolean settling = false;
    /**
     * Starts at -1, which no index equals, so the first notify reports whatever value is under the
     * line.
     */
    private int lastReportedIndex = -1;

    private OnValueChangeListener onValueChangeListener;
    private OnActionUpListener onActionUpListener;

    public LoopScaleView(Context context) {
        this(context, null);
    }

    public LoopScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // At least 1 px because offset is divided by it. At density 2.0 it is 20 px, so one full
        // loop of 206 ticks spans 4120 px.
        tickSpacing = Math.max(1, Math.round(10 * density));
        // Used as the height when the parent does not fix it.
        defaultHeight = Math.round(64 * density);

        tickPaint.setColor(COLOR_TICK);
        tickPaint.setStrokeWidth(Math.max(1f, density));
        labelPaint.setColor(COLOR_LABEL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        indicatorPaint.setColor(COLOR_INDICATOR);
        indicatorPaint.setStrokeWidth(2 * density);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    public void setOnActionUpListener(OnActionUpListener listener) {
        this.onActionUpListener = listener;
    }

    /**
     * 定位刻度尺，参数为高于 87.0 MHz 的 0.1 MHz 个数（96.8 MHz 即 98）。超出 87.5 - 108.0
     * 的值按循环折回。不回调监听。
     */
    public void setViewTranslateX(int tenthsAbove87) {
        // Stops a running fling or snap so computeScroll cannot overwrite the new position.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Cleared so an unfinished settle never fires the action-up listener for a programmatic
        // move.
        settling = false;
        // For example, 98 gives 870 + 98 - 875 = 93, which is 96.8 MHz. An input of 3 gives -2,
        // which wraps to index 204, or 107.9 MHz.
        int index = floorMod(TRANSLATE_BASE_TENTHS + tenthsAbove87 - MIN_TENTHS, COUNT);
        offset = index * tickSpacing;
        // Marked as already reported, so the next notify stays silent unless the ruler actually
        // moves to another tick.
        lastReportedIndex = index;
        invalidate();
    }

    private int currentIndex() {
        // Rounds to the nearest tick, so the value switches halfway between ticks. With 20 px
        // spacing, an offset of -41 gives -2.05, which rounds to -2 and wraps to index 204 (107.9
        // MHz).
        return floorMod(Math.round((float) offset / tickSpacing), COUNT);
    }

    private void notifyValueIfChanged() {
        int index = currentIndex();
        if (index != lastReportedIndex) {
            lastReportedIndex = index;
            if (onValueChangeListener != null) {
                // Converts the index back to MHz, e.g. index 93 gives 968 / 10 = 96.8.
                onValueChangeListener.onValueChange((MIN_TENTHS + index) / 10f);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the spec whatever its mode; only the height falls back to the
        // default.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before the view has a size.
        if (width == 0 || height == 0) {
            return;
        }
        float centerX = width / 2f;
        float top = getPaddingTop();
        float usable = height - getPaddingTop() - getPaddingBottom();
        // Tick lengths are fractions of the height inside the padding: 20% for a plain tick, 30%
        // on half MHz, 45% on whole MHz.
        float shortTick = usable * 0.2f;
        float middleTick = usable * 0.3f;
        float longTick = usable * 0.45f;
        // ascent is negative, so subtracting it moves the baseline down by the text height, plus a
        // 5% gap below the long ticks.
        float labelBaseline = top + longTick - labelPaint.ascent() + usable * 0.05f;

        // Enough ticks to cover half the width plus two spare on each side. For example, a width
        // of 800 with 20 px spacing gives 22.
        int half = width / 2 / tickSpacing + 2;
        // Floor division keeps the starting tick at or left of the centre line even for negative
        // offsets.
        int first = floorDiv(offset, tickSpacing);
        for (int i = -half; i <= half; i++) {
            int k = first + i;
            // Tick k sits at centerX + k * spacing - offset, so the tick whose position equals
            // offset lands exactly on the centre line.
            float x = centerX + (float) k * tickSpacing - offset;
            // Ticks more than one gap outside the view are skipped.
            if (x < -tickSpacing || x > width + tickSpacing) {
                continue;
            }
            int tenths = MIN_TENTHS + floorMod(k, COUNT);
            // Whole MHz values get a long tick and an integer label, e.g. 960 is labelled "96".
            // Half MHz values such as 965 get the middle length.
            if (tenths % 10 == 0) {
                canvas.drawLine(x, top, x, top + longTick, tickPaint);
                canvas.drawText(String.valueOf(tenths / 10), x, labelBaseline, labelPaint);
            } else if (tenths % 5 == 0) {
                canvas.drawLine(x, top, x, top + middleTick, tickPaint);
            } else {
                canvas.drawLine(x, top, x, top + shortTick, tickPaint);
            }
        }
        // 中心指示线
        canvas.drawLine(centerX, top, centerX, top + usable, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                settling = false;
                lastX = event.getX();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Consuming DOWN is what makes the view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Truncated to whole pixels; the remainder stays in lastX.
                int dx = (int) (event.getX() - lastX);
                if (dx != 0) {
                    lastX += dx;
                    // 手指向右拖动时刻度尺右移，中心值变小
                    offset -= dx;
                    notifyValueIfChanged();
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Set before either branch so computeScroll snaps once a fling finishes.
                settling = true;
                // A cancel never flings; it only snaps in place.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocityX) > minFlingVelocity) {
                    // Velocity is negated because offset moves against the finger. Half the int
                    // range on each side leaves the fling practically unbounded.
                    scroller.fling(offset, 0, -velocityX, 0,
                            Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        // Runs for both flings and snaps, reporting each tick crossed on the way.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            notifyValueIfChanged();
            postInvalidateOnAnimation();
        } else if (settling) {
            // After the Scroller stops, settle either starts a snap or, when already on a tick,
            // completes the gesture.
            settle();
        }
    }

    /**
     * 对齐到最近的刻度；已经对齐时结束本次滑动并回调 onActionUp
     */
    private void settle() {
        // For example, with 20 px spacing an offset of 47 gives round(2.35) = 2, a target of 40
        // and a 7 px snap back.
        int target = Math.round((float) offset / tickSpacing) * tickSpacing;
        if (target != offset) {
            scroller.startScroll(offset, 0, target - offset, 0, SNAP_DURATION);
            postInvalidateOnAnimation();
            // computeScroll calls settle again when this snap ends. At that point target equals
            // offset and the gesture completes.
            return;
        }
        settling = false;
        // 回到一圈之内，避免偏移量越滚越大
        offset = currentIndex() * tickSpacing;
        // Reports the final value only if it has not been reported already.
        notifyValueIfChanged();
        invalidate();
        if (onActionUpListener != null) {
            onActionUpListener.onActionUp();
        }
    }

    // java.lang.Math.floorMod/floorDiv need API 24; minSdk is lower.
    private static int floorMod(int x, int y) {
        // The result is shifted into 0 to y - 1 for a positive y, e.g. -2 % 206 = -2 becomes 204.
        int m = x % y;
        return m < 0 ? m + y : m;
    }

    private static int floorDiv(int x, int y) {
        // For example, floorDiv(-30, 20): floorMod gives 10, so (-40) / 20 = -2 rather than -1.
        return (x - floorMod(x, y)) / y;
    }

    public interface OnValueChangeListener {
        /**
         * The value is in MHz, e.g. 96.8f.
         */
        void onValueChange(float value);
    }

    public interface OnActionUpListener {
        void onActionUp();
    }
}
