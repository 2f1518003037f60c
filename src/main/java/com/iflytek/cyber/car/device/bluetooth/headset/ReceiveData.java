package com.iflytek.cyber.car.device.bluetooth.headset;

import java.util.List;

/**
 * One decoded headset frame. Fields the decoder does not set stay 0 or null; data is filled only
 * for RECORD_DATA.
 */
public class ReceiveData {
    public int code;//错误码

    public int length;//长度

    public int sequence;//序列号

    public int type;//类型

    public List<byte[]> data;//数据

    public Command command;//指令

}
