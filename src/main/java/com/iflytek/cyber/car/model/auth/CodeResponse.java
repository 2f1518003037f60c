/*
 * Gson model of a device-code reply that maps the user_code and device_code keys; toString prints
 * both codes for logging.
 */
package com.iflytek.cyber.car.model.auth;

import com.google.gson.annotations.SerializedName;

public class CodeResponse {
    @SerializedName("user_code")
    public String userCode;
    @SerializedName("device_code")
    public String deviceCode;

    @Override
    public String toString() {
        return "CodeResponse{" +
                "userCode='" + userCode + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                '}';
    }
}
