package com.iflytek.cyber.car.model.music;

import com.google.gson.annotations.SerializedName;

/**
 * 设备详情（IFlyHome getDeviceDetail 的返回，Gson 解析）。只读取音乐开通信息：
 * music_access.music_enable 为 false 时，redirect_url 是开通音乐功能的网页。
 * JSON keys are snake_case; the camelCase spellings are accepted as well.
 */
public class DeviceDetail {

    @SerializedName(value = "music_access", alternate = {"musicAccess"})
    private MusicAccess musicAccess;

    public MusicAccess getMusicAccess() {
        return musicAccess;
    }

    public static class MusicAccess {
        @SerializedName(value = "music_enable", alternate = {"musicEnable"})
        private boolean musicEnable;

        @SerializedName(value = "redirect_url", alternate = {"redirectUrl"})
        private String redirectUrl;

        public boolean getMusicEnable() {
            return musicEnable;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
