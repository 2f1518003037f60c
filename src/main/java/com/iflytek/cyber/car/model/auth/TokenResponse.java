/*
 * Gson model of a token reply. The error field keeps its own name as the key, while access_token
 * goes into deviceToken and refresh_token into refreshToken.
 */
package com.iflytek.cyber.car.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * error 为 authorization_pending / access_denied 时没有 token
 */
public class TokenResponse {
    public String error;
    @SerializedName("access_token")
    public String deviceToken;
    @SerializedName("refresh_token")
    public String refreshToken;

    @Override
    public String toString() {
        return "TokenResponse{" +
                "error='" + error + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }
}
