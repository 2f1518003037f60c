/*
 * A saved location with alias, coordinates, address text and region fields that can travel between
 * Android components through a Parcel. The two public constructors differ only in id: the first
 * leaves it at the default 0. Parcel reading and writing share one field order, which differs from
 * the constructors' argument order.
 */
package com.iflytek.cyber.car.model.address;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {

    public long id;
    public String alias;
    public double lat;
    public double lng;
    public String addr;
    public String province;
    public String city;
    public String building;

    public Address(String alias, double lat, double lng, String addr,
                   String province, String city, String building) {
        this.alias = alias;
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
        this.province = province;
        this.city = city;
        this.building = building;
    }

    public Address(long id, String alias, double lat, double lng, String addr,
                   String province, String city, String building) {
        this.id = id;
        this.alias = alias;
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
        this.province = province;
        this.city = city;
        this.building = building;
    }

    /**
     * Reads in write order: id, alias, lat, lng, addr, building, province, city. Here building
     * comes before province, unlike the constructor arguments, so both parcel methods must change
     * together.
     */
    protected Address(Parcel in) {
        id = in.readLong();
        alias = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        addr = in.readString();
        building = in.readString();
        province = in.readString();
        city = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(alias);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(addr);
        dest.writeString(building);
        dest.writeString(province);
        dest.writeString(city);
    }

    /**
     * Android calls this to rebuild Address objects and arrays from a Parcel.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Prints the fields in parcel order, not constructor order.
     */
    @Override
    public String toString() {
        return "Address{" +
                "id=" + id +
                ", alias='" + alias + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", addr='" + addr + '\'' +
                ", building='" + building + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
