/*
 * Popup menu that lists MenuItemEntry rows in a RecyclerView inside a FrameLayout and plays an
 * enter animation whenever it is shown as a drop-down. setMenuItemEntries stores the list and
 * refreshes the adapter, which reads entries through getMenuItemEntries. The adapter adds a
 * divider before the last entry when there are two or more entries. Clicks are mapped back from
 * row index to entry index before reaching the OnItemClickListener.
 */
package com.iflytek.cyber.car.ui.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.ScreenUtils;

import java.util.List;

import moe.shizuku.preference.drawable.FixedBoundsDrawable;

public class ContextualMenu extends PopupWindow {

    private List<MenuItemEntry> menuItemEntries;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public ContextualMenu(Context context){
        super(context);
        FrameLayout layout = new FrameLayout(context);
        // 8 dp in pixels serves as side and vertical padding, and a quarter of it becomes the
        // list's elevation.
        int containerMargin = ScreenUtils.dpToPx(8);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MenuAdapter());
        recyclerView.setBackgroundColor(0xFFFFFFFF);
        recyclerView.setPadding(0, containerMargin, 0, containerMargin);
        setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setElevation(0f);
        // A transparent window background keeps the popup window itself invisible, so only the
        // white list and its shadow show.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Integer division: with containerMargin at 16 px, the elevation is 4 px.
        recyclerView.setElevation(containerMargin / 4);

        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The margins leave room around the list for its shadow: with 16 px they are left 16, top
        // 4 (the elevation), right 16 and bottom 8.
        containerLp.setMargins(containerMargin, (int) (recyclerView.getElevation()), containerMargin, containerMargin / 2);
        layout.addView(recyclerView, containerLp);

        setContentView(layout);
    }

    public List<MenuItemEntry> getMenuItemEntries() {
        return menuItemEntries;
    }

    /**
     * notifyDataSetChanged makes the adapter recount rows, including the divider, from the new
     * list.
     */
    public void setMenuItemEntries(List<MenuItemEntry> menuItemEntries) {
        this.menuItemEntries = menuItemEntries;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        startEnter();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        startEnter();
    }

    private void startEnter() {
        // Posted so it runs after layout, when getMeasuredWidth and getMeasuredHeight return the
        // list's real size instead of 0. The last arguments are 48 dp and a quarter of the
        // elevation rounded, e.g. 4 px gives 1.
        recyclerView.post(() -> SimpleMenuAnimation.startEnterAnimation(recyclerView,
                new FixedBoundsDrawable(recyclerView.getBackground()),
                recyclerView.getMeasuredWidth(),
                recyclerView.getMeasuredHeight(),
                0,
                recyclerView.getMeasuredWidth(),
                new Rect(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight()),
                ScreenUtils.dpToPx(48),
                (int) Math.round(recyclerView.getElevation() * 0.25), 0));
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        startEnter();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * For n > 1 entries, rows are one more than the entries: row n-1 is a divider and row n shows
     * the last entry. Example with 3 entries: rows are entry 0, entry 1, divider, entry 2.
     */
    protected class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final int TYPE_DATA = 0;
        final int TYPE_DIVIDER = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_DIVIDER) {
                return new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.divider_menu, parent, false));
            }
            return new MenuItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            // The divider is the second-to-last row, and only when there are more than two rows: 2
            // entries give 3 rows with the divider at row 1.
            if (getItemCount() > 2 && position == getItemCount() - 2) {
                return TYPE_DIVIDER;
            } else {
                return TYPE_DATA;
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives 0 rows, one entry gives 1 row with no divider, and n > 1 entries
            // give n + 1 rows.
            return getMenuItemEntries() == null ? 0 : getMenuItemEntries().size() > 1 ? getMenuItemEntries().size() + 1 : getMenuItemEntries().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Divider rows bind nothing; the instanceof check keeps a data bind away from a
            // divider holder.
            if (getItemViewType(position) == TYPE_DATA && holder instanceof MenuItemHolder) {
                // The last row shows entry getItemCount() - 2, which is the last entry: with 3
                // entries, row 3 shows entry 2.
                if (getItemCount() > 2 && position == getItemCount() - 1) {
                    position = getItemCount() - 2;
                }
                MenuItemHolder menuItemHolder = ((MenuItemHolder) holder);
                menuItemHolder.icon.setImageResource(getMenuItemEntries().get(position).iconRes);
                menuItemHolder.text.setText(getMenuItemEntries().get(position).title);
            }
        }

        class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView icon;
            TextView text;

            public MenuItemHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                text = itemView.findViewById(R.id.text);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The listener gets an entry index, not a row index: with 3 entries, tapping row 3
                // reports 2, while rows before the divider pass through unchanged.
                if (onItemClickListener != null) {
                    int position = getAdapterPosition();
                    if (getItemCount() > 2 && position == getItemCount() - 1) {
                        position = getItemCount() - 2;
                    }
                    onItemClickListener.onItemClick(view, position);
                }
            }
        }

        /**
         * Holds only the divider layout and sets no click listener, so the divider row never
         * reaches onItemClickListener.
         */
        class DividerViewHolder extends RecyclerView.ViewHolder {

            public DividerViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
