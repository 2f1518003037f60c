/*
 * Requests the next page when a list is scrolled near its end: attach adds a scroll listener that
 * runs the check on every scroll event. The listener can fire on many scroll events in a row while
 * the end stays in reach, so the subject has to ignore requests while a load is already running.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreDelegate {
    private static final int VISIBLE_THRESHOLD = 5;
    /**
     * Paging starts only once at least a full page is shown, so a first result shorter than 20
     * items never asks for more.
     */
    public static final int PAGE_LIMIT = 20;

    private LoadMoreSubject loadMoreSubject;

    public LoadMoreDelegate(LoadMoreSubject loadMoreSubject) {
        this.loadMoreSubject = loadMoreSubject;
    }

    public void attach(RecyclerView v) {
        v.addOnScrollListener(new OnLoadMoreListener());
    }

    public interface LoadMoreSubject {
        void onLoadMore();
    }

    private class OnLoadMoreListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a LinearLayoutManager is handled; any other layout manager fails on this cast.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            final int childCount = recyclerView.getChildCount();
            final int totalCount = layoutManager.getItemCount();
            final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // Fires when few enough rows remain below the visible ones. Example: 40 items, 8
            // shown, first visible at 27 gives 40 - 8 = 32 <= 27 + 5 = 32, so the load starts.
            if (totalCount - childCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
                if (loadMoreSubject != null && totalCount >= PAGE_LIMIT) {
                    loadMoreSubject.onLoadMore();
                }
            }
        }
    }
}
