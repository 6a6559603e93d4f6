// Stand-in for the Alipay sign-in SDK: answers auth with an auth code for the app id.
package com.teltalio.thirdplat.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One manager per app id. Answers come on the main thread after auth returns, as the SDK's do.
 */
public class AlipayManager {
    private static final int ERROR_AUTH_FAILED = 4000;

    private static AlipayManager instance;
    private static int authCount;

    private final String appId;
    private final List<AlipayListener> listeners = new ArrayList<AlipayListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AlipayManager(String appId) {
        this.appId = appId;
    }

    public static synchronized AlipayManager getInstance(String appId) {
        if (instance == null || !TextUtils.equals(instance.appId, appId)) {
            instance = new AlipayManager(appId);
        }
        return instance;
    }

    public void registCallBack(AlipayListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegistCallBack(AlipayListener listener) {
        listeners.remove(listener);
    }

    /** Without the signed auth info there is nothing to sign in with, so the auth fails. */
    public void auth(Context context, AlipayParam param) {
        final boolean valid = param != null && !TextUtils.isEmpty(param.payString) && !TextUtils.isEmpty(appId);
        authCount++;
        final AuthResult result = new AuthResult("auth_" + appId + "_" + authCount);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AlipayListener listener : new ArrayList<AlipayListener>(listeners)) {
                    if (valid) {
                        listener.onCompelete(result);
                    } else {
                        listener.onError(ERROR_AUTH_FAILED, "授权信息错误");
                    }
                }
            }
        });
    }
}
