/*
 * Lays out a music home feed in which position 0 is a banner row with a search entry and a
 * horizontally paged banner carousel. Each later position is a titled group with its own nested
 * song list. setGroups supplies both the banners and the groups, and the group at index i sits at
 * position i+1. Song taps inside a group pass through the nested GroupItemAdapter and are raised
 * again here with that group's type; tapping the search entry opens MusicSearchActivity.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongGroups;
import com.iflytek.cyber.car.ui.activity.MusicSearchActivity;

import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SongGroups groups;
    private OnGroupItemClickListener onGroupItemClickListener;

    /**
     * Does not notify; the caller must refresh the adapter after setting new groups.
     */
    public void setGroups(SongGroups groups) {
        this.groups = groups;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are the layout resource ids themselves, so the id chooses both the layout and
        // the holder class. Any other type throws.
        if (viewType == R.layout.item_group) {
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group, parent, false);
            return new GroupHolder(layout);
        } else if (viewType == R.layout.item_banner) {
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_banner, parent, false);
            return new BannerHolder(layout);
        }
        throw new NullPointerException("ItemViewType must be R.layout.item_group or R.layout.item_banner");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_group) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // Subtracts one for the banner row, so position 3 binds groups.get(2).
            final SongGroups.Group group = groups.groups.get(position - 1);
            groupHolder.title.setText(group.name);
            double random = Math.random() * group.descriptions.size();
            // Each bind replaces the nested adapter's items and sets it on the inner list again.
            groupHolder.setupAdapter(group.items);
            // The lambda captures this bind's group, so a recycled holder reports the type of the
            // group it currently shows.
            groupHolder.adapter.setOnGroupItemClickListener((view, item) -> {
                if (onGroupItemClickListener != null) {
                    onGroupItemClickListener.onGroupItemClick(view, item, group.type);
                }
            });
        } else if (getItemViewType(position) == R.layout.item_banner) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            // Banners are bound every time position 0 is bound, using the same groups object as
            // the group rows.
            bannerHolder.setBannerList(groups.banners);
            final Context context = bannerHolder.itemView.getContext();
            // Uses the row's own context to start the search screen.
            bannerHolder.search.setOnClickListener(view -> context
                    .startActivity(new Intent(context, MusicSearchActivity.class)));
        }
    }

    @Override
    public int getItemCount() {
        if (groups == null) {
            return 0;
        }
        // Position 0 is always the banner row (with the search entry).
        return groups.groups.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay consistent with getItemCount and the position - 1 offset in onBindViewHolder.
        if (position == 0) {
            return R.layout.item_banner;
        } else {
            return R.layout.item_group;
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recyclerView;
        /**
         * One nested adapter per holder, created once and refilled on each bind.
         */
        GroupItemAdapter adapter = new GroupItemAdapter();

        GroupHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.category_title);
            recyclerView = itemView.findViewById(R.id.album_list);
        }

        void setupAdapter(List<Song> albums) {
            adapter.setItems(albums);
            recyclerView.setAdapter(adapter);
        }
    }


    class BannerHolder extends RecyclerView.ViewHolder {
        FrameLayout search;
        RecyclerView banners;
        private BannerAdapter adapter = new BannerAdapter();
        /**
         * A horizontal, non-reversed layout combined with PagerSnapHelper makes the carousel
         * settle on one banner at a time.
         */
        private LinearLayoutManager layoutManager =
                new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
        private SnapHelper helper = new PagerSnapHelper();

        BannerHolder(View itemView) {
            super(itemView);
            search = itemView.findViewById(R.id.search_container);
            banners = itemView.findViewById(R.id.banner_list);
            banners.setLayoutManager(layoutManager);
            // Attached once in the constructor; holders are reused, so attaching on every bind
            // would repeat this work.
            helper.attachToRecyclerView(banners);
        }

        void setBannerList(List<Song> bannerList) {
            adapter.setItems(bannerList);
            banners.setAdapter(adapter);
        }
    }

    public interface OnGroupItemClickListener {
        /**
         * type is the group's type string, passed along with the tapped song.
         */
        void onGroupItemClick(View view, Song item, String type);
    }
}
