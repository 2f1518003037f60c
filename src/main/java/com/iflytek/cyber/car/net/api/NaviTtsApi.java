/*
 * Retrofit interface that posts a TtsRequest body to /tts and returns a Tts response call.
 */
package com.iflytek.cyber.car.net.api;

import com.iflytek.cyber.car.model.tts.Tts;
import com.iflytek.cyber.car.model.tts.TtsRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 导航播报文本合成，返回可播放的音频地址
 */
public interface NaviTtsApi {

    @POST("/tts")
    Call<Tts> tts(@Body TtsRequest request);
}
