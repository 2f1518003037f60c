/*
 * Stand-in for the Migu music SDK's request manager (com.rich.czlylibary, not served): only
 * findMusicInfoByid. It asks the stand-in server (system property car.server) for the song's info,
 * GET /migu/music/info, with OkHttp, sending the settings given to MiguCzlySDK; the reply is parsed
 * with Gson into a MusicinfoResult. The callback runs on OkHttp's thread.
 */
package com.rich.czlylibary.sdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.rich.czlylibary.bean.MusicinfoResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reports each lookup as onStart, then onSuccess or onFailed, then onFinish. Without an
 * application, channel code or device id, or with an unparsable server address, the failure comes
 * on the caller's thread before the method returns. An empty reply or one lacking resCode fails
 * with the empty-response code; any resCode, even an error one, reaches onSuccess.
 */
public class HttpClientManager {
    private static final String SERVER_PROPERTY = "car.server";
    /** Used while car.server is unset: no such host, so every request ends in onFailed. */
    private static final String DEFAULT_SERVER = "https://migu-music.example/";
    // 与服务端约定的结果码
    private static final String CODE_NOT_INITIALISED = "999098";
    private static final String CODE_EMPTY_RESPONSE = "999007";
    private static final String CODE_JSON_RESOLVED_FAILED = "999099";
    private static final String CODE_NETWORK = "999004";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    public static void findMusicInfoByid(String musicId, ResultCallback<MusicinfoResult> callback) {
        callback.onStart();
        MiguCzlySDK sdk = MiguCzlySDK.getInstance();
        if (!sdk.isInitialised() || TextUtils.isEmpty(sdk.getKey()) || TextUtils.isEmpty(sdk.getSmartDeviceId())) {
            callback.onFailed(CODE_NOT_INITIALISED, "SDK 未初始化（渠道码或设备 id 为空）");
            callback.onFinish();
            return;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = HttpUrl.parse(TextUtils.isEmpty(server) ? DEFAULT_SERVER : server);
        if (base == null) {
            callback.onFailed(CODE_NETWORK, "服务地址无效: " + server);
            callback.onFinish();
            return;
        }
        HttpUrl.Builder url = base.newBuilder()
                .addPathSegments("migu/music/info")
                .addQueryParameter("musicId", musicId == null ? "" : musicId)
                .addQueryParameter("channelCode", sdk.getKey())
                .addQueryParameter("smartDeviceId", sdk.getSmartDeviceId());
        if (!TextUtils.isEmpty(sdk.getPhoneNum())) url.addQueryParameter("phoneNum", sdk.getPhoneNum());
        if (!TextUtils.isEmpty(sdk.getUid())) url.addQueryParameter("uid", sdk.getUid());

        CLIENT.newCall(new Request.Builder().url(url.build()).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed(CODE_NETWORK, "网络请求失败: " + e.getMessage());
                callback.onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    MusicinfoResult result = TextUtils.isEmpty(text) ? null : new Gson().fromJson(text, MusicinfoResult.class);
                    if (result == null || result.getResCode() == null) {
                        callback.onFailed(CODE_EMPTY_RESPONSE, "服务端返回报文为空 (HTTP " + response.code() + ")");
                    } else {
                        callback.onSuccess(result);
                    }
                } catch (IOException e) {
                    callback.onFailed(CODE_NETWORK, "读取应答失败: " + e.getMessage());
                } catch (JsonParseException e) {
                    callback.onFailed(CODE_JSON_RESOLVED_FAILED, "json解析失败: " + e.getMessage());
                }
                callback.onFinish();
            }
        });
    }
}
