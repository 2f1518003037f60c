/*
 * Shows the songs of one group as cover image plus title and reports taps through a
 * package-private listener, which GroupAdapter sets on each bind. Covers are loaded with Glide
 * from each song's image field. setItems only stores the list, and a null list gives zero items.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.music.Song;

import java.util.List;

public class GroupItemAdapter extends RecyclerView.Adapter<GroupItemAdapter.GroupItemHolder> {
    private List<Song> items;

    public void setItems(List<Song> items) {
        this.items = items;
    }

    private OnGroupItemClickListener onGroupItemClickListener;

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }

    @NonNull
    @Override
    public GroupItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_group_item, parent, false);
        return new GroupItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupItemHolder holder, int position) {
        Context context = holder.itemView.getContext();
        Song song = items.get(position);

        // Glide is tied to the item's context and loads into the holder's cover view; when a
        // holder is recycled, the new request on the same view replaces the earlier one.
        Glide.with(context).load(song.image).into(holder.cover);
        holder.title.setText(song.name);
        // The lambda captures the song of this bind, so a recycled view reports the song it now
        // shows. The listener is read at click time.
        holder.itemView.setOnClickListener(v -> {
            if (onGroupItemClickListener != null) {
                onGroupItemClickListener.onItemClick(holder.itemView, song);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class GroupItemHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        public GroupItemHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.iv_album);
            title = itemView.findViewById(R.id.album_title);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnGroupItemClickListener {
        void onItemClick(View view, Song album);
    }
}
