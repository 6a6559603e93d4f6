// Stand-in for the WeChat share SDK: takes a web-page share (title, text, link, picture) for an app
// id and reports whether WeChat accepted it.
package com.teltalio.thirdplat.weixin;

import android.text.TextUtils;
import android.util.Log;

public class WeiXinShare {
    /** To a chat with friends. */
    public static final int SCENE_SESSION = 0;
    /** To the friends' circle (timeline). */
    public static final int SCENE_TIMELINE = 1;

    private final String appId;

    public WeiXinShare(String appId) {
        this.appId = appId;
    }

    /**
     * An app without an app id is not registered with WeChat, and a page share needs its link, so
     * both are refused.
     */
    public boolean shareWebPage(int scene, String title, String text, String url, String picturePath) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(url)) {
            return false;
        }
        Log.i("WeiXinShare", "appId=" + appId + " scene=" + scene + " title=" + title + " text=" + text
                + " url=" + url + " picture=" + picturePath);
        return true;
    }
}
