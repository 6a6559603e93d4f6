// Stand-in for the WeChat sign-in SDK's entry screen: WeChat returns here; the stand-in answers auth through WeiXinManager, so it only closes.
package com.teltalio.thirdplat.weixin;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
