/*
 * Binds a list of saved Address entries to rows that show the alias and address text. A tap on the
 * row goes to onItemClick and a tap on its "more" icon goes to onShowMore. The constructor stores
 * the caller's list reference, so changes made to that list appear after a notify call.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.util.L;

import java.util.List;

public class FavoriteAddressAdapter extends RecyclerView.Adapter<FavoriteAddressAdapter.Holder> {

    private List<Address> poiItems;
    private Context context;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * poiItems must not be null, because getItemCount calls size() on it without a check.
     */
    public FavoriteAddressAdapter(Context context, List<Address> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_fav_address, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        L.e(" FavoriteAddressAdapter ");
        final Address address = poiItems.get(position);
        holder.addressTitle.setText(address.alias);
        holder.addressDesc.setText(address.addr);
        // Both listeners are rebuilt on every bind so that a recycled holder reports the address
        // of the row it now shows. The listener field is read at tap time, so a listener set after
        // binding still takes effect.
        holder.more.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onShowMore(view, address);
            }
        });
        holder.itemContent.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, address);
            }
        });
    }


    @Override
    public int getItemCount() {
        return poiItems.size();
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    class Holder extends RecyclerView.ViewHolder {

        RelativeLayout itemContent;
        TextView addressTitle;
        TextView addressDesc;
        ImageView more;

        public Holder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_address_content);
            addressTitle = itemView.findViewById(R.id.address_title);
            addressDesc = itemView.findViewById(R.id.address_desc);
            more = itemView.findViewById(R.id.more);
        }
    }

    public interface OnItemClickListener {
        void onShowMore(View view, Address address);

        void onItemClick(View view, Address address);
    }
}
