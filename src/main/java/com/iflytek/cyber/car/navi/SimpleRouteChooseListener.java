/*
 * Reuses the base adapter's empty callbacks and overrides each forwarding method: route success
 * goes to its own listener, and the rest become no-ops.
 */
package com.iflytek.cyber.car.navi;

import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

/**
 * 路线选择界面用的导航监听：只把算路成功的回调转给 OnSimpleRouteListener，其余回调忽略。
 */
public class SimpleRouteChooseListener extends SimpleNaviListener {

    private final OnSimpleRouteListener routeListener;

    public SimpleRouteChooseListener(OnSimpleRouteListener listener) {
        // The base listener is null, so nothing may reach the inherited forwarding code.
        super(null);
        this.routeListener = listener;
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // routeListener must be non-null, because it is called without a check.
        routeListener.onCalculateRouteSuccess(routeIds);
    }

    /**
     * Each empty override below replaces a base method that would call the null base listener.
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void showCross(AMapNaviCross cross) {

    }

    @Override
    public void hideCross() {

    }

    public interface OnSimpleRouteListener {
        /**
         * It has a single callback, so it can be written as a lambda.
         */
        void onCalculateRouteSuccess(int[] ids);
    }
}
