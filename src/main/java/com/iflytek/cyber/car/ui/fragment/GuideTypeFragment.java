package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
public class GuideTypeFragment extends Fragment {

    private static final String DEVICE_PREFIX = "prefix";
    private static final String DEVICE_PAGE_ID = "pageID";
    private static final String DEVICE_PROTOCOL = "protocolVersion";
    private static final String DEVICE_TYPE_ID = "typeId";
    private static final String DEVICE_NAVI = "naviType";

    private GuideActivity guide;

    private WebView mWebView;
    private ProgressBar progressBar;
    private LinearLayout retryLayout;
    private String url = OkHttpFactory.url("http://app.example/device/typelist");

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        guide = (GuideActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.buy_webView);
        progressBar = view.findViewById(R.id.progressBar2);
        retryLayout = view.findViewById(R.id.layout_retry);
        TextView retryText = view.findViewById(R.id.text_retry);
        view.findViewById(R.id.tv_skip).setOnClickListener(v -> guide.needPairDevice());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 设备类型网页中的设备链接：记下设备类型并进入连接
                if (url.startsWith("xiaofei://device")) {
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
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                L.e("网络访问出现错误，状态码：" + errorCode);
                mWebView.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        retryText.setOnClickListener(v -> {
            mWebView.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            mWebView.loadUrl(url);
        });

        mWebView.loadUrl(url);
    }

    private static String getParameterFromUrl(String parameterName, String url) {
        return StringUtils.matchOne("(?<=" + parameterName + "=)(.*?)(?=(&|$))", url);
    }
}
