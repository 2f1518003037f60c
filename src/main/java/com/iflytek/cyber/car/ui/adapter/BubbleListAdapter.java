/*
 * Shows the items of an ActionListBubble as numbered rows and offers two ways to pick one: a user
 * tap reported through OnItemClickListener, and a countdown on the first row whose end reports
 * items[0] through OnCountDownListener. The countdown shows only after startCountDown() sets its
 * flag and rebinds row 0, and only while countDown is positive and lastIndex is still -1. close()
 * sets lastIndex to 0 and drops both listeners, so the next bind of row 0 gives it the window
 * background colour and, if no row was tapped, dispatches a down and an up touch event to it.
 * setItems does not notify the RecyclerView.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.graphics.Color;
import android.os.SystemClock;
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
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.ui.view.CountDownView;
import com.iflytek.cyber.car.ui.view.bubble.model.ActionListBubble;
import com.iflytek.cyber.car.util.logger.L;

public class BubbleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private ActionListBubble.Item[] items;
    /**
     * -1 means no row has been chosen; in the code here, only close() changes it, and it sets it
     * to 0.
     */
    private int lastIndex = -1; // 当前Bubble要点击的索引
    private OnCountDownListener onCountDownListener;
    /**
     * Set by startCountDown and not cleared anywhere here, so every later bind of row 0 restarts
     * the countdown while the other conditions hold.
     */
    private boolean startCountDown = false;
    /**
     * Length passed to CountDownView.start; zero or a negative value keeps the countdown hidden.
     */
    private long countDown;
    /**
     * Set by any row tap and never reset; once true, the chosen row no longer gets the dispatched
     * touch events.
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_list_options, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        ActionListBubble.Item item = items[pos];
        // The number shown is the 1-based adapter position, so the first row reads 1.
        itemViewHolder.index.setText(String.valueOf(itemViewHolder.getAdapterPosition() + 1));
        itemViewHolder.address.setText(item.title); //加载 标题
        itemViewHolder.addressLine.setText(item.subTitle);//加载 描述
        itemViewHolder.itemContent.setOnClickListener(v -> {
            isItemClick = true;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, item);
            }
        });
        // Whichever holder fires, the item reported is items[0], and nothing is reported once
        // close() has moved lastIndex off -1.
        itemViewHolder.countDownView.setOnCountListener(() -> {
            if (onCountDownListener != null) {
                if (lastIndex == -1) {
                    onCountDownListener.onCountDownFinish(itemViewHolder.countDownView, items[0]);
                }
            }
        });
        if (TextUtils.isEmpty(item.subTitle)) {
            itemViewHolder.addressLine.setVisibility(View.GONE);
        } else {
            itemViewHolder.addressLine.setVisibility(View.VISIBLE);
        }
        // All four conditions must hold. For example, after setCountDown(5000) and
        // startCountDown() with no close(), row 0 shows its countdown and starts it with 5000. Any
        // other row, or row 0 after close(), hides the countdown view.
        if (itemViewHolder.getAdapterPosition() == 0 && lastIndex == -1 && countDown > 0 && startCountDown) {
            itemViewHolder.countDownView.setVisibility(View.VISIBLE);
            // Cancelled before start so that each rebind of row 0 begins from a cancelled view.
            itemViewHolder.countDownView.cancel();
            L.e("ActionListBubbleListAdapter   countDown== "+countDown);
            itemViewHolder.countDownView.start(countDown);
        } else {
            itemViewHolder.countDownView.setVisibility(View.GONE);
        }

        // Reached only for row 0 after close(), since nothing else here changes lastIndex. The
        // listener is cleared first, so even if the dispatched touch is taken as a click, the
        // click lambda finds no listener to call.
        if (lastIndex == pos) {
            onItemClickListener = null;
            if(!isItemClick){
                // Both events share downTime. The down is stamped about 300 ms later and the up
                // 5000 ms after that; for example, downTime 1000 gives a down at about 1300 and an
                // up at about 6300.
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 300;
                // x is the content view's left offset plus half the screen width, and y is its top
                // offset.
                float x = itemViewHolder.itemContent.getX() + ScreenUtils.getWidth(itemViewHolder.itemView.getContext())/ 2;
                float y = itemViewHolder.itemContent.getY();
                int metaState = 0;
                MotionEvent motionEvent  = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_DOWN,
                        x,
                        y,
                        metaState
                );
                itemViewHolder.itemContent.dispatchTouchEvent(motionEvent);
                L.e("ActionListBubbleListAdapter  eventTime= "+eventTime);

                MotionEvent motionEvent1 = MotionEvent.obtain(
                        downTime,
                        eventTime +5000,
                        MotionEvent.ACTION_UP,
                        x,
                        y,
                        metaState
                );
                itemViewHolder.itemContent.dispatchTouchEvent(motionEvent1);
            }
            // The chosen row gets the window background colour and every other row is reset to
            // white; the reset matters because holders are recycled.
            itemViewHolder.itemContent.setBackgroundColor(ContextCompat.getColor(itemViewHolder.itemView.getContext(), R.color.windowBackground));
        } else {
            itemViewHolder.itemContent.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;

    }

    /**
     * Works with the bind logic: lastIndex 0 marks the first row as chosen on its next bind, and
     * clearing both listeners stops further click and countdown reports. No notify call is made,
     * so the effect appears only when rows rebind.
     */
    public void close() {
        lastIndex = 0;
        onCountDownListener = null;
        onItemClickListener = null;
    }

    public void startCountDown() {
        startCountDown = true;
        // Only row 0 needs rebinding, since no other row ever shows the countdown view.
        this.notifyItemChanged(0);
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
}
