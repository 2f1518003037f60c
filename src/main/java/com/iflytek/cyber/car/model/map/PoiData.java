/*
 * Holds one point of interest (id, title, snippet, coordinates and optional category) so it can
 * pass between Android components as a Parcelable. writeToParcel writes the fields, and CREATOR
 * rebuilds an object from them through the Parcel constructor.
 */
package com.iflytek.cyber.car.model.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is uuid, title, snippet, latitude, longitude, category. Reader and writer must
 * match.
 */
public class PoiData implements Parcelable {

    public String uuid;
    public String title;
    public String snippet;
    public double latitude;
    public double longitude;
    public String category;

    /**
     * Leaves every string null and both coordinates at 0.0, for callers that set the public fields
     * directly.
     */
    public PoiData() {
    }

    /**
     * The id argument is stored in uuid.
     */
    public PoiData(String id, String title, String snippet, double lat, double lng, String category) {
        this.uuid = id;
        this.title = title;
        this.snippet = snippet;
        this.latitude = lat;
        this.longitude = lng;
        this.category = category;
    }

    /**
     * Leaves category null.
     */
    public PoiData(String id, String title, String snippet, double lat, double lng) {
        this.uuid = id;
        this.title = title;
        this.snippet = snippet;
        this.latitude = lat;
        this.longitude = lng;
    }

    /**
     * Reads the fields in writeToParcel's order. category is last.
     */
    protected PoiData(Parcel in) {
        // readString gives back null where writeString wrote null, so a null category from the
        // five-argument constructor stays null after unparceling.
        uuid = in.readString();
        title = in.readString();
        snippet = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        category = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(category);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<PoiData> CREATOR = new Creator<PoiData>() {
        @Override
        public PoiData createFromParcel(Parcel in) {
            return new PoiData(in);
        }

        @Override
        public PoiData[] newArray(int size) {
            // The array's slots all start as null; the caller fills them.
            return new PoiData[size];
        }
    };
}
