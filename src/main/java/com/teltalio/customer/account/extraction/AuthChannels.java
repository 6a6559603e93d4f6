/*
 * Splits an authorisation-channels JSON object into WeChat and Alipay account lists of
 * AuthUserInfo, keyed by numeric channel codes. Callers go through onParse, which turns a null
 * object into a null result, because the constructor reads from the object without checking it.
 */
package com.teltalio.customer.account.extraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthChannels implements Serializable{

    /**
     * The codes are used directly as JSON property names. For example, the array under "1" fills
     * aliInfos.
     */
    final static String WECHAT_STATE = "0";
    final static String ALI_STATE = "1";
    final static String BANKCARD_STATE = "7";

    List<AuthUserInfo> aliInfos;

    public List<AuthUserInfo> getAliInfos() {
        return aliInfos;
    }

    List<AuthUserInfo> wechatInfos;

    public List<AuthUserInfo> getWechatInfos() {
        return wechatInfos;
    }

    public static AuthChannels onParse(JSONObject object){
        return object == null ? null : new AuthChannels(object);
    }

    public AuthChannels(JSONObject jsonObject){

        // Both lists are created before any parsing, so the getters return an empty list, not
        // null, when a channel key is absent or its array is empty.
        wechatInfos = new ArrayList<AuthUserInfo>();
        aliInfos = new ArrayList<AuthUserInfo>();

        JSONArray wxJson = jsonObject.optJSONArray(WECHAT_STATE);
        JSONArray aliJson = jsonObject.optJSONArray(ALI_STATE);
        JSONArray cardJson = jsonObject.optJSONArray(BANKCARD_STATE);

        if(wxJson != null && wxJson.length() > 0){
            for (int i = 0; i < wxJson.length(); i++) {
                AuthUserInfo info = new AuthUserInfo(wxJson.optJSONObject(i));
                wechatInfos.add(info);
            }
        }

        if(aliJson != null && aliJson.length() > 0){
            for (int i = 0; i < aliJson.length(); i++) {
                AuthUserInfo info = new AuthUserInfo(aliJson.optJSONObject(i));
                aliInfos.add(info);
            }
        }

    }

}
