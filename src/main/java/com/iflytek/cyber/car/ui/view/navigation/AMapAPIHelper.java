/*
 * Wraps AMap search services behind a lazily created singleton. It offers reverse geocoding of a
 * point, keyword POI search limited to a city or to a circle around a point, and POI search along
 * a start-to-end route. Each call builds a fresh query and search object, registers the caller's
 * listener and starts the request asynchronously, so results arrive only through that listener.
 * The one piece of shared state is a city code: whoever resolves the current location writes it,
 * and callers read it back.
 */
package com.iflytek.cyber.car.ui.view.navigation;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.routepoisearch.RoutePOISearch;
import com.amap.api.services.routepoisearch.RoutePOISearchQuery;

public class AMapAPIHelper {
    /**
     * Created on the first getInstance call; no locking guards that creation.
     */
    private static AMapAPIHelper instance;
    /**
     * Stays null until setCityCode runs; CustomMapView fills it from reverse-geocode results.
     */
    private String cityCode;

    public static AMapAPIHelper getInstance() {
        if (instance == null) {
            instance = new AMapAPIHelper();
        }
        return instance;
    }

    private AMapAPIHelper() {
    }

    public void setCityCode(String city) {
        this.cityCode = city;
    }

    @Nullable
    public String getCityCode() {
        // Same as returning the field directly, so the result is null until a code has been
        // stored.
        if (cityCode != null) {
            return cityCode;
        }
        return null;
    }

    public void getLocationInfo(Context context, Location location, GeocodeSearch.OnGeocodeSearchListener listener) {
        LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
        // Radius handed to the reverse-geocode query; both getLocationInfo overloads use the same
        // value and coordinate type.
        float range = 200;
        RegeocodeQuery query = new RegeocodeQuery(point, range, "autonavi");
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(listener);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Same request as the Location overload, but built from raw latitude and longitude.
     */
    public void getLocationInfo(Context context, double latitude, double longitude, GeocodeSearch.OnGeocodeSearchListener listener) {
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        float range = 200;
        RegeocodeQuery query = new RegeocodeQuery(point, range, "autonavi");
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(listener);
        geocodeSearch.getFromLocationAsyn(query);
    }

    public void searchPOI(Context context, String keyword, LatLonPoint location, int radius, PoiSearch.OnPoiSearchListener listener) {
        searchPOI(context, keyword, location, radius, null, listener);
    }

    public void searchPOI(Context context, String keyword, String city, PoiSearch.OnPoiSearchListener listener) {
        // Passes radius 0 and no point, so the bound check below never adds a circle and the
        // search is scoped by keyword and city only.
        searchPOI(context, keyword, null, 0, city, listener);
    }

    public void searchPOI(Context context, String keyword, LatLonPoint location, int radius, String city, PoiSearch.OnPoiSearchListener listener) {
        PoiSearch.Query query;
        // A non-empty city scopes the query to that city, while null or "" builds a query with no
        // city; the category argument is empty in both cases.
        if (!TextUtils.isEmpty(city)) {
            query = new PoiSearch.Query(keyword, "", city);
        } else {
            query = new PoiSearch.Query(keyword, "");
        }
        PoiSearch poiSearch = new PoiSearch(context, query);
        // A circle bound needs both a positive radius and a point; for example, radius 500 with a
        // null point searches with no bound.
        if (radius > 0 && location != null) {
            PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(location, radius);
            poiSearch.setBound(searchBound);
        }
        poiSearch.setOnPoiSearchListener(listener);
        poiSearch.searchPOIAsyn();
    }

    public void searchRoutePOI(Context context, LatLonPoint start, LatLonPoint end, int range,
                               RoutePOISearch.RoutePOISearchType type, int sortStrategy,
                               RoutePOISearch.OnRoutePOISearchListener listener) {
        // Range, type and sortStrategy go into the route query unchanged.
        RoutePOISearchQuery query = new RoutePOISearchQuery(start, end, range, type, sortStrategy);
        RoutePOISearch routePOISearch = new RoutePOISearch(context, query);
        routePOISearch.setPoiSearchListener(listener);
        routePOISearch.searchRoutePOIAsyn();
    }

    /**
     * Both callbacks are empty, so a subclass overrides only the one it needs.
     */
    public static class SimpleSearchListener implements PoiSearch.OnPoiSearchListener {

        @Override
        public void onPoiSearched(PoiResult poiResult, int resultCode) {
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
        }
    }
}
