// Stand-in for the Alipay sign-in SDK's auth answer: the auth code.
package com.teltalio.thirdplat.alipay;

public class AuthResult {
    private final String authCode;

    public AuthResult(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
