/*
 * Gson-mapped request body with snake_case JSON keys. One constructor fills groupId and the other
 * fills musicIds, leaving the other field null, which Gson omits by default.
 */
package com.iflytek.cyber.car.model.music;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicRequest {

    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("music_id")
    public String musicId;
    @SerializedName("music_ids")
    public List<String> musicIds;

    public MusicRequest(String deviceId, String musicId, String groupId) {
        this.deviceId = deviceId;
        this.musicId = musicId;
        this.groupId = groupId;
    }

    public MusicRequest(String deviceId, String musicId, List<String> musicIds) {
        this.deviceId = deviceId;
        this.musicId = musicId;
        this.musicIds = musicIds;
    }
}
