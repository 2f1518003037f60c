package com.iflytek.cyber.car.model;

/**
 * Generic row data. tag carries any extra object the row needs.
 */
public class ListItemModel {

    public int iconResId;
    public String title;
    public String subTitle;
    public Object tag;
    public String id;
}
