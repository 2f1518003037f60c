package com.iflytek.cyber.car.util;

/**
 * 与 device.phone.PhoneUtils 是同一个工具
 */
public class PhoneUtils extends com.iflytek.cyber.car.device.phone.PhoneUtils {
}
