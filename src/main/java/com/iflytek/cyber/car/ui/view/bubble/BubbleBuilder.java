/*
 * Manages bubble popups through one shared instance, placing them inside a translucent overlay
 * FrameLayout that is created for each container. get() picks the current container and creates
 * its overlay on first use, inserting it at the anchor's position among the container's children.
 * show() asks the adapter for a view, tags it with the adapter's BubbleData and records its start
 * position, then adds it to the overlay and scales it in. Dismissal fades a bubble out, removes it
 * and notifies listeners. The overlay fades in while its container holds bubbles and out when none
 * remain. Call get() before show(), because show() works on whatever container is current.
 */
package com.iflytek.cyber.car.ui.view.bubble;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BubbleBuilder {

    /**
     * A static field holding view-bearing maps is what the StaticFieldLeak lint check flags;
     * clean() sets it back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static BubbleBuilder builder;
    /**
     * Right margin given to every bubble in performShowAnimation; it is 0 until setEndX is called.
     */
    private int endX = 0;
    /**
     * Set by each get() call and cleared by destroy(); show, dismissCurrentBubble and
     * getCurrentBubble all act on this container and its overlay.
     */
    private ViewGroup currentContainer = null;
    private FrameLayout bubbleViewContainer = null;
    /**
     * Holds one overlay per container; get() reuses an existing entry instead of adding a second
     * overlay.
     */
    private Map<ViewGroup, FrameLayout> containerBubbleContainerMap;
    /**
     * Live bubbles per container: views join in performShowAnimation and leave as soon as their
     * dismissal starts, so the set can be empty while a fade-out is still running.
     */
    private Map<ViewGroup, Set<View>> containerBubbleSetMap;
    /**
     * Start position per bubble view, written in show() and removed when the dismiss fade ends or
     * is cancelled.
     */
    private Map<View, StartPosition> bubblePositionMap;
    private boolean destroyed = false;
    /**
     * Set on the overlay only while bubbles are shown, so a tap on the dimmed area calls
     * EngineAction.stopToTalk with the tapped view's context.
     */
    private View.OnClickListener onClickListener = (v) -> {
        if (containerBubbleSetMap == null || currentContainer == null) {
            return;
        }
        EngineAction.stopToTalk(v.getContext());
    };

    private Set<OnBubbleStateChangedListener> listenerSet;

    /**
     * x becomes the bubble's left margin and y its bottom margin inside the overlay.
     */
    private class StartPosition {
        float x;
        float y;

        StartPosition(float startX, float startY) {
            x = startX;
            y = startY;
        }
    }

    private BubbleBuilder() {
        listenerSet = new HashSet<>();
    }

    /**
     * Always returns the single builder after making container current and creating its bubble set
     * and overlay if they are missing; anchorView only matters when the overlay is first created.
     */
    public static BubbleBuilder get(ViewGroup container, View anchorView) {
        if (builder == null) {
            builder = new BubbleBuilder();
        }
        builder.currentContainer = container;
        if (builder.containerBubbleSetMap == null) {
            builder.containerBubbleSetMap = new LinkedHashMap<>();
        }
        if (builder.containerBubbleSetMap.get(container) == null) {
            builder.containerBubbleSetMap.put(container, new HashSet<>());
        }

        if (builder.containerBubbleContainerMap == null) {
            builder.containerBubbleContainerMap = new HashMap<>();
        }

        builder.bubbleViewContainer = builder.containerBubbleContainerMap.get(builder.currentContainer);

        if (builder.bubbleViewContainer == null) {
            builder.bubbleViewContainer = new FrameLayout(container.getContext());
            // Starts fully transparent; checkBackgroundStatus fades it in once a bubble is added.
            builder.bubbleViewContainer.setAlpha(0f);
            builder.bubbleViewContainer.setBackgroundColor(builder.bubbleViewContainer.getResources().getColor(R.color.bubble_background));
            builder.bubbleViewContainer.setElevation(ScreenUtils.dpToPx(20));

            // The scan runs from the end and keeps overwriting index, so it ends at the lowest
            // index holding anchorView; adding there puts the overlay just before the anchor in
            // child order, and -1 (anchor not found) appends it at the end.
            int index = -1;
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) == anchorView) {
                    index = i;
                }
            }
            container.addView(builder.bubbleViewContainer, index, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            builder.containerBubbleContainerMap.put(builder.currentContainer, builder.bubbleViewContainer);
        }

        return builder;
    }

    /**
     * Returns without adding the view if show() recorded no start position for it. For x=300,
     * y=120 and endX=40, the full-width bubble starts 300 px from the overlay's left, stops 40 px
     * short of its right edge, and sits 120 px above its bottom.
     */
    private void performShowAnimation(View view, boolean dismissManually) {
        if (bubblePositionMap == null) {
            return;
        }
        StartPosition position = bubblePositionMap.get(view);
        if (position == null) {
            return;
        }
        // Hidden until the posted block has set the scale to 0, so the bubble is never drawn at
        // full size first.
        view.setVisibility(View.INVISIBLE);

        FrameLayout viewGroup = containerBubbleContainerMap.get(currentContainer);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) position.x;
        params.bottomMargin = (int) position.y;
        params.rightMargin = endX;
        params.gravity = Gravity.BOTTOM;
        viewGroup.addView(view, params);

        Set<View> viewSet = containerBubbleSetMap.get(currentContainer);
        if (viewSet == null) {
            viewSet = new HashSet<>();
            containerBubbleSetMap.put(currentContainer, viewSet);
        }
        viewSet.add(view);

        checkBackgroundStatus();

        // Posted so the view has been laid out and getHeight() gives the real height for the
        // bottom-left pivot; it grows from 0 to full size over 300 ms.
        view.post(() -> {
            view.setVisibility(View.VISIBLE);
            view.animate().cancel();
            view.setPivotX(0);
            view.setPivotY(view.getHeight());
            view.setScaleX(0);
            view.setScaleY(0);
            view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .start();
            if (!dismissManually) {
                // The tag is the BubbleData that show() stored, so its duration is the delay in
                // milliseconds before the automatic fade-out.
                dismissDelayed(view, ((BubbleData) view.getTag()).duration);
            }
        });
    }

    private Set<OnBubbleStateChangedListener> getListenerSet() {
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
        }
        return listenerSet;
    }

    private void sendBubbleState(BubbleState state, View view, BubbleData data) {
        for (OnBubbleStateChangedListener listener : getListenerSet()) {
            listener.onStateChanged(state, view, data);
        }
    }

    private void sendBubbleAllRemoved() {
        for (OnBubbleStateChangedListener listener : getListenerSet()) {
            listener.onAllDismissed();
        }
    }

    private void checkBackgroundStatus() {
        checkBackgroundStatus(currentContainer, bubbleViewContainer);
    }

    /**
     * Works on the given container and overlay rather than the current ones, so a dismissal can
     * update a container that is no longer current. With no bubbles it fades to 0 in 200 ms and
     * stops taking clicks; otherwise it fades to 1 and attaches the click listener, which also
     * makes the overlay clickable.
     */
    private void checkBackgroundStatus(ViewGroup container, FrameLayout overlay) {
        if (overlay == null) {
            return;
        }
        Set<View> viewSet = containerBubbleSetMap.get(container);
        if (viewSet == null || viewSet.size() == 0) {
            overlay.animate().cancel();
            overlay.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .start();
            overlay.setClickable(false);
        } else {
            overlay.animate().cancel();
            overlay.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start();
            overlay.setOnClickListener(onClickListener);
        }
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    /**
     * The owner is worked out from the view's parent, not from currentContainer, because the
     * container may have changed since the bubble was shown.
     */
    private void performDismissAnimation(View view) {
        ViewGroup owner = findOwner(view);
        FrameLayout overlay = containerBubbleContainerMap.get(owner);
        Set<View> set = containerBubbleSetMap.get(owner);
        // Taking the view out of the set first means a second dismiss of the same view finds
        // nothing to remove and returns early.
        if (set == null || !set.remove(view)) {
            return;
        }
        view.animate().cancel();
        view.animate()
                .alpha(0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The end and cancel callbacks run the same cleanup: a DISMISS event,
                        // onAllDismissed if the owner's set is empty, hiding the view, dropping
                        // its position, removing it from the overlay and refreshing the overlay's
                        // background.
                        sendBubbleState(BubbleState.DISMISS, view, (BubbleData) view.getTag());

                        Set<View> set = containerBubbleSetMap.get(owner);
                        if (set != null && set.size() == 0) {
                            sendBubbleAllRemoved();
                        }

                        view.setVisibility(View.INVISIBLE);
                        if (bubblePositionMap != null) {
                            bubblePositionMap.remove(view);
                        }
                        if (overlay != null) {
                            overlay.removeView(view);
                        }
                        checkBackgroundStatus(owner, overlay);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        sendBubbleState(BubbleState.DISMISS, view, (BubbleData) view.getTag());

                        Set<View> set = containerBubbleSetMap.get(owner);
                        if (set != null && set.size() == 0) {
                            sendBubbleAllRemoved();
                        }

                        view.setVisibility(View.INVISIBLE);
                        if (bubblePositionMap != null) {
                            bubblePositionMap.remove(view);
                        }
                        if (overlay != null) {
                            overlay.removeView(view);
                        }
                        checkBackgroundStatus(owner, overlay);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .setDuration(200)
                .start();
    }

    /**
     * Posted on the bubble's own message queue, so it fires after delay ms.
     */
    private void dismissDelayed(View view, long delay) {
        view.postDelayed(() -> performDismissAnimation(view), delay);
    }

    /**
     * Falls back to currentContainer when the view's parent is not a known overlay, for example
     * when the view has not been added yet.
     */
    private ViewGroup findOwner(View view) {
        for (Map.Entry<ViewGroup, FrameLayout> entry : containerBubbleContainerMap.entrySet()) {
            if (entry.getValue() == view.getParent()) {
                return entry.getKey();
            }
        }
        return currentContainer;
    }

    /**
     * Posting matters because performDismissAnimation removes the view from its set; calling it
     * directly inside the loops in show() and dismissCurrentBubble would change the set during
     * iteration.
     */
    private void dismiss(View view) {
        view.post(() -> {
            performDismissAnimation(view);
        });
    }

    /**
     * Shows a bubble that dismisses itself after its data's duration.
     */
    public <T extends BubbleAdapter> void show(float startX, float startY, T bubbleAdapter) {
        show(startX, startY, bubbleAdapter, false);
    }

    public <T extends BubbleAdapter> BubbleCallback show(float startX, float startY, T bubbleAdapter, boolean dismissManually) {
        // 消除所有气泡
        Set<View> viewSet = containerBubbleSetMap.get(currentContainer);
        // These dismissals are only posted, so the old bubbles fade out after the new one has been
        // added; the loop sees only the bubbles that existed before this call.
        if (viewSet != null && viewSet.size() > 0) {
            for (View view : viewSet) {
                dismiss(view);
            }
        }

        StartPosition startPosition = new StartPosition(startX, startY);

        // After destroy() there is no overlay, so nothing is created and null is returned.
        if (bubbleViewContainer == null) {
            return null;
        }

        View bubbleView = bubbleAdapter.onCreateBubbleView(currentContainer.getContext(), bubbleViewContainer);

        // Stored so that notifyDataSetChanged() rebinds this same view.
        bubbleAdapter.savedBubbleView = bubbleView;

        bubbleAdapter.onBindBubbleView(bubbleView);

        if (bubblePositionMap == null) {
            bubblePositionMap = new HashMap<>();
        }
        // The tag supplies the duration for auto-dismiss, the payload for listener events, and the
        // identity the returned callback matches on.
        bubbleView.setTag(bubbleAdapter.getBubbleData());
        bubblePositionMap.put(bubbleView, startPosition);
        sendBubbleState(BubbleState.SHOW, bubbleView, bubbleAdapter.getBubbleData());
        performShowAnimation(bubbleView, dismissManually);

        // The callback only acts when the bubble was shown with dismissManually true. It looks in
        // the container that was current at show time for the view whose tag is that exact
        // BubbleData object, compared by reference, posts its dismissal and stops at the first
        // match. A ConcurrentModificationException from the loop is swallowed.
        return new BubbleCallback() {

            BubbleData mBubbleData = bubbleAdapter.getBubbleData();

            ViewGroup mContainer = currentContainer;

            boolean mDismissManually = dismissManually;

            @Override
            public void dismiss() {
                if ( mDismissManually
                        && containerBubbleSetMap != null && mContainer != null) {
                    Set<View> set = containerBubbleSetMap.get(mContainer);
                    if (set != null && set.size() != 0) {
                        try {
                            for (View view : set) {
                                if (view.getTag() == mBubbleData) {
                                    BubbleBuilder.this.dismiss(view);
                                    break;
                                }
                            }
                        } catch (ConcurrentModificationException e) {
                            /*ignore*/
                        }
                    }
                }
            }
        };
    }

    /**
     * Releases the shared instance, with the current container's bubbles, when the page is
     * destroyed. The next get() creates a new one.
     */
    public static void clean() {
        if (builder != null) {
            builder.destroy();
            builder = null;
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Clears only the current container: the overlay is detached from the container, each tracked
     * bubble is removed from the overlay, and both map entries are dropped. Overlays of other
     * containers stay in place. The destroyed flag is set even when there is no current container.
     */
    public void destroy() {
        destroyed = true;
        if (currentContainer != null) {
            containerBubbleContainerMap.remove(currentContainer);
            currentContainer.removeView(bubbleViewContainer);
            for (View bubble : containerBubbleSetMap.get(currentContainer)) {
                bubbleViewContainer.removeView(bubble);
            }
            containerBubbleSetMap.remove(currentContainer);
            bubbleViewContainer = null;
            currentContainer = null;
        }
    }

    <T extends BubbleAdapter> void showDelayed(float startX, float startY, T bubbleData, long delayedTime) {
        // show() reads currentContainer when the delayed task runs, so if get() switched
        // containers in the meantime, the bubble goes to the newer container.
        if (currentContainer != null) {
            currentContainer.postDelayed(() -> {
                show(startX, startY, bubbleData);
            }, delayedTime);
        } else {
            L.e("Bubble builder doesn't have a container.");
        }
    }

    /**
     * Every bubble in the current container gets a posted dismissal, so the set can still be
     * iterated safely here.
     */
    public void dismissCurrentBubble() {
        if (containerBubbleSetMap.get(currentContainer) != null) {
            Set<View> set = containerBubbleSetMap.get(currentContainer);
            for (View view : set) {
                dismiss(view);
            }
        }
    }

    /**
     * Straight after show(), the set can hold both the fading old bubble and the new one; the
     * HashSet's iteration order decides which of them is returned.
     */
    public View getCurrentBubble() {
        Set<View> set = containerBubbleSetMap.get(currentContainer);
        if (set != null && set.size() > 0) {
            return set.iterator().next();
        }
        return null;
    }

    /**
     * onStateChanged receives SHOW from show() and DISMISS once a fade-out finishes.
     * onAllDismissed fires when a dismissal leaves the owner's set empty.
     */
    public interface OnBubbleStateChangedListener {
        void onStateChanged(BubbleState state, View bubble, BubbleData bubbleData);

        void onDismissByUser();

        void onAllDismissed();
    }

    /**
     * Handed out by the four-argument show(); calling dismiss() fades out that particular bubble.
     */
    public interface BubbleCallback {
        void dismiss();
    }
}
