/* Stand-in for AMap's com.amap.api.services.routepoisearch.RoutePOISearchQuery (not usable here): the route ends, search range, POI type and sort order of an along-the-route search. */
package com.amap.api.services.routepoisearch;

import com.amap.api.services.core.LatLonPoint;

public class RoutePOISearchQuery {
    final LatLonPoint from;
    final LatLonPoint to;
    final int range;
    final RoutePOISearch.RoutePOISearchType type;
    final int sortStrategy;

    public RoutePOISearchQuery(LatLonPoint from, LatLonPoint to, int range, RoutePOISearch.RoutePOISearchType type,
                               int sortStrategy) {
        this.from = from;
        this.to = to;
        this.range = range;
        this.type = type;
        this.sortStrategy = sortStrategy;
    }
}
