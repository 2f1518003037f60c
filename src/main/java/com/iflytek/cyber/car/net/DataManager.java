/*
 * Sends login and verification-code requests through Retrofit API interfaces created by the
 * application object. Login runs asynchronously and reports to the single DataCallback set by
 * registerCallback: onLogin on success, onLoadFailed otherwise. Its result is dropped if no
 * callback is registered when it returns. The verification-code request takes its own Retrofit
 * callback instead.
 */
package com.iflytek.cyber.car.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.model.user.VerifyCodeResp;
import com.iflytek.cyber.car.net.api.AddressApi;
import com.iflytek.cyber.car.net.api.LoginApi;
import com.iflytek.cyber.car.impl.auth.DeviceId;
import com.iflytek.cyber.car.util.L;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataManager {

    private Context context;
    /**
     * Holds one listener only. A later registerCallback replaces the earlier one, and null means
     * results are discarded.
     */
    private DataCallback callback;

    public DataManager(Context context) {
        this.context = context;
    }

    public void registerCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void refreshToken(String accessToken) {

    }


    public void login(String username, String password) {
        Call<Token> loginResultCall =
                getLoginApi().login(username, password, DeviceId.get(context));
        // The callback field is read when the response arrives, not when login is called, so a
        // listener registered in between still gets the result.
        loginResultCall.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(@NonNull Call<Token> call, @NonNull Response<Token> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        callback.onLogin(response.body());
                    } else {
                        callback.onLoadFailed(null, response);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Token> call, @NonNull Throwable t) {
                // A transport failure passes the throwable with a null response; an HTTP error
                // passes a null throwable with the response.
                L.e(t, "LoginResult: %s", t);
                if (callback != null) {
                    callback.onLoadFailed(t, null);
                }
            }
        });
    }

    private LoginApi getLoginApi() {
        return CarApp.from(context).createApi(LoginApi.class);
    }

    private AddressApi getEventApi() {
        return CarApp.from(context).createApi(AddressApi.class);
    }

    public void getVerifyCode(String phone, Callback<VerifyCodeResp> callback) {
        Call<VerifyCodeResp> call = getLoginApi().getVerifyCode(phone);
        call.enqueue(callback);
    }
}
