/*
 * Lists search-history PoiItem entries as rows, and turns any entry whose POI id equals "CLEAR"
 * into a clear-history row. Both kinds of row live in the same poiItems list, so the caller
 * decides where the clear row appears by where it places the marker entry. A tap on a normal row
 * calls onItemClick with its PoiItem, and a tap on the clear text calls onClearClick.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.R;

import java.util.List;

public class HistoryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public, so callers can replace it directly; getItemCount treats null as empty.
     */
    public List<PoiItem> poiItems;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public HistoryItemAdapter(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are layout resource ids, matching the values returned by getItemViewType. Any
        // other type throws.
        if (viewType == R.layout.item_poi) {
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_poi, parent, false);
            return new HistoryItemHolder(layout);
        } else if (viewType == R.layout.item_history_clear) {
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history_clear, parent, false);
            return new ClearHolder(layout);
        }
        throw new NullPointerException("ViewType must be R.layout.item_poi or R.layout.item_history_clear");

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the type stored on the holder when it was created, which matches this position's
        // type.
        if (holder.getItemViewType() == R.layout.item_poi) {
            HistoryItemHolder historyItemHolder = (HistoryItemHolder) holder;
            final PoiItem poiItem = poiItems.get(position);
            historyItemHolder.icon.setImageResource(R.drawable.ic_history_black_24dp);
            historyItemHolder.title.setText(poiItem.getTitle());
            historyItemHolder.desc.setText(poiItem.getSnippet());
            // Hides the divider only at the last position of the list. If the clear row is last,
            // the POI row above it keeps its divider.
            if (position == poiItems.size() - 1) {
                historyItemHolder.divider.setVisibility(View.GONE);
            } else {
                historyItemHolder.divider.setVisibility(View.VISIBLE);
            }
            // Captures this bind's PoiItem, so a recycled holder reports the entry it currently
            // shows.
            historyItemHolder.itemContent.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(poiItem);
                }
            });
        } else if (holder.getItemViewType() == R.layout.item_history_clear) {
            ClearHolder clearHolder = (ClearHolder) holder;
            clearHolder.tvClear.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClearClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (poiItems != null) {
            return poiItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.equals tolerates a null id; such an entry is not equal to "CLEAR" and shows as
        // a normal row.
        if(TextUtils.equals(poiItems.get(position).getPoiId(), "CLEAR")) {
            return R.layout.item_history_clear;
        } else {
            return R.layout.item_poi;
        }
    }

    class HistoryItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemContent;
        ImageView icon;
        TextView title;
        TextView desc;
        View divider;

        /**
         * The layout must contain all five ids; a missing one would leave a field null and fail
         * during bind.
         */
        public HistoryItemHolder(View itemView) {
            super(itemView);

            itemContent = itemView.findViewById(R.id.item_content);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.text1);
            desc = itemView.findViewById(R.id.text2);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    class ClearHolder extends RecyclerView.ViewHolder {

        TextView tvClear;

        public ClearHolder(View itemView) {
            super(itemView);
            tvClear = itemView.findViewById(R.id.tv_clear);
        }
    }

    /**
     * Implementations receive taps from both row kinds through this one interface.
     */
    public interface OnItemClickListener {

        void onClearClick();

        void onItemClick(PoiItem poiItem);
    }
}
