/* Stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult (not usable here): appears only in the listener signature; the app makes no forward geocode. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
