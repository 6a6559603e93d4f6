// Stand-in for the Alipay sign-in SDK's request: the signed auth info the platform gave out.
package com.teltalio.thirdplat.alipay;

public class AlipayParam {
    public String payString;
}
