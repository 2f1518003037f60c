/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationClient (not usable here): only the members the app calls.
 * Between startLocation and stopLocation it delivers a fix every option interval on the main thread. The position
 * comes from the system property amap.location = "lat,lng" (read again for every fix; default 31.8206,117.2272,
 * central Hefei), accuracy 10 m; speed and bearing from the previous fix; address fields by reverse geocoding
 * against the stand-in POI data (GeocodeSearch).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class AMapLocationClient {
    private static final String PROPERTY = "amap.location";
    private static final double[] DEFAULT = {31.8206, 117.2272};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    /** Bumped on start and stop, so answers of an earlier run are dropped. */
    private int run;
    private AMapLocation last;
    private long lastElapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (started) {
                locate();
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        run++;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        run++;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        final double[] p = setting();
        final int thisRun = run;
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                if (started && thisRun == run) {
                    deliver(p, result == null ? null : result.getRegeocodeAddress());
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int code) {
            }
        });
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(p[0], p[1]), 200, "autonavi"));
    }

    private void deliver(double[] p, RegeocodeAddress a) {
        String building = a == null ? "" : a.getBuilding();
        String description = a == null ? "" : (building.isEmpty() ? a.getTownship() : "在" + building + "附近");
        AMapLocation fix = new AMapLocation(a == null ? "" : a.getFormatAddress(), description,
                a == null ? "" : a.getProvince(), a == null ? "" : a.getCity(), building);
        fix.setLatitude(p[0]);
        fix.setLongitude(p[1]);
        // The option's mode type has just one value here, so every fix claims 10 m accuracy;
        // AMap's SDK reports the accuracy it measured.
        fix.setAccuracy(option.mode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy ? 10f : 30f);
        fix.setTime(System.currentTimeMillis());
        long now = SystemClock.elapsedRealtime();
        fix.setElapsedRealtimeNanos(now * 1000000L);
        if (last != null && now > lastElapsed) {
            float metres = last.distanceTo(fix);
            // Speed is derived from the previous fix, where AMap's SDK reports a measured speed:
            // moving 20 m between fixes 2000 ms apart gives 20 * 1000 / 2000 = 10 m/s.
            fix.setSpeed(metres * 1000f / (now - lastElapsed));
            if (metres > 0.5f) {
                fix.setBearing((last.bearingTo(fix) + 360f) % 360f);
            } else if (last.hasBearing()) {
                fix.setBearing(last.getBearing());
            }
        } else {
            fix.setSpeed(0f);
        }
        last = fix;
        lastElapsed = now;
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }

    /** The position from the setting; a missing or malformed value gives the default. */
    private static double[] setting() {
        String value = System.getProperty(PROPERTY);
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length >= 2) {
                try {
                    double lat = Double.parseDouble(parts[0].trim());
                    double lng = Double.parseDouble(parts[1].trim());
                    if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                        return new double[]{lat, lng};
                    }
                } catch (NumberFormatException ignored) {
                    // fall back to the default below
                }
            }
        }
        return DEFAULT.clone();
    }
}
