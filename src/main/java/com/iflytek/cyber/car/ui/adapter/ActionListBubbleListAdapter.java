/*
 * Shows an array of action items as numbered rows, with an optional countdown on the first row and
 * a highlighted row after closing. The owner sets the items, the countdown length and the
 * listeners, then calls startCountDown(), which rebinds row 0 so its CountDownView starts. When
 * that countdown finishes while no row is selected, the countdown listener receives items[0].
 * close() sets lastIndex to 0 and drops both listeners, so later binds of row 0 hide the countdown
 * and paint it with the window background. Unless the user already tapped a row, that bind also
 * dispatches a synthetic down/up touch pair to it.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.view.CountDownView;
import com.iflytek.cyber.car.ui.view.bubble.model.ActionListBubble;
import com.iflytek.cyber.car.util.L;
import com.iflytek.cyber.car.util.ScreenUtils;

public class ActionListBubbleListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed directly by adapter position; null counts as an empty list in getItemCount.
     */
    private ActionListBubble.Item[] items;

    private OnItemClickListener onItemClickListener;
    private OnCountDownListener onCountDownListener;
    /**
     * Passed to CountDownView.start; a value of 0 or less keeps the countdown hidden.
     */
    private long countDown;

    /**
     * -1 means no row is selected. close() sets it to 0, which disables every countdown check
     * (they all require -1) and makes row 0 the highlighted row.
     */
    private int lastIndex = -1;
    /**
     * Becomes true only through startCountDown(); until then no row shows a countdown.
     */
    private boolean startCountDown = false;
    /**
     * Set by any click on a row's content; once true, the highlighted row no longer gets a
     * synthetic touch.
     */
    private boolean isItemClick = false;

    public ActionListBubble.Item[] getItems() {
        return items;
    }

    public void setItems(ActionListBubble.Item[] items) {
        this.items = items;
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setCountDown(long countDown) {
        this.countDown = countDown;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_options, parent, false);
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final ActionListBubble.Item item = items[position];
        // The label is one-based, so the row at position 0 shows "1".
        itemViewHolder.index.setText(String.valueOf(itemViewHolder.getAdapterPosition() + 1));
        itemViewHolder.address.setText(item.title);
        itemViewHolder.addressLine.setText(item.subTitle);
        // The listener field is read at click time, so after close() a click only sets
        // isItemClick.
        itemViewHolder.itemContent.setOnClickListener(view -> {
            isItemClick  = true;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, item);
            }
        });
        itemViewHolder.countDownView
                .setOnCountListener(() -> {
                    // Reports items[0] whichever holder fires, since the countdown only runs on
                    // row 0; a finish after close() is ignored because lastIndex is then 0.
                    if (onCountDownListener != null && lastIndex == -1) {
                        onCountDownListener.onCountDownFinish(itemViewHolder.countDownView, items[0]);
                    }
                });

        // Both branches are needed because recycled holders keep the visibility of their previous
        // row.
        if (TextUtils.isEmpty(item.subTitle)) {
            itemViewHolder.addressLine.setVisibility(View.GONE);
        } else {
            itemViewHolder.addressLine.setVisibility(View.VISIBLE);
        }
        // All four conditions must hold. cancel() runs before start() so that a rebind, for
        // example from startCountDown(), restarts the timer instead of running a second one.
        if (itemViewHolder.getAdapterPosition() == 0 && lastIndex == -1 && countDown > 0 && startCountDown) {
            itemViewHolder.countDownView.setVisibility(View.VISIBLE);
            itemViewHolder.countDownView.cancel();
            L.e("ActionListBubbleListAdapter   countDown== " + countDown);
            itemViewHolder.countDownView.start(countDown);
        } else {
            itemViewHolder.countDownView.setVisibility(View.GONE);
        }

        // Only true after close(), and then only for position 0.
        if (lastIndex == position) {
            // Cleared before the synthetic touch so that, if the touch produces a click, it
            // reaches no listener.
            onItemClickListener = null;
            if (!isItemClick) {
                //手动模仿一次点击事件
                long downTime = SystemClock.uptimeMillis();
                // Down at now, up 5300 ms later; x is the content's left edge plus half the screen
                // width (content at 0 on a 1080-wide screen gives 540), and y is the content's
                // top.
                long eventTime = SystemClock.uptimeMillis() + 300;
                int width = ScreenUtils.getWidth(itemViewHolder.itemView.getContext());
                float x = itemViewHolder.itemContent.getX() + (width / 2);
                float y = itemViewHolder.itemContent.getY();
                MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
                itemViewHolder.itemContent.dispatchTouchEvent(motionEvent);
                L.e("ActionListBubbleListAdapter  eventTime= " + eventTime);
                motionEvent = MotionEvent.obtain(downTime, eventTime + 5000, MotionEvent.ACTION_UP, x, y, 0);
                itemViewHolder.itemContent.dispatchTouchEvent(motionEvent);
            }
            // The selected row gets the window background colour; every other row is reset to
            // white because holders are recycled.
            itemViewHolder.itemContent
                    .setBackgroundColor(ContextCompat.getColor(itemViewHolder.itemView.getContext(), R.color.windowBackground));
        } else {
            itemViewHolder.itemContent.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemContent;
        CountDownView countDownView;
        TextView index;
        TextView address;
        TextView addressLine;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            countDownView = itemView.findViewById(R.id.count_down_view);
            index = itemView.findViewById(R.id.index);
            address = itemView.findViewById(R.id.address);
            addressLine = itemView.findViewById(R.id.address_line);
        }
    }

    /**
     * Makes the adapter inert: countdowns stop reporting, clicks stop forwarding, and the next
     * bind of row 0 highlights it.
     */
    public void close() {
        lastIndex  = 0;
        onCountDownListener = null;
        onItemClickListener = null;
    }

    /**
     * notifyItemChanged(0) rebinds row 0 so that the countdown condition in onBindViewHolder is
     * evaluated again with the flag set.
     */
    public void startCountDown() {
        startCountDown = true;
        notifyItemChanged(0);
    }

    public boolean isStartedCountDown() {
        return startCountDown;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ActionListBubble.Item item);
    }

    public interface OnCountDownListener {
        void onCountDownFinish(View view, ActionListBubble.Item item);
    }
}
