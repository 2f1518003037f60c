package com.iflytek.cyber.car.model;

/**
 * Plain data holder that pairs a code string with a message text.
 */
public class Message {
    public String code;
    public String message;
}
