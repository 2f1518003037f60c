/*
 * Shows a list of Address values as RecyclerView rows inflated from item_address, with each row's
 * title set from the address's alias and its description from addr. The list given to the
 * constructor is stored as is, so later changes to it show only when the adapter is told to
 * refresh. A tap on a row's content area passes that row's Address to the listener set through
 * setOnItemClickListener; with no listener set, the tap does nothing.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.util.logger.L;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder>{

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after binding still
     * receives later taps.
     */
    private OnItemClickListener onItemClickListener;
    private List<Address> addresses;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AddressAdapter(List<Address> addresses){
        this.addresses = addresses;
    }

    @NonNull
    @Override
    public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_address, parent, false);
        return new AddressHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
       // The click lambda below captures this Address, so a recycled holder reports the item it
       // was most recently bound to.
       Address addr = addresses.get(position);
        L.e(" 地址适配");
       holder.addressTitle.setText(addr.alias);
       holder.addressDesc.setText(addr.addr);

       holder.itemContent.setOnClickListener(v -> {
           if(onItemClickListener != null){
               onItemClickListener.onItemClick(addr);
           }
       });
    }

    @Override
    public int getItemCount() {


        // A null list is shown as empty instead of failing, and onBindViewHolder is then never
        // reached.
        return addresses != null?addresses.size():0;
    }

    /**
     * Looks up the three child views once per inflated row so that each bind only sets text and a
     * listener.
     */
    class AddressHolder extends RecyclerView.ViewHolder{

        LinearLayout itemContent;
        TextView addressTitle;
        TextView addressDesc;

        public AddressHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_address_content);
            addressTitle = itemView.findViewById(R.id.address_title);
            addressDesc  = itemView.findViewById(R.id.address_desc);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(Address address);
    }
}
