/*
 * A voice button that swaps its child layers and Lottie animations as a speech session moves
 * through the states below, and that can also scale and fade itself in or out. The child views are
 * looked up in onFinishInflate, so the state, reset and progress methods need a layout with those
 * ids. animateSpeechState drives the layers; when ENTER's one-shot animation ends, enterListener
 * moves to LISTENING and loads the listening animation, which setProgress then moves while isShow
 * is true. EXIT's animation chains into playExitAnimation, which reveals the blue layer, clears
 * the others and notifies the listener. show and hide share mAnimState so that one cancels the
 * other instead of restarting.
 */
package com.iflytek.cyber.car.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.util.logger.L;

public class FabVoice extends FrameLayout {

    /**
     * Values passed to animateSpeechState; NOT_IN is the starting value of speechState.
     */
    public static final int SPEECH_STATE_NOT_IN = -1;
    public static final int SPEECH_STATE_ENTER = 0;
    public static final int SPEECH_STATE_LISTENING = 1;
    public static final int SPEECH_STATE_PROCESSING = 2;
    public static final int SPEECH_STATE_EXIT = 3;
    public static final int SPEECH_STATE_SPEAKER = 4;

    /**
     * Lottie asset names; each state loads one of them into speechAnimation, recordAnimation or
     * speakerAnimation.
     */
    private static final String SPEECH_BEGIN_NAME = "speech_begin.json";
    private static final String SPEECH_LISTENING_NAME = "speech_listening.json";
    private static final String SPEECH_EXIT_NAME = "speech_exit.json";
    private static final String SPEECH_SPEAKER_NAME = "speech_speaker.json";
    private static final String SPEECH_PROCESSING_NAME = "speech_processing.json";

    private FrameLayout blueBg;
    private FrameLayout whiteBg;
    private ImageView ivVoiceIcon;
    private LottieAnimationView speechAnimation;
    private LottieAnimationView recordAnimation;
    private LottieAnimationView speakerAnimation;
    private boolean isViewVisibility;
    /**
     * The last state applied by animateSpeechState, or LISTENING once enterListener has run; it is
     * used to drop repeated requests.
     */
    private int speechState = SPEECH_STATE_NOT_IN;
    private OnSpeechAnimationEndListener onSpeechAnimationEndListener;

    public FabVoice(@NonNull Context context) {
        this(context, null);
    }

    public FabVoice(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabVoice(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSpeechAnimationEndListener(OnSpeechAnimationEndListener onSpeechAnimationEndListener) {
        this.onSpeechAnimationEndListener = onSpeechAnimationEndListener;
    }

    public void setBackground(@DrawableRes int resId) {
        setBackgroundResource(resId);
    }

    public void setViewVisibility(boolean isViewVisibility) {
        this.isViewVisibility = isViewVisibility;
    }

    /**
     * While true, setProgress moves recordAnimation; ENTER and show() set it, and the other
     * states, hide() and resetState() clear it.
     */
    private boolean isShow = false;

    public boolean isShow() {
        return isShow;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If an id is missing from the inflated layout, the field stays null and any later state
        // or reset call throws a NullPointerException.
        ivVoiceIcon = findViewById(R.id.iv_voice_icon);
        whiteBg = findViewById(R.id.white_bg);
        blueBg = findViewById(R.id.blue_bg);
        speakerAnimation = findViewById(R.id.animation_speaker);
        recordAnimation = findViewById(R.id.animation_record);
        speechAnimation = findViewById(R.id.animation_speech);
    }

    private static final float MAX_REPORTABLE_DB = 90.3087f;
    private static final float MAX_REPORTABLE_AMP = 32767;

    private long lastProgressTime = 0;

    /**
     * Progress is read as a percentage, so 50 puts recordAnimation at 0.5 of its timeline; calls
     * made while isShow is false are ignored.
     */
    public void setProgress(float progress) {
        final long cTime = System.currentTimeMillis();
        if (isShow) {
            recordAnimation.setProgress((progress * 1.0f) / 100);
            lastProgressTime = cTime;
        }
    }

    /**
     * Restores the idle look, with only the icon shown at its resting offset; speechState is left
     * unchanged, so a later request for that same state is still ignored.
     */
    public void resetState() {
        isShow = false;
        recordAnimation.cancelAnimation();
        speechAnimation.cancelAnimation();
        speakerAnimation.setVisibility(GONE);
        recordAnimation.setVisibility(GONE);
        speechAnimation.setVisibility(GONE);
        blueBg.setVisibility(GONE);
        whiteBg.setVisibility(GONE);
        ivVoiceIcon.setVisibility(VISIBLE);
        ivVoiceIcon.setTranslationY(0);
    }

    public void animateSpeechState(int speechState) {

        // A detached view applies nothing and keeps its old speechState, so the same state can be
        // requested again later.
        if (!isAttachedToWindow()) {
            return;
        }

        if (this.speechState == speechState) {
            return;
        }

        switch (speechState) {
            case SPEECH_STATE_NOT_IN:
                L.e("语音板：未进入");
                // NOT_IN only clears the view animation on recordAnimation and leaves every
                // visibility as it is.
                recordAnimation.clearAnimation();
                break;
            case SPEECH_STATE_ENTER:
                L.e("语音板：展开");
                ivVoiceIcon.setVisibility(GONE);
                speakerAnimation.setVisibility(GONE);
                speechAnimation.setVisibility(VISIBLE);
                // The begin animation plays once from 0 to 1; enterListener, added below, finishes
                // the switch to listening when it ends.
                speechAnimation.setAnimation(SPEECH_BEGIN_NAME);
                speechAnimation.loop(false);
                speechAnimation.setProgress(0);
                speechAnimation.playAnimation(0, 1);
                speechAnimation.addAnimatorListener(enterListener);
                isShow = true;
                break;
            case SPEECH_STATE_LISTENING:
                // Only logs; the listening layers are set up by enterListener at the end of ENTER.
                L.e("语音板：收音");
                break;
            case SPEECH_STATE_PROCESSING:
                L.e("语音板：数据传输");
                isShow = false;
                speakerAnimation.setVisibility(GONE);
                blueBg.setVisibility(GONE);
                ivVoiceIcon.setVisibility(GONE);
                whiteBg.setVisibility(VISIBLE);
                // recordAnimation is hidden while its composition is swapped for the looping
                // processing animation, then shown again.
                recordAnimation.setVisibility(GONE);
                recordAnimation.setAnimation(SPEECH_PROCESSING_NAME);
                recordAnimation.loop(true);
                recordAnimation.playAnimation();
                recordAnimation.setVisibility(VISIBLE);
                break;
            case SPEECH_STATE_EXIT:
                L.e("语音板：退出");
                isShow = false;
                speakerAnimation.setVisibility(GONE);
                speechAnimation.setVisibility(GONE);
                speechAnimation.cancelAnimation();
                whiteBg.setVisibility(VISIBLE);
                recordAnimation.setVisibility(VISIBLE);
                // The exit animation plays once on recordAnimation, and the listener below starts
                // the reveal when it ends.
                recordAnimation.loop(false);
                recordAnimation.setProgress(0);
                recordAnimation.setAnimation(SPEECH_EXIT_NAME);
                recordAnimation.playAnimation(0f, 1f);
                recordAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        playExitAnimation();
                        // The listener removes itself so that later animations on recordAnimation
                        // do not start the exit reveal again.
                        recordAnimation.removeAnimatorListener(this);
                    }
                });
                break;
            case SPEECH_STATE_SPEAKER:
                L.e("语音板：发声");
                isShow = false;
                blueBg.setVisibility(GONE);
                ivVoiceIcon.setVisibility(GONE);
                whiteBg.setVisibility(VISIBLE);
                recordAnimation.setVisibility(GONE);
                // The speaker animation loops on the white layer until another state replaces it.
                speakerAnimation.setAnimation(SPEECH_SPEAKER_NAME);
                speakerAnimation.loop(true);
                speakerAnimation.playAnimation();
                speakerAnimation.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        // This is stored even for values that fall to default, so an unknown value still blocks a
        // repeat of itself.
        this.speechState = speechState;
    }

    /**
     * Both branches reveal blueBg as a circle from the centre, growing from radius 0 to half the
     * width; with a width of 120 that means centre x 60 and a final radius of 60. Only the second
     * branch slides the icon in, clears the layers and calls the listener. Any exception thrown
     * while building or starting the reveal is printed and swallowed.
     */
    private void playExitAnimation() {
        try {
            if (blueBg.getVisibility() == INVISIBLE) {
                blueBg.setVisibility(VISIBLE);
                Animator anim = ViewAnimationUtils.createCircularReveal(blueBg,
                        getWidth() / 2, getHeight() / 2,
                        0f, getWidth() / 2);
                anim.start();
            } else {
                ivVoiceIcon.setVisibility(VISIBLE);
                // The icon starts 24dp lower and animates back up to its resting position.
                ivVoiceIcon.setTranslationY(ScreenUtils.dpToPx(24));
                ivVoiceIcon.animate().translationY(0).start();
                final Animator anim = ViewAnimationUtils.createCircularReveal(blueBg,
                        getWidth() / 2, getHeight() / 2,
                        0f, getWidth() / 2);
                anim.setDuration(180);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        blueBg.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        speechAnimation.clearAnimation();
                        recordAnimation.clearAnimation();
                        speechAnimation.setVisibility(GONE);
                        recordAnimation.setVisibility(GONE);
                        blueBg.setVisibility(GONE);
                        whiteBg.setVisibility(GONE);
                        // The listener is detached after the first end, so any later end of this
                        // animator does not hide the layers or notify again.
                        anim.removeListener(this);
                        anim.cancel();
                        if (onSpeechAnimationEndListener != null) {
                            onSpeechAnimationEndListener.onAnimationEnd();
                        }
                    }
                });
                anim.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the begin animation ends. The listening setup only happens if no other state
     * arrived in the meantime. The listening animation is loaded at progress 0 but not played, so
     * setProgress drives it from then on.
     */
    private Animator.AnimatorListener enterListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            speechAnimation.removeAnimatorListener(enterListener);
            speechAnimation.setVisibility(GONE);
            speechAnimation.cancelAnimation();
            if (speechState == SPEECH_STATE_ENTER) {
                whiteBg.setVisibility(VISIBLE);
                recordAnimation.setVisibility(VISIBLE);
                speechState = SPEECH_STATE_LISTENING;
                recordAnimation.setProgress(0);
                recordAnimation.setAnimation(SPEECH_LISTENING_NAME);
            }
        }
    };

    /**
     * Tracked in mAnimState so that show and hide can tell whether the opposite animation is
     * running.
     */
    static final int ANIM_STATE_NONE = 0;
    static final int ANIM_STATE_HIDING = 1;
    static final int ANIM_STATE_SHOWING = 2;

    int mAnimState = ANIM_STATE_NONE;

    /**
     * Show the {@link FabVoice} if it is currently hidden.
     */
    public void show() {
        if (isOrWillBeShown()) {
            return;
        }
        // Cancelling a running hide makes its listener skip the final GONE.
        animate().cancel();
        if (shouldAnimateVisibilityChange()) {
            mAnimState = ANIM_STATE_SHOWING;
            // A view that is not yet visible grows from zero scale and zero alpha.
            if (getVisibility() != View.VISIBLE) {
                // If the view isn't visible currently, we'll animate it from a single pixel
                setAlpha(0f);
                setScaleY(0f);
                setScaleX(0f);
            }
            final FabVoice fabView = this;
            animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(200)
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The view is made visible at the start so that the growth can be
                            // seen.
                            fabView.internalSetVisibility(View.VISIBLE, true);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mAnimState = ANIM_STATE_NONE;
                        }
                    });
        } else {
            internalSetVisibility(View.VISIBLE, true);
            // Make sure that the FabVoice is visible
            setAlpha(1f);
            setScaleY(1f);
            setScaleX(1f);
        }
        // Set whether or not the view animated.
        isShow = true;
    }

    /**
     * Hide the {@link FabVoice} if it is currently visible. The FabVoice will be
     * reported as not visible at the point which this method returns, but the actual view may
     * still be animating due to an exit animation.
     */
    public void hide() {
        // Cleared before the early return, so setProgress stops even when the view is already
        // hidden.
        isShow = false;
        if (isOrWillBeHidden()) {
            return;
        }

        animate().cancel();
        if (shouldAnimateVisibilityChange()) {
            mAnimState = ANIM_STATE_HIDING;
            final FabVoice fabView = this;
            animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(200)
                    .setInterpolator(new FastOutLinearInInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        private boolean mCancelled;

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The view stays visible while it shrinks.
                            fabView.internalSetVisibility(View.VISIBLE, true);
                            mCancelled = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // show() cancels a running hide; onAnimationEnd still fires after a
                            // cancel, and this flag keeps it from hiding a view that show is
                            // bringing back.
                            mCancelled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mAnimState = ANIM_STATE_NONE;

                            if (!mCancelled) {
                                // The condition is always true, so a finished hide sets GONE and
                                // the view takes no layout space.
                                fabView.internalSetVisibility(true ? View.GONE : View.INVISIBLE, true);
                            }
                        }
                    });
        } else {
            // If the view isn't laid out, or we're in the editor, don't run the animation
            final boolean gone = true;
            // Without an animation the view is set GONE at once.
            internalSetVisibility(gone ? View.GONE : View.INVISIBLE, true);
        }
    }

    /**
     * For example, an INVISIBLE view with mAnimState SHOWING returns true, and a VISIBLE view with
     * HIDING returns false.
     */
    boolean isOrWillBeShown() {
        if (getVisibility() != View.VISIBLE) {
            // If we not currently visible, return true if we are animating to be shown
            return mAnimState == ANIM_STATE_SHOWING;
        } else {
            // Otherwise if we're visible, return true if we're not animating to be hidden
            return mAnimState != ANIM_STATE_HIDING;
        }
    }

    private boolean shouldAnimateVisibilityChange() {
        return ViewCompat.isLaidOut(this) && !isInEditMode();
    }

    @Override
    public void setVisibility(int visibility) {
        // Every outside visibility change goes through internalSetVisibility, so
        // mUserSetVisibility is kept up to date.
        internalSetVisibility(visibility, true);
    }

    /**
     * Every call shown passes fromUser as true, so each change is recorded.
     */
    final void internalSetVisibility(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            mUserSetVisibility = visibility;
        }
    }

    boolean isOrWillBeHidden() {
        if (getVisibility() == View.VISIBLE) {
            // If we currently visible, return true if we are animating to be hidden
            return mAnimState == ANIM_STATE_HIDING;
        } else {
            // Otherwise if we're not visible, return true if we're not animating to be shown
            return mAnimState != ANIM_STATE_SHOWING;
        }
    }

    private int mUserSetVisibility;

    final int getUserSetVisibility() {
        return mUserSetVisibility;
    }

    /**
     * Called once the 180ms exit reveal has finished; a reveal taken through the INVISIBLE branch
     * never calls it.
     */
    public interface OnSpeechAnimationEndListener {
        void onAnimationEnd();
    }

}
