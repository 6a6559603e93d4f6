/*
 * Guides the user to follow an official account before linking it for cash-out. It loads a guide
 * page from a string resource, opens the WeChat app on request, and checks the link status once
 * the user comes back. The WX_REQUEST flag carries the "user left to open the app" state from
 * openWechat to the next onResume, which starts the query through the shared PutForWardManager.
 * When the result arrives in noticeView, or when the user taps the right header action, the
 * activity finishes. Before finishing, it opens the linked-accounts screen when the manager holds
 * no bank info and no WeChat account.
 */
package com.teltalio.customer.account.extraction;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltalio.customer.R;
import com.teltalio.customer.basemvp.BaseMvpActivity;
import com.teltalio.customer.basemvp.CurrencyPresenter;
import com.teltalio.customer.basemvp.CurrencyView;
import com.teltalio.customer.basemvp.MVPModel;
import com.teltalio.customer.basemvp.ManagerInterface;

/**
 * <P>Description:转现微信关联业务话页</P>
 */
public class BindWechatHintActivity extends BaseMvpActivity<MVPModel,CurrencyView, CurrencyPresenter> implements ManagerInterface,View.OnClickListener {

    PutForWardManager manager;
    WebView webview;
    boolean WX_REQUEST = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat_hint);
        setCenter("关注微信公众号");
        setLeft(R.drawable.bg_header_left);
        setRight("完成");
        manager = PutForWardManager.getInstance(BindWechatHintActivity.this);
        // The presenter is handed to the shared manager before registering, so requests started
        // from this screen go through this activity's presenter.
        manager.setPresenter(presenter);
        manager.registManagerInterface(this);
        initView();
        processWebString();
    }

    private void initView() {
        webview = (WebView) findViewById(R.id.web_about);
        findViewById(R.id.open_wechat).setOnClickListener(this);
        WebSettings ws = webview.getSettings();

        ws.setJavaScriptEnabled(true); // 设置支持javascript脚本
        ws.setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(false);
        ws.setDefaultTextEncodingName("UTF-8");

        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认使用缓存
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // 设置允许JS弹窗

        webview.requestFocus(); // 当webview中跳转网页，要求新页面获得焦点

        ws.setAppCacheEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // These settings stop pages loaded from file URLs from reading other file or remote
        // origins through script.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);

        // The app cache is kept in the app's private cache directory.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCachePath(appCachePath);
        ws.setDefaultFontSize(16);
        ws.setTextZoom(100);
    }

    private void processWebString(){
        String url = getResources().getString(R.string.wechat_auth_url);
        webview.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared once the query starts, so only the first resume after openWechat
        // triggers a query.
        if (WX_REQUEST) {
            showProgress("");
            manager.queryWechatBAuth();
            WX_REQUEST = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager != null)
        manager.unRegistManagerInterface(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.open_wechat:
                openWechat();
                break;
            default:break;
        }
    }

    @Override
    protected void doLeft() {
        super.doLeft();
        finish();
    }

    @Override
    protected void doRight() {
        super.doRight();
        // Applies the same rule as noticeView: with neither bank info nor a WeChat account in the
        // manager, the linked-accounts screen opens before this one closes.
        if (manager.bankInfo == null && manager.getWechatList().size() < 1) {
            startActivity(new Intent(BindWechatHintActivity.this,BindRelationSuccessActiviy.class));
        }
        finish();
    }

    private void openWechat() {
        // Set before launching, so returning from the other app triggers the status query in
        // onResume.
        WX_REQUEST = true;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);

            // Targets the other app's launcher activity by its package and class name. When that
            // app is not installed, startActivity throws ActivityNotFoundException and the catch
            // shows a toast asking the user to install it.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts the other app in its own task instead of on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("检查到您手机没有安装微信,请安装后使用该功能");
        }
    }
    @Override
    public MVPModel createModel() {
        return new ExtractionModelImp(this);
    }

    @Override
    public CurrencyView createView() {
        return PutForWardManager.getInstance(BindWechatHintActivity.this);
    }

    @Override
    public CurrencyPresenter createPresenter() {
        return new CurrencyPresenter();
    }

    @Override
    public void noticeView(String TAG, Object o) {
        // The progress indicator shown in onResume is hidden for every callback, whatever its tag.
        cancelProgress();
        if (TAG.equals(ExtractionModelImp.QSTP)) {
            // A null result leaves this screen open, so the user can follow the account and check
            // again.
            if (o != null) {
                if (manager.bankInfo == null && manager.getWechatList().size() < 1) {
                    startActivity(new Intent(BindWechatHintActivity.this,BindRelationSuccessActiviy.class));
                }
                finish();
            }
        }
    }


}
