/*
 * Renders Address values as tab-style rows from item_address_tab, each with a title, a description
 * and a separate "more" icon. Binding wires two tap targets on every row: the row content calls
 * onItemClick and the more icon calls onShowMore, each passing the tapped view and the Address
 * bound to that row. The listener can be set or replaced at any time, because each tap checks it
 * at that moment and does nothing while it is null.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.util.logger.L;

import java.util.List;

public class  AddressTabAdapter extends RecyclerView.Adapter<AddressTabAdapter.Holder>{

    /**
     * Stored as given and must not be null, because getItemCount reads its size with no check.
     */
    private List<Address> poiItems;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        L.e("有没有调用");
        this.onItemClickListener = onItemClickListener;
    }

    public AddressTabAdapter(Context context, List<Address> poiItems){
        this.context = context;
        this.poiItems = poiItems;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's Context; parent is still passed, with attachToRoot
        // false, so the row gets the right layout params without being attached.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view =  layoutInflater.inflate(R.layout.item_address_tab, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(AddressTabAdapter.Holder holder, int position) {
        L.e(" FavoriteAddressAdapter ");
        Address addr = poiItems.get(position);
        holder.addressTitle.setText(addr.alias);
        holder.addressDesc.setText(addr.addr);
        // Both handlers close over addr, so a recycled holder reports whichever Address it was
        // last bound to.
        holder.more.setOnClickListener(v->{
            if(onItemClickListener != null){
                L.e("showMore");
                onItemClickListener.onShowMore(v, addr);
            }
        });
        holder.itemContent.setOnClickListener(v ->{
            if(onItemClickListener != null){
                onItemClickListener.onItemClick(v, addr);
            }
        });
    }

    @Override
    public int getItemCount() {
        return poiItems.size();
    }

    class Holder extends RecyclerView.ViewHolder{

        RelativeLayout itemContent;
        TextView addressTitle;
        TextView addressDesc;
        ImageView more;

        public Holder(View view){
            super(view);
            itemContent = view.findViewById(R.id.item_address_content);
            addressTitle = view.findViewById(R.id.address_title);
            addressDesc  = view.findViewById(R.id.address_desc);
            more = view.findViewById(R.id.more);
        }
    }

    /**
     * Both callbacks get the widget that was tapped: the row container for onItemClick and the
     * more icon for onShowMore.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, Address address);
        void onShowMore(View view, Address address);
    }
}
