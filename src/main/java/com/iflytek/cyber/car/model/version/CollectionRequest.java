/*
 * Client-info request body with public fields, normally filled by getRequest.
 */
package com.iflytek.cyber.car.model.version;

import android.content.Context;
import android.os.Build;

import com.iflytek.cyber.car.CarApp;

/**
 * 上报的客户端信息：设备名、手机型号、系统版本、应用版本
 */
public class CollectionRequest {
    public String deviceName;
    public String phone;
    public String system;
    public int versionCode;

    /**
     * Only deviceName comes from the caller; the model, OS release and version code are read from
     * the running device and app on each call.
     */
    public static CollectionRequest getRequest(Context context, String deviceName) {
        CollectionRequest request = new CollectionRequest();
        request.deviceName = deviceName;
        request.phone = Build.MODEL;
        request.system = Build.VERSION.RELEASE;
        request.versionCode = CarApp.getVersionCode(context);
        return request;
    }
}
