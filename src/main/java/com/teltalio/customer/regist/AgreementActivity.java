/*
 * Shows an agreement page in a WebView. open() starts this screen with the page address in the
 * "agreement_url" extra. onCreate sets the header, configures the WebView through initWeb, and
 * then processWebString loads that address, so the settings are in place before the first load.
 */
package com.teltalio.customer.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;

public class AgreementActivity extends WeijinBaseActivity implements View.OnClickListener {

    private WebView webview;
    /**
     * Callers pass the agreement address here; it travels as the "agreement_url" extra and is read
     * back in processWebString.
     */
    public static void open(Context context,String url){
        Intent in = new Intent(context,AgreementActivity.class);
        in.putExtra("agreement_url",url);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setCenter("注册协议");
        setLeft(R.drawable.bg_header_left);
        webview = (WebView) findViewById(R.id.webview);
        initWeb();
        processWebString();
    }

    @Override
    protected void doLeft() {
        super.doLeft();
        finish();
    }

    private void initWeb() {
        // Enables JavaScript and DOM storage, turns off zoom, and blocks file URLs from reaching
        // other files or origins. The page is laid out in a single column.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");

        webSettings.setAppCacheEnabled(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webview.requestFocus();
        // This later call is the one in effect, so the app cache ends up enabled with the cache
        // directory set below as its path.
        webSettings.setAppCacheEnabled(true);

        webview.setWebChromeClient(new WebChromeClient());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);

        webSettings.setDefaultFontSize(16);
        // 文字缩放 100%
        webSettings.setTextZoom(100);
    }

    private void processWebString() {

        String url = getIntent().getStringExtra("agreement_url");
        webview.loadUrl(url);

    }


    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
