/*
 * Wraps an AMap navigation view and drives one driving trip from route request to arrival:
 * computing routes, letting the user pick one, running real or emulated guidance, and showing
 * turn, lane, crossing and traffic data. The host calls onCreate first, which registers the shared
 * listener on the AMapNavi singleton; startNavigation, openRouteChooseView and the reCalculate
 * methods then ask the engine for routes. The answer arrives in onCalculateRouteSuccess, which
 * either takes the first route at once or opens the route chooser, and both paths end in
 * startNavi. The route overlays keyed by route id, the id order in chooserRouteIds, the
 * isDirective and isNavigating flags and the start and end POIs are state shared across these
 * steps, and the POIs are also copied into NaviController. Later engine events update the
 * next-turn views, the traffic bar and the registered callbacks, and spoken guidance is forwarded
 * to TTS.
 */
package com.iflytek.cyber.car.ui.view.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.navi.view.TrafficProgressBar;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.constant.NaviParam;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.observer.custom.CustomContext;
import com.iflytek.cyber.car.observer.dialog.DialogState;
import com.iflytek.cyber.car.ui.activity.NavigationActivity;
import com.iflytek.cyber.car.ui.adapter.RouteListAdapter;
import com.iflytek.cyber.car.ui.view.FabToggle;
import com.iflytek.cyber.car.ui.view.NaviVoicePopupWindow;
import com.iflytek.cyber.car.ui.view.NavigationSettingDialog;
import com.iflytek.cyber.car.ui.view.WindowInsetsFrameLayout;
import com.iflytek.cyber.car.device.phone.AudioModeController;
import com.iflytek.cyber.car.util.L;
import com.iflytek.cyber.car.util.MapStringFormatter;
import com.iflytek.cyber.car.util.PhoneUtils;
import com.iflytek.cyber.car.util.ScreenUtils;
import com.iflytek.cyber.car.util.VectorDrawableUtils;

import java.util.ArrayList;
import java.util.List;

import moe.shizuku.preference.PreferenceManager;

/**
 * Implements OnNavigationFinishedListener so the settings dialog opened from the settings button
 * reports back through onSettingFinish.
 */
public class CustomNaviView extends WindowInsetsFrameLayout
		implements NavigationSettingDialog.OnNavigationFinishedListener {
	/**
	 * Used both as the start and end alpha of the crossing image fades and as overlay
	 * transparency, so an unselected route overlay is fully transparent rather than dimmed.
	 */
	private static final float ALPHA_UNSELECTED = 0f;
	private static final float ALPHA_SELECTED = 1f;
	/**
	 * Bundle key that records whether the navigation info panel sat at translationY 0 when state
	 * was saved.
	 */
	private static final String KEY_NAVI_ENABLE = "navi_enable";

	private RouteListAdapter routeListAdapter;

	AMapNaviView naviView;
	private LinearLayout btnLayout;
	private View naviInfoView;
	private ImageView zoomInIntersectionView;
	private View routeChooseView;
	/**
	 * Overlays keyed by route id. While choosing it holds one overlay per candidate route; after
	 * start_off only the chosen one is kept.
	 */
	private SparseArray<RouteOverLay> routeOverlays;
	/**
	 * Route ids in the order the engine returned them. It stays empty until a success with more
	 * than one route arrives while isDirective is false.
	 */
	private int[] chooserRouteIds = new int[0];
	private TextView tvNextStepDistance, tvNextRoad;
	private ImageView nextTurnTipView;
	private TrafficProgressBar trafficProgressBar;
	private FabToggle settingFab;
	private FabToggle voiceSettingFab;
	private OverviewButtonView overviewButtonView;
	private PoiItem startPoiItem, endPoiItem;
	private RouteChooseCallback routeChooseCallback;
	private NaviController.NaviCallback naviCallback;
	private boolean isLandscape;
	/**
	 * Last location pushed by onLocationChange; reCalculateWithNewEndPoint uses it as the new
	 * start when it is usable.
	 */
	private AMapNaviLocation currentLocation;
	/**
	 * Latest guidance snapshot. onNaviInfoUpdate stores it before calling updateTrafficBar, which
	 * reads its remaining distance.
	 */
	private NaviInfo customNaviInfo;
	private Button btnContinueNavi;

	private NaviVoicePopupWindow voicePopupWindow;
	private NavigationSettingDialog navigationSettingDialog;
	private SimpleNaviCallback simpleNaviCallback;
	private String TAG=" CustomNaviView ";
	private Context context;

	/**
	 * When true, the next successful route calculation skips the chooser and takes the first route
	 * id. startNavigation and the recalculation methods set it, and showing the chooser sets it
	 * too, so later recalculations such as yaw reroutes do not reopen the chooser.
	 */
	private boolean isDirective = false;

	public boolean isNavigating() {
		L.e("isNavigation:"+isNavigating);
		return isNavigating;
	}

	/**
	 * Set true when guidance starts or resumes and false on emulator end, arrival or
	 * stopNavigation.
	 */
	private boolean isNavigating = false;

	/**
	 * Keeps the flag and the selected state of the report button in step; onGetNavigationText
	 * sends guidance to TTS only while the flag is true.
	 */
	public void setReportNavigation(boolean reportNavigation) {
		L.e("setReportNavigation" + reportNavigation);
		this.reportNavigation = reportNavigation;
		if (reportNavigation){
			findViewById(R.id.navigation_report).setSelected(true);
		}else{
			findViewById(R.id.navigation_report).setSelected(false);
		}
	}

	public boolean isReportNavigation() {
		return reportNavigation;
	}

	/**
	 * Starts true to match the report button, which init marks selected.
	 */
	private boolean reportNavigation = true;
	public boolean isNavigationCanVoice = true;

	public void setDirective(boolean directive) {
		isDirective = directive;
	}

	private LinearLayout rightSideLayout;

	/**
	 * Values stored under the "navigation_night" preference; motion means the view switches
	 * between day and night on its own.
	 */
	public static final String NAVI_DAYTIME = "navi_daytime";
	public static final String NAVI_NIGHT = "navi_night";
	public static final String NAVI_MOTION = "navi_motion";
	/**
	 * Only "0" and "1" change the mode; any other string leaves it unchanged. navigationMode must
	 * not be null, since equals is called on it.
	 */
	public void setNavigationMode(String navigationMode) {
		if (navigationMode.equals("0")) {
			naviView.setNaviMode(0);
		} else if (navigationMode.equals("1")) {
			naviView.setNaviMode(1);
		}
	}

	/**
	 * Each constructor ends in the three-argument one, which sets context and runs init, so the
	 * later assignment stores the same reference again.
	 */
	public CustomNaviView(Context context) {
		this(context, null);
		this.context=context;
	}

	public CustomNaviView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
		this.context=context;
	}

	public CustomNaviView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		init(context, attrs, defStyleAttr);
	}

	/**
	 * Builds the child views and wires their clicks. The navigation view options are not applied
	 * here but in onCreate, after naviView has received its own onCreate.
	 */
	private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

		View view = View.inflate(context, R.layout.navi_view, null);

		naviView = view.findViewById(R.id.navi_view);
		btnLayout = view.findViewById(R.id.layout_btn);
		routeChooseView = view.findViewById(R.id.route_choose);
		zoomInIntersectionView = view.findViewById(R.id.zoom_in_intersection);
		naviInfoView = view.findViewById(R.id.navi_info);
		tvNextStepDistance = view.findViewById(R.id.next_step_distance);
		tvNextRoad = view.findViewById(R.id.next_road);
		nextTurnTipView = view.findViewById(R.id.next_turn_tip);
		btnContinueNavi = view.findViewById(R.id.continue_navi);
		btnContinueNavi.setOnClickListener(onClickListener);
		settingFab = view.findViewById(R.id.nav_setting);
		voiceSettingFab=view.findViewById(R.id.nav_setting_voice);
		voiceSettingFab.setOnClickListener(onClickListener);
		// Reads the context field, which the three-argument constructor assigns before it calls
		// init.
		setVoiceTypeImg();
		overviewButtonView = view.findViewById(R.id.obv_traffic);
		trafficProgressBar = view.findViewById(R.id.bar_traffic);
		view.findViewById(R.id.close_route_choose).setOnClickListener(onClickListener);
		routeChooseView.findViewById(R.id.start_off).setOnClickListener(onClickListener);
		view.findViewById(R.id.navigation_report).setOnClickListener(onClickListener);
		view.findViewById(R.id.navigation_report).setSelected(true);
		settingFab.setOnClickListener(onClickListener);
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RecyclerView rvRouteList = view.findViewById(R.id.route_list);
		// Portrait lays the route cards out horizontally and any other orientation vertically, so
		// the list fits beside or below the map.
		int orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
		rvRouteList.setLayoutManager(new LinearLayoutManager(context, orientation, false));
		routeListAdapter = new RouteListAdapter();
		rvRouteList.setAdapter(routeListAdapter);
		// An adapter position is turned into a route id through the ids in the order the engine
		// returned them, so position i means the i-th id the engine returned.
		routeListAdapter.setOnPageSelectListener(position -> changeRoute(chooserRouteIds[position]));
		addView(view);

		routeOverlays = new SparseArray<>();
		voicePopupWindow=new NaviVoicePopupWindow(getContext());
		// Runs after addView because it finds the lane view through this layout's own
		// findViewById, which only sees children that are already attached.
		initNextTurnTipView();
		// The action buttons stay hidden until a route is chosen automatically, started with
		// start_off, or the chooser is closed.
		btnLayout.setVisibility(INVISIBLE);

	}

	/**
	 * Shows the phone icon only when the default preference "mode" equals "PHONE"; a missing or
	 * different value shows the car icon.
	 */
	private void setVoiceTypeImg() {
		String s=PreferenceManager.getDefaultSharedPreferences(context).getString("mode",null);
		if (!TextUtils.isEmpty(s)&& TextUtils.equals(s,"PHONE")){
			voiceSettingFab.setImageResource(R.mipmap.ic_phone);
		}else{
			voiceSettingFab.setImageResource(R.mipmap.ic_phone_car);
		}
	}

	/**
	 * Registers the shared listener and sets the view options: automatic route drawing, a hidden
	 * built-in layout and traffic bar (this view draws its own), and graying of the passed route.
	 * The night mode comes from the "navigation_night" preference, which defaults to motion.
	 */
	private void initNaviView(AMapNaviView naviView) {
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		aMapNavi.addAMapNaviListener(listener);
		AMapNaviViewOptions mapNaviViewOptions = naviView.getViewOptions();
		mapNaviViewOptions.setAutoDrawRoute(true);
		mapNaviViewOptions.setTrafficBarEnabled(false);
		mapNaviViewOptions.setLayoutVisible(false);
		mapNaviViewOptions.setAfterRouteAutoGray(true);
		mapNaviViewOptions.setTrafficLine(true);
		mapNaviViewOptions.setCameraInfoUpdateEnabled(true);
		String s=com.iflytek.cyber.car.database.PreferenceManager.getString(getContext(),"navigation_night","navi_motion");
		L.e(" 模式  s="+s);
		if (NAVI_MOTION.equals(s)){
			mapNaviViewOptions.setAutoNaviViewNightMode(true);
		}else if(NAVI_DAYTIME.equals(s)){
			mapNaviViewOptions.setNaviNight(false);
		}else if (NAVI_NIGHT.equals(s)){
			mapNaviViewOptions.setNaviNight(true);
		}
		boolean elec=com.iflytek.cyber.car.database.PreferenceManager.from(getContext()).getBoolean("electronic_eye",true);
		L.e(" 是否打开电子眼 ="+elec);


		// Replaces the earlier true with the stored "electronic_eye" preference, which defaults to
		// true.
		mapNaviViewOptions.setCameraInfoUpdateEnabled(elec);

		// Posted so the panel's bottom edge and this view's height are measured. The crossing
		// image goes in a left band from 8 dp above the panel's bottom to the view's bottom, as
		// wide as the navigation_cross_display_width dimension, and the right rectangle is left
		// empty.
		post(() -> {
			Rect leftRect = new Rect(0
					, naviInfoView.getBottom() - ScreenUtils.dpToPx(8)
					, getResources().getDimensionPixelSize(R.dimen.navigation_cross_display_width)
					, getHeight());
			Rect rightRect = new Rect();
			mapNaviViewOptions.setCrossLocation(leftRect, rightRect);
		});

		mapNaviViewOptions.setCarBitmap(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_car));
		mapNaviViewOptions.setFourCornersBitmap(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_four_corner));
		mapNaviViewOptions.setAutoLockCar(true);
		mapNaviViewOptions.setLayoutVisible(false);
		naviView.setViewOptions(mapNaviViewOptions);
		naviView.setLazyOverviewButtonView(overviewButtonView);
		mapNaviViewOptions.setNaviArrowVisible(true);

		// Both choices update the button icon and then re-apply the audio routing stored in
		// preferences.
		voicePopupWindow.setNaviNightCallBack(new NaviVoicePopupWindow.NaviVoiceCallBack() {
			@Override
			public void carVoice() {
				voiceSettingFab.setImageResource(R.mipmap.ic_phone_car);
				AudioModeController.setModeByPreference(context);
			}

			@Override
			public void phoneVoice() {
				voiceSettingFab.setImageResource(R.mipmap.ic_phone);
				AudioModeController.setModeByPreference(context);
			}
		});
	}



	private RouteOverlayOptions generateRouteOverlayOption() {
		RouteOverlayOptions options = new RouteOverlayOptions();
		options.setLineWidth(getResources().getDimensionPixelSize(R.dimen.route_overlay_width));
		options.setPassRoute(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_traffic_passed));
		options.setArrowOnTrafficRoute(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_arrow_traffic));
		options.setSmoothTraffic(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_traffic_smooth));
		options.setSlowTraffic(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_traffice_slow));
		options.setJamTraffic(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_traffic_jam));
		options.setVeryJamTraffic(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_traffic_very_jam));
		options.setUnknownTraffic(VectorDrawableUtils.fromDrawableResource(getContext(), R.drawable.ic_traffic_unknown));
		return options;
	}

	/**
	 * Setting isDirective means the first returned route is used straight away. The toast goes
	 * through runOnUiThread, so context must be an Activity.
	 */
	void reCalculate() {
		isDirective = true;
		AMapNavi.getInstance(getContext()).reCalculateRoute(NaviController.getPreferenceStrategy(getContext(), true));
		((Activity)context).runOnUiThread(()->Toast.makeText(context, "重新规划路线", Toast.LENGTH_LONG).show());

	}

	/**
	 * The start becomes the current location when MapController reports it usable; otherwise the
	 * previous startPoiItem is reused and must be non-null. Both POIs are copied into
	 * NaviController before the request.
	 */
	void reCalculateWithNewEndPoint(NaviLatLng lng) {
		isDirective = true;
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		List<NaviLatLng> starts = new ArrayList<>();
		List<NaviLatLng> ends = new ArrayList<>();
		if (MapController.isLocationAvailable(currentLocation)) {
			NaviLatLng latLng = currentLocation.getCoord();
			startPoiItem = new PoiItem("我的位置", new LatLonPoint(latLng.getLatitude(), latLng.getLongitude()), "", "");
		}
		endPoiItem = new PoiItem("目的地", new LatLonPoint(lng.getLatitude(), lng.getLongitude()), "", "");
		NaviController.setStartPoiItem(startPoiItem);
		NaviController.setEndPoiItem(endPoiItem);
		starts.add(new NaviLatLng(startPoiItem.getLatLonPoint().getLatitude(), startPoiItem.getLatLonPoint().getLongitude()));
		ends.add(new NaviLatLng(endPoiItem.getLatLonPoint().getLatitude(), endPoiItem.getLatLonPoint().getLongitude()));
		aMapNavi.calculateDriveRoute(starts, ends, null, NaviController.getPreferenceStrategy(getContext(), true));
	}

	/**
	 * Starts from NaviController's location when usable, else from startPoiItem, and keeps the
	 * saved endPoiItem as the destination with one waypoint added. It leaves isDirective
	 * unchanged, so whether the chooser appears depends on its current value.
	 */
	void reCalculateWithWayPoint(NaviLatLng lng) {
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		List<NaviLatLng> starts = new ArrayList<>();
		AMapNaviLocation location = NaviController.getCurrentLocation();
		if (MapController.isLocationAvailable(location)) {
			starts.add(location.getCoord());
		} else {
			starts.add(new NaviLatLng(startPoiItem.getLatLonPoint().getLatitude(), startPoiItem.getLatLonPoint().getLongitude()));
		}
		List<NaviLatLng> wayPoints = new ArrayList<>();
		wayPoints.add(lng);
		List<NaviLatLng> ends = new ArrayList<>();
		LatLonPoint latLonPoint = endPoiItem.getLatLonPoint();
		ends.add(new NaviLatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
		aMapNavi.calculateDriveRoute(starts, ends, wayPoints, NaviController.getPreferenceStrategy(getContext(), false));
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				// Widens the map back to the full screen, undoing the shrink drawRoute applied to
				// make room for the chooser.
				case R.id.start_off:
					ViewGroup.LayoutParams params = naviView.getLayoutParams();
					params.width = ScreenUtils.getWidth(getContext());
					params.height = ScreenUtils.getHeight(getContext());
					naviView.setLayoutParams(params);
					isNavigating=true;
					CustomContext.post(context);
					L.e("selectPosition:"+routeListAdapter.getSelectPosition());
					// The same position-to-id mapping is used here: the selected list position is
					// read as an index into the route ids in the order the engine returned them.
					int routeId = chooserRouteIds[routeListAdapter.getSelectPosition()];
					if (routeChooseCallback != null) {
						routeChooseCallback.onRouteChose(routeId);
					}
					routeChooseView.setVisibility(GONE);
					btnLayout.setVisibility(VISIBLE);
					// Keeps only the chosen overlay: for ids 12, 13, 14 with position 1 selected,
					// routeId is 13, the overlays for 12 and 14 are removed from the map and the
					// array ends up holding only 13.
					RouteOverLay selectOverlay = null;
					for (int i = 0; i < routeOverlays.size(); ++i) {
						int key = routeOverlays.keyAt(i);
						RouteOverLay overLay = routeOverlays.get(key);
						if (key != routeId) {
							overLay.removeFromMap();
						} else {
							selectOverlay = overLay;
						}
					}
					routeOverlays.clear();
					routeOverlays.put(routeId, selectOverlay);
					// startNavi runs when the slide ends. The panel is set invisible meanwhile,
					// and startNavi makes it visible again.
					naviInfoView.animate()
							.translationY(0)
							.setDuration(200)
							.withEndAction(() -> startNavi())
							.start();
					naviInfoView.setVisibility(INVISIBLE);
					findViewById(R.id.navigation_report).setVisibility(VISIBLE);
					break;
				case R.id.close_route_choose:
					routeChooseView.setVisibility(GONE);
					btnLayout.setVisibility(VISIBLE);
					// Clearing the whole map removes every drawn overlay, while routeOverlays
					// keeps its entries until the next drawRoute removes them.
					naviView.getMap().clear();
					if (routeChooseCallback != null) {
						routeChooseCallback.onRouteChooseCancel();
					}
					break;
				case R.id.continue_navi:
					continueNavigation();
					break;
				case R.id.nav_setting:
					showBottomDialog();
					break;
				case R.id.nav_setting_voice:
					// Measuring with unspecified specs gives the button a width before the offset
					// is computed: with a 1920 px window and a 120 px button the popup is placed
					// at x = 1800.
					view.measure(0,0);
					int distance=ScreenUtils.getWindowWidth(getContext())-view.getWidth();
					voicePopupWindow.showAtLocationStart(view,distance,0);
					break;
				case R.id.navigation_report:
					// setReportNavigation sets the button's selected state as well, so both the
					// flag and the button follow the toggle.
					boolean b=!isReportNavigation();//如果当前是开启 ，点击后就 关闭，如果当前是关闭，点击后就开启
					view.setSelected(b);
					setReportNavigation(b);
					break;
			}
		}
	};

	/**
	 * One listener registered on the AMapNavi singleton; callbacks with empty bodies ignore those
	 * events.
	 */
	private AMapNaviListener listener = new AMapNaviListener() {
		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public void onInitNaviFailure() {

		}

		@Override
		public void onGetNavigationText(String s) {

		}



		@Override
		public void notifyParallelRoad(int i) {

		}


		@Override
		public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

		}

		// Emulated guidance finished: the panel slides up by its own height and is hidden once the
		// slide ends.
		@Override
		public void onEndEmulatorNavi() {
			isNavigating = false;
			if (naviCallback != null) {
				naviCallback.onEnd();
			}
			naviInfoView.animate()
					.translationY(-naviInfoView.getHeight())
					.setDuration(200)
					.withEndAction(() -> naviInfoView.setVisibility(INVISIBLE))
					.start();
		}

		// Same slide as emulator end, but the panel is left visible at its raised position.
		@Override
		public void onArriveDestination() {

			isNavigating = false;
			if (naviCallback != null) {
				naviCallback.onEnd();
			}

			naviInfoView.animate()
					.translationY(-naviInfoView.getHeight())
					.setDuration(200)
					.withEndAction(() -> naviInfoView.setVisibility(VISIBLE))
					.start();
		}

		// Turns the engine error code into text through NaviParam before passing both to the
		// callback.
		@Override
		public void onCalculateRouteFailure(int errorInfo) {
			if (naviCallback != null) {
				naviCallback.onCalculateFailed(errorInfo, NaviParam.getErrorText(errorInfo));
			}
		}

		// After a reroute for leaving the route, the start POI is refreshed from the current
		// location so later recalculations start from there.
		@Override
		public void onReCalculateRouteForYaw() {
			changeStartPoiItem();
		}

		@Override
		public void onReCalculateRouteForTrafficJam() {
			changeStartPoiItem();
		}

		@Override
		public void onArrivedWayPoint(int i) {

		}

		@Override
		public void onGpsOpenStatus(boolean b) {

		}

		// The stored info must be set before updateTrafficBar reads it. simpleNaviCallback is
		// called without a null check, so it has to be set before guidance runs.
		@Override
		public void onNaviInfoUpdate(NaviInfo naviInfo) {
			customNaviInfo = naviInfo;
			updateNaviInfo(naviInfo);
			updateTrafficBar();
			simpleNaviCallback.onUpdateInfo(naviInfo);
		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

		}

		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] infos) {

		}

		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

		}

		@Override
		public void showCross(AMapNaviCross cross) {
			// The crossing bitmap fades in over 100 ms.
			zoomInIntersectionView.setImageBitmap(cross.getBitmap());
			AlphaAnimation alphaAnimation = new AlphaAnimation(ALPHA_UNSELECTED, ALPHA_SELECTED);
			alphaAnimation.setDuration(100);
			zoomInIntersectionView.startAnimation(alphaAnimation);
			zoomInIntersectionView.setVisibility(VISIBLE);
		}

		@Override
		public void hideCross() {
			AlphaAnimation alphaAnimation = new AlphaAnimation(ALPHA_SELECTED, ALPHA_UNSELECTED);
			alphaAnimation.setDuration(200);
			// The view is hidden only when the 200 ms fade ends, so the fade stays visible.
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					zoomInIntersectionView.setVisibility(INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			zoomInIntersectionView.startAnimation(alphaAnimation);
		}

		@Override
		public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

		}

		@Override
		public void hideLaneInfo() {

		}

		@Override
		public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

		}

		@Override
		public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

		}

		@Override
		public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

		}

		@Override
		public void onTrafficStatusUpdate() {

		}

		// context must be a NavigationActivity, whose dialog state is read. Doubled commas are
		// collapsed to one, and the text is spoken only when reporting is on, the dialog is IDLE
		// and no phone call is active; the StringBuffer only feeds the log line.
		@Override
		public void onGetNavigationText(int i, String s) {
			DialogState dialogState=((NavigationActivity)context).state;
			StringBuffer stringBuffer=new StringBuffer();
			s=s.replace(",,",",");
			L.e("语音 onGetNavigationText=   "+stringBuffer.append(s));
			if (isReportNavigation()&& dialogState==DialogState.IDLE&&!PhoneUtils.isTelephonyCalling(getContext())){
				CustomContext.post(context);
				EngineAction.sendNaviTts(context,s);
			}

		}

		@Override
		public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
			currentLocation = aMapNaviLocation;
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

		}

		@Override
		public void showModeCross(AMapModelCross aMapModelCross) {

		}

		@Override
		public void hideModeCross() {

		}

		@Override
		public void onInitNaviSuccess() {
			naviInfoView.setVisibility(VISIBLE);
			simpleNaviCallback.onInitSucceed();
		}

		@Override
		public void onStartNavi(int i) {
			naviInfoView.setVisibility(VISIBLE);
			if (naviCallback != null) {
				naviCallback.onStart();
			}

		}

		@Override
		public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

		}

		@Override
		public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

		}

		@Override
		public void onPlayRing(int i) {

		}

		// When isDirective is set or only one id arrives, the first id is selected and drawn
		// alone, which goes on to startNavi; the array must hold at least one id. Otherwise every
		// id gets an overlay: for 12, 13, 14 the route 12 is opaque, the list shows three cards
		// and chooserRouteIds keeps that order. isDirective is then set so later recalculations
		// skip the chooser.
		@Override
		public void onCalculateRouteSuccess(int[] ints) {
			if (naviCallback != null) {
				naviCallback.onCalculateSucceed();
			}
			if (isDirective || ints.length <= 1) {
				isNavigating = true;
				CustomContext.post(context);
				int routeId = ints[0];
				if (routeChooseCallback != null) {
					routeChooseCallback.onRouteChose(routeId);
				}
				AMapNavi.getInstance(getContext()).selectRouteId(routeId);
				routeChooseView.setVisibility(GONE);
				btnLayout.setVisibility(VISIBLE);
				drawRoute(new int[]{routeId});
			} else {
				if (naviCallback != null) {
					naviCallback.onShowRouteChoose();
				}
				// In landscape the chooser is slid back to translationY 0, the value
				// isRouteChoosing tests.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					routeChooseView.animate()
							.translationY(0)
							.start();
				}
				routeChooseView.setVisibility(VISIBLE);
				btnLayout.setVisibility(INVISIBLE);
				trafficProgressBar.setVisibility(VISIBLE);
				drawRoute(ints);
				chooserRouteIds = ints;
				routeListAdapter.setData(AMapNavi.getInstance(getContext()).getNaviPaths(), ints);
				routeListAdapter.notifyDataSetChanged();
				isDirective = true;
			}
		}
	};

	/**
	 * Tells the engine which route to use, raises that overlay, makes it opaque and fits the
	 * camera to it. The other overlays drop to z-index 0 at alpha 0, so they disappear from view.
	 */
	private void changeRoute(int routeId) {
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		aMapNavi.selectRouteId(routeId);
		for (int i = 0; i < routeOverlays.size(); i++) {
			int key = routeOverlays.keyAt(i);
			RouteOverLay overlay = routeOverlays.get(key);
			if (routeId == key) {
				overlay.setZindex(1);
				overlay.setTransparency(ALPHA_SELECTED);
				overlay.zoomToSpan();
			} else {
				overlay.setZindex(0);
				overlay.setTransparency(ALPHA_UNSELECTED);
			}
		}
	}

	/**
	 * Starts from MapController's last location. When there is none, a toast is shown and no
	 * calculation is requested.
	 */
	void startNavigation(PoiItem endPoiItem) {
		isDirective = true;
		Location myLocation = MapController.getMyLocation();
		if (myLocation == null) {
			Toast.makeText(getContext(), R.string.cannot_location, Toast.LENGTH_SHORT).show();
			return;
		}
		PoiItem startItem = new PoiItem("",
				new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude()),
				getContext().getString(R.string.my_position), "");
		startNavigation(startItem, endPoiItem);
	}

	/**
	 * Sets isDirective so the first returned route starts at once without showing the chooser.
	 */
	void startNavigation(PoiItem startPoiItem, PoiItem endPoiItem) {
		isDirective = true;
		this.startPoiItem = startPoiItem;
		this.endPoiItem = endPoiItem;
		naviInfoView.setVisibility(VISIBLE);
		NaviController.setStartPoiItem(startPoiItem);
		NaviController.setEndPoiItem(endPoiItem);
		naviView.getMap().setTrafficEnabled(true);
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		List<NaviLatLng> starts = new ArrayList<>();
		List<NaviLatLng> ends = new ArrayList<>();
		((TextView)routeChooseView.findViewById(R.id.target_place)).setText(endPoiItem.getTitle());
		starts.add(new NaviLatLng(startPoiItem.getLatLonPoint().getLatitude(), startPoiItem.getLatLonPoint().getLongitude()));
		ends.add(new NaviLatLng(endPoiItem.getLatLonPoint().getLatitude(), endPoiItem.getLatLonPoint().getLongitude()));
		aMapNavi.calculateDriveRoute(starts, ends, null, NaviController.getPreferenceStrategy(getContext(), true));
	}

	/**
	 * Like startNavigation, but it labels both ends in the chooser, using default text when a
	 * title is empty, and does not touch isDirective, so the chooser appears only if the flag is
	 * false at that time.
	 */
	public void openRouteChooseView( PoiItem startPoiItem, PoiItem endPoiItem){
		this.startPoiItem = startPoiItem;
		this.endPoiItem = endPoiItem;
		NaviController.setStartPoiItem(startPoiItem);
		NaviController.setEndPoiItem(endPoiItem);
		naviView.getMap().setTrafficEnabled(true);
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		List<NaviLatLng> starts = new ArrayList<>();
		List<NaviLatLng> ends = new ArrayList<>();
		if (!TextUtils.isEmpty(endPoiItem.getTitle())){
			((TextView)routeChooseView.findViewById(R.id.target_place)).setText(endPoiItem.getTitle());
		}else{
			((TextView)routeChooseView.findViewById(R.id.target_place)).setText("目的地");
		}
		if (!TextUtils.isEmpty(startPoiItem.getTitle())){
			((TextView)routeChooseView.findViewById(R.id.start_place)).setText(startPoiItem.getTitle());
		}else{
			((TextView)routeChooseView.findViewById(R.id.start_place)).setText("我的位置");
		}
		starts.add(new NaviLatLng(startPoiItem.getLatLonPoint().getLatitude(), startPoiItem.getLatLonPoint().getLongitude()));
		ends.add(new NaviLatLng(endPoiItem.getLatLonPoint().getLatitude(), endPoiItem.getLatLonPoint().getLongitude()));
		aMapNavi.calculateDriveRoute(starts, ends, null, NaviController.getPreferenceStrategy(getContext(), true));
	}

	/**
	 * Decided by translationY alone; visibility is not consulted.
	 */
	public boolean isRouteChoosing() {
		return routeChooseView.getTranslationY() == 0;
	}

	/**
	 * Must be forwarded from the host's onCreate before other calls, since initNaviView needs the
	 * navigation view already created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		naviView.onCreate(savedInstanceState);
		initNaviView(naviView);
	}

	public void onDestroy() {
		naviView.onDestroy();
	}

	public void onPause() {
		naviView.onPause();
	}

	public void onResume() {
		// Resuming also makes the info panel visible again.
		naviView.onResume();
		naviInfoView.setVisibility(VISIBLE);
	}

	/**
	 * Besides the navigation view state, records whether the panel was fully shown.
	 */
	public void onSavedInstanceState(Bundle savedInstanceState) {
		naviView.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(KEY_NAVI_ENABLE, naviInfoView.getTranslationY() == 0);
	}

	public void onRestoredInstanceState(Bundle savedInstanceState) {
		// A null bundle means nothing to restore.
		if (savedInstanceState == null) {
			return;
		}
		if (savedInstanceState.getBoolean(KEY_NAVI_ENABLE)) {
			naviInfoView.animate()
					.translationY(0)
					.setDuration(200)
					.start();
		}
	}

	/**
	 * Removes every old overlay, then builds one per id by looking up the engine's path for that
	 * id. The first id is drawn opaque on top and the rest transparent below it.
	 */
	private void drawRoute(int[] routeIds) {
		for (int i = 0; i < routeOverlays.size(); i++) {
			int key = routeOverlays.keyAt(i);
			RouteOverLay overlay = routeOverlays.get(key);
			overlay.removeFromMap();
		}
		routeOverlays.clear();
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		boolean selected = true;

		for (int routeId : routeIds) {
			RouteOverLay overLay = new RouteOverLay(naviView.getMap(), aMapNavi.getNaviPaths().get(routeId), getContext());
			if (selected) {
				overLay.setTransparency(ALPHA_SELECTED);
				overLay.setZindex(1);
				selected = false;
			} else {
				overLay.setTransparency(ALPHA_UNSELECTED);
				overLay.setZindex(0);
			}
			routeOverlays.put(routeId, overLay);
		}

		if (routeIds.length > 1) {
			// Shrinks the map to leave room for the chooser: in landscape a 1920 px wide screen
			// with a 600 px chooser gives a 1320 px wide map; in portrait the height is reduced
			// instead.
			ViewGroup.LayoutParams params = naviView.getLayoutParams();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = ScreenUtils.getWidth(getContext()) - routeChooseView.getWidth();
			} else {
				params.height = ScreenUtils.getHeight(getContext()) - routeChooseView.getHeight();
			}
			naviView.setLayoutParams(params);
			// The zoom is delayed 200 ms so the new layout size is in place before the camera fits
			// the route. routeIds[0] is the route drawn selected.
			postDelayed(() -> routeOverlays.get(routeIds[0]).zoomToSpan(), 200);
		}  else {
			// A single route skips choosing entirely and slides the panel in, starting guidance
			// when the slide ends.
			routeChooseView.setVisibility(GONE);
			btnLayout.setVisibility(VISIBLE);
			naviInfoView.animate()
					.translationY(0)
					.setDuration(200)
					.withEndAction(() -> startNavi())
					.start();
		}

	}

	/**
	 * Notified with the route id whenever a route is fixed, by tap or automatically, and notified
	 * again when the chooser is closed.
	 */
	public void setRouteChooseCallback(RouteChooseCallback routeChooseCallback) {
		this.routeChooseCallback = routeChooseCallback;
	}

	public void setAMapNaviViewListener(AMapNaviViewListener aMapNaviViewListener) {
		naviView.setAMapNaviViewListener(aMapNaviViewListener);
	}

	public void setNaviCallback(NaviController.NaviCallback naviCallback) {
		this.naviCallback = naviCallback;
	}

	/**
	 * Must be set before navigation starts, because the listener calls it without a null check.
	 */
	public void setSimpleNaviCallback(SimpleNaviCallback simpleNaviCallback) {
		this.simpleNaviCallback = simpleNaviCallback;
	}

	public void hideNaviInfoView() {
		naviInfoView.setVisibility(GONE);
		findViewById(R.id.navigation_report).setVisibility(GONE);
	}

	/**
	 * Resumes following the car after the user has panned. The lock zoom is at least 16; above
	 * that the current zoom is rounded, so 15.2 locks at 16 and 17.6 at 18.
	 */
	public void continueNavigation() {
		isNavigating = true;
		CustomContext.post(context);
		btnContinueNavi.setVisibility(GONE);

		float zoomLevel = naviView.getMap().getCameraPosition().zoom;

		if (zoomLevel < 16f) {
			naviView.setLockZoom(16);
		} else if(zoomLevel >= 16f) {
			naviView.setLockZoom(Math.round(zoomLevel));
		}
		naviView.recoverLockMode();

	}

	/**
	 * Marks navigation as active and notifies onStart before checking for a path, so with no
	 * current path the method returns after that without starting the engine. Otherwise the camera
	 * jumps to the path start at zoom 18.
	 */
	void startNavi() {
		L.e(" 开始导航");
		naviInfoView.animate()
				.translationY(0)
				.setDuration(100).start();
		naviInfoView.setVisibility(VISIBLE);
		findViewById(R.id.navigation_report).setVisibility(VISIBLE);
		if (naviCallback != null) {
			naviCallback.onStart();
		}
		isNavigating = true;
		CustomContext.post(context);
		// 1: real GPS navigation, 2: emulated navigation
		int emulatorEnable = 1;
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		AMapNaviPath aMapNaviPath = aMapNavi.getNaviPath();
		if (aMapNaviPath == null) {
			return;
		}
		naviView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapNaviPath.getStartPoint().getLatitude(),
				aMapNaviPath.getStartPoint().getLongitude()), 18));
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean isEnable = sharedPreferences.getBoolean("emulator_enable", false);
		if (isEnable) {
			emulatorEnable = 2;
		}
		if (emulatorEnable == 2) {
			aMapNavi.setEmulatorNaviSpeed(sharedPreferences.getInt("emulator_speed", 40));
		}
		aMapNavi.startNavi(emulatorEnable);
	}



	/**
	 * Stops the engine and passes isAuto through to onCancel.
	 */
	void stopNavigation(boolean isAuto) {
		isNavigating = false;
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		aMapNavi.stopNavi();
		if (naviCallback != null) {
			naviCallback.onCancel(isAuto);
		}
	}

	/**
	 * Keeps the previous start POI when no location is known, and only pushes a non-null POI to
	 * NaviController.
	 */
	private void changeStartPoiItem() {
		AMapNaviLocation location = NaviController.getCurrentLocation();
		if (location != null) {
			startPoiItem = new PoiItem("", new LatLonPoint(location.getCoord().getLatitude(), location.getCoord().getLongitude()),
					getContext().getString(R.string.my_position), "");
		}
		if (startPoiItem != null) {
			NaviController.setStartPoiItem(startPoiItem);
		}
	}

	private void updateNaviInfo(NaviInfo naviInfo) {
		// Icon types missing from the table return -1 and leave the previous turn icon in place.
		int resId = NaviParam.getNextTurnIconArray().get(naviInfo.getIconType(), -1);
		if (resId != -1) {
			nextTurnTipView.setImageResource(resId);
		}
		tvNextStepDistance.setText(MapStringFormatter.formatLength(getContext(), naviInfo.getCurStepRetainDistance()));
		tvNextRoad.setText(naviInfo.getNextRoadName());
		if (naviCallback != null) {
			naviCallback.onNaviInfoUpdate(naviInfo);
		}
	}

	/**
	 * Needs a current path and a stored NaviInfo. The bar is redrawn from the path's total length,
	 * the remaining distance and the path's traffic statuses; the colors are set again on every
	 * update.
	 */
	private void updateTrafficBar() {
		AMapNavi aMapNavi = AMapNavi.getInstance(getContext());
		AMapNaviPath aMapNaviPath = aMapNavi.getNaviPath();
		trafficProgressBar.setUnknownTrafficColor(0xFF0191F7);
		trafficProgressBar.setSmoothTrafficColor(0xFF35B000);
		trafficProgressBar.setSlowTrafficColor(0xFFFFCC00);
		trafficProgressBar.setJamTrafficColor(0xFFDF0100);
		trafficProgressBar.setVeryJamTrafficColor(0xFF8D0E0B);
		trafficProgressBar.update(aMapNaviPath.getAllLength(), customNaviInfo.getPathRetainDistance(), aMapNaviPath.getTrafficStatuses());
	}

	public AMap getMap() {
		return naviView.getMap();
	}


	/**
	 * Creates a new dialog each time. The window attributes are changed after show; portrait gets
	 * a 240 dp height and landscape keeps the default height.
	 */
	private void showBottomDialog(){
		navigationSettingDialog = new NavigationSettingDialog(context, R.style.BottomDialog);
		navigationSettingDialog.getWindow().setGravity(Gravity.BOTTOM);
		navigationSettingDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		navigationSettingDialog.setOnNavigationFinishedListener(this);
		navigationSettingDialog.show();
		WindowManager.LayoutParams lp = navigationSettingDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			lp.height= ScreenUtils.dpToPx(240);
		}
		navigationSettingDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Dismisses the dialog most recently created by showBottomDialog.
	 */
	private void dismissBottomDialog() {
		navigationSettingDialog.dismiss();
	}

	/**
	 * calculate triggers a recalculation that reads the updated preferences. forceUpdate
	 * re-applies the stored day or night mode, and here the motion mode also clears the forced
	 * night flag.
	 */
	@Override
	public void onSettingFinish(boolean calculate, boolean forceUpdate, boolean isSpeakerChange) {
		dismissBottomDialog();
		if (calculate) {
			reCalculate();
		}
		if (forceUpdate) {
			AMapNaviViewOptions mapNaviViewOptions = naviView.getViewOptions();
			String s = com.iflytek.cyber.car.database.PreferenceManager.getString(getContext(), "navigation_night", "navi_motion");
			if (NAVI_MOTION.equals(s)) {
				mapNaviViewOptions.setAutoNaviViewNightMode(true);
				mapNaviViewOptions.setNaviNight(false);
			} else if (NAVI_DAYTIME.equals(s)) {
				mapNaviViewOptions.setAutoNaviViewNightMode(false);
				mapNaviViewOptions.setNaviNight(false);
			} else if (NAVI_NIGHT.equals(s)) {
				mapNaviViewOptions.setAutoNaviViewNightMode(false);
				mapNaviViewOptions.setNaviNight(true);
			}
			naviView.setViewOptions(mapNaviViewOptions);
		}
	}

	/**
	 * The lane view is handed to the navigation view, which fills it with lane guidance.
	 */
	private void initNextTurnTipView() {
		DriveWayView driveWayView = findViewById(R.id.view_next_turn);
		naviView.setLazyDriveWayView(driveWayView);
	}

	public void setZoomLevel(float zoomLevel) {
		naviView.getMap().moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
	}

	/**
	 * Clicks the overview button in code, so the map switches to the same full-route view as a tap
	 * would.
	 */
	public void setAllView() {
		L.e("语音设置全览");
		overviewButtonView.callOnClick();
	}

	/**
	 * Only "day" and "night" change and persist the mode; any other value re-applies the current
	 * options unchanged.
	 */
	public void setMode(String mode) {
		L.e("语音设置日夜模式");
		AMapNaviViewOptions mapNaviViewOptions = naviView.getViewOptions();
		if ("day".equals(mode)) {
			com.iflytek.cyber.car.database.PreferenceManager.putString(getContext(), "navigation_night", "navi_daytime");
			mapNaviViewOptions.setAutoNaviViewNightMode(false);
			mapNaviViewOptions.setNaviNight(false);
		} else if ("night".equals(mode)) {
			com.iflytek.cyber.car.database.PreferenceManager.putString(getContext(), "navigation_night", "navi_night");
			mapNaviViewOptions.setAutoNaviViewNightMode(false);
			mapNaviViewOptions.setNaviNight(true);
		}
		naviView.setViewOptions(mapNaviViewOptions);
	}


	/**
	 * Writes the route preference flags and then recalculates, which reads them through
	 * NaviController.getPreferenceStrategy. "congestion" only sets its own flag and leaves the
	 * others; an unknown value changes nothing but still recalculates.
	 */
	public void setStrategy(String strategy) {
		L.e("语音设置导航策略");
		if ("hightspeed".equals(strategy)) {
			com.iflytek.cyber.car.database.PreferenceManager.putBoolean(context, "route_preference_hight_speed", true);
			com.iflytek.cyber.car.database.PreferenceManager.putBoolean(context, "route_preference_avoid_speed", false);
			com.iflytek.cyber.car.database.PreferenceManager.putBoolean(context, "route_preference_cost", false);
		} else if("congestion".equals(strategy)) {
			com.iflytek.cyber.car.database.PreferenceManager.putBoolean(context, "route_preference_congestion", true);
		} else if("cost".equals(strategy)) {
			com.iflytek.cyber.car.database.PreferenceManager.putBoolean(context, "route_preference_cost", true);
			com.iflytek.cyber.car.database.PreferenceManager.putBoolean(context, "route_preference_hight_speed", false);
		} else if("avoidhightspeed".equals(strategy)) {
			com.iflytek.cyber.car.database.PreferenceManager.putBoolean(context, "route_preference_avoid_speed", true);
			com.iflytek.cyber.car.database.PreferenceManager.putBoolean(context, "route_preference_hight_speed", false);
		}
		reCalculate();
	}

	/**
	 * Receives engine initialization and every guidance update.
	 */
	public interface SimpleNaviCallback {
		void onInitSucceed();

		void onUpdateInfo(NaviInfo naviInfo);
	}

	public interface RouteChooseCallback {
		void onRouteChose(int routeId);

		void onRouteChooseCancel();
	}

	/**
	 * Static helper that can be called from any thread.
	 */
	public static void  showToast(Context context,String msg){
		try {
			Toast toast=Toast.makeText(context,msg,Toast.LENGTH_SHORT);
			toast.show();
		}catch (Exception e){
			// This fallback is for a thread that has no Looper. The toast is shown on the main
			// thread instead.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,msg,Toast.LENGTH_SHORT).show());
		}

	}

}
