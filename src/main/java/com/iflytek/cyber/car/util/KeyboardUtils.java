package com.iflytek.cyber.car.util;

/**
 * 与 device.phone.KeyboardUtils 是同一个工具
 */
public class KeyboardUtils extends com.iflytek.cyber.car.device.phone.KeyboardUtils {
}
