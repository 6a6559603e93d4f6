// Stand-in for the WeChat sign-in SDK: answers auth with an auth code for the app id.
package com.teltalio.thirdplat.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One manager per app id. Answers come on the main thread after auth returns, as the SDK's do.
 */
public class WeiXinManager {
    private static final int ERROR_AUTH_DENIED = -4;

    private static WeiXinManager instance;
    private static int authCount;

    private final String appId;
    private final List<WeiXinListener> listeners = new ArrayList<WeiXinListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WeiXinManager(String appId) {
        this.appId = appId;
    }

    public static synchronized WeiXinManager getInstance(String appId) {
        if (instance == null || !TextUtils.equals(instance.appId, appId)) {
            instance = new WeiXinManager(appId);
        }
        return instance;
    }

    /** Registering the same listener again keeps one entry, so it hears each answer once. */
    public void registCallBack(WeiXinListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegistCallBack(WeiXinListener listener) {
        listeners.remove(listener);
    }

    /** An app without an app id is not registered with WeChat, so its auth is refused. */
    public void auth(Context context) {
        final boolean valid = !TextUtils.isEmpty(appId);
        authCount++;
        final String code = "auth_" + appId + "_" + authCount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (WeiXinListener listener : new ArrayList<WeiXinListener>(listeners)) {
                    if (valid) {
                        listener.onCompelete(code);
                    } else {
                        listener.onError(ERROR_AUTH_DENIED, "授权失败");
                    }
                }
            }
        });
    }
}
