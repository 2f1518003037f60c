/*
 * Lets the user pick an address on a map and save it to the server, either as a new home, company
 * or named address or as an edit of one passed in by the starting intent. Typing in the search
 * field calls findResult, which sends a POI search whose results simpleSearchListener shows in a
 * list. Tapping a result, or the current-location card, pins the point at the screen centre and
 * slides up an address card built by showAddress. Lifting a finger after panning the map
 * reverse-geocodes the new centre and updates that card through setLocationInfo and
 * updateInfoView. The card's button runs saveAddress, which may first ask for a name, and
 * saveAddressData then creates or updates the record, sets SUCCESS_RESULT_CODE and finishes.
 * poiItem holds the address being built across all these steps, and needUpdatePoiItem holds the
 * address being edited.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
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
import android.widget.Button;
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
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.model.address.AddressStorage;
import com.iflytek.cyber.car.model.map.SearchItem;
import com.iflytek.cyber.car.net.api.AddressApi;
import com.iflytek.cyber.car.ui.adapter.SearchResultAdapter;
import com.iflytek.cyber.car.ui.view.navigation.AMapAPIHelper;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.KeyboardUtils;
import com.iflytek.cyber.car.util.L;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.util.ScreenUtils;
import com.iflytek.cyber.car.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 引导用户设置地址
 */
public class UserAddressSettingActivity extends BaseActivity implements AMapLocationListener,
        View.OnClickListener {
    /**
     * Intent extra keys. CATEGORY, UPDATE, POI_DATA, EDIT_ADDRESS and START_FROM_MAIN are read
     * from the starting intent in onCreate.
     */
    public static final String CATEGORY = "category";
    public static final String START_FROM_MAIN = "start_from_main";
    public static final String POI_DATA = "poi_data";
    public static final String UPDATE = "update";
    public static final String TYPE = "type";
    public static final String TITLE = "title";

    /**
     * Values of the CATEGORY extra. They choose the search hint, the label of the card button, the
     * alias forced in saveAddressData, and whether saveAddress asks for a name (only OTHER when
     * not editing).
     */
    public static final String HOME = "home";
    public static final String COMPANY = "company";
    public static final String OTHER = "other";
    public static final String EDIT_ADDRESS = "edit_address";
    private View mToolbar;
    /**
     * Reset to 500000 by findResult for each new query when a location fix exists. Set to 0 once
     * the single retry has been issued, or when a query is made without a fix.
     */
    int lastSearchRadius = 500000;
    /**
     * The city code and query text of the last radius search are cached so that the single retry
     * in onPoiSearched can repeat the same query with radius 0.
     */
    String cityCode = "";
    String content = "";
    private MapView mapView;
    private TextView locationDesc;
    private EditText edtSearch;
    /**
     * The latest successful fix from onLocationChanged. While it is null, findResult searches
     * without a centre point and the current-location card does nothing on click.
     */
    private AMapLocation location;
    private SearchResultAdapter adapter;
    private RecyclerView rvSearchResult;
    private CardView locationCardContent;
    private AMapLocationClient locationClient;
    private String category;
    /**
     * The address card that showAddress inflates into container. It is removed and replaced on
     * each call, and addressTitle and addressDesc point into the current one.
     */
    private View view;
    private RelativeLayout container;
    private TextView addressTitle;
    private TextView addressDesc;
    private TextView emptyText;
    private boolean startFromMain;
    private boolean updateData;
    /**
     * The address that saveAddressData will send. It is set by a result tap, by the location card
     * when still null, or by reverse geocoding when still null, and later steps overwrite its
     * coordinates, addr and alias.
     */
    private Address poiItem;
    private NestedScrollView searchResultContainer;
    private static final int LOCATION_REQUEST_CODE = 10007;
    /**
     * Passed to setResult after a successful create or update, just before finish.
     */
    private static final int SUCCESS_RESULT_CODE = 10008;
    private String userAddressTitle;
    private AddressApi addressApi;
    /**
     * Centre of the last radius search, which the retry reuses.
     */
    LatLonPoint latLon;
    /**
     * The address passed in through POI_DATA. When it is present, its id and alias are copied onto
     * a tapped result so that an update keeps the same record and name.
     */
    private Address needUpdatePoiItem;
    private boolean editAddress;
    /**
     * Turns POI results into list rows, each holding its PoiItem in tag for the item click handler
     * in setupRecyclerView.
     */
    private AMapAPIHelper.SimpleSearchListener simpleSearchListener = new AMapAPIHelper.SimpleSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result, int i) {
            super.onPoiSearched(result, i);
            // A null result leaves the list and cards as they were.
            if (result == null) return;
            List<PoiItem> pois = result.getPois();
            List<SearchItem> models = new ArrayList<>();
            for (PoiItem poi : pois) {
                SearchItem model = new SearchItem();
                model.id = poi.getPoiId();
                model.title = poi.getTitle();
                model.subTitle = poi.getSnippet();
                model.iconResId = R.drawable.ic_navigation_black_24dp;
                model.tag = poi;
                models.add(model);
            }
            L.e("搜索poi" + models.size());

            //判断当前半径内的poi是否为空
            if (models.size() == 0 && !TextUtils.isEmpty(edtSearch.getText().toString())) {
                if (lastSearchRadius != 0) {
                    lastSearchRadius = 0;
                    //没有数据，扩大搜索半径
                    AMapAPIHelper.getInstance().searchPOI(UserAddressSettingActivity.this, content, latLon, 0, cityCode, simpleSearchListener);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    locationCardContent.setVisibility(View.GONE);
                    searchResultContainer.setVisibility(View.GONE);
                }
            } else {
                emptyText.setVisibility(View.GONE);
                adapter.setListItemModels(models);
                adapter.notifyDataSetChanged();
                locationCardContent.setVisibility(View.GONE);
                searchResultContainer.setVisibility(View.VISIBLE);
            }
            // After the visibility changes above, a non-empty list fades in from the top while the
            // location card fades to alpha 0. An empty list fades out while the card fades back to
            // alpha 1. The alpha checks skip an animation when the card already has the target
            // alpha.
            Animation animation1 = new AlphaAnimation(0, 1);
            animation1.setDuration(250);
            Animation animation2 = new AlphaAnimation(1, 0);
            animation2.setDuration(200);
            if (models.size() > 0) {
                searchResultContainer.setVisibility(View.VISIBLE);
                searchResultContainer.startAnimation(animation1);
                searchResultContainer.scrollTo(0, 0);
                if (locationCardContent.getAlpha() != 0) {
                    locationCardContent.animate().alpha(0).setDuration(200).start();
                }
            } else if (models.size() == 0) {
                searchResultContainer.setVisibility(View.INVISIBLE);
                searchResultContainer.startAnimation(animation2);
                if (locationCardContent.getAlpha() != 1) {
                    locationCardContent.animate().alpha(1).setDuration(200).start();
                }
            }
        }
    };
    private AMap.OnMapTouchListener onMapTouchListener = new AMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            KeyboardUtils.closeKeyboard(edtSearch);
            // The delayed action only reacts to the end of a touch. It then reads the map point
            // under the screen centre, where realSetLocation pins the marker, and reverse-geocodes
            // it. The action is read now, as the event may be reused before the delay ends.
            final int action = motionEvent.getAction();
            mapView.postDelayed(() -> {
                if (action == MotionEvent.ACTION_UP) {
                    Point point = new Point(ScreenUtils.getWidth(UserAddressSettingActivity.this) / 2, ScreenUtils.getHeight(UserAddressSettingActivity.this) / 2);
                    LatLng latLng = mapView.getMap().getProjection().fromScreenLocation(point);
                    setLocationInfo(latLng.latitude, latLng.longitude);
                }
            }, 300);

        }
    };

    /**
     * The order matters: views are bound before use, needUpdatePoiItem and editAddress are read
     * before showCurrentLocation needs them, and the adapter is created before any text change can
     * reach findResult.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_address_setting);
        addressApi = CarApp.from(this).createApi(AddressApi.class);

        container = findViewById(R.id.container);
        searchResultContainer = findViewById(R.id.search_result_container);
        mapView = findViewById(R.id.map_view);
        locationDesc = findViewById(R.id.location_desc);
        edtSearch = findViewById(R.id.et_keyword);
        locationCardContent = findViewById(R.id.location_card_content);
        rvSearchResult = findViewById(R.id.search_result);
        mToolbar = findViewById(R.id.toolbar);
        emptyText = findViewById(R.id.empty_result_text);

        findViewById(R.id.location_card_content).setOnClickListener(this);
        findViewById(R.id.search_clear).setOnClickListener(this);
        findViewById(R.id.iv_search_arrow).setOnClickListener(this);
        // The MapView must get the activity lifecycle forwarded. It is paired with the onResume,
        // onPause, onSaveInstanceState and onDestroy calls below.
        mapView.onCreate(savedInstanceState);
        category = getIntent().getStringExtra(CATEGORY);
        updateData = getIntent().getBooleanExtra(UPDATE, false);
        needUpdatePoiItem = getIntent().getParcelableExtra(POI_DATA);
        editAddress = getIntent().getBooleanExtra(EDIT_ADDRESS, false);
        startFromMain = getIntent().getBooleanExtra(START_FROM_MAIN, false);
        if (TextUtils.equals(category, HOME)) {
            edtSearch.setHint(R.string.input_home_address_hint);
        } else if (TextUtils.equals(category, COMPANY)) {
            edtSearch.setHint(R.string.input_company_address_hint);
        }
        // When the permission is already held, this only builds the location client. Fixes start
        // in onResume, which runs after onCreate.
        requestLocationPermission();
        showCurrentLocation(editAddress);

        setupSearch();
        setupRecyclerView();

        // The top and side insets go to the toolbar. The bottom inset becomes the bottom margin of
        // the results scroller so the last row can scroll above the system bar. Only the side
        // insets are passed on to the other children.
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
            int top = insets.getSystemWindowInsetTop();
            int left = insets.getSystemWindowInsetLeft();
            int bottom = insets.getSystemWindowInsetBottom();
            int right = insets.getSystemWindowInsetRight();

            // Dispatch the insets to the toolbar without the bottom inset
            WindowInsetsCompat childInsets = new WindowInsetsCompat(insets)
                    .replaceSystemWindowInsets(left, top, right, 0);
            ViewCompat.dispatchApplyWindowInsets(mToolbar, childInsets);

            ((RelativeLayout.LayoutParams) searchResultContainer.getLayoutParams()).bottomMargin = bottom;
            // Consume the top and bottom insets
            return insets.replaceSystemWindowInsets(left, 0, right, 0);
        });
    }

    /**
     * Gives the toolbar a background and elevation once the results are scrolled, and removes them
     * at the top. For example, scrollY 120 with elevation 0 sets both; later scroll values above 0
     * change nothing, and scrollY 0 makes it transparent again.
     */
    private void setSearchBarElevation(int scrollY) {
        int elevationHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_elevation);
        if (scrollY > 0 && mToolbar.getElevation() == 0f) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            mToolbar.setElevation(elevationHeight);
        } else if (scrollY == 0 && mToolbar.getElevation() != 0f) {
            mToolbar.setBackgroundColor(Color.TRANSPARENT);
            mToolbar.setElevation(0);
        }
    }

    private void setupRecyclerView() {
        adapter = new SearchResultAdapter();
        rvSearchResult.setAdapter(adapter);
        adapter.setOnItemClickListener((v, position) -> {
            KeyboardUtils.closeKeyboard(edtSearch);
            SearchItem model = adapter.getListItemModels().get(position);
            PoiItem poiItem = (PoiItem) model.tag;
            // The last Address argument, used as the building by the location card path, is left
            // empty for a search result.
            this.poiItem = new Address(poiItem.getTitle(),
                    poiItem.getLatLonPoint().getLatitude(),
                    poiItem.getLatLonPoint().getLongitude(), poiItem.getSnippet(),
                    poiItem.getProvinceName(), poiItem.getCityName(), "");
            setLocation(this.poiItem);
            setSearchBarElevation(0);
            // This runs after setLocation, so the card built there still shows the POI title. Only
            // the saved record gets the old alias and id.
            if (needUpdatePoiItem != null) {
                this.poiItem.alias = needUpdatePoiItem.alias;
                this.poiItem.id = needUpdatePoiItem.id;
            }

            // A POI with an empty snippet has no address text, so the point is reverse-geocoded
            // and updateInfoView fills poiItem.addr and the card.
            if (TextUtils.isEmpty(this.poiItem.addr)) {
                setLocationInfo(this.poiItem.lat, this.poiItem.lng);
            }
        });
        // Vertical scrolling is turned off so the list lays out every row inside the
        // NestedScrollView. That scroller's offset then drives the toolbar elevation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvSearchResult.setLayoutManager(layoutManager);
        searchResultContainer.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    setSearchBarElevation(scrollY);
                });
    }

    /**
     * Asks for fine location if it is not held. Otherwise it builds the client at once. When it is
     * granted later, onRequestPermissionsResult builds it instead.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        } else {
            initMyLocation();
        }
    }

    /**
     * In edit mode needUpdatePoiItem must be set. Its alias and address are shown, its point is
     * pinned, and it is reverse-geocoded so the card shows the current formatted address.
     * Otherwise the keyboard is opened after 200 ms so the user can type a query right away.
     */
    private void showCurrentLocation(boolean editData) {
        if (editData) {
            locationCardContent.setVisibility(View.GONE);
            userAddressTitle = needUpdatePoiItem.alias;
            showAddress(needUpdatePoiItem.alias, needUpdatePoiItem.addr);
            setLocation(needUpdatePoiItem);
            setLocationInfo(needUpdatePoiItem.lat, needUpdatePoiItem.lng);
        } else {
            edtSearch.postDelayed(() -> KeyboardUtils.openKeyboard(edtSearch), 200);
        }
    }

    /**
     * Only builds and configures the client here. startLocation is called from onResume, and
     * onPause stops it again.
     */
    private void initMyLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A 2000 ms interval is set, but onLocationChanged stops the client after the first
        // successful fix. onResume starts it again.
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
    }

    /**
     * Error code 0 marks a valid fix. Failed fixes are ignored, and the client keeps trying at its
     * interval until one succeeds.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            location = aMapLocation;
            locationDesc.setText(aMapLocation.getAddress());
            locationClient.stopLocation();
        }
    }

    /**
     * Builds the location client once the fine location permission has been granted through the
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initMyLocation();
            }
        }
    }

    /**
     * Every text change, including setText("") from the clear button, runs findResult at once.
     * Each edit of a non-empty query sends a new search.
     */
    private void setupSearch() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                findResult(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * For a non-empty query, the map and its markers and the address card are hidden before the
     * search goes out. For an empty query, the list is emptied and faded out and the
     * current-location card is shown again.
     */
    private void findResult(CharSequence charSequence) {
        L.e("查询地址:" + charSequence.toString());
        if (charSequence.length() > 0) {
            mapView.setVisibility(View.GONE);
            mapView.getMap().clear();
            hideView();
            // The helper's city code is passed in both branches. Only the branch with a fix also
            // caches it, for the retry.
            String cityCode = AMapAPIHelper.getInstance().getCityCode();
            if (location != null) {
                lastSearchRadius = 500000;
                this.cityCode = cityCode;
                latLon = new LatLonPoint(location.getLatitude(), location.getLongitude());
                content = charSequence.toString();
                // Example: with a fix at latitude 30.5 and longitude 114.3, typing one more letter
                // sends the whole current text with that point and radius 500000.
                AMapAPIHelper.getInstance().searchPOI(this, charSequence.toString(), latLon, 500000, cityCode,
                        simpleSearchListener);
            } else {
                lastSearchRadius = 0;
                AMapAPIHelper.getInstance().searchPOI(this, charSequence.toString(), cityCode, simpleSearchListener);
            }
            findViewById(R.id.search_clear).setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            locationCardContent.setVisibility(View.VISIBLE);

            List<SearchItem> models = new ArrayList<>();
            adapter.setListItemModels(models);
            adapter.notifyDataSetChanged();
            Animation animation1 = new AlphaAnimation(0, 1);
            animation1.setDuration(250);
            Animation animation2 = new AlphaAnimation(1, 0);
            animation2.setDuration(200);
            searchResultContainer.setVisibility(View.INVISIBLE);
            searchResultContainer.startAnimation(animation2);
            if (locationCardContent.getAlpha() != 1) {
                locationCardContent.animate().alpha(1).setDuration(200).start();
            }
            // The clear button is shown only while the field has text.
            findViewById(R.id.search_clear).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // setText("") runs findResult's empty branch before the map is cleared and hidden and
            // the address card slides away.
            case R.id.search_clear:
                emptyText.setVisibility(View.GONE);
                searchResultContainer.setVisibility(View.VISIBLE);
                locationCardContent.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                mapView.getMap().clear();
                mapView.setVisibility(View.GONE);
                hideView();
                locationCardContent.setVisibility(View.VISIBLE);
                if (searchResultContainer.getVisibility() == View.VISIBLE) {
                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(200);
                    searchResultContainer.setVisibility(View.GONE);
                    searchResultContainer.startAnimation(animation);
                    setSearchBarElevation(0);
                }
                break;
            // Uses the last fix only if one exists. An address already chosen in poiItem is pinned
            // again rather than replaced by the fix.
            case R.id.location_card_content:
                if (location != null) {
                    KeyboardUtils.closeKeyboard(edtSearch);
                    locationCardContent.setVisibility(View.GONE);

                    if (poiItem == null) {
                        poiItem = new Address(location.getAddress(),
                                location.getLatitude(),
                                location.getLongitude(),
                                location.getDescription(), location.getProvince(),
                                location.getCity(), location.getBuildingId());
                    }
                    showLocationAddress();
                    realSetLocation(this.poiItem);
                    // If the fix carried no address text, reverse geocoding fills it.
                    if (TextUtils.isEmpty(this.poiItem.addr)) {
                        setLocationInfo(location.getLatitude(), location.getLongitude());
                    }
                }
                break;
            case R.id.iv_search_arrow:
                finish();
                break;
        }
    }

    /**
     * Clears the map and shows it, then pins the address and rebuilds the card.
     */
    private void setLocation(Address address) {
        showLocationAddress();
        realSetLocation(address);
    }


    /**
     * Clearing here keeps at most one marker on the map, since realSetLocation always adds a new
     * one.
     */
    private void showLocationAddress() {
        mapView.getMap().clear();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        searchResultContainer.setVisibility(View.GONE);
        searchResultContainer.startAnimation(alphaAnimation);
        mapView.setVisibility(View.VISIBLE);
    }

    /**
     * The marker is fixed at the pixel centre of the screen, so it stays centred while the map
     * pans. The touch listener later reads the map point under that same pixel. The touch listener
     * is set here, so panning only updates the address once something has been pinned.
     */
    private void realSetLocation(Address address) {
        L.e("  Address  == " + address.toString());

        LatLng latLng = new LatLng(address.lat, address.lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.visible(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_marker)));
        mapView.getMap().addMarker(markerOptions).setPositionByPixels(ScreenUtils.getWidth(this) / 2, ScreenUtils.getHeight(this) / 2);
        mapView.getMap().setOnMapTouchListener(onMapTouchListener);
        // Zoom is set to 18 before the camera moves to the point, so each pin shows street level.
        mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(18));

        mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        showAddress(address.alias, address.addr);
    }

    /**
     * Asynchronous reverse geocoding. A null result in edit mode restores the original address.
     * Otherwise poiItem takes the requested coordinates, and the card title shows the township
     * with the formatted address below it.
     */
    private void setLocationInfo(double latitude, double longitude) {
        AMapAPIHelper.getInstance().getLocationInfo(this, latitude, longitude, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                if (regeocodeResult == null) {
                    //保存自己原有的的地址
                    if (needUpdatePoiItem != null) poiItem = needUpdatePoiItem;
                } else {
                    RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                    LatLonPoint poi = new LatLonPoint(latitude, longitude);
                    // When editing, the stored alias is kept as the name. Otherwise the township
                    // becomes the alias.
                    String subString = needUpdatePoiItem == null ? address.getTownship() : needUpdatePoiItem.alias;
                    if (poiItem == null)
                        poiItem = new Address(needUpdatePoiItem.id, subString, poi.getLatitude(), poi.getLongitude(), address.getFormatAddress(), address.getProvince(), address.getCity(), address.getBuilding());
                    poiItem.lat = poi.getLatitude();
                    poiItem.lng = poi.getLongitude();
                    updateInfoView(address, address.getTownship());
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    /**
     * poiItem.addr is only updated while a card exists. Its translation is reset on the next
     * layout, which brings back a card that hideView slid away.
     */
    private void updateInfoView(RegeocodeAddress address, String title) {
        if (addressTitle != null && addressDesc != null) {
            addressTitle.setText(title);
            addressDesc.setText(address.getFormatAddress());
            poiItem.addr = address.getFormatAddress();
        }
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.setTranslationY(0);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Builds a new card each time. The button label is set_home_address for HOME and
     * set_company_address for any other category, and OTHER replaces it with setting_address. In
     * edit mode the label is chosen again, and OTHER then formats update_address_text with the old
     * alias. For example, COMPANY in edit mode gives set_company_address_text.
     */
    private void showAddress(String title, String addr) {
        if (view != null) container.removeView(view);
        view = LayoutInflater.from(this).inflate(R.layout.layout_address,
                container,
                false);
        addressTitle = view.findViewById(R.id.address);
        addressTitle.setText(title);
        addressDesc = view.findViewById(R.id.address_desc);
        addressDesc.setText(addr);
        TextView setAddress = view.findViewById(R.id.set_address);
        String location = getString(category.equals(HOME) ? R.string.set_home_address :
                R.string.set_company_address);
        if (category.equals(OTHER)) {
            location = getString(R.string.setting_address);
        }

        if (editAddress) {
            switch (category) {
                case HOME:
                    location = getString(R.string.set_home_address_text);
                    break;
                case COMPANY:
                    location = getString(R.string.set_company_address_text);
                    break;
                case OTHER:
                    location = getString(R.string.update_address_text, userAddressTitle);
                    break;
            }
        }
        setAddress.setText(location);
        setAddress.setOnClickListener(view1 -> saveAddress());
        container.addView(view);
        // Height is only known after layout, so the card is first moved down by its own height
        // there and then animated up to 0.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.setTranslationY(view.getHeight());
                view.animate().translationY(0).start();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Slides the card down by the screen height without removing it. showAddress or updateInfoView
     * bring it back.
     */
    private void hideView() {
        if (view != null) view.animate().translationY(ScreenUtils.getHeight(this)).start();
    }

    /**
     * A new OTHER address needs a name first, so the dialog comes before the save. Every other
     * case saves directly.
     */
    private void saveAddress() {
        // 保存地址
        if (category.equals(OTHER) && !editAddress) {
            createEditDialog();
        } else {
            saveAddressData();
        }
    }

    /**
     * Does nothing until an address has been chosen. HOME and COMPANY always get the localized
     * names as alias, whatever the card showed. In edit mode the record with poiItem.id is
     * updated; otherwise a new one is created.
     */
    private void saveAddressData() {
        if (poiItem == null) return;
        if(category.equals(HOME)){
                poiItem.alias = getString(R.string.home);
        } else if(category.equals(COMPANY)){
            poiItem.alias = getString(R.string.company);
        }
        if (editAddress) {
            addressApi.updateAddress(poiItem.id, poiItem)
                    .enqueue(new retrofit2.Callback<Address>() {
                        @Override
                        public void onResponse(Call<Address> call, Response<Address> response) {
                            if (response.isSuccessful()) {
                                // The caller gets SUCCESS_RESULT_CODE, and the activity closes.
                                setResult(SUCCESS_RESULT_CODE);
                                finish();
                            } else {
                                try {
                                    MessageHandler.showError(UserAddressSettingActivity.this, response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Address> call, Throwable t) {
                            Toast.makeText(UserAddressSettingActivity.this, UserAddressSettingActivity.this.getString(R.string.network_no_response), Toast.LENGTH_LONG).show();
                        }
                    });

        } else {
            L.e(" Address   saveAddress==" + poiItem.toString());
            addressApi.saveAddress(poiItem)
                    .enqueue(new retrofit2.Callback<Address>() {
                        @Override
                        public void onResponse(@NonNull Call<Address> call, @NonNull Response<Address> response) {
                            // A missing body shows a short save-failed toast and stops.
                            if (response.body() == null) {
                                Toast.makeText(UserAddressSettingActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            L.e("  adreess   服务器返回保存地址====" + response.body().toString());
                            if (response.isSuccessful()) {
                                Address body = response.body();
                                // The stored home or company address is refreshed from the
                                // server's copy before returning.
                                AddressStorage.get().updateHomeOrCompanyAddress(body);
                                setResult(SUCCESS_RESULT_CODE);
                                finish();
                            } else {
                                try {
                                    MessageHandler.showError(UserAddressSettingActivity.this, response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Address> call, @NonNull Throwable t) {
                            Toast.makeText(UserAddressSettingActivity.this, UserAddressSettingActivity.this.getString(R.string.network_no_response), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * The positive button is given a null listener when the dialog is built and a real one after
     * show. That way an empty name shows a reminder and the dialog stays open, since getButton
     * only returns the button once the dialog is shown. The hint shows the current alias.
     */
    private void createEditDialog() {
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_edit_address, container, false);
        EditText edit = dialogContent.findViewById(R.id.edit_address);
        edit.setHint(poiItem.alias);
        AlertDialog sDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.address_name)
                .setView(dialogContent)
                .setPositiveButton(R.string.save_address, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        sDialog.show();
        Button button = sDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNull(edit.getText().toString())) {
                    showReminderToast(UserAddressSettingActivity.this, UserAddressSettingActivity.this.getString(R.string.please_name));
                    return;
                }
                sDialog.dismiss();
                UserAddressSettingActivity.this.createPoiItem(edit);
            }
        });
        edtSearch.postDelayed(() -> KeyboardUtils.openKeyboard(edit), 200);
    }

    /**
     * Empty input keeps the current alias. Otherwise the entered name becomes the alias before
     * saving.
     */
    private void createPoiItem(EditText edit) {
        String content = edit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            saveAddressData();
        } else {
            poiItem.alias = content;
            saveAddressData();
        }

    }

    /**
     * Each resume restarts location updates. After the first good fix, onLocationChanged stops
     * them again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (locationClient != null) locationClient.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (locationClient != null) locationClient.stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the map and the location client, if it was built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) locationClient.onDestroy();
    }

    /**
     * Shows a centred custom toast sized from the window. For example, a 1080 by 1920 window gives
     * a layout 648 px wide and 192 px high. A null context shows nothing.
     */
    public static void showReminderToast(Context context, String text) {
        if (context != null) {
            View toastView = LayoutInflater.from(context).inflate(R.layout.toast, null);
            LinearLayout layout = toastView.findViewById(R.id.ly_toast);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.height = ScreenUtils.getWindowHeight(context) / 10;
            layoutParams.width = ScreenUtils.getWindowWidth(context) * 3 / 5;
            layout.setLayoutParams(layoutParams);
            TextView toastTextView = toastView.findViewById(R.id.tv_toast);
            toastTextView.setText(text);
            toastTextView.setTextSize(16);
            Toast reminderToast = new Toast(context);
            reminderToast.setGravity(Gravity.CENTER, 0, 0);
            reminderToast.setDuration(Toast.LENGTH_LONG);
            reminderToast.setView(toastView);
            reminderToast.show();
        }
    }

}
