package com.iflytek.cyber.car.util;

/**
 * 与 ImageUtils 是同一个工具
 */
public class VectorDrawableUtils extends ImageUtils {
}
