package com.iflytek.cyber.car.util;

/**
 * util.L 与 util.logger.L 是同一个日志工具
 */
public class L extends com.iflytek.cyber.car.util.logger.L {
}
