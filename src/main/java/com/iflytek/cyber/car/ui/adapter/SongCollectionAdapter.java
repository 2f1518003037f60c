/*
 * Shows a list of songs as rows of a cover image and title, loading each cover with Glide from the
 * song's image field and passing a tapped song to the listener. The list is held by reference, and
 * neither constructor nor setCollectionItems notifies the RecyclerView, so the caller refreshes it
 * after setting or changing the list.
 */
package com.iflytek.cyber.car.ui.adapter;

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

public class SongCollectionAdapter extends RecyclerView.Adapter<SongCollectionAdapter.CollectionHolder> {
    private OnItemClickListener onItemClickListener;
    private List<Song> collectionItems;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setCollectionItems(List<Song> collectionItems) {
        this.collectionItems = collectionItems;
    }

    public SongCollectionAdapter() {
    }

    public SongCollectionAdapter(List<Song> collectionItems) {
        this.collectionItems = collectionItems;
    }

    @NonNull
    @Override
    public CollectionHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                            int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collection, parent, false);
        return new CollectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionHolder holder, int position) {
        // The song is captured at bind time so the click listener set below reports the song of
        // this row; the listener is replaced on every bind because holders are reused.
        final Song item = collectionItems.get(position);
        Glide.with(holder.itemView.getContext()).load(item.image).into(holder.ivCover);
        holder.title.setText(item.name);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return collectionItems != null ? collectionItems.size() : 0;
    }

    class CollectionHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView title;

        public CollectionHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_album);
            title = itemView.findViewById(R.id.album_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Song item);
    }
}
