// Stand-in for the Alipay sign-in SDK's callback: how an auth ends.
package com.teltalio.thirdplat.alipay;

public interface AlipayListener {
    void onError(int errorCode, String msg);

    /** data is an AuthResult. */
    void onCompelete(Object data);

    void onCancel();
}
