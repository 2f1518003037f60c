/*
 * Shows recent calls, each with a name or number and a time, or a single placeholder row when
 * there are none. getItemViewType and getItemCount apply the same null-or-empty test, so the
 * placeholder is always the only row. The click handler is created once per holder and reads the
 * call at the holder's current adapter position when tapped.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.entity.RecentCall;

import java.util.List;

import org.joda.time.DateTime;

public class PhoneTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CALL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * Null and empty both lead to the placeholder row.
     */
    private List<RecentCall> recentCalls;
    private OnItemClickListener onItemClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CALL:
                return new CallViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recent_call, parent, false));
            case VIEW_TYPE_EMPTY:
                return new CommonViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_phone_empty, parent, false));
            default:
                // Any unknown view type falls back to the placeholder layout.
                return new CommonViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_phone_empty, parent, false));
        }
    }

    public List<RecentCall> getRecentCalls() {
        return recentCalls;
    }

    public void setRecentCalls(List<RecentCall> recentCalls) {
        this.recentCalls = recentCalls;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return recentCalls == null || recentCalls.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_CALL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CallViewHolder) {
            CallViewHolder myHolder = (CallViewHolder) holder;
            // Only call rows index the list, and they exist only when it is non-empty.
            RecentCall call = recentCalls.get(position);
            // The phone number is shown when the name is null or empty.
            myHolder.tvFirstLine.setText(TextUtils.isEmpty(call.name) ? call.phone : call.name);
            myHolder.tvSecondLine.setText(formatDate(call.time));
        }
    }

    @Override
    public int getItemCount() {
        return (recentCalls == null || recentCalls.size() == 0) ? 1 : recentCalls.size();
    }

    /**
     * Chooses a Joda pattern from how the call's local date relates to today's. Today gives only
     * the time, the previous day gives a literal prefix plus the time, and older calls give the
     * date. Joda treats the non-ASCII prefix characters as literal text, so they need no quotes.
     * Example: a call at 23:10 the day before shows the prefix followed by 23:10.
     */
    private static String formatDate(long time) {
        String pattern = null;
        DateTime date = new DateTime(time);
        DateTime now = new DateTime();
        StringBuilder stringBuilder = new StringBuilder();
        // Dates are compared as calendar days in the default time zone, not as 24-hour spans. A
        // call at 23:59 checked at 00:01 the next day already counts as the day before.
        if (date.toLocalDate().equals(now.toLocalDate())) {
            stringBuilder.append("HH:mm");
        } else if (date.toLocalDate().plusDays(1).equals(now.toLocalDate())) {
            stringBuilder.append("昨天 HH:mm");
        } else {
            stringBuilder.append("yyyy/MM/dd");
        }
        pattern = stringBuilder.toString();
        if (!TextUtils.isEmpty(pattern)) {
            return date.toString(pattern);
        }
        return null;
    }

    private class CallViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFirstLine;
        private TextView tvSecondLine;

        CallViewHolder(View itemView) {
            super(itemView);
            tvFirstLine = itemView.findViewById(R.id.recent_call_first_line);
            tvSecondLine = itemView.findViewById(R.id.recent_call_second_line);
            itemView.setOnClickListener((View v) -> {
                // getAdapterPosition returns -1 while no position is known, and the list may have
                // shrunk since the bind; both cases are skipped.
                if (onItemClickListener != null && getAdapterPosition() < recentCalls.size() && getAdapterPosition() > -1) {
                    RecentCall call = recentCalls.get(getAdapterPosition());
                    onItemClickListener.onItemClick(v, getAdapterPosition(), call);
                }
            });
        }
    }

    private class CommonViewHolder extends RecyclerView.ViewHolder {
        CommonViewHolder(View itemView) {
            super(itemView);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position, RecentCall call);
    }
}
