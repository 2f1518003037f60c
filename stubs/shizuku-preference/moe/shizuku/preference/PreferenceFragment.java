/*
 * Stand-in for moe.shizuku.preference.PreferenceFragment (RikkaApps MaterialPreference, not served): the
 * support preference-v7 PreferenceFragmentCompat (a support Fragment) plus the overridable list divider
 * (onCreateItemDecoration) and its two divider decorations.
 */
package moe.shizuku.preference;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PreferenceFragment extends PreferenceFragmentCompat {

    private DividerDecoration itemDecoration;

    /**
     * The decoration drawn between the rows; null keeps preference-v7's own divider.
     */
    @Nullable
    public DividerDecoration onCreateItemDecoration() {
        return null;
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        itemDecoration = onCreateItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a decoration of our own the preference-v7 divider is switched off, so only one is drawn.
        if (itemDecoration != null) {
            setDivider(null);
        }
    }

    /**
     * Draws the theme's list divider under every row for which {@link #shouldDrawDividerBelow} holds.
     */
    public abstract static class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;

        public abstract boolean shouldDrawDividerBelow(View view, RecyclerView parent);

        private Drawable getDivider(RecyclerView parent) {
            if (divider == null) {
                TypedArray a = parent.getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
                divider = a.getDrawable(0);
                a.recycle();
            }
            return divider;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Drawable drawable = getDivider(parent);
            if (drawable == null) {
                return;
            }
            int height = Math.max(1, drawable.getIntrinsicHeight());
            int width = parent.getWidth();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (shouldDrawDividerBelow(view, parent)) {
                    int top = (int) view.getY() + view.getHeight();
                    drawable.setBounds(0, top, width, top + height);
                    drawable.draw(c);
                }
            }
        }
    }

    /**
     * A divider only where a category begins: under the row that comes before a PreferenceCategory.
     */
    public static class CategoryDivideDividerDecoration extends DividerDecoration {

        @Override
        public boolean shouldDrawDividerBelow(View view, RecyclerView parent) {
            if (!(parent.getAdapter() instanceof PreferenceGroupAdapter)) {
                return false;
            }
            PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) parent.getAdapter();
            int next = parent.getChildAdapterPosition(view) + 1;
            return next > 0 && next < adapter.getItemCount()
                    && adapter.getItem(next) instanceof PreferenceCategory;
        }
    }
}
