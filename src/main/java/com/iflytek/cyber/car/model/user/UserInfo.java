package com.iflytek.cyber.car.model.user;

/**
 * 用户信息（UserApi 的 /user/info 与 /user/avatar 的返回）。应用中没有读取其中字段的地方。
 */
public class UserInfo {
}
