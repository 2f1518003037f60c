package com.iflytek.cyber.car.model.device;

/**
 * authorized 为 1 表示设备在白名单内
 */
public class WhitelistValid {
    public int authorized;
}
