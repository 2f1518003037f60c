/*
 * Holds the code and URL fields of a text-to-speech result.
 */
package com.iflytek.cyber.car.model.tts;

public class Tts {
    public String code;
    public String url;
}
