/*
 * Holds text-to-speech request text; action defaults to "url".
 */
package com.iflytek.cyber.car.model.tts;

public class TtsRequest {
    public String action = "url";
    public String text;
}
