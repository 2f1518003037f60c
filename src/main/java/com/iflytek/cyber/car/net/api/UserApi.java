/*
 * Retrofit calls for the user profile: fetch it, replace the avatar or other fields, and upload
 * contacts.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.Message;
import com.iflytek.cyber.car.model.user.UserContacts;
import com.iflytek.cyber.car.model.user.UserInfo;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;

public interface UserApi {

    @GET("/user/info")
    Call<UserInfo> getUserInfo();

    /**
     * Two updateUserInfo overloads; Retrofit picks by argument type, a MultipartBody.Part for the
     * avatar or a RequestBody for the JSON info.
     */
    @Multipart
    @PUT("/user/avatar")
    Call<UserInfo> updateUserInfo(@Part MultipartBody.Part file);

    @Headers({"Content-Type: application/json"})
    @PUT("/user/info")
    Call<UserInfo> updateUserInfo(@Body RequestBody requestBody);

    @PUT("/user/contacts")
    Call<Message> uploadContacts(@Body UserContacts contacts);
}
