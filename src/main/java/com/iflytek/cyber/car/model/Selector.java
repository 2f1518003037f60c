/*
 * Gson-mapped selection prompt holding a title, a list of Option choices and a userParams string.
 * The toString methods only format the fields as text.
 */
package com.iflytek.cyber.car.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Selector {

    public String title;
    /**
     * Gson fills this from the JSON key "result", not "options", so the field can be renamed
     * without changing the mapping.
     */
    @SerializedName("result")
    public List<Option> options;
    public String userParams;

    @Override
    public String toString() {
        return "Selector{" +
                "title='" + title + '\'' +
                ", options=" + options +
                ", userParams='" + userParams + '\'' +
                '}';
    }

    public static class Option {
        public String index;
        public String title;
        public String desc;
        public int countdown;
        public String text;

        @Override
        public String toString() {
            // Labels the countdown field as countDown in this text, unlike its field name.
            return "Option{" +
                    "index='" + index + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", countDown=" + countdown +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

}
