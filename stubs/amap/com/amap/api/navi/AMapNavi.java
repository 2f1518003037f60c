/*
 * Stand-in for AMap's com.amap.api.navi.AMapNavi (not usable here): only the members the app calls. One instance
 * per process until destroy(); all callbacks arrive on the main thread, each added listener first hears
 * onInitNaviSuccess.
 * Routes: straight lines start -> waypoints -> end, lengths by haversine, time from an assumed speed (drive 45 km/h,
 * 65 preferring highways, 35 / 40 avoiding highways / tolls, +5 avoiding jams; ride 15; walk 5); one step per leg,
 * a traffic light per 800 m, traffic status unknown (no traffic data). strategyConvert gives bit 1 avoid jams,
 * 2 avoid highways, 4 avoid tolls, 8 prefer highways, 32 several routes: a several-route drive gives ids 12, 13, 14,
 * the last two bending through a detour point beside the longest leg; otherwise one route, id 12.
 * Bad input gets onCalculateRouteFailure(code): 3 start, 6 end (also start = end), 21 waypoint, 25 outside China,
 * 20 longer than 6000 km.
 * Guidance: emulator mode (startNavi(2)) walks the selected route on a Handler, one step every 100 ms covering one
 * second of driving at setEmulatorNaviSpeed km/h; GPS mode (startNavi(1)) follows AMapLocationClient fixes (system
 * property amap.location) and re-plans after leaving the route by 200 m. Both send onLocationChange,
 * onNaviInfoUpdate, spoken prompts (onGetNavigationText), cross images before turns, onArrivedWayPoint, and
 * onArriveDestination (emulator: then onEndEmulatorNavi). Cruise mode (startAimlessMode) sends the fixes and the
 * cameras of the POI data (typeDes 电子眼) within 300 m through OnUpdateTrafficFacility (4 speed camera, 5 other).
 */
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.navi.enums.SoundQuality;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.poisearch.PoiSearch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public class AMapNavi {
    private static final int FIRST_ROUTE_ID = 12;
    private static final int DRIVE = 0, WALK = 1, RIDE = 2;
    private static final int CONGESTION = 1, AVOID_SPEED = 2, AVOID_COST = 4, HIGH_SPEED = 8, MULTIPLE = 32;
    private static final int GPS = 1, EMULATOR = 2;
    private static final long TICK_MS = 100;

    private static AMapNavi instance;
    private static boolean ttsPlaying;
    /** Navigation views that follow the car (AMapNaviView adds and removes itself). */
    static final Set<AMapNaviView> VIEWS = Collections.newSetFromMap(new WeakHashMap<AMapNaviView, Boolean>());
    private static JSONArray cameras;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final Map<Integer, Route> routes = new LinkedHashMap<>();
    private Route route;
    private boolean destroyed;

    private int lastMode;
    private List<NaviLatLng> lastStarts, lastEnds, lastWays;
    private int lastStrategy;
    private boolean replanning;

    private int naviType;
    private int emulatorSpeed = 60;
    private double travelled;
    private int step;
    private int announcedBand;
    private boolean crossShown;
    private AMapNaviLocation lastLocation;

    private boolean aimless;
    private int aimlessLevel;
    private final Set<String> reportedCameras = new HashSet<>();
    private AMapLocationClient locationClient;

    private boolean textCallback = true;
    private SoundQuality soundQuality;
    private int broadcastMode = 2;

    private AMapNavi(Context context) {
        this.context = context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AMapNavi(app != null ? app : context);
        }
        return instance;
    }

    /** While the app's own speech plays, the engine holds back its spoken prompts. */
    public static void setTtsPlaying(boolean playing) {
        ttsPlaying = playing;
    }

    /** Stops everything and drops the listeners and routes; the next getInstance makes a new engine. */
    public void destroy() {
        stopGuidance();
        aimless = false;
        destroyed = true;
        updateLocationClient();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        routes.clear();
        route = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (destroyed || listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(() -> {
            if (!destroyed && listeners.contains(listener)) {
                listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public void setUseInnerVoice(boolean useInnerVoice, boolean callBackText) {
        // No audio is played here either way, and the flags only decide whether prompts reach
        // onGetNavigationText; AMap's SDK speaks prompts with its built-in voice when
        // useInnerVoice is true.
        textCallback = !useInnerVoice || callBackText;
    }

    /** Kept for the built-in voice, which the stand-in does not have. */
    public void setSoundQuality(SoundQuality quality) {
        soundQuality = quality;
    }

    /** 1 = concise prompts (500 m and 100 m before a manoeuvre), otherwise detailed (also at 1 km). */
    public void setBroadcastMode(int mode) {
        broadcastMode = mode;
    }

    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        int strategy = (avoidCongestion ? CONGESTION : 0) | (avoidHighway ? AVOID_SPEED : 0) | (avoidCost ? AVOID_COST : 0);
        if (prioritiseHighway && !avoidHighway && !avoidCost) {
            strategy |= HIGH_SPEED;
        }
        return strategy | (multipleRoute ? MULTIPLE : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        return request(DRIVE, from, to, wayPoints, strategy);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return request(WALK, Collections.singletonList(from), Collections.singletonList(to), null, 0);
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        return request(RIDE, Collections.singletonList(from), Collections.singletonList(to), null, 0);
    }

    /** Plans the last request again (drive: with this strategy), from the current position while navigating. */
    public boolean reCalculateRoute(int strategy) {
        if (destroyed || lastEnds == null) {
            return false;
        }
        List<NaviLatLng> starts = lastStarts;
        List<NaviLatLng> ways = lastWays;
        if (naviType != 0 && lastLocation != null && route != null) {
            starts = Collections.singletonList(lastLocation.getCoord());
            ways = remainingWayPoints();
        }
        return request(lastMode, starts, lastEnds, ways, lastMode == DRIVE ? strategy : lastStrategy);
    }

    public boolean selectRouteId(int id) {
        Route r = routes.get(id);
        if (destroyed || r == null) {
            return false;
        }
        if (r != route) {
            select(r);
        }
        return true;
    }

    /** The routes of the last successful calculation, by id. */
    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
        for (Route r : routes.values()) {
            paths.put(r.id, r.path);
        }
        return paths;
    }

    /** The selected route (the first of a calculation until selectRouteId), or null. */
    public AMapNaviPath getNaviPath() {
        return route == null ? null : route.path;
    }

    public void setEmulatorNaviSpeed(int speedKmh) {
        emulatorSpeed = Math.max(1, speedKmh);
    }

    /** 1 = GPS navigation, 2 = emulator; false without a selected route. */
    public boolean startNavi(final int type) {
        if (destroyed || route == null || (type != GPS && type != EMULATOR)) {
            return false;
        }
        stopGuidance();
        naviType = type;
        select(route);
        final Route r = route;
        handler.post(() -> {
            if (naviType != type || route != r) {
                return;
            }
            dispatch(l -> l.onStartNavi(type));
            speak("开始导航，全程" + distanceText(r.length()) + "，预计" + timeText(r.length() / speed(r)));
            if (type == EMULATOR && naviType == EMULATOR) {
                report(r.lat[0], r.lng[0], emulatorSpeed, 5f);
                handler.postDelayed(emulatorTick, TICK_MS);
            }
        });
        updateLocationClient();
        return true;
    }

    public void stopNavi() {
        stopGuidance();
    }

    public void startAimlessMode(int level) {
        if (destroyed) {
            return;
        }
        aimless = true;
        // The level is only kept for toString, and cameras are reported at every level, whereas
        // AMap's SDK chooses from it what cruise mode detects.
        aimlessLevel = level;
        updateLocationClient();
    }

    public void stopAimlessMode() {
        aimless = false;
        reportedCameras.clear();
        updateLocationClient();
    }

    @Override
    public String toString() {
        return "AMapNavi{routes=" + routes.keySet() + ", selected=" + (route == null ? null : route.id) + ", naviType="
                + naviType + ", travelled=" + Math.round(travelled) + ", aimless=" + aimless + "(" + aimlessLevel
                + "), voice=" + soundQuality + "/" + broadcastMode + ", destroyed=" + destroyed + "}";
    }

    /** Bounds {minLat, minLng, maxLat, maxLng} of the current engine's selected route, or null (for AMapNaviView). */
    static synchronized double[] selectedRouteBounds() {
        Route r = instance == null ? null : instance.route;
        if (r == null) {
            return null;
        }
        double[] b = {90, 180, -90, -180};
        for (int i = 0; i < r.lat.length; i++) {
            b[0] = Math.min(b[0], r.lat[i]);
            b[1] = Math.min(b[1], r.lng[i]);
            b[2] = Math.max(b[2], r.lat[i]);
            b[3] = Math.max(b[3], r.lng[i]);
        }
        return b;
    }

    // ---- route planning ----

    private boolean request(final int mode, List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> ways,
                            final int strategy) {
        if (destroyed) {
            return false;
        }
        final List<NaviLatLng> s = copy(from), e = copy(to), w = copy(ways);
        lastMode = mode;
        lastStarts = s;
        lastEnds = e;
        lastWays = w;
        lastStrategy = strategy;
        handler.post(() -> plan(mode, s, e, w, strategy));
        return true;
    }

    private void plan(int mode, List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> ways, int strategy) {
        replanning = false;
        int error = check(from, to, ways);
        List<Route> planned = new ArrayList<>();
        if (error == 0) {
            List<double[]> points = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<Boolean> wayFlags = new ArrayList<>();
            points.add(new double[]{from.get(0).getLatitude(), from.get(0).getLongitude()});
            names.add("起点");
            wayFlags.add(false);
            for (int i = 0; i < ways.size(); i++) {
                points.add(new double[]{ways.get(i).getLatitude(), ways.get(i).getLongitude()});
                names.add("途经点" + (i + 1));
                wayFlags.add(true);
            }
            points.add(new double[]{to.get(0).getLatitude(), to.get(0).getLongitude()});
            names.add("目的地");
            wayFlags.add(false);
            int count = mode == DRIVE && (strategy & MULTIPLE) != 0 ? 3 : 1;
            for (int v = 0; v < count; v++) {
                List<double[]> p = new ArrayList<>(points);
                List<String> n = new ArrayList<>(names);
                List<Boolean> f = new ArrayList<>(wayFlags);
                if (v > 0) {
                    addDetour(p, n, f, v == 1 ? 0.12 : 0.2, v == 1 ? 1 : -1);
                }
                String label = v == 0 ? label(mode, strategy) : (v == 1 ? "方案二" : "方案三");
                planned.add(new Route(FIRST_ROUTE_ID + v, p, n, f, speedKmh(mode, strategy), label));
            }
            if (planned.get(0).length() > 6_000_000) {
                error = 20;
            }
        }
        if (error != 0) {
            final int code = error;
            dispatch(l -> l.onCalculateRouteFailure(code));
            return;
        }
        routes.clear();
        final int[] ids = new int[planned.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = planned.get(i).id;
            routes.put(ids[i], planned.get(i));
        }
        select(planned.get(0));
        dispatch(l -> l.onCalculateRouteSuccess(ids.clone()));
    }

    private static int check(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> ways) {
        if (from.isEmpty() || !valid(from.get(0))) {
            return 3;
        }
        if (to.isEmpty() || !valid(to.get(0))) {
            return 6;
        }
        for (NaviLatLng w : ways) {
            if (!valid(w)) {
                return 21;
            }
        }
        List<NaviLatLng> all = new ArrayList<>(ways);
        all.add(from.get(0));
        all.add(to.get(0));
        for (NaviLatLng p : all) {
            if (p.getLatitude() < 3.8 || p.getLatitude() > 53.6 || p.getLongitude() < 73.5 || p.getLongitude() > 135.1) {
                return 25;
            }
        }
        if (ways.isEmpty() && distance(from.get(0).getLatitude(), from.get(0).getLongitude(),
                to.get(0).getLatitude(), to.get(0).getLongitude()) < 1) {
            return 6;
        }
        return 0;
    }

    private static boolean valid(NaviLatLng p) {
        return p != null && !Double.isNaN(p.getLatitude()) && !Double.isNaN(p.getLongitude())
                && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180
                && !(p.getLatitude() == 0 && p.getLongitude() == 0);
    }

    /** Puts a point beside the middle of the longest leg, fraction * leg length away (side 1 left, -1 right). */
    private static void addDetour(List<double[]> p, List<String> names, List<Boolean> flags, double fraction, int side) {
        int best = 0;
        double bestLength = -1;
        for (int i = 0; i + 1 < p.size(); i++) {
            double d = distance(p.get(i)[0], p.get(i)[1], p.get(i + 1)[0], p.get(i + 1)[1]);
            if (d > bestLength) {
                bestLength = d;
                best = i;
            }
        }
        double[] a = p.get(best), b = p.get(best + 1);
        double midLat = (a[0] + b[0]) / 2, midLng = (a[1] + b[1]) / 2;
        double kx = Math.cos(Math.toRadians(midLat)) * 111320, ky = 110540;
        double dx = (b[1] - a[1]) * kx, dy = (b[0] - a[0]) * ky, len = Math.hypot(dx, dy);
        double offset = bestLength * fraction * side;
        double ox = len == 0 ? 0 : -dy / len * offset, oy = len == 0 ? offset : dx / len * offset;
        p.add(best + 1, new double[]{midLat + oy / ky, midLng + ox / kx});
        names.add(best + 1, "绕行点");
        flags.add(best + 1, false);
    }

    private static String label(int mode, int strategy) {
        if (mode != DRIVE) {
            return mode == WALK ? "步行" : "骑行";
        }
        List<String> parts = new ArrayList<>();
        if ((strategy & CONGESTION) != 0) {
            parts.add("躲避拥堵");
        }
        if ((strategy & HIGH_SPEED) != 0) {
            parts.add("高速优先");
        }
        if ((strategy & AVOID_SPEED) != 0) {
            parts.add("不走高速");
        }
        if ((strategy & AVOID_COST) != 0) {
            parts.add("避免收费");
        }
        return parts.isEmpty() ? "推荐" : android.text.TextUtils.join("、", parts);
    }

    private static double speedKmh(int mode, int strategy) {
        if (mode != DRIVE) {
            return mode == WALK ? 5 : 15;
        }
        double speed = (strategy & HIGH_SPEED) != 0 ? 65 : (strategy & AVOID_SPEED) != 0 ? 35
                : (strategy & AVOID_COST) != 0 ? 40 : 45;
        return speed + ((strategy & CONGESTION) != 0 ? 5 : 0);
    }

    private static List<NaviLatLng> copy(List<NaviLatLng> list) {
        List<NaviLatLng> out = new ArrayList<>();
        if (list != null) {
            for (NaviLatLng p : list) {
                out.add(p == null ? null : new NaviLatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        return out;
    }

    private List<NaviLatLng> remainingWayPoints() {
        List<NaviLatLng> out = new ArrayList<>();
        for (int i = 1; route != null && i < route.lat.length - 1; i++) {
            if (route.wayPoint[i] && route.cum[i] > travelled) {
                out.add(new NaviLatLng(route.lat[i], route.lng[i]));
            }
        }
        return out;
    }

    // ---- guidance ----

    private void select(Route r) {
        route = r;
        travelled = 0;
        step = 0;
        announcedBand = Integer.MAX_VALUE;
        crossShown = false;
    }

    private void stopGuidance() {
        naviType = 0;
        handler.removeCallbacks(emulatorTick);
        crossShown = false;
        updateLocationClient();
    }

    private double speed(Route r) {
        return (naviType == EMULATOR ? emulatorSpeed : r.speedKmh) / 3.6;
    }

    private final Runnable emulatorTick = new Runnable() {
        @Override
        public void run() {
            if (naviType != EMULATOR || route == null || destroyed) {
                return;
            }
            // One 100 ms tick moves emulatorSpeed / 3.6 metres, a full second of driving, so at 60
            // km/h the car advances about 16.7 m per tick, ten times faster than AMap's emulator,
            // which drives at the set speed.
            travelled = Math.min(route.length(), travelled + emulatorSpeed / 3.6);
            double[] p = route.pointAt(travelled);
            progress(p[0], p[1], emulatorSpeed, 5f);
            if (naviType == EMULATOR) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private void onFix(AMapLocation fix) {
        if (destroyed) {
            return;
        }
        float speedKmh = fix.getSpeed() * 3.6f;
        if (naviType == GPS && route != null) {
            double[] along = route.project(fix.getLatitude(), fix.getLongitude(), step);
            if (along[1] > 200) {
                report(fix.getLatitude(), fix.getLongitude(), speedKmh, fix.getAccuracy());
                if (!replanning && naviType == GPS) {
                    replanning = true;
                    dispatch(AMapNaviListener::onReCalculateRouteForYaw);
                    speak("您已偏离路线，正在重新规划路线");
                    request(lastMode, Collections.singletonList(new NaviLatLng(fix.getLatitude(), fix.getLongitude())),
                            lastEnds, remainingWayPoints(), lastStrategy);
                }
                return;
            }
            travelled = Math.max(travelled, along[0]);
            progress(fix.getLatitude(), fix.getLongitude(), speedKmh, fix.getAccuracy());
        } else if (aimless) {
            report(fix.getLatitude(), fix.getLongitude(), speedKmh, fix.getAccuracy());
            reportCameras(fix.getLatitude(), fix.getLongitude());
        }
    }

    private void progress(double lat, double lng, float speedKmh, float accuracy) {
        final Route r = route;
        report(lat, lng, speedKmh, accuracy);
        int now = r.stepAt(travelled);
        while (naviType != 0 && route == r && step < now) {
            step++;
            announcedBand = Integer.MAX_VALUE;
            if (crossShown) {
                crossShown = false;
                dispatch(AMapNaviListener::hideCross);
            }
            if (r.wayPoint[step]) {
                int index = -1;
                for (int i = 1; i <= step; i++) {
                    index += r.wayPoint[i] ? 1 : 0;
                }
                final int wayIndex = index;
                dispatch(l -> l.onArrivedWayPoint(wayIndex));
                speak("已到达途经点" + (wayIndex + 1));
            }
        }
        if (naviType == 0 || route != r) {
            return;
        }
        double remain = Math.max(0, r.length() - travelled);
        double stepRemain = Math.max(0, r.cum[step + 1] - travelled);
        final NaviInfo info = new NaviInfo(r.icon(step), (int) Math.round(stepRemain), r.names[step + 1],
                (int) Math.round(remain / speed(r)), (int) Math.round(remain));
        dispatch(l -> l.onNaviInfoUpdate(info));
        if (naviType == 0 || route != r) {
            return;
        }
        if (remain <= (naviType == EMULATOR ? 0.5 : 30)) {
            arrive();
            return;
        }
        int band = Integer.MAX_VALUE;
        for (int b : broadcastMode == 1 ? new int[]{500, 100} : new int[]{1000, 500, 100}) {
            band = stepRemain <= b ? b : band;
        }
        if (band < announcedBand) {
            announcedBand = band;
            speak("前方" + distanceText(Math.max(10, Math.round(stepRemain / 10) * 10)) + r.action(step));
        }
        if (!crossShown && step < r.lat.length - 2 && !r.wayPoint[step + 1] && stepRemain <= 150 && r.icon(step) != 9) {
            crossShown = true;
            final AMapNaviCross cross = new AMapNaviCross(crossImage(r.turn(step)));
            dispatch(l -> l.showCross(cross));
        }
    }

    private void arrive() {
        int type = naviType;
        if (crossShown) {
            crossShown = false;
            dispatch(AMapNaviListener::hideCross);
        }
        speak("已到达目的地，本次导航结束");
        stopGuidance();
        dispatch(AMapNaviListener::onArriveDestination);
        if (type == EMULATOR) {
            dispatch(AMapNaviListener::onEndEmulatorNavi);
        }
    }

    private void report(double lat, double lng, float speedKmh, float accuracy) {
        final AMapNaviLocation location = new AMapNaviLocation(new NaviLatLng(lat, lng), speedKmh, accuracy);
        lastLocation = location;
        dispatch(l -> l.onLocationChange(location));
        for (AMapNaviView view : new ArrayList<>(VIEWS)) {
            view.follow(location);
        }
    }

    private void reportCameras(double lat, double lng) {
        JSONArray all = cameras();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            double cLat = o.optDouble("lat"), cLng = o.optDouble("lng");
            double d = distance(lat, lng, cLat, cLng);
            String id = o.optString("id");
            if (d <= 300 && reportedCameras.add(id)) {
                int limit = o.optInt("limitSpeed");
                final AMapNaviTrafficFacilityInfo info = new AMapNaviTrafficFacilityInfo(limit > 0 ? 4 : 5, cLng, cLat, limit);
                dispatch(l -> l.OnUpdateTrafficFacility(info));
            } else if (d > 500) {
                reportedCameras.remove(id);
            }
        }
    }

    private void speak(final String text) {
        if (textCallback && !ttsPlaying) {
            dispatch(l -> l.onGetNavigationText(1, text));
        }
    }

    /** Calls each listener still registered, stopping once a listener destroys the engine. */
    private void dispatch(Consumer<AMapNaviListener> call) {
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            if (destroyed) {
                return;
            }
            if (listeners.contains(l)) {
                call.accept(l);
            }
        }
    }

    private void updateLocationClient() {
        boolean need = !destroyed && (aimless || naviType == GPS);
        if (need && locationClient == null) {
            locationClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(1000);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this::onFix);
            locationClient.startLocation();
        } else if (!need && locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    // ---- helpers ----

    private static String distanceText(double metres) {
        return metres >= 1000 ? String.format(Locale.ROOT, "%.1f公里", metres / 1000) : Math.round(metres) + "米";
    }

    private static String timeText(double seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60));
        return minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }

    /** A square junction sketch: the road comes up from the bottom and leaves at the turn angle. */
    private static Bitmap crossImage(double turnDegrees) {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x30, 0x36, 0x40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(24);
        paint.setColor(Color.WHITE);
        double a = Math.toRadians(turnDegrees);
        Path road = new Path();
        road.moveTo(120, 240);
        road.lineTo(120, 120);
        road.lineTo((float) (120 + 100 * Math.sin(a)), (float) (120 - 100 * Math.cos(a)));
        canvas.drawPath(road, paint);
        return bitmap;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        return PoiSearch.distance(lat1, lng1, lat2, lng2);
    }

    private static synchronized JSONArray cameras() {
        if (cameras == null) {
            cameras = new JSONArray();
            JSONArray all = PoiSearch.data();
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.optJSONObject(i);
                if (o != null && o.optString("typeDes").contains("电子眼")) {
                    cameras.put(o);
                }
            }
        }
        return cameras;
    }

    /** One planned route: its points (start, waypoints / detour, end), cumulative lengths and the path the app reads. */
    private static final class Route {
        final int id;
        final double[] lat, lng, cum;
        final String[] names;
        final boolean[] wayPoint;
        final double speedKmh;
        final AMapNaviPath path;

        Route(int id, List<double[]> points, List<String> names, List<Boolean> wayFlags, double speedKmh, String label) {
            this.id = id;
            int n = points.size();
            lat = new double[n];
            lng = new double[n];
            cum = new double[n];
            wayPoint = new boolean[n];
            this.names = names.toArray(new String[0]);
            this.speedKmh = speedKmh;
            List<AMapNaviStep> steps = new ArrayList<>();
            List<AMapTrafficStatus> traffic = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                lat[i] = points.get(i)[0];
                lng[i] = points.get(i)[1];
                wayPoint[i] = wayFlags.get(i);
                if (i > 0) {
                    double leg = distance(lat[i - 1], lng[i - 1], lat[i], lng[i]);
                    cum[i] = cum[i - 1] + leg;
                    // Each leg between route points becomes a single step whose traffic-light
                    // count is leg / 800 rounded down, e.g. a 2500 m leg gives 3 lights; AMap's
                    // routes have one step per road manoeuvre and lights from road data.
                    steps.add(new AMapNaviStep((int) (leg / 800)));
                    traffic.add(new AMapTrafficStatus(0, (int) Math.round(leg)));
                }
            }
            path = new AMapNaviPath(new NaviLatLng(lat[0], lng[0]), (int) Math.round(length()),
                    (int) Math.round(length() / (speedKmh / 3.6)), traffic, label, steps);
        }

        double length() {
            return cum[cum.length - 1];
        }

        int stepAt(double d) {
            int i = 0;
            while (i < cum.length - 2 && cum[i + 1] <= d) {
                i++;
            }
            return i;
        }

        double[] pointAt(double d) {
            int i = stepAt(d);
            double leg = cum[i + 1] - cum[i];
            double t = leg <= 0 ? 1 : Math.max(0, Math.min(1, (d - cum[i]) / leg));
            return new double[]{lat[i] + t * (lat[i + 1] - lat[i]), lng[i] + t * (lng[i + 1] - lng[i])};
        }

        /** {distance along the route of the nearest route point from leg `from` on, distance off the route}. */
        double[] project(double pLat, double pLng, int from) {
            double[] best = {cum[from], Double.MAX_VALUE};
            for (int i = from; i + 1 < lat.length; i++) {
                double k = Math.cos(Math.toRadians(lat[i])) * 111320;
                double bx = (lng[i + 1] - lng[i]) * k, by = (lat[i + 1] - lat[i]) * 110540;
                double px = (pLng - lng[i]) * k, py = (pLat - lat[i]) * 110540;
                double len2 = bx * bx + by * by;
                double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
                double off = Math.hypot(px - t * bx, py - t * by);
                if (off < best[1]) {
                    best[0] = cum[i] + t * (cum[i + 1] - cum[i]);
                    best[1] = off;
                }
            }
            return best;
        }

        /** Heading change in degrees at the end of leg i (positive = right). */
        double turn(int i) {
            double d = bearing(i + 1, i + 2) - bearing(i, i + 1);
            d = ((d % 360) + 540) % 360 - 180;
            return d;
        }

        private double bearing(int a, int b) {
            double f1 = Math.toRadians(lat[a]), f2 = Math.toRadians(lat[b]), dl = Math.toRadians(lng[b] - lng[a]);
            double y = Math.sin(dl) * Math.cos(f2);
            double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
            return Math.toDegrees(Math.atan2(y, x));
        }

        /** Turn icon at the end of leg i: 15 destination, 10 waypoint, 9 straight, 4/5 half left/right, 2/3 left/right, 6/7 sharp left/right, 8 U-turn. */
        int icon(int i) {
            if (i >= lat.length - 2) {
                return 15;
            }
            if (wayPoint[i + 1]) {
                return 10;
            }
            double a = turn(i), m = Math.abs(a);
            return m < 20 ? 9 : m < 60 ? (a < 0 ? 4 : 5) : m < 135 ? (a < 0 ? 2 : 3) : m < 170 ? (a < 0 ? 6 : 7) : 8;
        }

        String action(int i) {
            switch (icon(i)) {
                case 15:
                    return "到达目的地";
                case 10:
                    return "到达途经点";
                case 9:
                    return "直行";
                case 4:
                    return "向左前方行驶";
                case 5:
                    return "向右前方行驶";
                case 2:
                    return "左转";
                case 3:
                    return "右转";
                case 6:
                    return "向左后方行驶";
                case 7:
                    return "向右后方行驶";
                default:
                    return "掉头";
            }
        }
    }
}
