/*
 * Gson model whose single field is read from the JSON key logoUrl.
 */
package com.iflytek.cyber.car.model.device;

public class LogoUrl {
    public String logoUrl;
}
