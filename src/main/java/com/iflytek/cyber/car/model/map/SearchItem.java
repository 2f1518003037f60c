/*
 * One item of display fields: an icon resource, title, subtitle, an untyped tag and an id.
 */
package com.iflytek.cyber.car.model.map;

public class SearchItem {

    public int iconResId;
    public String title;
    public String subTitle;
    public Object tag;
    public String id;
}
