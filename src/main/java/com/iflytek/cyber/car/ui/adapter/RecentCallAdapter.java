/*
 * Shows recent calls as rows with a name (or number) and a formatted time, and shows a single
 * placeholder row when the list is null or empty. getItemCount and getItemViewType test the same
 * empty condition, so an empty list yields exactly one VIEW_TYPE_EMPTY item. The click handler is
 * attached once per holder and looks up the call by its current adapter position when tapped.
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
import com.iflytek.cyber.car.util.DateFormatUtil;

import java.util.List;

public class RecentCallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Internal view-type keys; their values only need to differ from each other.
     */
    private static final int VIEW_TYPE_CALL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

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
                        .inflate(R.layout.recent_call_empty, parent, false));
            // Any unexpected type falls back to the placeholder layout instead of failing.
            default:
                return new CommonViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recent_call_empty, parent, false));
        }
    }

    public List<RecentCall> getRecentCalls() {
        return recentCalls;
    }

    /**
     * Does not notify; the caller refreshes the list after replacing it.
     */
    public void setRecentCalls(List<RecentCall> recentCalls) {
        this.recentCalls = recentCalls;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (recentCalls == null || recentCalls.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_CALL;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders have nothing to bind, so only call rows are filled.
        if (holder instanceof CallViewHolder) {
            CallViewHolder callViewHolder = (CallViewHolder) holder;
            final RecentCall recentCall = recentCalls.get(position);
            // An empty name falls back to the phone number.
            callViewHolder.tvFirstLine.setText(TextUtils.isEmpty(recentCall.name) ? recentCall.phone : recentCall.name);
            callViewHolder.tvSecondLine.setText(DateFormatUtil.format(recentCall.time));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 1 (the placeholder); three calls give 3.
        return recentCalls == null || recentCalls.size() == 0
                    ? 1
                    : recentCalls.size();
    }

    private class CallViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFirstLine;
        private TextView tvSecondLine;

        CallViewHolder(View view) {
            super(view);
            tvFirstLine = view.findViewById(R.id.recent_call_first_line);
            tvSecondLine = view.findViewById(R.id.recent_call_second_line);

            // Reads the adapter position at tap time so it stays correct after inserts or
            // removals. The bounds checks skip -1 (no position) and any position past the current
            // list.
            view.setOnClickListener(view1 -> {
                if (onItemClickListener != null && getAdapterPosition() < recentCalls.size() && getAdapterPosition() > -1) {
                    RecentCall recentCall = recentCalls.get(getAdapterPosition());
                    onItemClickListener.onItemClick(view1, getAdapterPosition(), recentCall);
                }
            });
        }
    }

    private class CommonViewHolder extends RecyclerView.ViewHolder {

        CommonViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, RecentCall recentCall);
    }
}
