/*
 * Shows music search results as a header tag row, one row per song, and a trailing load-more row
 * whose spinner reflects whether more pages may follow. With n songs there are n+2 positions: 0 is
 * the tag, 1 through n are songs, and n+1 is the loader. With no songs the only row is the loader,
 * and it stays hidden. loadingFinish records whether loading is done and rebinds the loader row.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.music.Song;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Song> songList;
    private OnItemClickListener onItemClickListener;
    private boolean isFinished = false;

    /**
     * The list is kept by reference and must not be null; every count check calls size() on it.
     */
    public SearchAdapter(List<Song> songList) {
        this.songList = songList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * songList.size() + 1 is the loader's position; 20 songs notify position 21. With no songs
     * nothing is rebound, since that lone loader row is hidden anyway.
     */
    public void loadingFinish(boolean isFinished) {
        this.isFinished = isFinished;
        if (songList.size() > 0) {
            notifyItemChanged(songList.size() + 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are layout resource ids, so the returned id chooses both the layout and the
        // holder class. Any other type throws.
        if (viewType == R.layout.item_search_tag) {
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_tag, parent, false);
            return new TagHolder(layout);
        } else if (viewType == R.layout.item_search_music) {
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_music, parent, false);
            return new ItemHolder(layout);
        } else if (viewType == R.layout.item_load_more) {
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_load_more, parent, false);
            return new LoadingHolder(layout);
        }
        throw new NullPointerException("ViewType must be R.layout.item_search_music " +
                "R.layout.item_search_tag or R.layout.item_load_more");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_search_music) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Subtracts one for the tag row, so position 1 binds songList.get(0).
            final Song song = songList.get(position - 1);
            itemHolder.name.setText(song.name);
            itemHolder.artist.setText(song.artist);
            itemHolder.itemView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(song);
                }
            });
        } else if (getItemViewType(position) == R.layout.item_load_more) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // Passes the total row count so showLoading can tell an empty list from a short one.
            loadingHolder.showLoading(loadingHolder, getItemCount(), isFinished);
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the tag and the loader; an empty list gives only the loader.
        return songList.size() > 0 ? songList.size() + 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: with an empty list, position 0 fails this test and then matches position
        // + 1 == getItemCount(), so it becomes the loader rather than a tag.
        if (songList.size() > 0 && position == 0) {
            return R.layout.item_search_tag;
        } else
        if (position + 1 == getItemCount()) {
            return R.layout.item_load_more;
        } else {
            return R.layout.item_search_music;
        }
    }

    class TagHolder extends RecyclerView.ViewHolder {
        public TagHolder(View itemView) {
            super(itemView);

        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView artist;

        public ItemHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.music_name);
            artist = itemView.findViewById(R.id.artist);
        }
    }

    class LoadingHolder extends RecyclerView.ViewHolder {
        FrameLayout loadingContainer;
        ProgressBar progressBar;

        LoadingHolder(View itemView) {
            super(itemView);
            loadingContainer = itemView.findViewById(R.id.loading_container);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * A count of 1 means no songs. Otherwise the spinner shows only while loading is
         * unfinished and count is above 21, which means at least 20 songs: 20 songs give a count
         * of 22 and a visible spinner until loadingFinish(true), while 19 songs give 21 and keep
         * it hidden.
         */
        public void showLoading(LoadingHolder loadingHolder, int count, boolean finished) {
            if (count == 1) {
                //Don't display loading view when song list is empty.
                loadingHolder.loadingContainer.setVisibility(View.GONE);
            } else {
                if (finished || count <= 21) {
                    loadingHolder.progressBar.setVisibility(View.GONE);
                    loadingHolder.loadingContainer.setVisibility(View.GONE);
                } else {
                    loadingHolder.progressBar.setVisibility(View.VISIBLE);
                    loadingHolder.loadingContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Song song);
    }
}
