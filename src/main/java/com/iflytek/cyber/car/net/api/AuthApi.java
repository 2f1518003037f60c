/*
 * Retrofit calls for device authorization: getCode posts the client id, scope and scope data as
 * form fields, auth sends a user code as a query parameter, and valid posts a JSON TokenRequest
 * and parses a TokenResponse.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.auth.CodeResponse;
import com.iflytek.cyber.car.model.auth.TokenRequest;
import com.iflytek.cyber.car.model.auth.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthApi {

    /**
     * Sent as an application/x-www-form-urlencoded body, one field per parameter.
     */
    @FormUrlEncoded
    @POST("/oauth/ivs/device_code")
    Call<CodeResponse> getCode(@Field(value = "client_id") String clientId,
                               @Field(value = "scope") String scope,
                               @Field(value = "scope_data") String scopeData);

    /**
     * Void result: the caller learns only whether the HTTP status was successful.
     */
    @GET("/oauth/device_inner")
    Call<Void> auth(@Query("user_code") String code);

    @Headers({"Content-Type:application/json"})
    @POST("/oauth/ivs/token")
    Call<TokenResponse> valid(@Body TokenRequest request);

}
