/*
 * Lists search results as a header row, one row per song and a footer row that shows a spinner
 * while more pages may come. View types are layout resource ids, so getItemViewType and
 * onCreateViewHolder share them. The caller owns songList, adds songs to it and notifies the
 * adapter; loadingFinish only toggles the footer. With no songs the list has only a hidden footer.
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

public class MusicSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * True once no more pages will come; the footer then hides its spinner.
     */
    private boolean isFinished = false;
    private List<Song> songList;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Song song);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list itself. It must not be null, because every count and view type reads
     * its size.
     */
    public MusicSearchAdapter(List<Song> songList) {
        this.songList = songList;
    }

    /**
     * Only the footer is redrawn, and its position is songList.size() + 1, the last row after the
     * header and the songs. With no songs the footer stays hidden, so it needs no update.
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
        if (viewType == R.layout.item_music_search_header) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_music_search_header, parent, false);
            return new TagHolder(view);
        } else if (viewType == R.layout.item_music_search_content) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_music_search_content, parent, false);
            return new ItemHolder(view);
        } else if (viewType == R.layout.item_music_search_footer) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_music_search_footer, parent, false);
            return new LoadingHolder(view);
        } else {
            // Any type other than the three returned by getItemViewType ends here.
            throw new NullPointerException("ViewType must be R.layout.item_search_music " +
                    "R.layout.item_search_tag or R.layout.item_load_more");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_music_search_content) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Position 0 is the header, so row 1 shows song 0.
            Song song = songList.get(position - 1);
            itemHolder.name.setText(song.name);
            itemHolder.artist.setText(song.artist);
            itemHolder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(song);
                }
            });
        } else if (getItemViewType(position) == R.layout.item_music_search_footer) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // The total row count is passed as the cursor, which showLoading uses to judge how
            // many songs there are.
            loadingHolder.showLoading(loadingHolder, getItemCount(), isFinished);
        }
    }

    @Override
    public int getItemCount() {
        // Header, songs and footer; with no results only the footer row exists.
        return songList.size() > 0 ? 2 + songList.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header exists only when there are songs; with none, the count is 1 and position 0 is
        // the footer.
        if (songList.size() > 0 && position == 0) {
            return R.layout.item_music_search_header;
        } else if (position + 1 == getItemCount()) {
            return R.layout.item_music_search_footer;
        } else {
            return R.layout.item_music_search_content;
        }
    }

    class TagHolder extends RecyclerView.ViewHolder {
        public TagHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView artist;
        TextView name;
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
         * Cursor 1 means there are no songs, so the footer is hidden. The spinner shows only while
         * more pages may come and there are more than 21 rows, which means at least 20 songs (one
         * full page). For example, 20 songs give 22 rows and show the spinner, while 19 songs give
         * 21 rows and hide it.
         */
        public void showLoading(LoadingHolder holder, int cursor, boolean isFinish) {
            if (cursor == 1) {
                // Only the container is hidden here; the progress bar keeps its own visibility,
                // but it is hidden inside the container.
                holder.loadingContainer.setVisibility(View.GONE);
            } else if (!isFinish && cursor > 21) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.loadingContainer.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.loadingContainer.setVisibility(View.GONE);
            }
        }
    }
}
