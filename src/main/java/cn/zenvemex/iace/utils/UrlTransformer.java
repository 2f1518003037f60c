package cn.zenvemex.iace.utils;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.MiguCzlySDK;
import com.rich.czlylibary.sdk.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class UrlTransformer {
    private static final String TAG = "UrlTransformer";

    public static final String MIGU_CHANNEL_CODE = "migu_channel_code";
    public static final String MIGU_PHONE_NUM = "migu_phone_num";
    public static final String MIGU_USER_ID = "migu_user_id";
    public static final String MIGU_DEVICE_ID = "migu_device_id";

    /**
     * Created lazily by get(), so every caller shares one property map and one cached SDK.
     */
    private static UrlTransformer transformer;

    /**
     * Keys are the MIGU_* constants above; a missing key reads as null, which getMiguSDK treats
     * like an empty value.
     */
    private Map<String, String> properties;

    public static UrlTransformer get() {
        if (transformer == null) {
            transformer = new UrlTransformer();
        }
        return transformer;
    }

    private UrlTransformer() {
        properties = new HashMap<>();
    }

    public void setProperty(String key, String object) {
        properties.put(key, object);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    private static String truncateUrlPage(String strURL){
        strURL=strURL.trim();
        String strAllParam=null;
        String[] arrSplit=null;
        arrSplit=strURL.split("[?]");
        if(strURL.length()>1) {
            if(arrSplit.length>1) {
                if(arrSplit[1]!=null) {
                    strAllParam=arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    private Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        String s = truncateUrlPage(url);
        if (s == null) {
            return params;
        }
        String[] p = s.split("[&]");
        for (String p0 : p) {
            String[] p1 = p0.split("[=]");
            if (p1.length > 1) {
                params.put(p1[0], p1[1]);
            } else {
                if (!"".equals(p1[0])) {
                    params.put(p1[0], "");
                }
            }
        }
        return params;
    }

    /**
     * Blocks the calling thread for up to about 5 s, so it should not run where a wait is
     * unacceptable. url must be non-null because startsWith is called on it directly.
     */
    public String transform(Context context, String url) {
        if (url.startsWith(MIGU_PREFIX)) {
            // If the SDK cannot be initialised, no request is made and the original URL is
            // returned.
            if (getMiguSDK(context) == null) {
                return url;
            }
            Map<String, String> params = getQueryParams(url);
            String id;
            if (params.isEmpty()) {
                id = url.substring(MIGU_PREFIX.length());
            } else if (params.containsKey("copyrightId")) {
                id = params.get("copyrightId");
            } else if (params.containsKey("musicId")) {
                id = params.get("musicId");
            } else {
                id = url.substring(MIGU_PREFIX.length(), url.indexOf('?'));
            }
            MiguGetUrlThread thread = new MiguGetUrlThread(id);
            thread.start();
            long start = System.currentTimeMillis();
            long end = 0;
            // elapsed is updated after each check, so the loop ends once a result arrives or at
            // least REQUEST_TIMEOUT ms have passed. An interrupted sleep is only logged, and
            // polling continues.
            while (thread.getMusicInfoResult() == null &&
                    end < REQUEST_TIMEOUT) {
                end = System.currentTimeMillis() - start;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "线程操作出错");
                }
            }
            MusicinfoResult musicinfoResult = thread.getMusicInfoResult();
            // onFailed never stores a result, so a failed request is handled here as a timeout
            // after the full wait.
            if (musicinfoResult == null) {
                if (end >= REQUEST_TIMEOUT) {
                    Log.e(TAG, "咪咕接口请求超时");
                }
            } else if (MiguConstant.CODE_SUCCESS.equals(musicinfoResult.getResCode())) {
                MusicInfo info = musicinfoResult.getMusicInfo();
                Log.d(TAG, "咪咕接口转换成功：" + musicinfoResult.toString());
                String playUrl = info.getListenUrl();
                // A success response without a listen URL also leaves the input URL as the answer.
                if (TextUtils.isEmpty(playUrl)) {
                    return url;
                }
                return playUrl;
            }
        } else {
            Log.e(TAG, "无法处理的 URL: " + url);
        }
        return url;
    }

    @Nullable
    private MiguCzlySDK getMiguSDK(Context context) {
        if (mMiguSDK == null) {
            String channelCode = getProperty(MIGU_CHANNEL_CODE);
            String phoneNum = getProperty(MIGU_PHONE_NUM);
            String userId = getProperty(MIGU_USER_ID);
            String deviceId = getProperty(MIGU_DEVICE_ID);
            // Only report which values are present; the channel code and phone number stay out of the log
            Log.d(TAG, "channelCode set: " + !TextUtils.isEmpty(channelCode)
                    + " phoneNum set: " + !TextUtils.isEmpty(phoneNum)
                    + " userId set: " + !TextUtils.isEmpty(userId)
                    + " deviceId set: " + !TextUtils.isEmpty(deviceId));
            try {
                if (TextUtils.isEmpty(channelCode) || TextUtils.isEmpty(deviceId)) {
                    Log.e(TAG, "初始化咪咕 SDK 失败，请检查渠道码或 deviceId");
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

    /**
     * Set once initialisation succeeds and reused for every later transform.
     */
    private MiguCzlySDK mMiguSDK;

    private static final String MIGU_PREFIX = "migu://";

    /**
     * Milliseconds, compared against System.currentTimeMillis() differences in transform.
     */
    private static final Long REQUEST_TIMEOUT = 5000L;

    /**
     * Result codes returned by the Migu service; transform and the thread's onSuccess compare
     * getResCode() only against CODE_SUCCESS.
     */
    private static final class MiguConstant {
        // 成功
        static final String CODE_SUCCESS = "000000";

        // 没有对应服务权限
        static final String CODE_NO_PERMISSION = "999001";

        static final String CODE_NO_SOURCE = "999002";

        // 禁止无关接口的使用
        static final String CODE_NO_SUCH_METHOD = "999003";

        // 服务繁忙，请稍后再试
        static final String CODE_BUSY = "999004";

        static final String CODE_ILLEGAL = "999005";

        // 服务端鉴权失败
        static final String CODE_CH_CODE_AUTH_FAILED = "999006";

        // 咪咕后台无对应的渠道配置信息
        static final String CODE_NO_SUCH_CH_CODE = "999011";

        // 请求参数出错
        static final String CODE_REQUEST_PARAMS_ERROR = "999098";

        // 服务端返回报文为空
        static final String CODE_EMPTY_RESPONSE = "999007";

        // json解析失败
        static final String CODE_JSON_RESOLVED_FAILED = "999099";

        // 未查询到对应歌曲
        static final String CODE_QUERY_NO_MESSAGE = "300002";

        // 未查询到符合条件的歌单
        static final String CODE_NO_SUCH_MUSIC_LIST =  "999009";

        static final String CODE_BLACKLIST_LIMIT = "999010";

        // 未查询到符合条件的歌单合集
        static final String CODE_NO_SUCH_COLLECTION = "999008";
    }

    /**
     * Runs a single lookup for one id; transform creates a new thread per call and reads its
     * result by polling.
     */
    private class MiguGetUrlThread extends Thread {
        private String musicId;
        /**
         * volatile so the write made in the SDK callback becomes visible to the thread polling in
         * transform.
         */
        private volatile MusicinfoResult musicinfoResult;

        MiguGetUrlThread(String musicId) {
            this.musicId = musicId;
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
                public void onSuccess(MusicinfoResult musicinfoResult) {
                    // Stored even for non-success codes, so transform stops waiting and decides by
                    // the code.
                    MiguGetUrlThread.this.musicinfoResult = musicinfoResult;
                    if (!MiguConstant.CODE_SUCCESS.equals(musicinfoResult.getResCode())) {
                        Log.e(TAG, "咪咕请求失败 —— code: " + musicinfoResult.getResCode() +
                                ", message: " + musicinfoResult.getResMsg());
                    }
                }

                @Override
                public void onFailed(String code, String message) {
                    Log.d(TAG, code + " " + message);
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }
}
