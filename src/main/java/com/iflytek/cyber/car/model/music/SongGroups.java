/*
 * Parcelable collection of song groups plus banner songs; each group holds a name, a type, Song
 * items and description strings. Lists are written with writeTypedList and read with
 * createTypedArrayList and the matching CREATOR, so element types and order must line up on both
 * sides. Neither class has a public constructor, so within this code instances come only from a
 * Parcel.
 */
package com.iflytek.cyber.car.model.music;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SongGroups implements Parcelable {

    public List<Group> groups;

    public List<Song> banners;

    protected SongGroups(Parcel in) {
        // Reads groups before banners, the order writeToParcel writes them. If a null list was
        // written, createTypedArrayList returns null.
        groups = in.createTypedArrayList(Group.CREATOR);
        banners = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(groups);
        dest.writeTypedList(banners);
    }

    public static final Creator<SongGroups> CREATOR = new Creator<SongGroups>() {
        @Override
        public SongGroups createFromParcel(Parcel in) {
            return new SongGroups(in);
        }

        @Override
        public SongGroups[] newArray(int size) {
            return new SongGroups[size];
        }
    };

    public static class Group implements Parcelable {
        public String name;
        public String type;
        public List<Song> items;
        public List<String> descriptions;

        /**
         * Reads name, type, items, then descriptions, the same order Group.writeToParcel writes
         * them.
         */
        protected Group(Parcel in) {
            name = in.readString();
            type = in.readString();
            items = in.createTypedArrayList(Song.CREATOR);
            // createStringArrayList pairs with the writeStringList call in writeToParcel.
            descriptions = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(type);
            dest.writeTypedList(items);
            dest.writeStringList(descriptions);
        }

        public static final Creator<Group> CREATOR = new Creator<Group>() {
            @Override
            public Group createFromParcel(Parcel in) {
                return new Group(in);
            }

            @Override
            public Group[] newArray(int size) {
                return new Group[size];
            }
        };
    }
}
