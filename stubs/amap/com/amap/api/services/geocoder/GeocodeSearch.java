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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private static final int SUCCESS = 1000;
    private static final int INVALID_PARAMETER = 1901;
    private static JSONArray data;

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
        JSONArray all = data();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (o == null) {
                continue;
            }
            double d = distance(query.point.getLatitude(), query.point.getLongitude(), o.optDouble("lat"), o.optDouble("lng"));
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

    /** Great-circle (haversine) distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static synchronized JSONArray data() {
        if (data == null) {
            try (InputStream in = GeocodeSearch.class.getResourceAsStream("/amap-pois.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                data = in == null ? new JSONArray() : new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                data = new JSONArray();
            }
        }
        return data;
    }
}
