/*
 * Builds the byte frames written to the headset, each starting with its command code.
 */
package com.iflytek.cyber.car.device.bluetooth.headset;

import com.iflytek.cyber.car.util.logger.L;

public class SendDataUtils {

    /**
     * 开始录音请求
     */
    public static byte[] startRecordRequest(int type) {
        L.e("请求录音");
        // Frame layout is code, 0x01, type, two zero bytes, then 0x01. The stop frame has the same
        // layout without the last byte.
        return new byte[]{
                (byte) Command.RECORD_START.getIndex(), 0x01, (byte) type, 0x00, 0x00, 0x01
        };
    }

    /**
     * 停止录音
     */
    public static byte[] stopRecordRequest(int type) {
        L.e("停止录音");
        return new byte[]{
                (byte) Command.RECORD_STOP.getIndex(), 0x01, (byte) type, 0x00, 0x00
        };
    }

    public static byte[] startFmRequest(int code) {
        L.e("启动fm：" + code);
        // The code goes low byte first and only its low 16 bits are sent. For example, 0x1234
        // gives 0x69, 0x34, 0x12.
        return new byte[]{
                (byte) Command.FM_START.getIndex(), (byte) code, (byte) (code >> 8)
        };
    }

    public static byte[] startDisconnectRequest() {
        return new byte[]{
                (byte) Command.DISCONNECT.getIndex()
        };
    }
}
