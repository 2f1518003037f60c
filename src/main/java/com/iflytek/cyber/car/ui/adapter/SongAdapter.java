/*
 * Shows a song list followed by one footer row that holds a loading indicator for further pages.
 * getItemCount adds one row for the footer, even with no songs, and getItemViewType uses layout
 * resource ids as view types so that the last position maps to the footer layout. The song whose
 * id matches audioItemId is drawn as playing, and songs that are not available are greyed out and
 * ignore taps. appendSongs extends the list and loadingFinish updates the footer; only
 * loadingFinish and updateItemPlayState tell the RecyclerView about changes.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.music.Song;
import com.iflytek.cyber.car.model.music.SongList;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener onItemClickListener;
    /**
     * Id of the song drawn as playing, compared with each Song.id while binding.
     */
    private String audioItemId;
    private SongList songList;
    /**
     * When true, the footer hides its indicator whatever the song count.
     */
    private boolean isFinished = false;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSongList(SongList songList) {
        this.songList = songList;
    }

    public SongList getSongList() {
        return songList;
    }

    /**
     * Adds to songList.items in place without notifying, so setSongList must have supplied a list
     * with non-null items before a non-empty batch arrives; null or empty batches are ignored.
     */
    public void appendSongs(List<Song> songItemsMore) {
        if (songItemsMore != null && songItemsMore.size() > 0) {
            songList.items.addAll(songItemsMore);
        }
    }

    public void loadingFinish(boolean isFinished) {
        this.isFinished = isFinished;
        if (songList != null && songList.items != null &&
                songList.items.size() > 0) {
            // The footer sits at index items.size(), one past the last song, so only that row is
            // rebound to show the new flag; with no songs nothing is notified.
            notifyItemChanged(songList.items.size());
        }
    }

    /**
     * Unlike updateItemPlayState, this does not rebind, so the playing mark moves only when rows
     * are next bound.
     */
    public void setAudioItemId(String audioItemId) {
        this.audioItemId = audioItemId;
    }

    public void updateItemPlayState(String audioItemId) {
        this.audioItemId = audioItemId;
        // The previously playing row and the new one both need redrawing, so every row is rebound.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        if (viewType == R.layout.item_song) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_song, parent, false);
            return new SongHolder(view);
        } else if (viewType == R.layout.item_music_search_footer) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_music_search_footer, parent, false);
            return new LoadingHolder(view);
        } else {
            // Only the two layout ids returned by getItemViewType are expected here.
            throw new NullPointerException("ItemViewType must be R.layout.item_song " +
                    "or R.layout.item_load_more");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_song) {
            SongHolder songHolder = (SongHolder) holder;
            Context context = songHolder.itemView.getContext();
            // The song is captured at bind time so the click listener below reports the song shown
            // in this row.
            final Song item = songList.items.get(position);

            // Rank is one-based: position 0 shows 1.
            songHolder.rank.setText(String.valueOf(position + 1));
            songHolder.title.setText(item.name);
            songHolder.artist.setText(item.artist);

            // The playing row swaps its rank for the playing icon and selects the title; other
            // rows restore both, since holders are reused.
            if (TextUtils.equals(audioItemId, item.id)) {
                songHolder.ivPlaying.setVisibility(View.VISIBLE);
                songHolder.rank.setVisibility(View.GONE);
                songHolder.title.setSelected(true);
            } else {
                songHolder.ivPlaying.setVisibility(View.GONE);
                songHolder.rank.setVisibility(View.VISIBLE);
                songHolder.title.setSelected(false);
            }

            if (item.available) { // 可播放
                songHolder.title.setTextColor(
                        ContextCompat.getColor(context, R.color.song_title_color));
                songHolder.artist.setTextColor(
                        ContextCompat.getColor(context, R.color.song_artist_color));
            } else { // 不可播放
                songHolder.title.setTextColor(
                        ContextCompat.getColor(context, R.color.gray_400));
                songHolder.artist.setTextColor(
                        ContextCompat.getColor(context, R.color.gray_400));
            }

            // The listener is replaced on every bind; taps on songs that are not available are
            // dropped even when a listener is set.
            songHolder.songContent.setOnClickListener(v -> {
                if (onItemClickListener != null && item.available) {
                    onItemClickListener.onItemClick(item);
                }
            });
        } else if (getItemViewType(position) == R.layout.item_music_search_footer) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            loadingHolder.showLoading(loadingHolder, getItemCount(), isFinished);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: 20 songs give 21, and a null songList, null items or an
        // empty list give 1, the footer alone.
        return songList == null ? 1 :
                (songList.items == null ? 1 :
                        (songList.items.size() > 0 ? (songList.items.size() + 1) : 1));
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 songs the count is 6, so position 5 is the footer and positions 0 to 4 are songs.
        return position + 1 == getItemCount()
                ? R.layout.item_music_search_footer : R.layout.item_song;
    }

    public class SongHolder extends RecyclerView.ViewHolder {
        FrameLayout songContent;
        TextView rank;
        TextView title;
        TextView artist;
        ImageView ivPlaying;

        public SongHolder(View itemView) {
            super(itemView);
            songContent = itemView.findViewById(R.id.song_content);
            rank = itemView.findViewById(R.id.song_rank);
            title = itemView.findViewById(R.id.song_title);
            artist = itemView.findViewById(R.id.song_artist);
            ivPlaying = itemView.findViewById(R.id.iv_icon_playing);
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
         * size is getItemCount, songs plus the footer. With 1 (no songs) only the container is
         * hidden; when finished or with at most 19 songs (size 20 or less) both views are hidden;
         * otherwise, e.g. 20 songs not yet finished, the indicator is shown.
         */
        public void showLoading(LoadingHolder loadingHolder, int size, boolean isFinished) {
            if (size == 1) {
                loadingHolder.loadingContainer.setVisibility(View.GONE);
            } else if (isFinished || size <= 20) {
                loadingHolder.progressBar.setVisibility(View.GONE);
                loadingHolder.loadingContainer.setVisibility(View.GONE);
            } else {
                loadingHolder.progressBar.setVisibility(View.VISIBLE);
                loadingHolder.loadingContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Song item);
    }
}
