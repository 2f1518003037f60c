/*
 * Gson request body that maps the client id and device code to client_id and device_code.
 */
package com.iflytek.cyber.car.model.auth;

import com.google.gson.annotations.SerializedName;

public class TokenRequest {
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("device_code")
    public String deviceCode;
}
