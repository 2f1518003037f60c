/*
 * Maps each headset command to a one-byte code and a display label. The code is the first byte of
 * each frame, whether sent to the headset or read from it, and lookups go by that code.
 */
package com.iflytek.cyber.car.device.bluetooth.headset;

public enum Command {
    /**
     * 唤醒
     */
    WAKE_UP("唤醒", 0x65),

    /**
     * 录音停止
     */
    RECORD_STOP("停止录音", 0x66),

    /**
     * 录音开始
     */
    RECORD_START("请求录音", 0x68),

    /**
     * 开启FM
     */
    FM_START("开启fm", 0x69),

    /**
     * 断开
     */
    DISCONNECT("断开", 0x6c),

    /**
     * 录音流
     */
    RECORD_DATA("录音数据", 0xFF);
    private String name;
    private int index;

    Command(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Scans every constant in turn and returns null when none has this code.
     */
    public static String getName(int index) {
        for (Command c : Command.values()) {
            if (c.getIndex() == index) {
                return c.name;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters change the shared enum constant, so the change is seen by every caller.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
