package com.iflytek.cyber.car.util;

/**
 * 与 device.phone.ScreenUtils 是同一个工具
 */
public class ScreenUtils extends com.iflytek.cyber.car.device.phone.ScreenUtils {
}
