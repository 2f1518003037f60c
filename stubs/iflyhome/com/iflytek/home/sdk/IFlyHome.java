/*
 * Stand-in for the device-cloud SDK (com.iflytek.home.sdk IFlyHome, not served): only the calls the app
 * makes - device detail, music groups, songs of a group, search, and playing a song or a group on the
 * device. Each call is one HTTP request to the stand-in server (system property car.server) under
 * /iflyhome/..., made with Retrofit/OkHttp; the reply is handed back as a string on the main thread.
 * When the cloud is told to play, it makes the device play: see playOnDevice.
 */
package com.iflytek.home.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.home.sdk.callback.ResponseCallback;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public final class IFlyHome {
    private static final String TAG = "IFlyHome";
    private static final String SERVER_PROPERTY = "car.server";
    /** Used while car.server is unset: no such host, so every call ends in onFailure. */
    private static final String DEFAULT_SERVER = "https://device-cloud.example/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final IFlyHome INSTANCE = new IFlyHome();

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private String baseUrl;
    private Api api;
    private String token;

    /** The service's paths; every reply is taken as a string. */
    interface Api {
        @GET("iflyhome/devices/{device_id}")
        Call<String> deviceDetail(@Path("device_id") String deviceId);

        @GET("iflyhome/music/groups")
        Call<String> musicGroups(@Query("device_id") String deviceId);

        @GET("iflyhome/music/groups/{group_id}/songs")
        Call<String> songs(@Path("group_id") String groupId, @Query("page") int page, @Query("limit") int limit);

        @GET("iflyhome/music/search")
        Call<String> search(@Query("device_id") String deviceId, @Query("keyword") String keyword,
                            @Query("page") int page, @Query("limit") int limit);

        @POST("iflyhome/music_control/play")
        Call<String> play(@Body RequestBody body);

        @POST("iflyhome/music_control/play_group")
        Call<String> playGroup(@Body RequestBody body);
    }

    private IFlyHome() {
    }

    /**
     * The account token the SDK holds. The app never signs in to this SDK, so it stays null.
     */
    public String getToken() {
        return token;
    }

    public void getDeviceDetail(String deviceId, ResponseCallback callback) {
        enqueue(api().deviceDetail(deviceId), callback, false);
    }

    public void getMusicGroups(String deviceId, ResponseCallback callback) {
        enqueue(api().musicGroups(deviceId), callback, false);
    }

    /**
     * page counts from 0 here (the app asks for page 0 first); the service's pages count from 1.
     */
    public void getSongs(String groupId, int page, int limit, ResponseCallback callback) {
        enqueue(api().songs(groupId, page + 1, limit), callback, false);
    }

    /**
     * page counts from 1, as the service's.
     */
    public void searchMusic(String deviceId, String keyword, int page, int limit, ResponseCallback callback) {
        enqueue(api().search(deviceId, keyword, page, limit), callback, false);
    }

    /**
     * Plays one song on the device.
     */
    public void musicControlPlay(String deviceId, String musicId, String source, ResponseCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("device_id", deviceId);
        body.put("music_id", musicId);
        body.put("source", source);
        enqueue(api().play(json(body)), callback, true);
    }

    /**
     * Plays a group on the device from musicId, or from its first playable song when musicId is null.
     */
    public void musicControlPlayGroup(String deviceId, String musicId, String groupId, ResponseCallback callback) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("device_id", deviceId);
        body.put("music_id", musicId);
        body.put("group_id", groupId);
        enqueue(api().playGroup(json(body)), callback, true);
    }

    private RequestBody json(Map<String, String> body) {
        return RequestBody.create(JSON, gson.toJson(body));
    }

    /**
     * The service at car.server; built again when the property changes (a new server, a new port).
     */
    private synchronized Api api() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            server = DEFAULT_SERVER;
        }
        String url = server.endsWith("/") ? server : server + "/";
        if (api == null || !url.equals(baseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(new StringConverterFactory())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(Api.class);
            baseUrl = url;
        }
        return api;
    }

    private void enqueue(Call<String> call, ResponseCallback callback, boolean play) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (play && response.isSuccessful()) {
                    playOnDevice(response.body());
                }
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The cloud makes the device play the song of a play reply ({"music": {..., "url"}}). The device's
     * player here is the stand-in voice engine, which is on the class path only in tests, so it is
     * reached by reflection and only when present.
     */
    private static void playOnDevice(String reply) {
        try {
            JsonObject music = new Gson().fromJson(reply, JsonObject.class).getAsJsonObject("music");
            JsonElement url = music == null ? null : music.get("url");
            if (url == null || url.isJsonNull()) {
                return;
            }
            Class<?> engineClass = Class.forName("standin.engine.StandInEngine");
            Object engine = engineClass.getMethod("get").invoke(null);
            if (engine != null) {
                engineClass.getMethod("play", String.class).invoke(engine, url.getAsString());
            }
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "no stand-in engine in this process, nothing to play on");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "the stand-in engine could not play", e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "bad play reply: " + reply, e);
        }
    }

    /** Hands every reply body back as the string it is. */
    private static final class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
        }
    }
}
