/*
 * Stand-in for AMap's com.amap.api.services.poisearch.PoiSearch (not usable here): only the members the app calls.
 * Searches the stand-in POI data (classpath resource /amap-pois.json): keyword in name, address or type; optional
 * type and city (name or city code) filters; optional circular bound by haversine distance, nearest first; first
 * page of 20. The result (never null) goes to the listener on the main thread with code 1000.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;

        public Query(String query, String category) {
            this(query, category, null);
        }

        public Query(String query, String category, String city) {
            this.queryString = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public int getRange() {
            return range;
        }
    }

    /**
     * Every search gives at most the first 20 hits; this stub has no page number or page size to
     * set, unlike AMap's PoiSearch.Query.
     */
    private static final int PAGE_SIZE = 20;
    private static final int SUCCESS = 1000;
    private static JSONArray data;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored: matches come from the bundled amap-pois.json, not from AMap's online
     * search service, which the real class queries.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        handler.post(() -> {
            PoiResult result = new PoiResult(q, b, search(q, b));
            if (listener != null) {
                // Always reports 1000, AMap's success code, even for an empty result; the real
                // class reports other codes when a request fails.
                listener.onPoiSearched(result, SUCCESS);
            }
        });
    }

    private static ArrayList<PoiItem> search(Query q, SearchBound b) {
        String keyword = q == null || q.queryString == null ? "" : q.queryString.trim().toLowerCase(Locale.ROOT);
        String category = q == null || q.category == null ? "" : q.category.trim();
        String city = q == null || q.city == null ? "" : q.city.trim();
        boolean bounded = b != null && b.center != null && b.range > 0;
        final List<Object[]> hits = new ArrayList<>();
        JSONArray all = data();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (o == null) {
                continue;
            }
            String text = (o.optString("name") + "\n" + o.optString("address") + "\n" + o.optString("typeDes"))
                    .toLowerCase(Locale.ROOT);
            if (!text.contains(keyword) || !o.optString("typeDes").contains(category) || !cityMatches(o, city)) {
                continue;
            }
            double distance = bounded ? distance(b.center.getLatitude(), b.center.getLongitude(),
                    o.optDouble("lat"), o.optDouble("lng")) : 0;
            if (!bounded || distance <= b.range) {
                hits.add(new Object[]{distance, item(o)});
            }
        }
        Collections.sort(hits, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] c) {
                return Double.compare((Double) a[0], (Double) c[0]);
            }
        });
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = 0; i < hits.size() && i < PAGE_SIZE; i++) {
            page.add((PoiItem) hits.get(i)[1]);
        }
        return page;
    }

    /** An empty city matches all; otherwise the city code, or the city name with or without its 市 suffix. */
    private static boolean cityMatches(JSONObject o, String city) {
        if (city.isEmpty()) {
            return true;
        }
        String name = o.optString("city");
        String shortName = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
        return city.equals(o.optString("cityCode")) || city.equals(name) || (!shortName.isEmpty() && city.startsWith(shortName));
    }

    private static PoiItem item(JSONObject o) {
        PoiItem item = new PoiItem(o.optString("id"), new LatLonPoint(o.optDouble("lat"), o.optDouble("lng")),
                o.optString("name"), o.optString("address"));
        item.setProvinceName(o.optString("province"));
        item.setCityName(o.optString("city"));
        item.setAdName(o.optString("adName"));
        return item;
    }

    /** Great-circle (haversine) distance in metres; the geocoder and navigation stand-ins use it too. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The places in amap-pois.json, read once; the geocoder and navigation stand-ins read them too. */
    public static synchronized JSONArray data() {
        if (data == null) {
            try (InputStream in = PoiSearch.class.getResourceAsStream("/amap-pois.json")) {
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
