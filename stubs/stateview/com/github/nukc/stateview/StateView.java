/*
 * Stand-in for com.github.nukc.stateview.StateView (a state-view library, not served): only the members
 * the app calls. inject(target) puts a StateView over the target view; showLoading / showEmpty /
 * showRetry inflate the given layout into it and hide the target, showContent hides it again.
 */
package com.github.nukc.stateview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StateView extends FrameLayout {

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    private final SparseArray<View> views = new SparseArray<>();
    private View target;
    private int emptyResource;
    private int retryResource;
    private int loadingResource;
    private OnRetryClickListener onRetryClickListener;

    public StateView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /**
     * Replaces target in its parent by a FrameLayout holding target and a new StateView over it; the
     * FrameLayout takes target's place and layout params.
     */
    public static StateView inject(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            throw new IllegalStateException("StateView.inject: the target view has no parent");
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);

        FrameLayout wrapper = new FrameLayout(target.getContext());
        wrapper.addView(target, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        StateView stateView = new StateView(target.getContext());
        stateView.target = target;
        wrapper.addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(wrapper, index, params);
        return stateView;
    }

    public void setEmptyResource(@LayoutRes int emptyResource) {
        this.emptyResource = emptyResource;
    }

    public void setRetryResource(@LayoutRes int retryResource) {
        this.retryResource = retryResource;
    }

    public void setLoadingResource(@LayoutRes int loadingResource) {
        this.loadingResource = loadingResource;
    }

    public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    public void showLoading() {
        show(loadingResource);
    }

    public void showEmpty() {
        show(emptyResource);
    }

    /**
     * A tap anywhere on the retry view calls the retry listener.
     */
    public void showRetry() {
        View retry = show(retryResource);
        if (retry != null) {
            retry.setOnClickListener(v -> {
                if (onRetryClickListener != null) {
                    onRetryClickListener.onRetryClick();
                }
            });
        }
    }

    public void showContent() {
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setVisibility(GONE);
        }
        setVisibility(GONE);
        if (target != null) {
            target.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the layout (inflated once) and hides the others and the target. A resource of 0 shows
     * nothing over the hidden target.
     */
    private View show(@LayoutRes int layout) {
        View shown = null;
        if (layout != 0 && views.get(layout) == null) {
            View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
            views.put(layout, view);
            addView(view);
        }
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            boolean match = views.keyAt(i) == layout;
            view.setVisibility(match ? VISIBLE : GONE);
            if (match) {
                shown = view;
            }
        }
        setVisibility(VISIBLE);
        if (target != null) {
            target.setVisibility(INVISIBLE);
        }
        return shown;
    }
}
