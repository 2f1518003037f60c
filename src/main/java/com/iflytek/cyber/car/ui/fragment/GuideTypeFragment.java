/*
 * Reuses BuyDeviceFragment's WebView, progress and retry handling, but points it at the device
 * type list page and inflates its own layout with a skip button. Links that start with the device
 * scheme are taken out of the WebView. Five query parameters are read from such a link into a new
 * ConnectDevice, which is given to GuideActivity before its connect step starts. All other links
 * load in the WebView as the parent does.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.net.OkHttpFactory;
import com.iflytek.cyber.car.ui.activity.GuideActivity;
import com.iflytek.cyber.car.util.StringUtils;
import com.iflytek.cyber.car.util.logger.L;

/**
 * 引导页的设备类型选择：与 DeviceTypeFragment 同一个设备类型网页，选中后把设备类型交给
 * GuideActivity 并进入连接；"跳过" 走 GuideActivity.needPairDevice()。
 * The host must be a GuideActivity.
 */
public class GuideTypeFragment extends BuyDeviceFragment {

    /**
     * Query parameter names read from a device link; each is inserted as-is into a regular
     * expression, so they must stay free of regex metacharacters.
     */
    private static final String DEVICE_PREFIX = "prefix";
    private static final String DEVICE_PAGE_ID = "pageID";
    private static final String DEVICE_PROTOCOL = "protocolVersion";
    private static final String DEVICE_TYPE_ID = "typeId";
    private static final String DEVICE_NAVI = "naviType";

    private GuideActivity guide;

    public GuideTypeFragment() {
        // Assigned in the constructor so it is in place before the parent's onViewCreated makes
        // the first load.
        url = OkHttpFactory.url("http://app.example/device/typelist");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        guide = (GuideActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent's onViewCreated looks up its WebView, progress bar and retry views in this
        // layout, so it must carry those ids as well as tv_skip.
        return inflater.inflate(R.layout.fragment_guide_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.tv_skip).setOnClickListener(v -> guide.needPairDevice());
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 设备类型网页中的设备链接：记下设备类型并进入连接
     */
    @Override
    protected boolean openLink(String url) {
        // Any other link returns false and loads in the WebView.
        if (!url.startsWith("xiaofei://device")) {
            return false;
        }
        // Any exception while building or handing over the device is logged and swallowed. The
        // link still counts as handled, so the WebView stays on the list page.
        try {
            ConnectDevice device = new ConnectDevice();
            device.prefix = getParameterFromUrl(DEVICE_PREFIX, url);
            device.pageID = getParameterFromUrl(DEVICE_PAGE_ID, url);
            device.protocolVersion = getParameterFromUrl(DEVICE_PROTOCOL, url);
            device.typeId = getParameterFromUrl(DEVICE_TYPE_ID, url);
            device.naviType = getParameterFromUrl(DEVICE_NAVI, url);
            device.setPropertyByProtocol();
            L.e("device url:" + url);
            guide.setConnectDevice(device);
            guide.startConnect();
        } catch (Exception e) {
            L.e("设备链接解析失败: " + url);
        }
        return true;
    }

    private static String getParameterFromUrl(String parameterName, String url) {
        // A lookbehind on "name=" takes the shortest text up to the next "&" or the end. For
        // example, in a link ending "?prefix=AB&typeId=3", typeId gives "3" and prefix gives "AB".
        // The name is not anchored to a parameter start, so it also matches as the tail of a
        // longer parameter name.
        return StringUtils.matchOne("(?<=" + parameterName + "=)(.*?)(?=(&|$))", url);
    }
}
