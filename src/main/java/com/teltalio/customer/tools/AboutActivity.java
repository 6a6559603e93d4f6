/*
 * Shows a help page by loading the URL held in the user_manual_url string resource into a
 * full-screen WebView, under a titled header whose back arrow closes the screen. onCreate
 * configures the WebView through initWeb before processWebString starts the load.
 */
package com.teltalio.customer.tools;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;

public class AboutActivity extends WeijinBaseActivity implements View.OnClickListener {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setCenter(getString(R.string.tools_about));
        setLeft(R.drawable.icon_arrow_left);
        webview = (WebView) findViewById(R.id.content);

        // Settings must be applied before processWebString calls loadUrl so the first page load
        // already uses them.
        initWeb();

        processWebString();
    }

    private void initWeb() {
        final WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);// 允许javascript代码
        ws.setAllowFileAccess(true);
        ws.setBuiltInZoomControls(false); // 不显示放大缩小
        ws.setSupportZoom(false);
        ws.setDefaultTextEncodingName("UTF-8");// 设置文本编码
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓冲的模式
        ws.setDomStorageEnabled(true);// 启用DOM存储
        ws.setDatabaseEnabled(true);
        ws.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，8M

        ws.setAllowFileAccess(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        webview.requestFocus();

        ws.setAppCacheEnabled(true);

        // A plain WebChromeClient lets the page's JavaScript dialogs and window requests be
        // handled by the WebView.
        webview.setWebChromeClient(new WebChromeClient());

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Pages loaded from file URLs may not read other files or reach other origins through
        // JavaScript.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);

        // The app's private cache directory is given as the application cache location.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCachePath(appCachePath);

        ws.setDefaultFontSize(16);
        ws.setTextZoom(100);

    }

    private void processWebString() {
        String url = getResources().getString(R.string.user_manual_url);
        webview.loadUrl(url);
    }

    @Override
    protected void doLeft() {
        super.doLeft();
        // Closes the screen after the base class handles the back arrow.
        this.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

}
