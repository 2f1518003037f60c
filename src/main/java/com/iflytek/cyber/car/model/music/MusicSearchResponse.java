package com.iflytek.cyber.car.model.music;

import java.util.List;

/**
 * 音乐搜索的应答：{"results":[Song...]}，一页结果
 */
public class MusicSearchResponse {
    private List<Song> results;

    /**
     * null when the body has no "results".
     */
    public List<Song> getResults() {
        return results;
    }
}
