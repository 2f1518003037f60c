/*
 * Retrofit POST calls for version info, device and client data collection, and an ad chosen by a
 * width path segment; the two collection calls return no body.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.version.Ad;
import com.iflytek.cyber.car.model.version.CollectionRequest;
import com.iflytek.cyber.car.model.version.DeviceRequest;
import com.iflytek.cyber.car.model.version.VersionInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VersionApi {

    @POST("/version.json")
    Call<VersionInfo> version();

    @POST("/device/collect")
    Call<Void> device(@Body DeviceRequest request);

    @POST("/client/collectinfo")
    Call<Void> collection(@Body CollectionRequest request);

    /**
     * width is a String, so the caller formats the number itself.
     */
    @POST("/client/getad/{width}")
    Call<Ad> getAd(@Path("width") String width);

}
