/* Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress (not usable here): the address fields of a reverse geocode that the app reads. */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String cityCode;
    private final String township;
    private final String building;

    RegeocodeAddress(String formatAddress, String province, String city, String cityCode, String township,
                     String building) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.township = township;
        this.building = building;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getTownship() {
        return township;
    }

    /** The nearest POI's name when it lies within the query radius, else "". */
    public String getBuilding() {
        return building;
    }

    @Override
    public String toString() {
        return formatAddress;
    }
}
