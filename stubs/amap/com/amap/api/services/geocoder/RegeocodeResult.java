/* Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult (not usable here): the answer of a reverse geocode. */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }

    @Override
    public String toString() {
        return (query.point == null ? "" : query.point + " -> ") + address;
    }
}
