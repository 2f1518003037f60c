package com.iflytek.cyber.car.impl.utils;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.cyber.car.util.logger.L;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.MiguCzlySDK;
import com.rich.czlylibary.sdk.ResultCallback;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * URL 转换器，用于将音乐厂商的 URL 转换为可直接播放的 URL
 */
public class CarUrlTransformer {

    public static final String MIGU_USER_ID = "migu_user_id";
    public static final String MIGU_DEVICE_ID = "migu_device_id";
    public static final String MIGU_CHANNEL_CODE = "migu_channel_code";
    public static final String MIGU_PHONE_NUM = "migu_phone_num";

    /**
     * Created by the first get() call and reused after that.
     */
    private static CarUrlTransformer transformer;

    private MiguCzlySDK mMiguSDK;
    /**
     * Keyed by the MIGU_* constants. It is read only while the SDK is first built, so later
     * changes do not reach an SDK that already exists.
     */
    private Map<String, String> properties;
    private static final String TAG = "UrlTransformer";

    private static final String MIGU_PREFIX = "migu://";

    /**
     * Milliseconds of elapsed time that the polling loop in transform waits for a lookup result.
     */
    private static final Long REQUEST_TIMEOUT = 5000L;

    private CarUrlTransformer() {
        properties = new HashMap<>();
    }

    public static CarUrlTransformer get() {
        if (transformer == null) {
            transformer = new CarUrlTransformer();
        }
        return transformer;
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    private static String truncateUrlPage(String strURL) {
        String strAllParam = null;
        String trimmedUrl = strURL.trim();
        String params[] = trimmedUrl.split("[?]");
        if (trimmedUrl.length() > 1) {
            if (params.length > 1) {
                if (params[1] != null) {
                    strAllParam = params[1];
                }
            }
        }
        return strAllParam;
    }

    /**
     * Splits the query on '&' and each pair on '='. For example, "a=1&b&&c=2=3" gives a→1, b→"",
     * c→2: empty pieces are skipped, text after a second '=' is dropped, and a repeated key keeps
     * its last value. A URL with no query yields an empty map.
     */
    private Map<String, String> getQueryParams(String url) {
        Map<String, String> map = new HashMap<>();
        String param = truncateUrlPage(url);
        if (param != null) {
            String params[] = param.split("[&]");
            for (String s : params) {
                String[] p = s.split("[=]");
                if (p.length > 1) {
                    map.put(p[0], p[1]);
                } else if (!"".equals(p[0])) {
                    map.put(p[0], "");
                }
            }
        }
        return map;
    }

    /**
     * Non-migu URLs come back as given. For migu links, each failure (no SDK, timeout, error code,
     * empty listen URL) also returns the original string.
     */
    public String transform(Context context, String url) {
        L.e("开始转换url:" + url);
        String uri = url;
        if (uri.startsWith(MIGU_PREFIX)) {
            MiguCzlySDK sdk = getMiguSDK(context);
            if (sdk == null) {
                return url;
            }
            String musicId;
            Map<String, String> queries = getQueryParams(uri);
            if (queries.isEmpty()) {
                musicId = uri.substring(MIGU_PREFIX.length());
            } else {
                if (queries.containsKey("copyrightId")) {
                    musicId = queries.get("copyrightId");
                } else if (queries.containsKey("musicId")) {
                    musicId = queries.get("musicId");
                } else {
                    musicId = uri.substring(MIGU_PREFIX.length(), uri.indexOf('?'));
                }
            }
            L.e("musicId:" + musicId);
            if (musicId == null) {
                CrashReport.postCatchedException(new Throwable("musicId为null,当前url为" + uri));
            }
            // Lookup failures that the SDK reports are shown to the user as a long toast.
            MiguGetUrlThread getUrlThread = new MiguGetUrlThread(musicId, message -> {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            });
            getUrlThread.start();
            // poll for the asynchronous result until it arrives or the timeout passes
            long startTime = System.currentTimeMillis();
            long duration = 0;
            // An SDK failure never sets a result, so in that case the loop runs for the full
            // timeout. Each duration is taken before a sleep, so the wait can run a little past
            // the timeout.
            while (getUrlThread.getMusicInfoResult() == null && duration < REQUEST_TIMEOUT) {
                duration = System.currentTimeMillis() - startTime;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("线程操作出错");
                }
            }
            MusicinfoResult musicInfoResult = getUrlThread.getMusicInfoResult();
            if (musicInfoResult == null) {
                if (duration >= REQUEST_TIMEOUT) {
                    L.e("咪咕接口请求超时");
                }
            } else {
                // Only this exact result code takes the success path. If the listen URL is empty,
                // the result falls back to the original link.
                if ("000000".equals(musicInfoResult.getResCode())) {
                    MusicInfo musicInfo = musicInfoResult.getMusicInfo();
                    L.e("咪咕接口转换成功：" + musicInfo.getListenUrl());
                    uri = musicInfo.getListenUrl();
                    if (TextUtils.isEmpty(uri)) {
                        uri = url;
                    }
                } else {
                    // For any other code, the SDK's message is toasted and the migu link is
                    // returned unchanged.
                    L.e("咪咕接口转换失败：" + musicInfoResult.toString());
                    Toast.makeText(context, musicInfoResult.getResMsg(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            L.e("无法处理的 URL: " + uri);
        }

        return uri;
    }

    @Nullable
    private MiguCzlySDK getMiguSDK(Context context) {
        if (mMiguSDK == null) {
            String channelCode = getProperty(MIGU_CHANNEL_CODE);  //接入渠道码
            String phoneNum = getProperty(MIGU_PHONE_NUM);        //手机号-----此参数可选
            String userId = getProperty(MIGU_USER_ID);            //用户ID-----此参数可选
            String deviceId = getProperty(MIGU_DEVICE_ID);        //必填

            L.e("channelCode set: " + !TextUtils.isEmpty(channelCode)
                    + ", phoneNum set: " + !TextUtils.isEmpty(phoneNum)
                    + ", userId set: " + !TextUtils.isEmpty(userId)
                    + ", deviceId set: " + !TextUtils.isEmpty(deviceId));
            try {
                if (TextUtils.isEmpty(channelCode)
                        || TextUtils.isEmpty(deviceId)) {
                    L.e("初始化咪咕 SDK 失败，请检查渠道码或 deviceId");
                    return null;
                }

                mMiguSDK = MiguCzlySDK.getInstance()
                        .init((Application) context.getApplicationContext())
                        .setKey(channelCode)
                        .setSmartDeviceId(deviceId);

                if (!TextUtils.isEmpty(phoneNum)) {
                    mMiguSDK.setPhoneNum(phoneNum);
                }

                if (!TextUtils.isEmpty(userId)) {
                    mMiguSDK.setUid(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mMiguSDK;
    }

    private interface Callback {
        void onFailed(String msg);
    }

    /**
     * Runs one lookup by id. A result is stored on every SDK success, whatever its code, while a
     * failure only calls back and leaves the result null.
     */
    private class MiguGetUrlThread extends Thread {

        private Callback callback;

        private String musicId;
        /**
         * Volatile so that the value written from the SDK callback is seen by the polling loop in
         * transform.
         */
        private volatile MusicinfoResult musicinfoResult;

        MiguGetUrlThread(String musicId, Callback callback) {
            this.musicId = musicId;
            this.callback = callback;
        }

        MusicinfoResult getMusicInfoResult() {
            return musicinfoResult;
        }

        @Override
        public void run() {
            super.run();
            HttpClientManager.findMusicInfoByid(musicId, new ResultCallback<MusicinfoResult>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(MusicinfoResult result) {
                    musicinfoResult = result;
                    if (!"000000".equals(result.getResCode())) {
                        L.e("咪咕请求失败 —— code: " + result.getResCode() + ", message: "
                                + result.getResMsg());
                    }
                }

                @Override
                public void onFailed(String s, String s1) {
                    L.e(s + " " + s1);
                    callback.onFailed(s1);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }
}
