/*
 * Builds one shared OkHttpClient per application context and rebuilds it only when a different
 * application context asks. Every request passes through an interceptor that rewrites its address
 * through url() and adds a bearer Authorization header from the stored access token. url() reads
 * the car.server system property on each call, so setting or clearing it affects the next request
 * without rebuilding the client.
 */
package com.iflytek.cyber.car.net;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.impl.utils.Tls12SocketFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 全局共用的 OkHttpClient：带上用户的 access_token；
 * 系统属性 car.server（如 http://127.0.0.1:8080）设置时，所有请求改发到该服务器
 */
public class OkHttpFactory {
    public static final String SERVER_PROPERTY = "car.server";

    private static OkHttpClient client;
    private static Context clientApp;

    public static synchronized OkHttpClient getClient(Context context) {
        final Context app = context.getApplicationContext();
        // The interceptor captures app to read the token, so a different application context needs
        // a fresh client.
        if (client == null || clientApp != app) {
            clientApp = app;
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        Request.Builder rb = request.newBuilder().url(HttpUrl.get(url(request.url().toString())));
                        String token = PreferenceManager.from(app).getString(PreferenceManager.KEY_ACCESS_TOKEN, null);
                        // A caller-set Authorization header wins. The token is read from
                        // preferences per request, so a refreshed token is picked up at once.
                        if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
                            rb.header("Authorization", "Bearer " + token);
                        }
                        return chain.proceed(rb.build());
                    });
            client = Tls12SocketFactory.enableTls12OnPreLollipop(builder).build();
        }
        return client;
    }

    /**
     * 按 car.server 改写地址的协议、主机和端口，路径与参数不变；未设置时原样返回
     */
    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        HttpUrl source = HttpUrl.parse(url);
        if (target == null || source == null) {
            return url;
        }
        return source.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
