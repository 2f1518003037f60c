/*
 * Runs a device-code authorization with no user interface, for the given device id. reAuth
 * requests a user code and a device code, approves the user code, then ivsToken polls the token
 * endpoint until the answer is no longer pending. On success it stores the refresh and access
 * tokens and the product DSN, and logs out the auth provider without notifying. It then saves the
 * new token for the device and sends a restart action to EngineService. Each step runs in Retrofit
 * callbacks; failures are only logged.
 */
package com.iflytek.cyber.car.impl.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.model.auth.CodeResponse;
import com.iflytek.cyber.car.model.auth.TokenRequest;
import com.iflytek.cyber.car.model.auth.TokenResponse;
import com.iflytek.cyber.car.net.api.AuthApi;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Objects;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginWithHide extends Observable {

    private Context mContext;
    private SharedPreferences mPreferences;
    private AuthProviderHandler authProvider;

    /**
     * The context is used to build API clients, read string resources, open BluetoothHelper and
     * start the service; p receives the refresh token and DSN.
     */
    LoginWithHide(Context context, SharedPreferences p, AuthProviderHandler authProvider){
        this.mContext = context;
        this.mPreferences = p;
        this.authProvider = authProvider;
    }

    void reAuth(final String deviceId){
        // deviceId must not be null, since it is logged, stripped and later stored.
        L.e("重新授权:" + deviceId);
        // 重新获取Token
        AuthApi authApi = CarApp.from(mContext).createAuthApi();
        // The scope JSON embeds the device id with underscores and hyphens removed, e.g.
        // "ab_12-cd" becomes "ab12cd".
        authApi.getCode(
                "YOUR_CLIENT_ID",
                "user_ivs_all",
                "{\"user_ivs_all\": {\"device_id\":\"" + deviceId.replace("_", "").replace("-", "") + "\"}}"
        ).enqueue(new Callback<CodeResponse>() {
            @Override
            public void onResponse(Call<CodeResponse> call, final Response<CodeResponse> codeResponse) {
                // Only a 2xx response continues; the body is then used without a null check.
                if(codeResponse.isSuccessful()){
                    L.e("隐式授权之获取user_code和device_code成功");
                    L.e(codeResponse.body().toString());
                    // Approving the user code is the second step; only its success leads to token
                    // polling.
                    authApi.auth(codeResponse.body().userCode)
                            .enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if(response.isSuccessful()){
                                        L.e("隐式授权成功");
                                        // 获取token
                                        ivsToken(codeResponse.body().deviceCode, deviceId);
                                    } else {
                                        L.e("隐式授权失败1"+response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    L.e("隐式授权失败2");
                                }
                            });
                } else {
                    L.e("隐式授权之获取user_code和device_code失败1");
                }
            }

            @Override
            public void onFailure(Call<CodeResponse> call, Throwable t) {
                L.e("隐式授权之获取user_code和device_code失败2");
            }
        });
    }

    private void ivsToken(final String deviceCode, final String deviceId) {
        AuthApi api = CarApp.from(mContext).createAuthApi();
        TokenRequest request = new TokenRequest();
        request.clientId = "YOUR_CLIENT_ID";
        // The request carries the client id and the device code from the code step.
        request.deviceCode = deviceCode;
        api.valid(request)
                .enqueue(new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                        if (response.isSuccessful()) {
                            // A null body throws here inside the callback. "access_denied" stops
                            // with a log, while "authorization_pending" calls ivsToken again at
                            // once with no delay or limit, so polling goes on until another answer
                            // arrives.
                            if (Objects.requireNonNull(response.body()).error != null
                                    && response.body().error.equals("access_denied")) {
                                // 授权失败
                                L.e("验证授权失败3");
                            } else if (response.body().error != null
                                    && response.body().error.equals("authorization_pending")) {
                                // 授权中
                                ivsToken(deviceCode, deviceId);
                            } else {
                                // Any other body, including an unrecognized error value, is
                                // treated as success.
                                L.e("验证授权成功");
                                L.e(response.body().toString());
                                // The response's deviceToken is used as the access token.
                                String access_token = response.body().deviceToken;
                                String refresh_token = response.body().refreshToken;
                                L.e("当前DEVICE ACCESS TOKEN:"+ access_token);
                                SharedPreferences.Editor editor = mPreferences.edit();
                                // The refresh token goes into the given preferences under a
                                // resource-named key, while the access token goes to the app
                                // PreferenceManager as "app_access_token".
                                editor.putString(mContext.getString(
                                        R.string.preference_refresh_token), refresh_token);
                                editor.apply();
                                PreferenceManager.putString(
                                        mContext,
                                        "app_access_token",
                                        access_token);
                                // PRODUCT_DSN uses the same stripped id as the scope JSON.
                                mPreferences.edit()
                                        .putString("PRODUCT_DSN", deviceId.replace("_", "").replace("-", ""))
                                        .apply();
                                // device_token保存到数据库
                                authProvider.logoutWithNotNotify();
                                // After the provider logout, a ConnectDevice whose name is the
                                // unstripped deviceId carries the new token to
                                // BluetoothHelper.updateToken.
                                ConnectDevice device = new ConnectDevice();
                                device.name = deviceId;
                                device.deviceToken = access_token;

                                new BluetoothHelper(mContext).updateToken(device);

                                Intent intent = new Intent(mContext, EngineService.class);
                                // The restart intent is sent last, after all tokens have been
                                // written.
                                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.RESTART_ENGINE");
                                mContext.startService(intent);
                            }
                        } else {
                            // 验证授权失败
                            L.e("验证授权失败1");
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {
                        // 验证授权失败
                        L.e("验证授权失败2");
                    }
                });
    }
}
