/*
 * Lists Bluetooth devices found during a scan as cards, each showing its name, a logo fetched on
 * each bind for the typeId given to the constructor, and a status line. addDevices accepts a
 * scanned device only if no saved ConnectDevice and no device already listed has the same name,
 * and appends it with an insert notification. setConnect records which row is connecting or has
 * failed, but makes no notify call, so the status appears only when that row is next bound. Taps
 * report the row position and device to the listener.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.GlideApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.model.device.LogoUrl;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceConnectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values for connectState; CONNECT_NO, and any value other than the two below, gives every row
     * a blank status.
     */
    public static final int CONNECT_NO = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECT_FAILURE = 2;

    /**
     * Starts empty; addDevices appends to it and clear empties it.
     */
    public List<BluetoothDevice> devices;
    private Activity context;
    private OnItemClickListener listener;
    public int connectState;
    /**
     * connectState starts at 0, which is CONNECT_NO, so this starting value of 1 shows nothing
     * until setConnect sets a state.
     */
    public int connectPosition = 1;
    /**
     * Saved devices; a scanned device whose name matches one of these is not added.
     */
    private List<ConnectDevice> existDevice;
    /**
     * Every row asks for the logo of this one type, so all rows load the same image.
     */
    private String typeId;


    public DeviceConnectAdapter(Activity context, String typeId, List<ConnectDevice> existDevice) {
        this.devices = new ArrayList<>();
        this.context = context;
        this.existDevice = existDevice;
        this.typeId = typeId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_device_connect, parent, false);
        return new DeviceHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final DeviceHolder deviceHolder = (DeviceHolder) holder;
        deviceHolder.nameText.setText(devices.get(position).getName());//加载设备名
        CarApp.from(context)
                .createDeviceApi()
                .getLogoUrl(typeId)
                .enqueue(new Callback<LogoUrl>() {
                    @Override
                    public void onResponse(Call<LogoUrl> call, Response<LogoUrl> response) {
                        L.e("json:" + new Gson().toJson(response.body()));
                        // The load is skipped when the Activity is destroyed or when the body or
                        // its URL is null.
                        if(!context.isDestroyed() && response.body() != null ){
                            if(response.body().logoUrl != null){
                                GlideApp.with(context).load(response.body().logoUrl).into(deviceHolder.deviceImage);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LogoUrl> call, Throwable t) {

                    }
                });

        // The click handler captures the bind-time position; the guard skips the report while the
        // list is empty or no listener is set.
        deviceHolder.container.setOnClickListener(v -> {
            if (devices != null && devices.size() != 0 && listener != null) {
                listener.onItemClick(position, devices.get(position));
            }
        });
        // Setting the listener makes the row clickable, so it is set before the state below.
        // State applies only to the row at connectPosition; every other row gets a blank status
        // and no hint.
        if (connectPosition == position && connectState == CONNECTING) {
            deviceHolder.statusText.setText("正在连接中......");
            deviceHolder.statusText.setTextColor(context.getResources().getColor(R.color.textColorSecondary));
            deviceHolder.statusText.setCompoundDrawables(null, null, null, null);
            deviceHolder.hintText.setText("提示：请在系统通知栏中检查蓝牙配对请求");
            deviceHolder.hintText.setVisibility(View.VISIBLE);
            // Taps are ignored while connecting; the failure branch below turns clicking back on.
            deviceHolder.container.setClickable(false);
        } else if (connectPosition == position && connectState == CONNECT_FAILURE) {
            // Bounds must be set by hand because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, draws the drawable at whatever bounds it
            // already has.
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_exclamatory);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            deviceHolder.statusText.setCompoundDrawablePadding(ScreenUtils.dpToPx(5));
            deviceHolder.statusText.setCompoundDrawables(drawable, null, null, null);
            deviceHolder.statusText.setText("重新连接");
            deviceHolder.statusText.setTextColor(context.getResources().getColor(R.color.textColorWarn));

            deviceHolder.hintText.setText("蓝牙连接失败。请前往手机设置-蓝牙中，搜索该设备，点击连接后返回APP。");
            deviceHolder.hintText.setVisibility(View.VISIBLE);
            deviceHolder.container.setClickable(true);
        } else {
            // Clears any text and icon left from an earlier state, since holders are recycled.
            deviceHolder.statusText.setText("");
            deviceHolder.statusText.setCompoundDrawables(null, null, null, null);
            deviceHolder.hintText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {


        return devices.size();
    }

    /**
     * Matches by name only: with a saved device named Car-A, a different scanned device also named
     * Car-A is not added. Both loops go through every entry instead of stopping at the first
     * match.
     */
    public void addDevices(BluetoothDevice device) {
        boolean isExist = false;
        for(ConnectDevice connectDevice: existDevice){
            if(connectDevice.name.equals(device.getName())){
                isExist = true;
            }
        }

        for (BluetoothDevice deviceItem : devices) {
            if (deviceItem.getName().equals(device.getName())) {
                isExist = true;
            }
        }
        if (!isExist) {
            devices.add(device);
            // The new device is last, so its index is size minus one; adding to a list of three
            // notifies index 3.
            notifyItemInserted(devices.size() - 1);
        }
        L.e("搜索到设备：" + device.getName() + " size:" + devices.size());
    }

    /**
     * Stores the state without notifying; the row shows it when it is next bound.
     */
    public void setConnect(int connectState, int connectPosition) {
        this.connectState = connectState;
        this.connectPosition = connectPosition;

    }

    /**
     * Empties the list and rebinds every row; connectState and connectPosition are left as they
     * were.
     */
    public void clear(){
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Every row reports this one layout id as its view type, while onCreateViewHolder ignores
        // viewType and always inflates item_device_connect.
        return R.layout.item_bluetooth_device;
    }


    public interface OnItemClickListener {
        void onItemClick(int position, BluetoothDevice device);
    }

    /**
     * Looks up the five child views once per inflated card.
     */
    public class DeviceHolder extends RecyclerView.ViewHolder {
        CardView container;
        TextView nameText;
        TextView statusText;
        TextView hintText;
        ImageView deviceImage;

        public DeviceHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            nameText = itemView.findViewById(R.id.text_name);
            statusText = itemView.findViewById(R.id.text_status);
            hintText = itemView.findViewById(R.id.text_hint);
            deviceImage = itemView.findViewById(R.id.image_device);
        }
    }
}
