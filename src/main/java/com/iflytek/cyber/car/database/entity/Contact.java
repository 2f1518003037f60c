/*
 * Plain record of a contact: a name, its phone numbers, pinyin words, an update time and a
 * permission level.
 */
package com.iflytek.cyber.car.database.entity;

import java.util.Arrays;

public class Contact {
    public String name;

    public String[] phone;

    public String[] pinyinWords;

    public long updateTime;

    /**
     * Stays -1 until a permission is assigned.
     */
    public int authority = -1; // 联系人权限

    @Override
    public String toString() {
        // Arrays.toString prints null when the phone or pinyin array is unset.
        return "Contact{" +
                "name='" + name + '\'' +
                ", phone=" + Arrays.toString(phone) +
                ", pinyinWords=" + Arrays.toString(pinyinWords) +
                ", updateTime=" + updateTime +
                ", authority=" + authority +
                '}';
    }
}
