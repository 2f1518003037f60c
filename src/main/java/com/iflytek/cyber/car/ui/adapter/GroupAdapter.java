/*
 * Feeds a music home list whose row 0 is a banner row and whose other rows each show one song
 * group. The banner row holds a horizontal list of banner songs and a search entry that opens
 * MusicSearchActivity. Each group row shows the group name and a nested GroupItemAdapter list of
 * that group's songs. View types are the layout resource ids, so getItemViewType,
 * onCreateViewHolder and onBindViewHolder agree through R.layout values. A tapped nested song is
 * passed on through this adapter's listener together with its group's type.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null means nothing is loaded and the list has no rows; setGroups only stores the data, so
     * the caller must notify the adapter itself.
     */
    private SongGroups groups;

    public void setGroups(SongGroups groups) {
        this.groups = groups;
    }

    private OnGroupItemClickListener onGroupItemClickListener;

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout id that getItemViewType returned for the row.
        if (viewType == R.layout.item_group_type) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_group_type, parent, false);
            return new GroupHolder(view);
        }

        if (viewType == R.layout.item_group_banner) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_group_banner, parent, false);
            return new BannerHolder(view);
        }

        // Only the two layouts returned by getItemViewType reach this method, so any other type
        // ends here with an exception.
        throw new NullPointerException("ItemViewType must be R.layout.item_group_type" +
                " or R.layout.item_group_banner");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_group_type) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // Row 0 is the banner, so rows are shifted by one: position 1 reads groups.groups
            // index 0.
            SongGroups.Group group = groups.groups.get(position - 1);
            groupHolder.title.setText(group.name);
            groupHolder.setupAdapter(group.items);
            // The nested listener is set again on every bind, so a recycled holder reports the
            // group it now shows. The outer listener is read at click time, so one set after
            // binding still takes effect.
            groupHolder.adapter.setOnGroupItemClickListener((view, song) -> {
                if (onGroupItemClickListener != null) {
                    onGroupItemClickListener.onGroupItemClick(view, song, group.type);
                }
            });
        } else if (getItemViewType(position) == R.layout.item_group_banner) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            bannerHolder.setBannerList(groups.banners);

            // The item view's context starts the search screen, so no context has to be stored in
            // the adapter.
            Context context = bannerHolder.itemView.getContext();

            bannerHolder.search.setOnClickListener(view -> {
                context.startActivity(new Intent(context, MusicSearchActivity.class));
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null groups gives an empty list; otherwise groups.groups must not be null. Rows are
        // the banner row (it holds the search entry) plus one per group. For example, 4 groups
        // give 5 rows.
        return groups == null ? 0 : groups.groups.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the banner, even when there are no groups.
        if (position == 0) {
            return R.layout.item_group_banner;
        } else {
            return R.layout.item_group_type;
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        private LinearLayoutManager layoutManager;
        /**
         * Each banner holder owns its banner adapter; setBannerList swaps in the list on each
         * bind.
         */
        private BannerAdapter adapter = new BannerAdapter();

        FrameLayout search;
        RecyclerView banners;

        BannerHolder(View itemView) {
            super(itemView);

            // Banners scroll sideways, unlike the outer list.
            layoutManager = new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false);

            search = itemView.findViewById(R.id.search_container);
            banners = itemView.findViewById(R.id.banner_list);
            banners.setLayoutManager(layoutManager);
        }

        void setBannerList(List<Song> bannerList) {
            adapter.setItems(bannerList);
            banners.setAdapter(adapter);
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        GroupItemAdapter adapter = new GroupItemAdapter();

        TextView title;
        RecyclerView recyclerView;

        GroupHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.category_title);
            recyclerView = itemView.findViewById(R.id.album_list);
        }

        /**
         * Setting the adapter again after changing its items makes the nested list rebind from the
         * new songs, so no separate notify call is needed.
         */
        void setupAdapter(List<Song> songs) {
            adapter.setItems(songs);
            recyclerView.setAdapter(adapter);
        }
    }

    public interface OnGroupItemClickListener {
        /**
         * The type argument is the type of the group the song was tapped in.
         */
        void onGroupItemClick(View view, Song album, String type);
    }
}
