package com.iflytek.cyber.car.model.version;

/**
 * POST /version.json 的结果，调用方未读取任何字段
 */
public class VersionInfo {
}
