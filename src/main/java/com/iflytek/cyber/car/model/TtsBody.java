/*
 * Pairs a text with an action string that starts as "url" until changed.
 */
package com.iflytek.cyber.car.model;

public class TtsBody {
    public String action = "url";
    public String text;
}
