/*
 * Exposes the inherited WeChat entry activity under this package, adding nothing.
 */
package com.teltalio.customer.gszf.wxapi;

public class WXEntryActivity extends com.teltalio.thirdplat.weixin.WXEntryActivity {
}
