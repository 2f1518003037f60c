/*
 * Navigation bar with two cards, an info card for guidance text and an exit card, that animate
 * between two layouts. In info mode the info card is wide and the exit card narrow; in button mode
 * both reach the same width and the info card offers continuing navigation. setBtnMode and
 * setInfoMode each run a 200 ms animator that feeds setCardLayout through one shared update
 * listener, and state moves through ANIMATION to BTN or INFO when that animator ends or is
 * cancelled. setNaviInfo only takes effect in info mode.
 */
package com.iflytek.cyber.car.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.ScreenUtils;

public class NaviInfoView extends RelativeLayout implements View.OnClickListener {

    private CardView infoCard;

    private CardView exitCard;

    private SpannableTextView infoText;

    private TextView exitText;

    /**
     * Card widths in pixels, fixed once by initWidth; sameWidth is the midpoint both cards reach
     * in button mode.
     */
    private int infoWidth = 0;

    private int exitWidth = 0;

    private int sameWidth = 0;

    /**
     * Reads ANIMATION while either animator runs, so setNaviInfo drops updates during a mode
     * change.
     */
    private ModeState state = ModeState.INFO;

    private ValueAnimator modeAnimator;

    /**
     * Shared by both animators: the animated fraction, 0 for the info layout and 1 for the button
     * layout, drives setCardLayout on every frame.
     */
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> {
        float value = (float) animation.getAnimatedValue();
        setCardLayout(value);
    };

    private OnNaviInfoCardClickListener listener;

    public NaviInfoView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NaviInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NaviInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View naviCourseView = View.inflate(context, R.layout.view_navi_course, null);
        infoCard = naviCourseView.findViewById(R.id.card_navi_info);
        exitCard = naviCourseView.findViewById(R.id.card_navi_exit);
        infoText = naviCourseView.findViewById(R.id.text_navi_info);
        exitText = naviCourseView.findViewById(R.id.text_navi_exit);
        addView(naviCourseView);
        // Starts in info mode; the animator runs from 1 to 0 and the initial guidance text is
        // applied when it ends.
        setInfoMode("开始导航");
        initWidth();

        infoCard.setOnClickListener(this);
        exitCard.setOnClickListener(this);
    }

    private void initWidth() {
        exitWidth = getResources().getDimensionPixelSize(R.dimen.navigation_exit_card_width);
        int navigationWidth = ScreenUtils.dpToPx(320);
        // With a density of 1 and, say, an 80 px exit width, infoWidth = 320 - 80 - 56 = 184 and
        // sameWidth = (184 + 80) / 2 = 132.
        infoWidth = navigationWidth - exitWidth - ScreenUtils.dpToPx(56);
        sameWidth = (infoWidth + exitWidth) / 2;

        ViewGroup.LayoutParams lp = infoCard.getLayoutParams();
        lp.width = infoWidth;
        infoCard.setLayoutParams(lp);
    }

    public void setBtnMode() {
        // Cancelling the running animator first lets its own cancel and end callbacks set their
        // state and texts before this method overwrites them, so a quick mode switch ends in the
        // newly requested mode.
        if (modeAnimator != null) {
            modeAnimator.cancel();
        }
        state = ModeState.ANIMATION;
        // The info card switches to the continue text and blue color at once, while the exit text
        // only changes when the animation finishes or is cancelled.
        infoText.setTextColor(getResources().getColor(R.color.blue_a200));
        infoText.setSpannableText(getResources().getString(R.string.continue_navi));
        ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        modeAnimator = mValueAnimator;
        mValueAnimator.addUpdateListener(animatorUpdateListener);
        mValueAnimator.setDuration(200);
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = ModeState.BTN;
                exitText.setText(R.string.end_navi);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                state = ModeState.BTN;
                exitText.setText(R.string.end_navi);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnimator.start();
    }

    public void setInfoMode(String lastInfo) {
        if (modeAnimator != null) {
            modeAnimator.cancel();
        }
        state = ModeState.ANIMATION;
        // Here the exit text changes at once, and the info text and color are restored when the
        // animation ends; an empty lastInfo keeps whatever the info card showed before.
        exitText.setText(R.string.end);
        ValueAnimator mValueAnimator = ValueAnimator.ofFloat(1f, 0f);
        modeAnimator = mValueAnimator;
        mValueAnimator.addUpdateListener(animatorUpdateListener);
        mValueAnimator.setDuration(200);
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = ModeState.INFO;
                infoText.setTextColor(getResources().getColor(R.color.black_87));
                if (!TextUtils.isEmpty(lastInfo)) {
                    infoText.setSpannableText(lastInfo);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                state = ModeState.INFO;
                infoText.setTextColor(getResources().getColor(R.color.black_87));
                if (!TextUtils.isEmpty(lastInfo)) {
                    infoText.setSpannableText(lastInfo);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mValueAnimator.start();
    }

    public void setNaviInfo(String msg) {
        // Guidance arriving during an animation or in button mode is dropped, not queued.
        if (state == ModeState.INFO) {
            if (infoText.getMaxTextSize() != 18)
                infoText.setMaxTextSize(18);
            infoText.setSpannableText(msg);
        }
    }

    private void setCardLayout(float multiple) {
        // Both branches cast to FrameLayout.LayoutParams, so both cards must sit directly in a
        // FrameLayout in the inflated layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams exitCardLayoutParams = (FrameLayout.LayoutParams) exitCard.getLayoutParams();
            // Linear interpolation from the info layout at 0 to the button layout at 1; with the
            // example widths, multiple 0.5 gives an exit width of 80 + 52 × 0.5 = 106 and an info
            // width of 184 − 52 × 0.5 = 158.
            exitCardLayoutParams.width = (int) (exitWidth + (sameWidth - exitWidth) * multiple);
            exitCard.setLayoutParams(exitCardLayoutParams);

            FrameLayout.LayoutParams infoCardLayoutParams = (FrameLayout.LayoutParams) infoCard.getLayoutParams();
            infoCardLayoutParams.width = (int) (infoWidth + (sameWidth - infoWidth) * multiple);
            // The right margin follows the exit card's width plus 20 dp, keeping a constant gap as
            // the exit card grows.
            infoCardLayoutParams.rightMargin = exitCardLayoutParams.width + ScreenUtils.dpToPx(20);
            infoCard.setLayoutParams(infoCardLayoutParams);
        } else {
            FrameLayout.LayoutParams exitCardLayoutParams = (FrameLayout.LayoutParams) exitCard.getLayoutParams();
            exitCardLayoutParams.width = (int) (exitWidth + (sameWidth - exitWidth) * multiple);
            exitCard.setLayoutParams(exitCardLayoutParams);

            FrameLayout.LayoutParams infoCardLayoutParams = (FrameLayout.LayoutParams) infoCard.getLayoutParams();
            // Portrait uses the same interpolation but takes a further 40 px off the info card.
            infoCardLayoutParams.width = (int) (infoWidth + (sameWidth - infoWidth) * multiple - 40f);
            infoCardLayoutParams.rightMargin = exitCardLayoutParams.width + ScreenUtils.dpToPx(20);
            infoCard.setLayoutParams(infoCardLayoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == infoCard) {
            listener.onContinueBtnClick();
        } else if (view == exitCard) {
            listener.onExitBtnClick();
        }
    }

    public void setListener(OnNaviInfoCardClickListener listener) {
        this.listener = listener;
    }

    public ModeState getState() {
        return state;
    }

    public interface OnNaviInfoCardClickListener {
        void onContinueBtnClick();

        void onExitBtnClick();
    }

    public enum ModeState {
        INFO, BTN, ANIMATION,
    }
}
