package com.iflytek.cyber.car.model.device;

/**
 * GET /device/gettype 的结果，调用方未读取任何字段
 */
public class TypeInfo {
}
