package com.iflytek.cyber.car.model;

import com.google.gson.annotations.SerializedName;

public class Token {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("created_at")
    public long createdAt;
    public String scope;

    /**
     * Lists all six fields in declaration order.
     */
    @Override
    public String toString() {
        return "Token{" +
                "accessToken='" + accessToken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", createdAt=" + createdAt +
                ", scope='" + scope + '\'' +
                '}';
    }
}
