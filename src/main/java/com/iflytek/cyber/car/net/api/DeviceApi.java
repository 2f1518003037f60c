/*
 * Retrofit GET lookups: device type with no arguments, info and logo by a type id path segment,
 * and a whitelist check by device id.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.device.DeviceInfo;
import com.iflytek.cyber.car.model.device.LogoUrl;
import com.iflytek.cyber.car.model.device.TypeInfo;
import com.iflytek.cyber.car.model.device.WhitelistValid;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DeviceApi {

    @GET("/device/gettype")
    Call<TypeInfo> getType();

    @GET("/device/getinfo/{typeId}")
    Call<DeviceInfo> getInfo(@Path("typeId") String typeId);

    @GET("/device/getlogo/{typeId}")
    Call<LogoUrl> getLogoUrl(@Path("typeId") String typeId);

    /**
     * Without a leading slash Retrofit resolves this path against the base URL's path, not the
     * host root.
     */
    @GET("device/whitelist/check/{deviceId}")
    Call<WhitelistValid> validWhitelist(@Path("deviceId") String deviceId);

}
