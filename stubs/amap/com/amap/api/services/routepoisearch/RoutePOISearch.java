/*
 * Stand-in for AMap's com.amap.api.services.routepoisearch.RoutePOISearch (not usable here): only the members the
 * app names. The app declares an along-the-route search helper but never calls it and implements no listener
 * method, so the listener type and the POI-type enum are empty and the search keeps its query without answering.
 */
package com.amap.api.services.routepoisearch;

import android.content.Context;

public class RoutePOISearch {
    public enum RoutePOISearchType {
    }

    public interface OnRoutePOISearchListener {
    }

    private final RoutePOISearchQuery query;
    private OnRoutePOISearchListener listener;
    private boolean requested;

    public RoutePOISearch(Context context, RoutePOISearchQuery query) {
        this.query = query;
    }

    public void setPoiSearchListener(OnRoutePOISearchListener listener) {
        this.listener = listener;
    }

    public void searchRoutePOIAsyn() {
        requested = query != null && listener != null;
    }

    @Override
    public String toString() {
        return "RoutePOISearch{requested=" + requested + "}";
    }
}
