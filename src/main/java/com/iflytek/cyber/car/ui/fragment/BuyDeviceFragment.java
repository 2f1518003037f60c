/*
 * Loads one page into a WebView, shows a progress bar while it loads, and replaces the page with a
 * retry layout when loading reports an error. Tapping the retry text shows the WebView again and
 * reloads the same address. Subclasses change the page by assigning the protected url field before
 * the view is created. They intercept clicked links by overriding openLink; links it does not
 * claim still load in this WebView.
 */
package com.iflytek.cyber.car.ui.fragment;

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
import com.iflytek.cyber.car.net.OkHttpFactory;
import com.iflytek.cyber.car.util.logger.L;

/**
 * 购买设备：在 WebView 中打开设备购买页面，由 BuyDeviceActivity 放入 buy_container
 */
public class BuyDeviceFragment extends Fragment {

    private WebView mWebView;
    private ProgressBar progressBar;
    private LinearLayout retryLayout;
    /**
     * Read when the view is created and again on every retry, so a subclass must assign its own
     * address in its constructor to have it used from the first load.
     */
    protected String url = OkHttpFactory.url("http://app.example/device/buy");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_device, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.buy_webView);
        progressBar = view.findViewById(R.id.progressBar2);
        retryLayout = view.findViewById(R.id.layout_retry);
        TextView retryText = view.findViewById(R.id.text_retry);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link first goes to openLink; only links it returns false for are loaded
                // here.
                if (!openLink(url)) {
                    view.loadUrl(url);
                }
                // Returning true in every case keeps navigation out of other apps. Links that
                // openLink claimed are not loaded at all.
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
                // At 100 the bar hides. Any lower value, including the first callbacks after a
                // retry, shows it again with that percentage.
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

        // The first load starts only after both clients are installed, so its progress and errors
        // reach them.
        mWebView.loadUrl(url);
    }

    /**
     * 页面中点击的链接；返回 true 表示已处理，否则在 WebView 中打开
     */
    protected boolean openLink(String url) {
        // The base class claims no link, so every clicked link loads in the WebView.
        return false;
    }
}
