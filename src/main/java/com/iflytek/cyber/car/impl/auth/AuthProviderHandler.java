/*
 * The engine token is kept in preferences and the state in mAuthState. Every refresh path reads
 * the stored token. An empty token marks UNINITIALIZED at once; otherwise the result of the
 * capability report decides between REFRESHED and AUTHORIZATION_FAILED, and that result is applied
 * on the main thread. Each state is pushed to the engine, and through onAuthStateChanged also
 * posted as an AUTH_LOG card; REFRESHED additionally moves the reconnect state to 2. Switching
 * devices first stores that device's saved token, or hands the device to LoginWithHide when it has
 * none.
 */
package com.iflytek.cyber.car.impl.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.impl.capabilities.CapabilitiesProvider;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import cn.zenvemex.iace.zenvemex.AuthProvider;

/**
 * 授权：引擎使用的设备 token 存在 app_access_token。上报能力成功即授权刷新完成；
 * 连接的设备没有 token 时，用 LoginWithHide 为它隐式授权。
 */
public class AuthProviderHandler extends AuthProvider {
    private static final String sTag = "AuthProvider";

    private final Context mContext;
    private final LoggerHandler mLogger;
    private final CapabilitiesProvider mCapabilitiesProvider;
    private final LoginWithHide mLoginWithHide;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AuthState mAuthState = AuthState.UNINITIALIZED;

    public AuthProviderHandler(Context context, LoggerHandler logger, CapabilitiesProvider capabilitiesProvider) {
        mContext = context;
        mLogger = logger;
        mCapabilitiesProvider = capabilitiesProvider;
        mLoginWithHide = new LoginWithHide(context,
                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE), this);
    }

    @Override
    public String getAuthToken() {
        String token = PreferenceManager.getString(mContext, PreferenceManager.KEY_DEVICE_ACCESS_TOKEN);
        // A missing token becomes "", which refresh() treats as not logged in.
        return token == null ? "" : token;
    }

    @Override
    public AuthState getAuthState() {
        return mAuthState;
    }

    /**
     * 通知引擎，并以 AUTH_LOG 卡片通知界面
     */
    public void onAuthStateChanged(AuthState state, AuthError error) {
        setAuthState(state, error);
        JSONObject template = new JSONObject();
        try {
            template.put("auth_state", state.toString());
            // A JSON failure is only logged, and the card is still posted with whatever keys were
            // set.
            template.put("auth_error", error.toString());
        } catch (JSONException e) {
            mLogger.postError(sTag, e.getMessage());
        }
        mLogger.postDisplayCard(template, LoggerHandler.AUTH_LOG);
    }

    private void setAuthState(AuthState state, AuthError error) {
        mAuthState = state;
        // Only REFRESHED touches the reconnect state; UNINITIALIZED leaves it as it was.
        if (state == AuthState.REFRESHED) {
            setReconnectState(2);
        }
        authStateChange(state, error);
    }

    public void login() {
        refresh();
    }

    /**
     * 退出：清除设备 token
     */
    public void logout() {
        // With the key removed, getAuthToken returns "", so a later login() reports UNINITIALIZED
        // until a token is stored again.
        PreferenceManager.from(mContext).edit().remove(PreferenceManager.KEY_DEVICE_ACCESS_TOKEN).apply();
        onAuthStateChanged(AuthState.UNINITIALIZED, AuthError.NO_ERROR);
    }

    /**
     * 只让引擎退出当前授权，不通知界面（随后会用新的 token 重新初始化）
     */
    public void logoutWithNotNotify() {
        setAuthState(AuthState.UNINITIALIZED, AuthError.NO_ERROR);
    }

    public void onInitialize() {
        refresh();
    }

    public void onReInit() {
        refresh();
    }

    /**
     * 连接了新的设备：用它保存的 token 上报能力；没有 token 时先为它授权
     */
    public void reportCapabilitiesAndRefresh(String deviceName) {
        L.e("上报能力:" + deviceName);
        List<ConnectDevice> devices = new BluetoothHelper(mContext).query(deviceName);
        // Only the first matching record is used; a null or empty query result counts as no token.
        String token = devices == null || devices.isEmpty() ? null : devices.get(0).deviceToken;
        // The literal text "null" is also treated as a missing token.
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            // Set to 1 before reAuth starts, and the method returns without calling refresh().
            setReconnectState(1);
            mLoginWithHide.reAuth(deviceName);
            return;
        }
        // The device's token becomes the engine token before refresh(), which reads it back
        // through getAuthToken.
        PreferenceManager.putString(mContext, PreferenceManager.KEY_DEVICE_ACCESS_TOKEN, token);
        refresh();
    }

    private void refresh() {
        String token = getAuthToken();
        if (TextUtils.isEmpty(token)) {
            onAuthStateChanged(AuthState.UNINITIALIZED, AuthError.NO_ERROR);
            return;
        }
        // Both outcomes are posted to mMainHandler, so the state change always runs on the main
        // thread, whatever thread reports the result.
        mCapabilitiesProvider.report(token, new CapabilitiesProvider.RequestCallback() {
            @Override
            public void onSuccess() {
                mMainHandler.post(() -> onAuthStateChanged(AuthState.REFRESHED, AuthError.NO_ERROR));
            }

            @Override
            public void onFailed(int code, String errorBody) {
                mLogger.postError(sTag, "report capabilities failed: " + code + " " + errorBody);
                // A failed report leaves the reconnect state alone, since only REFRESHED changes
                // it.
                mMainHandler.post(() -> onAuthStateChanged(AuthState.UNINITIALIZED, AuthError.AUTHORIZATION_FAILED));
            }
        });
    }

    /**
     * 1：正在为设备授权，界面显示等待；2：完成
     */
    private void setReconnectState(int state) {
        // A repeated value is ignored, so a second REFRESHED posts no new IVS_RECONNECT card.
        if (CarApp.from(mContext).getReconnectState() == state) {
            return;
        }
        // Stored on CarApp before the card is posted, so the check above sees it on the next call.
        CarApp.from(mContext).setReconnectState(state);
        JSONObject template = new JSONObject();
        try {
            template.put("state", state);
        } catch (JSONException e) {
            mLogger.postError(sTag, e.getMessage());
        }
        mLogger.postDisplayCard(template, LoggerHandler.IVS_RECONNECT);
    }
}
