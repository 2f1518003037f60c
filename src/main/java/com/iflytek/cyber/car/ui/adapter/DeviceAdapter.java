/*
 * Lists saved ConnectDevice records as cards showing each device's name, connection status, logo
 * and a bind-card badge. Each bind starts a logo-URL request through the app's device API, whose
 * result is loaded with Glide. For names not starting with XIAOFEI, it also starts a device-detail
 * request through IFlyHome that shows the badge when music access is present but disabled. The
 * bound record is stored as the row's tag, and both callbacks drop their response when a recycled
 * holder now carries a different record. A tap is reported only for unconnected devices; a long
 * press is reported for any device.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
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
import com.iflytek.cyber.car.model.device.LogoUrl;
import com.iflytek.cyber.car.model.music.DeviceDetail;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    /**
     * Stored as given and read on every bind and every tap, so it must not be null.
     */
    private List<ConnectDevice> devices;
    private OnItemClickListener listener;


    public DeviceAdapter(Activity context, List<ConnectDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_device, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DeviceHolder deviceHolder = (DeviceHolder) holder;
        final ConnectDevice boundDevice = devices.get(position);
        // Both callbacks below compare against this tag by identity, so a response that arrives
        // after the holder has been rebound to another device is ignored.
        deviceHolder.itemView.setTag(boundDevice);
        deviceHolder.nameText.setText(devices.get(position).name);//设置设备名字

        CarApp.from(context)
                .createDeviceApi()
                .getLogoUrl(devices.get(position).typeId)
                .enqueue(new Callback<LogoUrl>() {
                    @Override
                    public void onResponse(Call<LogoUrl> call, Response<LogoUrl> response) {
                        // The image is loaded only if the Activity is not destroyed, the response
                        // has a body, and the holder still shows the same device.
                        if(!context.isDestroyed() && response.body() != null && deviceHolder.itemView.getTag() == boundDevice){
                            if(response.body().logoUrl != null){
                                GlideApp.with(context).load(response.body().logoUrl).into(deviceHolder.deviceImage);//加载设备图片
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LogoUrl> call, Throwable t) {

                    }
                });

        // The listener is read at tap time; a tap on a device marked connected is not reported.
        deviceHolder.container.setOnClickListener(v -> {
            if (listener != null && !devices.get(position).isConnected){
                listener.onItemClick(devices.get(position));
            }
        });
        // Returns true even with no listener, which consumes the long press so it never also
        // triggers the normal click.
        deviceHolder.container.setOnLongClickListener(v -> {
            if(listener != null){
                listener.onItemLongClick(devices.get(position));
            }
            return true;
        });
        // The status text and check icon both follow isConnected and are set on every bind, so a
        // recycled holder cannot keep the state of another device.
        if (devices.get(position).isConnected) {
            deviceHolder.statusText.setText("已连接");
            deviceHolder.okImage.setVisibility(View.VISIBLE);
        } else {
            deviceHolder.statusText.setText("未连接");
            deviceHolder.okImage.setVisibility(View.GONE);
        }
        // The detail query id is a fixed prefix plus the name with every '-' and '_' removed; for
        // example, the name AB-12_C is sent as the prefix followed by AB12C.
        if (!devices.get(position).name.startsWith("XIAOFEI")) {
            IFlyHome.INSTANCE.getDeviceDetail("YOUR_CLIENT_ID."+devices.get(position).name.replace("-", "").replace("_", ""), new ResponseCallback() {
                @Override
                public void onResponse(@NotNull Response<String> response) {
                    L.e("getDeviceDetail:" + response.body());
                    if (deviceHolder.itemView.getTag() != boundDevice) {
                        return;
                    }
                    DeviceDetail deviceDetail = new Gson().fromJson(response.body(), DeviceDetail.class);
                    // The badge shows only when the parsed detail has music access and its music
                    // flag is false; a null detail, missing music access or enabled music all hide
                    // it.
                    if (deviceDetail != null && deviceDetail.getMusicAccess() != null && !deviceDetail.getMusicAccess().getMusicEnable()) {
                        deviceHolder.bondCardImage.setVisibility(View.VISIBLE);
                    } else {
                        deviceHolder.bondCardImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                    // On failure the badge is hidden, but only if the holder still shows the
                    // device the request was made for.
                    if (deviceHolder.itemView.getTag() == boundDevice) {
                        deviceHolder.bondCardImage.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Devices named with the XIAOFEI prefix never show the badge and make no detail
            // request.
            deviceHolder.bondCardImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every row reports the same layout id as its view type, so all holders are
        // interchangeable.
        return R.layout.item_device;
    }

    public interface OnItemClickListener{
        void onItemClick(ConnectDevice device);
        void onItemLongClick(ConnectDevice device);
    }

    public class DeviceHolder extends RecyclerView.ViewHolder{

        CardView container;
        TextView nameText;
        TextView statusText;
        ImageView deviceImage;
        ImageView okImage;
        ImageView bondCardImage;

        public DeviceHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            nameText = itemView.findViewById(R.id.text_name);
            deviceImage = itemView.findViewById(R.id.image_device);
            statusText = itemView.findViewById(R.id.text_status);
            okImage = itemView.findViewById(R.id.image_ok);
            bondCardImage = itemView.findViewById(R.id.image_bond);
        }

    }
}
