/*
 * Shows candidate routes between two POIs passed in the intent and lets the user pick one before
 * starting navigation. onCreate locks orientation, binds views and markers, registers a route
 * listener on the shared AMapNavi instance, then asks it to calculate walk, ride or drive routes.
 * When onCalculateRouteSuccess delivers route ids, each route is drawn as an overlay keyed by id
 * and handed to the list adapter. Paging the list calls changeRoute, which highlights one overlay
 * and records its id in routeIndex. The start button passes that id to RealNavigationActivity; the
 * close button clears the map and destroys the navigation instance.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.navi.NaviUtils;
import com.iflytek.cyber.car.navi.SimpleRouteChooseListener;
import com.iflytek.cyber.car.ui.adapter.RouteListAdapter;
import com.iflytek.cyber.car.util.ImageUtils;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择导航路线
 */
public class ChangeRouteActivity extends BaseActivity implements SimpleRouteChooseListener.OnSimpleRouteListener, View.OnClickListener {
    /**
     * Its lifecycle is driven from this activity's onCreate, onResume, onPause,
     * onSaveInstanceState and onDestroy, as MapView requires.
     */
    private MapView map;
    private RecyclerView routeList;
    private RouteListAdapter routeListAdapter;
    private TextView startText, endText;
    private Button startBtn;
    private ImageView closeImage;
    /**
     * Drawn overlays are keyed by route id, not by list position, so changeRoute can match the
     * chosen id against each key.
     */
    private SparseArray<RouteOverLay> routeOverlays;
    /**
     * Holds route ids in the order the engine delivered them and maps adapter positions back to
     * ids. It stays empty until the first successful calculation.
     */
    private int[] routeIds = new int[0];
    private PoiItem startPoi, endPoi;
    private Marker startMarker, endMarker;
    private AMapNavi aMapNavi;
    /**
     * Despite its name this holds the selected route id: drawRoute sets it to the first id,
     * changeRoute updates it, and startNavi sends it as routeChooseId.
     */
    private int routeIndex;
    private SimpleRouteChooseListener routeListener;

    /**
     * Opacity for the highlighted route versus the others, which stay visible but faint.
     */
    private static final float ALPHA_SELECTED = 1f;
    private static final float ALPHA_UNSELECTED = 0.1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入路线选择界面");
        // Pins the screen to the orientation it opened in, so the list direction chosen in
        // loadRoute for that orientation stays valid.
        lockOrientation();
        setContentView(R.layout.activity_change_route);
        init();
        map.onCreate(savedInstanceState);
        // Starts route calculation; the routes arrive later through onCalculateRouteSuccess.
        loadRoute();
    }

    private void lockOrientation() {
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        Configuration cfg = getResources().getConfiguration();
        ImmersionBarUtils.setLightStatusBar(getWindow());
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //锁定横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //锁定竖屏
        }
    }

    private void init() {
        routeOverlays = new SparseArray<>();
        map = findViewById(R.id.map);
        routeList = findViewById(R.id.list_route);
        startText = findViewById(R.id.text_start);
        endText = findViewById(R.id.text_end);
        startBtn = findViewById(R.id.btn_start);
        closeImage = findViewById(R.id.image_close);

        // Both extras must be present, because setTitle and calculate read their titles and
        // coordinates directly.
        startPoi = getIntent().getParcelableExtra("startPoi");
        endPoi = getIntent().getParcelableExtra("endPoi");

        // The navigation instance is shared across the app, so this activity adds its listener
        // here and removes it in onDestroy.
        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        // Markers are created without a position; calculate places them on the POI coordinates.
        startMarker = map.getMap().addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_route_start))));
        endMarker = map.getMap().addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_route_end))));
        setTitle();
        routeListener = new SimpleRouteChooseListener(this);
        aMapNavi.addAMapNaviListener(routeListener);
        startBtn.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        
    }

    private void setTitle() {
        // A null or empty title falls back to a generic label, "my location" for the start and
        // "destination" for the end.
        if (!TextUtils.isEmpty(startPoi.getTitle())) {
            startText.setText(startPoi.getTitle());
        } else {
            startText.setText("我的位置");
        }
        if (!TextUtils.isEmpty(endPoi.getTitle())) {
            endText.setText(endPoi.getTitle());
        } else {
            endText.setText("目的地");
        }
    }

    public void startNavi() {
        Intent intent = new Intent(this, RealNavigationActivity.class);
        // routeIndex is a route id, not a list position.
        intent.putExtra("routeChooseId", routeIndex);
        intent.putExtra("startPoi", startPoi);
        intent.putExtra("endPoi", endPoi);
        startActivity(intent);
        // Finishing here means that going back from navigation does not return to route selection.
        finish();
    }

    public void cancelNavi() {
        map.getMap().clear();
        // Tears down the shared navigation instance before leaving, since no navigation follows.
        aMapNavi.destroy();
        onBackPressed();
    }

    private void loadRoute() {
        int orientation = getResources().getConfiguration().orientation;
        // 1纵向、0横向
        int index = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
        // LinearLayoutManager takes 0 as HORIZONTAL and 1 as VERTICAL, so portrait yields a
        // horizontally scrolling list and landscape a vertical one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, index, false);
        routeList.setLayoutManager(layoutManager);
        routeListAdapter = new RouteListAdapter();
        routeList.setAdapter(routeListAdapter);
        // A selected page position is turned into a route id in the order the engine delivered them.
        routeListAdapter.setOnPageSelectListener((position) -> changeRoute(routeIds[position]));

        calculate();
    }

    /**
     * The parameter is a route id, for example routeIds[2] when the third page is selected. Every
     * overlay is restyled: the one whose key equals the id gets z-index 1, full opacity and a zoom
     * to its span with padding 200, while the rest drop to z-index 0 and 0.1 opacity.
     */
    private void changeRoute(int index) {
        AMapNavi.getInstance(this).selectRouteId(index);
        for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            RouteOverLay r = routeOverlays.get(key);
            if (index == key) {
                r.setZindex(1);
                r.setTransparency(ALPHA_SELECTED);
                r.zoomToSpan(200);
            } else {
                r.setZindex(0);
                r.setTransparency(ALPHA_UNSELECTED);
            }
        }
        // Recorded so that startNavi forwards the route the user last chose.
        routeIndex = index;
        aMapNavi.selectRouteId(index);
    }

    private void clearRoute() {
        // Each overlay is taken off the map before the array is emptied, so no lines stay drawn.
        for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            RouteOverLay r = routeOverlays.get(key);
            r.removeFromMap();
        }
        routeOverlays.clear();
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        // Old overlays are removed first so that a recalculation does not leave earlier routes on
        // the map.
        clearRoute();
        drawRoute(ints);

        // Stored before the adapter refresh so that page selections map positions to these ids.
        routeIds = ints;
        // getNaviPaths is looked up by route id, so the adapter receives both the path map and the
        // id order to build its pages.
        routeListAdapter.setData(AMapNavi.getInstance(this).getNaviPaths(), ints);
        routeListAdapter.notifyDataSetChanged();
    }

    /**
     * For each id, builds an overlay from the path with that id, turns on traffic colouring and
     * stores it under the id. The first id is the initial selection: opaque, on top and saved to
     * routeIndex, while later ones are faint and below. With ids [12, 13, 14], overlay 12 is
     * highlighted and routeIndex becomes 12.
     */
    private void drawRoute(int[] ints) {
        clearRoute();

        for (int i = 0; i < ints.length; i++) {
            RouteOverLay overLay = new RouteOverLay(map.getMap(), aMapNavi.getNaviPaths().get(ints[i]), this);
            // Each overlay gets a fresh options object built from the same resources.
            overLay.setRouteOverlayOptions(generateRouteOverlayOption());
            overLay.setTrafficLine(true);
            overLay.addToMap();

            if (i == 0) {
                overLay.setTransparency(ALPHA_SELECTED);
                overLay.setZindex(1);
                routeIndex = ints[i];
            } else {
                overLay.setTransparency(ALPHA_UNSELECTED);
                overLay.setZindex(0);
            }

            routeOverlays.put(ints[i], overLay);
        }
        // Zooms to the selected overlay, the first route id delivered.
        routeOverlays.get(routeIndex).zoomToSpan(200);
    }

    /**
     * The line width comes from a dimension resource, and each traffic state and the passed
     * section get their own bitmap.
     */
    private RouteOverlayOptions generateRouteOverlayOption() {
        RouteOverlayOptions options = new RouteOverlayOptions();
        options.setLineWidth(getResources().getDimensionPixelSize(R.dimen.route_overlay_width));
        options.setPassRoute(ImageUtils.fromDrawableResource(this, R.drawable.ic_traffic_passed));
        options.setArrowOnTrafficRoute(ImageUtils.fromDrawableResource(this, R.drawable.ic_arrow_traffic));
        options.setSmoothTraffic(ImageUtils.fromDrawableResource(this, R.drawable.ic_traffic_smooth));
        options.setSlowTraffic(ImageUtils.fromDrawableResource(this, R.drawable.ic_traffice_slow));
        options.setJamTraffic(ImageUtils.fromDrawableResource(this, R.drawable.ic_traffic_jam));
        options.setVeryJamTraffic(ImageUtils.fromDrawableResource(this, R.drawable.ic_traffic_very_jam));
        options.setUnknownTraffic(ImageUtils.fromDrawableResource(this, R.drawable.ic_traffic_unknown));
        return options;
    }

    private void calculate() {
        // Markers move to the POI coordinates before calculating, so they appear before any route
        // returns.
        startMarker.setPosition(new LatLng(startPoi.getLatLonPoint().getLatitude(), startPoi.getLatLonPoint().getLongitude()));
        endMarker.setPosition(new LatLng(endPoi.getLatLonPoint().getLatitude(), endPoi.getLatLonPoint().getLongitude()));

        // The drive call takes lists of start and end points, while walk and ride take single
        // points.
        List<NaviLatLng> startPoints = new ArrayList<>();
        List<NaviLatLng> endPoints = new ArrayList<>();
        NaviLatLng start = new NaviLatLng(startPoi.getLatLonPoint().getLatitude(), startPoi.getLatLonPoint().getLongitude());
        NaviLatLng end = new NaviLatLng(endPoi.getLatLonPoint().getLatitude(), endPoi.getLatLonPoint().getLongitude());
        startPoints.add(start);
        endPoints.add(end);
        L.e("naviType:" + HeadsetChecker.get().getNaviType());

        // The navigation mode comes from HeadsetChecker. "walk" and "ride" use their own
        // calculators, and any other value falls back to driving with the preference strategy from
        // NaviUtils.
        if (HeadsetChecker.get().getNaviType().equals("walk")) {
            aMapNavi.calculateWalkRoute(start, end);
        } else if (HeadsetChecker.get().getNaviType().equals("ride")) {
            aMapNavi.calculateRideRoute(start, end);
        } else {
            aMapNavi.calculateDriveRoute(startPoints, endPoints, null, NaviUtils.getPreferenceStrategy(this, true));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        routeOverlays.clear();
        map.onDestroy();
        // Unregistering stops the shared navigation instance from calling back into this destroyed
        // activity.
        aMapNavi.removeAMapNaviListener(routeListener);
    }

    @Override
    public void onClick(View view) {
        // Both views share this listener, so they are told apart by identity.
        if (view == startBtn) {
            startNavi();
        } else if (view == closeImage) {
            cancelNavi();
        }

    }
}
