/*
 * Lets the user pick an address on an AMap map, by keyword search or from the current location,
 * and save it to the server as home, company or another named place. It can save a new entry or
 * update one passed in by intent. Typing runs a POI search that fills a list. Picking a row,
 * tapping the current-location card or panning the map puts a marker at screen centre and reverse
 * geocodes that point into a bottom panel. The shared Address in poiItem is built and corrected
 * along that path, and the panel's button sends it through AddressApi. Location updates start only
 * in onResume and only once the client exists, which needs the fine location permission.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.KeyboardUtils;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.model.address.AddressStorage;
import com.iflytek.cyber.car.model.map.SearchItem;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.net.api.AddressApi;
import com.iflytek.cyber.car.ui.adapter.SearchResultAdapter;
import com.iflytek.cyber.car.ui.view.navigation.AMapAPIHelper;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.StringUtils;
import com.iflytek.cyber.car.util.logger.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own location listener and its own click handler for the back arrow, the
 * current-location card and the clear button.
 */
public class AddressSetActivity extends BaseActivity implements AMapLocationListener,
        View.OnClickListener {
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult does not check it and
     * reacts to the permission name instead.
     */
    private static final int LOCATION_REQUEST_CODE = 10007;

    /**
     * Sent through setResult after the server accepts a save or update, so the caller can tell a
     * stored address from a plain back press.
     */
    private static final int SUCCESS_RESULT_CODE = 10008;
    /**
     * Intent extra keys. CATEGORY carries HOME, COMPANY or OTHER, and the code below compares it
     * with these constants to choose hints, button labels and the alias.
     */
    public static final String TYPE = "type";
    public static final String HOME = "home";
    public static final String COMPANY = "company";
    public static final String OTHER = "other";
    public static final String TITLE = "title";
    public static final String CATEGORY = "category";
    public static final String UPDATE = "update";
    public static final String POI_DATA = "poi_data";
    public static final String EDIT_ADDRESS = "edit_address";
    public static final String START_FROM_MAIN = "start_from_main";
    private MapView mapView;
    private TextView locationDesc;
    private AMapLocationClient locationClient;
    private AMapLocation location;

    private EditText edtSearch;
    private CardView locationCardContent;
    private NestedScrollView searchResultContainer;

    private RecyclerView rvSearchResult;
    private SearchResultAdapter adapter;
    private String category;
    private RelativeLayout container;
    private AddressApi addressApi;
    /**
     * The inflated bottom address panel. showAddress replaces it, so at most one is attached to
     * container.
     */
    private View view;
    private TextView addressTitle;
    private TextView addressDesc;
    /**
     * The address being built for saving. A list pick, the location card or a reverse geocode sets
     * it, and saveAddressData sends it.
     */
    private Address poiItem;
    private boolean updateData;
    /**
     * The address handed in under POI_DATA when an existing entry is edited. Its id and alias are
     * copied onto new picks so the update targets the same record.
     */
    private Address needUpdatePoiItem;
    /**
     * True when EDIT_ADDRESS asks for an update instead of a new address. It hides the location
     * card and switches the save call to updateAddress.
     */
    private boolean editAddress;
    private View toolbar;
    private View notchView;
    private TextView emptyText;
    /**
     * Alias of the edited address, formatted into the OTHER-category update button label.
     */
    private String userAddressTitle;


    /**
     * Radius of the last location-based POI search: 500 * 1000 = 500000. The value 0 marks that
     * the unlimited retry has already been sent, or that the search had no location, which stops
     * an empty result from searching again.
     */
    int lastSearchRadius = 500 * 1000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入地址设置界面");
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_address_set);
        // Retrofit service for the save and update calls. It must exist before the panel button
        // can trigger saveAddressData.
        addressApi = CarApp.from(this).createApi(AddressApi.class);
        container = findViewById(R.id.container);
        searchResultContainer = findViewById(R.id.search_result_container);
        mapView = findViewById(R.id.map_view);
        locationDesc = findViewById(R.id.location_desc);
        edtSearch = findViewById(R.id.et_keyword);
        locationCardContent = findViewById(R.id.location_card_content);
        rvSearchResult = findViewById(R.id.search_result);
        toolbar = findViewById(R.id.toolbar);
        emptyText = findViewById(R.id.empty_result_text);
        notchView = findViewById(R.id.view_notch);
        // The notch spacer is shown only on API 28 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            notchView.setVisibility(View.VISIBLE);
        } else {
            notchView.setVisibility(View.GONE);
        }
        findViewById(R.id.location_card_content).setOnClickListener(this);
        findViewById(R.id.search_clear).setOnClickListener(this);
        findViewById(R.id.iv_search_arrow).setOnClickListener(this);
        // MapView needs its lifecycle forwarded, starting with onCreate and the saved state,
        // before getMap is used by the search and marker code.
        mapView.onCreate(savedInstanceState);
        category = getIntent().getStringExtra(CATEGORY);
        updateData = getIntent().getBooleanExtra(UPDATE, false);
        needUpdatePoiItem = getIntent().getParcelableExtra(POI_DATA);
        editAddress = getIntent().getBooleanExtra(EDIT_ADDRESS, false);
        L.e("updateData:" + new Gson().toJson(updateData));
        L.e("category:" + category);
        L.e("needUpdatePoiItem:" + new Gson().toJson(needUpdatePoiItem));
        L.e("editAddress:" + editAddress);
        if (TextUtils.equals(category, HOME)) {
            edtSearch.setHint(R.string.input_home_address_hint);
        } else if (TextUtils.equals(category, COMPANY)) {
            edtSearch.setHint(R.string.input_company_address_hint);
        }
        // Permission is requested before the screen is filled. When it is already granted, the
        // location client is created here, and onResume starts it.
        requestLocationPermission();
        showCurrentLocation(editAddress);
        setupSearch();
        setupRecyclerView();
        // Splits the system insets. The toolbar gets top, left and right. The search result
        // container keeps clear of the bottom inset through its margin. Children receive left and
        // right only, so content can sit under the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
            int insetsTop = insets.getSystemWindowInsetTop();
            int insetsLeft = insets.getSystemWindowInsetLeft();
            int insetsBottom = insets.getSystemWindowInsetBottom();
            int insetsRight = insets.getSystemWindowInsetRight();

            WindowInsetsCompat left = new WindowInsetsCompat(insets)
                    .replaceSystemWindowInsets(insetsLeft, insetsTop,
                            insetsRight, 0);

            ViewCompat.dispatchApplyWindowInsets(toolbar, left);

            ((LinearLayout.LayoutParams) searchResultContainer.getLayoutParams())
                    .bottomMargin = insetsBottom;

            return insets.replaceSystemWindowInsets(insetsLeft, 0,
                    insetsRight, 0);
        });
    }

    /**
     * Adds the toolbar shadow and background once the results are scrolled, and removes them back
     * at the top. The current elevation is checked so repeated scroll events at the same state
     * change nothing.
     */
    private void setSearchBarElevation(int scrollY) {
        int elevation = getResources().getDimensionPixelOffset(R.dimen.toolbar_elevation);
        if (scrollY > 0 && toolbar.getElevation() == 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            toolbar.setElevation(elevation);
        } else if (scrollY == 0 && toolbar.getElevation() != 0) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbar.setElevation(0f);
        }
    }

    private void setupRecyclerView() {
        adapter = new SearchResultAdapter();
        rvSearchResult.setAdapter(adapter);
        // A picked search row becomes the new poiItem. Its POI title, point, snippet, province and
        // city go into the Address constructor with an empty final argument.
        adapter.setOnItemClickListener((v, position) -> {
            KeyboardUtils.closeKeyboard(edtSearch);
            PoiItem item = (PoiItem) adapter.getListItemModels().get(position).tag;
            poiItem = new Address(item.getTitle(), item.getLatLonPoint().getLatitude(),
                    item.getLatLonPoint().getLongitude(), item.getSnippet(), item.getProvinceName(),
                    item.getCityName(), "");
            // The panel is drawn here, before the alias and id are copied from the edited address,
            // so it shows the values the constructor set.
            setLocation(poiItem);
            setSearchBarElevation(0);
            if (needUpdatePoiItem != null) {
                poiItem.alias = needUpdatePoiItem.alias;
                poiItem.id = needUpdatePoiItem.id;
            }
            // When the POI has no snippet, addr is empty, and a reverse geocode of its point fills
            // the panel and poiItem.addr.
            if (TextUtils.isEmpty(poiItem.addr)) {
                setLocationInfo(poiItem.lat, poiItem.lng);
            }
        });

        // The list itself never scrolls. The surrounding NestedScrollView scrolls it, which is
        // what drives the toolbar elevation listener below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvSearchResult.setLayoutManager(layoutManager);

        searchResultContainer.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> setSearchBarElevation(scrollY));
    }

    /**
     * 请求位置权限，成功后开启地图定位
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        } else {
            initMyLocation();
        }
    }

    /**
     * In edit mode the passed-in address is shown at once: title from its alias, marker at its
     * point, and a reverse geocode to refresh the details. Otherwise the keyboard opens after 200
     * ms so the user can type straight away.
     */
    private void showCurrentLocation(boolean editAddress) {
        if (editAddress) {
            locationCardContent.setVisibility(View.GONE);
            if (needUpdatePoiItem != null) {
                userAddressTitle = needUpdatePoiItem.alias;
                showAddress(needUpdatePoiItem.alias, needUpdatePoiItem.addr);
                setLocation(needUpdatePoiItem);
                setLocationInfo(needUpdatePoiItem.lat, needUpdatePoiItem.lng);
            }
        } else {
            // The delay lets the window take focus first. Opening it straight away in onCreate may
            // be ignored.
            edtSearch.postDelayed(() -> KeyboardUtils.openKeyboard(edtSearch), 200);
        }
    }

    /**
     * Builds a high-accuracy client with a 2000 ms interval but does not start it. onResume and
     * onPause start and stop it whenever locationClient is non-null.
     */
    private void initMyLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(2000);
        locationClient.setLocationOption(option);
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // Only a fix with error code 0 is kept. Updates stop after the first good one, so location
        // stays fixed for searches and the location card.
        if (null != loc && loc.getErrorCode() == 0) {
            location = loc;
            locationDesc.setText(loc.getAddress());
            locationClient.stopLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts to any result listing fine location with the first grant granted, whatever the
        // request code.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initMyLocation();
            }
        }
    }

    private void setupSearch() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                findResult(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Runs on every text change. Non-empty text hides the map and its markers, slides the panel
     * away and starts a POI search. Empty text clears the list and fades the location card back
     * in.
     */
    private void findResult(CharSequence s) {
        L.e("查询地址:" + s.toString());
        if (s.length() > 0) {
            mapView.setVisibility(View.GONE);
            mapView.getMap().clear();
            hideView();
            String cityCode = AMapAPIHelper.getInstance().getCityCode();
            // 有定位时按半径搜索，否则只按关键字和城市搜索
            if (location != null) {
                // Each new keyword resets the radius, so the one retry in the listener is
                // available again for this search.
                lastSearchRadius = 500 * 1000;
                // The keyword, point and city of this search are kept in fields because the retry
                // in the listener needs them and gets only the result.
                this.cityCode = cityCode;
                this.latLon = new LatLonPoint(location.getLatitude(), location.getLongitude());
                this.content = s.toString();
                AMapAPIHelper.getInstance().searchPOI(this, s.toString(),
                        latLon,
                        500 * 1000,
                        cityCode, simpleSearchListener);
            } else {
                // A keyword-only search has no radius, so no unlimited retry follows it.
                lastSearchRadius = 0;
                AMapAPIHelper.getInstance().searchPOI(this, s.toString(), cityCode, simpleSearchListener);
            }
            findViewById(R.id.search_clear).setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            locationCardContent.setVisibility(View.VISIBLE);
            List<SearchItem> itemList = new ArrayList<>();
            adapter.setListItemModels(itemList);
            adapter.notifyDataSetChanged();

            Animation startAnimation = new AlphaAnimation(0, 1);
            startAnimation.setDuration(250);
            Animation endAnimation = new AlphaAnimation(1, 0);
            endAnimation.setDuration(200);
            searchResultContainer.setVisibility(View.INVISIBLE);
            searchResultContainer.startAnimation(endAnimation);

            if (locationCardContent.getAlpha() != 1f) {
                locationCardContent.animate().alpha(1f).setDuration(200).start();
            }

            findViewById(R.id.search_clear).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Arguments of the last location-based search, reused by the radius 0 retry. They are written
     * only when a location exists.
     */
    String cityCode = "";
    String content = "";
    LatLonPoint latLon;

    /**
     * Builds list rows from a POI result. With text still in the box and no rows, a search around
     * the location retries once with radius 0, then shows the empty message.
     */
    private AMapAPIHelper.SimpleSearchListener simpleSearchListener = new AMapAPIHelper
            .SimpleSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            super.onPoiSearched(poiResult, i);
            // A null result is treated as an empty list, so it follows the same retry and
            // empty-message path.
            List<PoiItem> poiItems = poiResult != null ? poiResult.getPois() :
                    new ArrayList<PoiItem>();
            List<SearchItem> itemList = new ArrayList<>();
            for (PoiItem item : poiItems) {
                SearchItem searchItem = new SearchItem();
                searchItem.id = item.getPoiId();
                searchItem.title = item.getTitle();
                searchItem.subTitle = item.getSnippet();
                searchItem.iconResId = R.drawable.ic_navigation_black_24dp;
                searchItem.tag = item;
                itemList.add(searchItem);
            }
            L.e("搜索poi" + itemList.size());
            // Rows are shown when there are any. When the box has been cleared meanwhile, the
            // empty list is applied too, so a late answer does not show the empty message over a
            // blank box.
            if (itemList.size() != 0 || TextUtils.isEmpty(edtSearch.getText().toString())) {
                emptyText.setVisibility(View.GONE);
                adapter.setListItemModels(itemList);
                adapter.notifyDataSetChanged();
                locationCardContent.setVisibility(View.GONE);
                searchResultContainer.setVisibility(View.VISIBLE);
            } else {
                // 半径内无结果时，不限半径再搜索一次
                if (lastSearchRadius != 0) {
                    lastSearchRadius = 0;
                    AMapAPIHelper.getInstance().searchPOI(AddressSetActivity.this, content,
                            latLon,
                            0,
                            cityCode, simpleSearchListener);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    locationCardContent.setVisibility(View.GONE);
                    searchResultContainer.setVisibility(View.GONE);
                }
            }
            Animation startAnimation = new AlphaAnimation(0, 1);
            startAnimation.setDuration(250);
            Animation endAnimation = new AlphaAnimation(1, 0);
            endAnimation.setDuration(200);
            // This fade step runs after either branch above, including when a retry has just been
            // sent. With no rows, the list fades out and the location card fades back in.
            if (itemList.size() > 0) {
                searchResultContainer.setVisibility(View.VISIBLE);
                searchResultContainer.startAnimation(startAnimation);
                searchResultContainer.scrollTo(0, 0);
                // The alpha is checked so the card is not animated again when it is already
                // hidden.
                if (locationCardContent.getAlpha() != 0f) {
                    locationCardContent.animate().alpha(0f).setDuration(200).start();
                }
            } else if (itemList.size() == 0) {
                searchResultContainer.setVisibility(View.INVISIBLE);
                searchResultContainer.startAnimation(endAnimation);

                if (locationCardContent.getAlpha() != 1f) {
                    locationCardContent.animate().alpha(1f).setDuration(200).start();
                }

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_arrow:
                finish();
                break;
            case R.id.location_card_content:
                // The card does nothing until a location fix has arrived.
                if (location != null) {
                    KeyboardUtils.closeKeyboard(edtSearch);
                    locationCardContent.setVisibility(View.GONE);
                    // An address already picked is kept. The current fix only fills poiItem when
                    // nothing has been chosen yet.
                    if (poiItem == null) {
                        poiItem = new Address(location.getAddress(), location.getLatitude(),
                                location.getLongitude(), location.getDescription(),
                                location.getProvince(), location.getCity(), location.getBuildingId());
                    }
                    showLocationAddress();
                    realSetLocation(poiItem);
                    if (TextUtils.isEmpty(poiItem.addr)) {
                        setLocationInfo(location.getLatitude(), location.getLongitude());
                    }
                }
                break;
            case R.id.search_clear:
                emptyText.setVisibility(View.GONE);
                searchResultContainer.setVisibility(View.VISIBLE);
                locationCardContent.setVisibility(View.VISIBLE);
                // Clearing the text runs the text watcher, which resets the list and the location
                // card through findResult before the steps below.
                edtSearch.setText("");
                mapView.getMap().clear();
                mapView.setVisibility(View.GONE);
                hideView();
                locationCardContent.setVisibility(View.VISIBLE);
                // This branch runs only when the watcher has left the results visible. It then
                // fades them out and drops the toolbar shadow.
                if (searchResultContainer.getVisibility() == View.VISIBLE) {
                    Animation endAnimation = new AlphaAnimation(1, 0);
                    endAnimation.setDuration(200);
                    searchResultContainer.setVisibility(View.GONE);
                    searchResultContainer.startAnimation(endAnimation);
                    setSearchBarElevation(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the result list for the map, then places the marker and rebuilds the panel for the
     * given address.
     */
    private void setLocation(Address address) {
        showLocationAddress();
        realSetLocation(address);
    }

    private void showLocationAddress() {
        // Old markers are cleared so only the newest point is marked.
        mapView.getMap().clear();
        Animation startAnimation = new AlphaAnimation(0, 1);
        searchResultContainer.setVisibility(View.GONE);
        searchResultContainer.startAnimation(startAnimation);
        mapView.setVisibility(View.VISIBLE);
    }

    /**
     * The marker is pinned by pixels at screen centre, so it stays put while the map pans beneath
     * it. The camera zooms to level 18 and then centres on the point, so the marker sits over it.
     */
    private void realSetLocation(Address poiItem) {
        L.e("  Address  == " + poiItem.toString());
        LatLng latLng = new LatLng(poiItem.lat, poiItem.lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.visible(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_marker);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        Marker marker = mapView.getMap().addMarker(markerOptions);
        marker.setPositionByPixels(ScreenUtils.getWidth(AddressSetActivity.this) / 2,
                ScreenUtils.getHeight(AddressSetActivity.this) / 2);
        // Panning after this point reverse geocodes whatever lies under the pinned marker.
        mapView.getMap().setOnMapTouchListener(onMapTouchListener);
        mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(18));
        mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        showAddress(poiItem.alias, poiItem.addr);
    }

    private AMap.OnMapTouchListener onMapTouchListener = new AMap.OnMapTouchListener() {

        @Override
        public void onTouch(MotionEvent motionEvent) {
            KeyboardUtils.closeKeyboard(edtSearch);
            // The action is read now and checked 300 ms later inside the runnable, and only
            // ACTION_UP leads to a lookup.
            final int action = motionEvent.getAction();
            mapView.postDelayed(() -> {
                // The screen centre used here matches the marker's pixel position, so the geocoded
                // point is the one under the marker.
                if (action == MotionEvent.ACTION_UP) {
                    Point point = new Point(ScreenUtils.getWidth(AddressSetActivity.this) /
                            2, ScreenUtils.getHeight(AddressSetActivity.this) / 2);
                    com.amap.api.maps.model.LatLng mapCenter = mapView.getMap().getProjection()
                            .fromScreenLocation(point);
                    setLocationInfo(mapCenter.latitude, mapCenter.longitude);
                }
            }, 300);
        }
    };

    /**
     * Reverse geocodes a point and updates poiItem and the panel. When editing, the title stays
     * the edited alias. Otherwise it becomes the township name.
     */
    private void setLocationInfo(double latitude, double longitude) {
        AMapAPIHelper.getInstance().getLocationInfo(this, latitude, longitude, new GeocodeSearch
                .OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // With no geocode result while editing, poiItem falls back to the passed-in
                // address, dropping any coordinates picked since.
                if (regeocodeResult == null && needUpdatePoiItem != null) {
                    poiItem = needUpdatePoiItem;
                    return;
                }
                if (regeocodeResult == null) {
                    return;
                }
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                LatLonPoint llp = new LatLonPoint(latitude, longitude);
                final String address = needUpdatePoiItem == null ? regeocodeAddress.getTownship() :
                        needUpdatePoiItem.alias;
                // A new Address is built only when nothing is picked yet. Otherwise the existing
                // one keeps its fields and only its point is moved below.
                if (poiItem == null) {
                    poiItem = new Address(needUpdatePoiItem.id, address,
                            llp.getLatitude(), llp.getLongitude(), regeocodeAddress.getFormatAddress(),
                            regeocodeAddress.getProvince(), regeocodeAddress.getCity(),
                            regeocodeAddress.getBuilding());
                }
                // The coordinates always follow the queried point, so panning the map moves the
                // saved location even when the panel text is not refreshed.
                poiItem.lat = llp.getLatitude();
                poiItem.lng = llp.getLongitude();
                updateInfoView(regeocodeAddress, address);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
    }

    /**
     * Panel text, and poiItem.addr with it, is only updated when a panel exists. Then the panel's
     * translation is reset on its next layout, undoing a slide-out from hideView.
     */
    private void updateInfoView(RegeocodeAddress regeocodeAddress, String address) {
        if (addressTitle != null && addressDesc != null) {
            addressTitle.setText(address);
            addressDesc.setText(regeocodeAddress.getFormatAddress());
            poiItem.addr = regeocodeAddress.getFormatAddress();
        }
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.setTranslationY(0);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Removes any previous panel, inflates a fresh one with the given title and detail, and sets
     * the save button label. HOME gets the home label, OTHER the generic one, and any other
     * category the company label. Edit mode replaces these with update labels.
     */
    private void showAddress(String address, String addressDetail) {
        if (view != null) {
            container.removeView(view);
        }
        view = LayoutInflater.from(this).inflate(R.layout.layout_address, container, false);
        addressTitle = view.findViewById(R.id.address);
        addressTitle.setText(address);
        addressDesc = view.findViewById(R.id.address_desc);
        addressDesc.setText(addressDetail);
        TextView setAddressView = view.findViewById(R.id.set_address);
        String setAddressText = category.equals(HOME) ? getString(R.string.set_home_address) :
                getString(R.string.set_company_address);
        if (category.equals(OTHER)) {
            setAddressText = getString(R.string.setting_address);
        }
        if (editAddress) {
            switch (category) {
                case HOME:
                    setAddressText = getString(R.string.set_home_address_text);
                    break;
                case COMPANY:
                    setAddressText = getString(R.string.set_company_address_text);
                    break;
                case OTHER:
                    // OTHER uses the alias stored in showCurrentLocation, formatted into the
                    // update label.
                    setAddressText = getString(R.string.update_address_text,userAddressTitle);
                    break;
            }
        }
        setAddressView.setText(setAddressText);
        setAddressView.setOnClickListener(v -> saveAddress());
        container.addView(view);
        // The panel has no height until its first layout. It is then pushed down by its own height
        // and animated up. The listener removes itself, so this happens once per panel.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.setTranslationY(view.getHeight());
                view.animate().translationY(0).start();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The panel stays attached and only moves off screen by the screen height. showAddress or
     * updateInfoView bring it back.
     */
    private void hideView() {
        if (view != null) {
            view.animate().translationY(ScreenUtils.getHeight(this)).start();
        }
    }

    /**
     * A new OTHER address first needs a name from the dialog. Every other case saves at once.
     */
    private void saveAddress() {
        if (category.equals(OTHER) && !editAddress) {
            createEditDialog();
        } else {
            saveAddressData();
        }
    }

    private void saveAddressData() {
        // Nothing is sent until an address has been picked.
        if (poiItem == null) return;
        // Home and company entries always get their fixed alias, whatever the search title was.
        if (category.equals(HOME)) {
            poiItem.alias = getString(R.string.home);
        } else if (category.equals(COMPANY)) {
            poiItem.alias = getString(R.string.company);
        }
        // Updates go to the record id copied from the edited address. New entries are posted, and
        // the returned address is also written to AddressStorage.
        if (editAddress) {
            addressApi.updateAddress(poiItem.id, poiItem).enqueue(new Callback<Address>() {
                @Override
                public void onResponse(Call<Address> call, Response<Address> response) {
                    if (response.isSuccessful()) {
                        // On success the caller gets SUCCESS_RESULT_CODE and the screen closes. An
                        // HTTP error shows the server's error body, and a network failure shows a
                        // long toast.
                        setResult(SUCCESS_RESULT_CODE);
                        finish();
                    } else {
                        try {
                            MessageHandler.showError(AddressSetActivity.this, response
                                    .errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Address> call, Throwable t) {
                    Toast.makeText(AddressSetActivity.this, getString(R.string
                            .network_no_response), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            L.e(" Address   saveAddress==" + poiItem.toString());
            addressApi.saveAddress(poiItem).enqueue(new Callback<Address>() {
                @Override
                public void onResponse(@NonNull Call<Address> call,
                                       @NonNull Response<Address> response) {
                    if (response.isSuccessful()) {
                        Address address = response.body();
                        AddressStorage.get().updateHomeOrCompanyAddress(address);
                        setResult(SUCCESS_RESULT_CODE);
                        finish();
                    } else {
                        try {
                            MessageHandler.showError(AddressSetActivity.this, response
                                    .errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Address> call, @NonNull Throwable t) {
                    Toast.makeText(AddressSetActivity.this, getString(R.string
                            .network_no_response), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void createEditDialog() {
        View viewEdit = LayoutInflater.from(this).inflate(R.layout.dialog_edit_address, container,
                false);
        EditText edit = viewEdit.findViewById(R.id.edit_address);
        // The current alias is offered as the hint, not as text, so the user must type a name.
        edit.setHint(poiItem.alias);
        AlertDialog sDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.address_name)
                .setView(viewEdit)
                .setPositiveButton(R.string.save_address, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        sDialog.show();
        // The click handler is set after show() on the button itself. That way an empty name keeps
        // the dialog open instead of the builder's listener closing it on any click.
        sDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNull(edit.getText().toString())) {
                    showReminderToast(AddressSetActivity.this, getString(R.string.please_name));
                } else {
                    sDialog.dismiss();
                    createPoiItem(edit);
                }
            }
        });
        // The keyboard is opened on the dialog's field after 200 ms, posted through the search box
        // because the dialog has just been shown.
        edtSearch.postDelayed(() -> KeyboardUtils.openKeyboard(edit), 200);
    }

    /**
     * Both paths save. A non-empty name replaces the alias first, and an empty one keeps the alias
     * as it was.
     */
    private void createPoiItem(EditText edit) {
        String newName = edit.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            saveAddressData();
        } else {
            poiItem.alias = newName;
            saveAddressData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map and the location client follow the activity lifecycle. The client is only
        // present when the permission was granted.
        mapView.onResume();
        if (locationClient != null)
            locationClient.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (locationClient != null)
            locationClient.stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map keeps its own state in the bundle that onCreate passes back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as a back press, and the item still passes to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is released with the activity when it was ever created.
        if (locationClient != null)
            locationClient.onDestroy();
    }

    /**
     * Shows a long custom toast centred on screen, sized to three fifths of the window width and a
     * tenth of its height. For a 1080 by 1920 window that gives 648 by 192 pixels. A null context
     * shows nothing.
     */
    public static void showReminderToast(Context context, String text) {
        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The toast layout is inflated without a parent, so its root size comes only from the
            // params set on the inner layout below.
            View layout = inflater.inflate(R.layout.toast, null);
            LinearLayout layoutToast = layout.findViewById(R.id.ly_toast);
            ViewGroup.LayoutParams layout_Params = layoutToast.getLayoutParams();
            layout_Params.height = ScreenUtils.getWindowHeight(context) / 10;
            layout_Params.width = ScreenUtils.getWindowWidth(context) * 3 / 5;
            layoutToast.setLayoutParams(layout_Params);
            TextView tv = layout.findViewById(R.id.tv_toast);
            tv.setText(text);
            tv.setTextSize(16);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }
}
