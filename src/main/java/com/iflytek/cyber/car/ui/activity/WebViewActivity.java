/*
 * Shows a web page in a WebView under a toolbar whose navigation button closes the activity, with
 * JavaScript and DOM storage on; the address comes from the EXTRA_URL extra.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.util.logger.L;

/**
 * 网页界面：在 WebView 中打开 extra "custom_url" 给出的页面（如开通音乐服务的页面）
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "custom_url";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的跳转留在本界面
        webView.setWebViewClient(new WebViewClient());

        // An absent extra gives null, which is logged as the text "null".
        String url = getIntent().getStringExtra(EXTRA_URL);
        L.e("打开网页: " + url);
        // A missing or empty address loads nothing, so the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
