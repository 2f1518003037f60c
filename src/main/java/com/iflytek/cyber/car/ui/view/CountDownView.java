/*
 * Draws a circular countdown: a full ring, a second arc on top that shrinks from a whole circle to
 * nothing, and the remaining whole seconds centred inside. start drives two separate clocks over
 * the same duration. A linear ValueAnimator rewrites the arc angle on every frame, and a
 * CountDownTimer rewrites the text once per second and calls the listener when it runs out. cancel
 * and detaching from the window stop only the timer, not the animator.
 */
package com.iflytek.cyber.car.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.ScreenUtils;

public class CountDownView extends View {
    private Paint inlinePaint;
    private Paint progressPaint;
    private Paint textPaint;

    private String textDesc = "";
    private float viewWidth;
    private float viewHeight;

    private CountDownTimer timer;
    private OnCountListener onCountListener;
    /**
     * Stroke width in pixels. It is used both as the paint stroke and as the inset of the arc
     * bounds.
     */
    private int strokeWidth = ScreenUtils.dpToPx(2);

    /**
     * Sweep of the progress arc in degrees. 360 draws a full ring before start, and the animator
     * brings it down to 0.
     */
    private float currentAngle = 360;

    public void setOnCountListener(OnCountListener onCountListener) {
        this.onCountListener = onCountListener;
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int colorInline = ContextCompat.getColor(context, R.color.inline_color);
        int colorProgress = ContextCompat.getColor(context, R.color.progress_color);
        progressPaint = new Paint();
        progressPaint.setColor(colorProgress);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        inlinePaint = new Paint();
        inlinePaint.setColor(colorInline);
        inlinePaint.setAntiAlias(true);
        inlinePaint.setStrokeWidth(strokeWidth);
        inlinePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(ScreenUtils.dpToPx(14));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These are used as the right and bottom edges of the arc oval, whose left and top are
        // strokeWidth. For example, w = 100 and strokeWidth = 4 give an oval from 4 to 96 on each
        // axis.
        viewWidth = w - strokeWidth;
        viewHeight = h - strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //计算文字位置
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float width = textPaint.measureText(textDesc);
        float fontX = (getWidth() - width) / 2;
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // by half the glyph height. This centres the text vertically within viewHeight.
        float fontY = viewHeight / 2 - (fm.descent + fm.ascent) / 2;
        canvas.drawText(textDesc, fontX, fontY, textPaint);

        // Background ring. A start angle of 360 is the same as 0, and a sweep of 360 closes the
        // circle.
        canvas.drawArc(strokeWidth, strokeWidth, viewWidth, viewHeight, 360, 360, false, inlinePaint);
        // The progress arc starts at twelve o'clock (-90 degrees) and sweeps clockwise by the
        // remaining angle.
        canvas.drawArc(strokeWidth, strokeWidth, viewWidth, viewHeight, -90, currentAngle, false, progressPaint);
    }

    public void start(long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction runs linearly from 0 to 1, so the angle falls from 360 to 0. For
                // example, a fraction of 0.25 gives 270 degrees.
                currentAngle = 360 - (float) animation.getAnimatedValue() * 360;
                invalidate();
            }
        });

        animator.start();

        // The timer is started right after the animator, so the text and the arc cover the same
        // duration.
        countDownTime(duration);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void countDownTime(long duration) {
        // Stops any earlier timer, so a restart doesn't leave two timers writing textDesc.
        cancel();
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, so 4999 ms left shows as "4s".
                textDesc = millisUntilFinished / 1000 + "s";
                invalidate();
            }

            @Override
            public void onFinish() {
                // Nothing is invalidated here, so "0s" appears only on the next redraw.
                textDesc = "0s";
                if (onCountListener != null) {
                    onCountListener.onCountFinish();
                }
            }
        };
        timer.start();
    }


    /**
     * 回调接口
     */
    public interface OnCountListener {
        public void onCountFinish();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field makes a later cancel() a no-op.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }
}
