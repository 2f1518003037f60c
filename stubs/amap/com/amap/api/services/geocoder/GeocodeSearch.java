/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (not usable here): only the members the app
 * calls. A reverse geocode answers, on the main thread with code 1000, from the nearest POI of the stand-in data
 * (classpath resource /amap-pois.json, haversine distance): its address, province, city, city code and township;
 * the POI's name as building when it lies within the query radius. A query without a point gets null and 1901.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.poisearch.PoiSearch;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private static final int SUCCESS = 1000;
    private static final int INVALID_PARAMETER = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(() -> {
            RegeocodeResult result = query == null || query.point == null ? null : reverse(query);
            if (listener != null) {
                listener.onRegeocodeSearched(result, result == null ? INVALID_PARAMETER : SUCCESS);
            }
        });
    }

    private static RegeocodeResult reverse(RegeocodeQuery query) {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        JSONArray all = PoiSearch.data();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (o == null) {
                continue;
            }
            double d = PoiSearch.distance(query.point.getLatitude(), query.point.getLongitude(), o.optDouble("lat"), o.optDouble("lng"));
            if (d < best) {
                best = d;
                nearest = o;
            }
        }
        if (nearest == null) {
            return new RegeocodeResult(query, new RegeocodeAddress("", "", "", "", "", ""));
        }
        String province = nearest.optString("province");
        String city = nearest.optString("city");
        String district = nearest.optString("adName");
        String street = nearest.optString("address");
        String building = best <= query.radius ? nearest.optString("name") : "";
        String format = province + (city.equals(province) ? "" : city) + (street.startsWith(district) ? "" : district)
                + street + building;
        return new RegeocodeResult(query, new RegeocodeAddress(format, province, city, nearest.optString("cityCode"),
                nearest.optString("township"), building));
    }
}
