/*
 * Retrofit calls for phone login: captcha request, login with phone, captcha and device id
 * returning a Token, logout, and Token renewal.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.Message;
import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.model.user.VerifyCodeResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {

    @FormUrlEncoded
    @POST("/auth/captcha")
    Call<VerifyCodeResp> getVerifyCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("/auth/login")
    Call<Token> login(@Field("phone") String phone, @Field("captcha") String captcha, @Field("device_id") String device_id);

    @POST("/auth/logout")
    Call<Message> logout();

    /**
     * The grant_type query is fixed in the URL, while the client credentials and refresh token go
     * in the form body.
     */
    @FormUrlEncoded
    @POST("/oauth/token?grant_type=refresh_token")
    Call<Token> refreshToken(@Field("client_id") String client_id,
                             @Field("client_secret") String client_secret,
                             @Field("refresh_token") String refresh_token);
}
