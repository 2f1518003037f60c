/*
 * Parses frames read from the headset into ReceiveData. The first byte picks the command, and
 * audio frames are cut into fixed-size packets whose payloads are kept.
 */
package com.iflytek.cyber.car.device.bluetooth.headset;

import java.util.ArrayList;
import java.util.List;

public class ReceiveDataUtils {

    /**
     * 处理蓝牙数据为命令
     */
    public static ReceiveData convertData(byte[] data) {
        ReceiveData receiveData = new ReceiveData();
        // Masking makes the byte unsigned, so 0xFF reads as 255 and matches RECORD_DATA, not -1.
        // The frame must hold at least one byte.
        int sequence = data[0] & 0xFF;
        receiveData.sequence = data[0] & 0xFF;
        if (sequence == Command.RECORD_START.getIndex()) {
            //请求录音
            receiveData.command = Command.RECORD_START;
            receiveData.code = data[0] & 0xFF;
        } else if (sequence == Command.RECORD_STOP.getIndex()) {
            //停止录音
            receiveData.command = Command.RECORD_STOP;
            receiveData.code = data[0] & 0xFF;
        } else if (sequence == Command.RECORD_DATA.getIndex()) {
            //录音
            receiveData.command = Command.RECORD_DATA;
            receiveData.data = getDataFromByte(data);
        } else if (sequence == Command.WAKE_UP.getIndex()) {
            //唤醒
            receiveData.command = Command.WAKE_UP;
        }
        // An unknown first byte gives an object with only sequence set and command null.
        return receiveData;
    }

    /**
     * 每45字节一包，跳过5字节头，取40字节音频
     */
    private static List<byte[]> getDataFromByte(byte[] b) {
        // For example, 100 bytes give count 2, copying bytes 5–44 and 50–89. The 10 trailing
        // bytes, short of a full packet, are dropped.
        int count = b.length / 45;
        List<byte[]> data = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] datas = new byte[40];
            System.arraycopy(b, i * 45 + 5, datas, 0, 40);
            data.add(datas);
        }
        return data;
    }

}
