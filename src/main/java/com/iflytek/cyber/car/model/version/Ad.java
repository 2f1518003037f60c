/*
 * Holds advertisement fields: flag, image, checksum, redirect target and timestamp.
 */
package com.iflytek.cyber.car.model.version;

public class Ad {
    public long date;
    public Integer hasAd;
    public String imgUrl;
    public String md5;
    public String redirectUrl;
}
