package com.iflytek.cyber.car.observer.custom.template;

/**
 * Gson target for a Text template. countDown becomes the bubble's duration in ms; 0 means the
 * bubble is dismissed manually.
 */
public class TextData {
    private String text;
    private long countDown;

    public String getText() {
        return text;
    }

    public long getCountDown() {
        return countDown;
    }
}
