/*
 * Holds point-of-interest search results for a RecyclerView, shows at most 15 rows, and merges
 * results that arrive in two parts for the same keyword. updateKeyword stamps a keyword with the
 * current time, empties the list and resets both ready flags. addAhead then puts one batch in
 * front, addBehind adds the other at the end, and isReady turns true once both have arrived. A
 * batch tagged with a keyword other than the current one clears the list and is merged only if no
 * keyword is current or that keyword was stamped later; otherwise it is discarded. Nothing here
 * notifies the RecyclerView, so the caller has to refresh it after changing the list.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.map.SearchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    private List<SearchItem> listItemModels;

    private String currentKeyword;
    /**
     * Time of the latest updateKeyword call for each keyword; addAhead and addBehind compare these
     * times to decide whether a batch for a non-current keyword is newer. Calling updateKeyword
     * again with the same keyword overwrites its time.
     */
    private Map<String, Long> keywordMap = new HashMap<>();
    /**
     * Set by addAhead and addBehind and both reset by updateKeyword, so isReady reports that both
     * halves for the current search have been merged.
     */
    private boolean aheadReady, behindReady;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<SearchItem> getListItemModels() {
        return listItemModels;
    }

    public void setListItemModels(List<SearchItem> list) {
        this.listItemModels = list;
    }

    /**
     * Empties the list in place; the current keyword, the stamps and the ready flags are left as
     * they are.
     */
    public void clearItems() {
        if (listItemModels != null && listItemModels.size() > 0) {
            listItemModels.clear();
        }
    }

    public void updateKeyword(String keyword) {
        keywordMap.put(keyword, System.currentTimeMillis());
        currentKeyword = keyword;
        if (listItemModels != null) {
            listItemModels.clear();
        }
        aheadReady = false;
        behindReady = false;
    }

    public boolean isReady() {
        return aheadReady && behindReady;
    }

    /**
     * Puts items in front of the current ones. Existing items are dropped only when keyword
     * differs from currentKeyword and was registered later, or when no keyword is current; a
     * keyword registered earlier than currentKeyword is ignored; otherwise they are kept.
     */
    public void addAhead(@NonNull String keyword, List<SearchItem> items) {
        if (listItemModels == null) {
            listItemModels = new ArrayList<>();
        }

        // currentKeyword stays as it is even when a newer keyword's batch is accepted here.
        if (!keyword.equals(currentKeyword)) {
            if (currentKeyword == null ||
                    keywordMap.get(currentKeyword) < keywordMap.get(keyword)) {
                listItemModels.clear();
            } else {
                return;
            }
        }

        // The incoming list becomes the adapter's list with the old items after it, so the
        // caller's list is changed and kept: with [C, D] held and items [A, B], the result is [A,
        // B, C, D].
        items.addAll(listItemModels);
        listItemModels = items;

        aheadReady = true;
    }

    public void addBehind(@NonNull String keyword, List<SearchItem> items) {
        if (listItemModels == null) {
            listItemModels = new ArrayList<>();
        }

        // Same keyword check as addAhead: an older batch returns without touching the list or
        // behindReady.
        if (!keyword.equals(currentKeyword)) {
            if (currentKeyword == null ||
                    keywordMap.get(currentKeyword) < keywordMap.get(keyword)) {
                listItemModels.clear();
            } else {
                return;
            }
        }

        // Appends after whatever addAhead placed in front, so the two halves end up in order
        // whichever call arrives first.
        listItemModels.addAll(items);
        behindReady = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_poi, parent, false);
        return new PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PoiViewHolder) {
            PoiViewHolder poiHolder = (PoiViewHolder) holder;
            SearchItem item = listItemModels.get(position);
            poiHolder.icon.setImageResource(item.iconResId);
            if (!TextUtils.isEmpty(item.title)) {
                poiHolder.text1.setText(item.title);
                poiHolder.text1.setVisibility(View.VISIBLE);
            } else {
                poiHolder.text1.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.subTitle)) {
                poiHolder.text2.setText(item.subTitle);
                poiHolder.text2.setVisibility(View.VISIBLE);
            } else {
                poiHolder.text2.setVisibility(View.GONE);
            }

            // Hidden on the last shown row, which is position 14 when more than 15 items are held,
            // because getItemCount caps the count.
            if (position == getItemCount() - 1) {
                poiHolder.divider.setVisibility(View.GONE);
            } else {
                poiHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // At most 15 rows: 22 held items give 15, 7 give 7, and a null list gives 0.
        int count = listItemModels != null ?
                (listItemModels.size() > 15 ? 15 : listItemModels.size()) : 0;
        return listItemModels == null ? 0 : count;
    }

    class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView text1;
        private TextView text2;
        private View divider;

        public PoiViewHolder(View itemView) {
            super(itemView);
            // Each view is assigned only when the layout has that id; otherwise the field stays
            // null.
            if (itemView.findViewById(R.id.icon) != null) {
                icon = itemView.findViewById(R.id.icon);
            }
            if (itemView.findViewById(R.id.text1) != null) {
                text1 = itemView.findViewById(R.id.text1);
            }
            if (itemView.findViewById(R.id.text2) != null) {
                text2 = itemView.findViewById(R.id.text2);
            }
            if (itemView.findViewById(R.id.divider) != null) {
                divider = itemView.findViewById(R.id.divider);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
            // updating; such a click is dropped.
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
