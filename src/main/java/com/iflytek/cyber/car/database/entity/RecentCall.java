/*
 * Plain record of one recent call: name, phone number and time.
 */
package com.iflytek.cyber.car.database.entity;

public class RecentCall {
    public String name;

    public String phone;

    public long time;
}
