// Stand-in for the WeChat sign-in SDK's callback: how an auth ends.
package com.teltalio.thirdplat.weixin;

public interface WeiXinListener {
    void onError(int errorCode, String msg);

    /** data is the auth code. */
    void onCompelete(Object data);

    void onCancel();
}
