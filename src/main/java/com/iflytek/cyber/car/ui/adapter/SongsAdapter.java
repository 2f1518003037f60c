/*
 * Shows a song list in a RecyclerView, with one extra footer row after the last song that holds a
 * load-more spinner. The caller supplies the list with setSongList, adds later pages with
 * appendSongs and reports the end of paging with loadingFinish, which redraws the footer. View
 * types are layout resource ids, so getItemViewType, onCreateViewHolder and onBindViewHolder all
 * branch on the same two values. The row whose song id equals audioItemId is drawn as playing, and
 * songs marked unavailable are greyed out and ignore taps.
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

public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener onItemClickListener;

    private SongList songList;

    /**
     * True once the caller reports there are no more pages; the footer then hides its spinner
     * whatever the item count.
     */
    private boolean isFinished = false;

    /**
     * Id of the item being played, compared with each Song.id through TextUtils.equals when a row
     * is bound.
     */
    private String audioItemId;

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
     * Adds to the list already set, so setSongList must have been given a list with non-null songs
     * first. Null or empty input is ignored, and this method itself triggers no redraw.
     */
    public void appendSongs(List<Song> songs) {
        if (songs != null && songs.size() > 0) {
            this.songList.songs.addAll(songs);
        }
    }

    /**
     * The footer sits at position songs.size(), right after the last song, so only that row is
     * rebound. For example, with 25 songs the footer is at 25. With no songs nothing is notified.
     */
    public void loadingFinish(boolean finish) {
        this.isFinished = finish;
        if (songList != null && songList.songs != null && songList.songs.size() > 0) {
            notifyItemChanged(songList.songs.size());
        }
    }

    /**
     * Stores the playing id without redrawing; updateItemPlayState stores it and rebinds every
     * row.
     */
    public void setAudioItemId(String audioItemId){
        this.audioItemId = audioItemId;
    }

    public void updateItemPlayState(String audioItemId){
        this.audioItemId = audioItemId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view type value is itself the layout resource to inflate, and getItemViewType only
        // returns these two.
        if (viewType == R.layout.item_song) {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false);
            return new SongHolder(rootView);
        } else if (viewType == R.layout.item_load_more) {
            View loadRootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_load_more, viewGroup, false);
            return new LoadingHolder(loadRootView);
        } else {
            throw new NullPointerException("ItemViewType must be R.layout.item_song or R.layout.item_load_more");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        int viewType = getItemViewType(i);
        if (viewType == R.layout.item_song) {
            Context context = viewHolder.itemView.getContext();
            Song song = songList.songs.get(i);
            SongHolder songHolder = (SongHolder) viewHolder;
            // Rank is one-based: position 0 shows 1.
            songHolder.rank.setText(String.valueOf(i + 1));
            songHolder.title.setText(song.name);
            songHolder.artist.setText(song.artist);
            // The playing row swaps its rank number for the playing icon and marks the title
            // selected. Other rows are reset explicitly because holders are recycled between
            // positions.
            if (TextUtils.equals(audioItemId, song.id)) {
                songHolder.ivPlaying.setVisibility(View.VISIBLE);
                songHolder.rank.setVisibility(View.GONE);
                songHolder.title.setSelected(true);
            } else {
                songHolder.ivPlaying.setVisibility(View.GONE);
                songHolder.rank.setVisibility(View.VISIBLE);
                songHolder.title.setSelected(false);
            }
            if (song.available) {
                songHolder.title.setTextColor(ContextCompat.getColor(context, R.color.song_title_color));
                songHolder.artist.setTextColor(ContextCompat.getColor(context, R.color.song_artist_color));
            } else {
                songHolder.title.setTextColor(ContextCompat.getColor(context, R.color.gray_400));
                songHolder.artist.setTextColor(ContextCompat.getColor(context, R.color.gray_400));
            }
            // A new listener is set on every bind so it captures this row's song. Taps on
            // unavailable songs, or taps with no listener set, do nothing.
            songHolder.songContent.setOnClickListener(v -> {
                if (onItemClickListener != null && song.available) {
                    onItemClickListener.onItemClick(song);
                }
            });
        } else if (viewType == R.layout.item_load_more) {
            LoadingHolder loadingHolder = (LoadingHolder) viewHolder;
            // The footer's state depends on the full item count, which includes the footer itself.
            loadingHolder.showLoading(loadingHolder, getItemCount(), isFinished);
        }
    }

    @Override
    public int getItemCount() {
        // Songs plus one footer row; with no list, null songs or an empty list only the footer
        // remains. For example, 3 songs give 4 items: positions 0 to 2 are songs and 3 is the
        // footer.
        if (songList == null) return 1;
        if (songList.songs == null) return 1;
        return songList.songs.size() > 0 ? 1 + songList.songs.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer.
        if (position + 1 == getItemCount()) {
            return R.layout.item_load_more;
        } else {
            return R.layout.item_song;
        }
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
         * With only the footer, meaning no songs, the container is hidden. When loading is
         * finished or the count is 20 or less (at most 19 songs), spinner and container are
         * hidden; otherwise both show. For example, 30 songs that are not finished give 31 items,
         * so the spinner is visible.
         */
        public void showLoading(LoadingHolder holder, int itemCount, boolean finish) {
            if (itemCount == 1) {
                holder.loadingContainer.setVisibility(View.GONE);
            } else if (finish || itemCount <= 20) {
                holder.progressBar.setVisibility(View.GONE);
                holder.loadingContainer.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.loadingContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Song songItem);
    }
}
