package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.net.OkHttpFactory;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.util.StringUtils;
import com.iflytek.cyber.car.util.logger.L;

public class DeviceTypeFragment extends Fragment {

    /**
     * Query parameter names read from device links.
     */
    private static final String DEVICE_PREFIX = "prefix";
    private static final String DEVICE_PAGE_ID = "pageID";
    private static final String DEVICE_PROTOCOL = "protocolVersion";
    private static final String DEVICE_TYPE_ID = "typeId";
    private static final String DEVICE_NAVI = "naviType";

    private DeviceActivity activity;
    private Context context;

    private LinearLayout retryLayout;
    private TextView retryText;
    private ProgressBar progressBar2;
    private WebView mWebView;
    /**
     * Built through OkHttpFactory.url; the retry handlers reload this same field.
     */
    private String url = OkHttpFactory.url("http://app.example/device/typelist");

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = ((DeviceActivity) context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_device, container, false);
        mWebView = view.findViewById(R.id.buy_webView);
        progressBar2 = view.findViewById(R.id.progressBar2);
        retryLayout = view.findViewById(R.id.layout_retry);
        retryText = view.findViewById(R.id.text_retry);
        WebSettings settings = mWebView.getSettings();
        activity.setToolBarText("添加设备");

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);
        // Compatibility mode lets a secure page load some insecure subresources instead of
        // blocking all of them.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.getSettings().setDomStorageEnabled(true);


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Device links from the type list page start a connection instead of navigating
                    if(url.startsWith("xiaofei://device")) {
                        ConnectDevice lastConnect = new ConnectDevice();
                        lastConnect.prefix = getParameterFromUrl(DEVICE_PREFIX, url);
                        lastConnect.pageID = getParameterFromUrl(DEVICE_PAGE_ID, url);
                        lastConnect.protocolVersion = getParameterFromUrl(DEVICE_PROTOCOL, url);
                        lastConnect.typeId = getParameterFromUrl(DEVICE_TYPE_ID, url);
                        lastConnect.naviType = getParameterFromUrl(DEVICE_NAVI, url);
                        // Called only after every parsed field has been set on the new
                        // ConnectDevice.
                        lastConnect.setPropertyByProtocol();
                        L.e("device url:"+url);
                        L.e(lastConnect.toString());
                        // The chosen device is put on the activity before startConnect runs.
                        activity.device = lastConnect;
                        activity.startConnect();
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The inherited handler cancels the load on an SSL error.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                L.e("网络访问出现错误，状态码：" + errorCode);
                mWebView.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                retryText.setOnClickListener(v -> {
                    view.loadUrl(url);
                    mWebView.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only above API level M and only for the main frame; failures of images or
                // scripts leave the page visible.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && request.isForMainFrame()) {
                    L.e("网络访问出现错误，状态码：" + error.getErrorCode());
                    mWebView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    retryText.setOnClickListener(v -> {
                        view.loadUrl(url);
                        mWebView.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);
                    });
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden once loading reaches 100 and shown with the current value
                // otherwise.
                if (newProgress== 100) {
                    progressBar2.setVisibility(View.GONE);
                } else {
                    progressBar2.setVisibility(View.VISIBLE);
                    progressBar2.setProgress(newProgress);
                }
            }
        });

        mWebView.loadUrl(url);

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through page history while there is any; returning false otherwise
                // lets the activity handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Lookbehind on "name=" and a lazy capture up to the next "&" or the end of the string, so
     * "typeId" in "a?typeId=7&x=1" yields "7".
     */
    private static String getParameterFromUrl(String paramterName, String url) {
        return StringUtils.matchOne("(?<=" + paramterName + "=)(.*?)(?=(&|$))", url);
    }

}
