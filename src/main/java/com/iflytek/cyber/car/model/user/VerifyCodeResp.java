/*
 * Gson model holding the server's message, exposed only through a getter.
 */
package com.iflytek.cyber.car.model.user;

/**
 * 获取验证码（POST /auth/captcha）的返回，message 为服务器给出的提示
 */
public class VerifyCodeResp {
    private String message;

    public String getMessage() {
        return message;
    }
}
