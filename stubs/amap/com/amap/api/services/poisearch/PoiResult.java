/* Stand-in for AMap's com.amap.api.services.poisearch.PoiResult (not usable here): one page of POI search results with the query and bound that produced it. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final PoiSearch.Query query;
    private final PoiSearch.SearchBound bound;
    private final ArrayList<PoiItem> pois;

    PoiResult(PoiSearch.Query query, PoiSearch.SearchBound bound, ArrayList<PoiItem> pois) {
        this.query = query;
        this.bound = bound;
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /** The search bound, or null when the search had none. */
    public PoiSearch.SearchBound getBound() {
        return bound;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }
}
