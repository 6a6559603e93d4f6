/*
 * Reads app identifiers from the Data object of a login-auth response: wxInfo supplies the WeChat
 * app ID and key, and aliInfo supplies authInfo and an app ID. The key is capitalized Data and
 * each sub-object is optional; an absent block leaves its two fields null, while absent keys
 * inside a present block read as empty strings.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

public class AuthLoginInfo  implements Serializable{

    public AuthLoginInfo( JSONObject jsonObject ) {
        if (jsonObject != null) {
          JSONObject json = jsonObject.optJSONObject ("Data")  ;
            if ( json != null ){
                JSONObject wJson = json.optJSONObject("wxInfo");
                if( wJson != null ){
                    WechatAppID = wJson.optString( "APPID");
                    WechatAppKey = wJson.optString("APPKEY");
                }
                JSONObject aJson = json.optJSONObject("aliInfo");
                 if( aJson   !=  null ){
                     authInfo = aJson.optString("authInfo");
                     aliAppID = aJson.optString("appid");
                 }
            }
        }
    }
    public String getWechatAppKey() {
        return WechatAppKey;
    }

    public String getWechatAppID() {
        return WechatAppID;
    }

    String WechatAppID;
    String WechatAppKey;

    String authInfo;
    String aliAppID;

    public String getAliAppID() {
        return aliAppID;
    }

    public String getAuthInfo() {
        return authInfo;
    }
}
