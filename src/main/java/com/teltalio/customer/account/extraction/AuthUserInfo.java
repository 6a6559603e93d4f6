/*
 * Describes one authorised cash-out account and, when built with the no-arg constructor, also
 * groups such accounts by channel. getLsit fills the two lists from the "AliPay" and "WX" arrays
 * under "Data", building each entry with the single-account constructor. onParse instead unwraps
 * "Data" and reads one account's fields from it directly.
 */
package com.teltalio.customer.account.extraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <P>Description:转现的授权实体 </P>

 */
public class AuthUserInfo implements Serializable {

    String HeadImage;
    String ThirdID;
    String Name;
    String ID;
    String ThirdUserID;
    String UserID;
    String EntryTime;
    String PromotionID;
    /**
     * Set to -1 when the JSON has no numeric State. It stays 0 when the instance is built from a
     * null object or with the no-arg constructor.
     */
    int State;

    public int getState() {
        return State;
    }

    public String getID() {
        return ID;
    }

    public String getThirdUserID() {
        return ThirdUserID;
    }

    public String getThirdID() {
        return ThirdID;
    }

    public String getUserID() {
        return UserID;
    }

    public String getName() {
        return Name;
    }

    public String getHeadImage() {
        return HeadImage;
    }

    public String getEntryTime() {
        return EntryTime;
    }

    public String getPromotionID() {
        return PromotionID;
    }

    /**
     * Both grouping lists are filled only by getLsit and stay null until it runs.
     */
    List<AuthUserInfo> wechatAuthInfos;
    List<AuthUserInfo> aliAuthInfos;

    public List<AuthUserInfo> getWechatAuthInfos() {
        return wechatAuthInfos;
    }

    public List<AuthUserInfo> getAliAuthInfos() {
        return aliAuthInfos;
    }

    public AuthUserInfo(){

    }

    public void getLsit(JSONObject jsonObject){
        // The lists are reset on every call, so a second call replaces earlier results. A missing
        // "Data" object leaves them empty rather than null.
        wechatAuthInfos = new ArrayList<AuthUserInfo>();
        aliAuthInfos = new ArrayList<AuthUserInfo>();
        if (jsonObject != null) {
            JSONObject json = jsonObject.optJSONObject("Data");
            if (json == null) {
                return;
            }
            if (json.has("AliPay")) {
                JSONArray jsonArray = json.optJSONArray("AliPay");
                // An "AliPay" key whose value is not an array is treated as an empty array, so
                // aliAuthInfos stays empty.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    AuthUserInfo info = new AuthUserInfo(jsonArray.optJSONObject(i));
                    aliAuthInfos.add(info);
                }
            }
            if (json.has("WX")) {
                JSONArray jsonArray = json.optJSONArray("WX");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AuthUserInfo info = new AuthUserInfo(jsonArray.optJSONObject(i));
                        wechatAuthInfos.add(info);
                    }
                }
            }
        }
    }

    public static AuthUserInfo onParse(JSONObject json){
        // Returns null only for a null argument. A response without a "Data" object still yields
        // an instance, with null string fields and State 0.
        return json == null ? null : new AuthUserInfo(json.optJSONObject("Data"));
    }

    public AuthUserInfo(JSONObject jsonObject){
        if (jsonObject != null) {
            State=jsonObject.optInt("State",-1);
            Name = jsonObject.optString("Name");
            HeadImage = jsonObject.optString("HeadImage");
            ID = jsonObject.optString("ID");
            ThirdUserID = jsonObject.optString("ThirdUserID");
            ThirdID = jsonObject.optString("ThirdID");
            UserID = jsonObject.optString("UserID");
            EntryTime = jsonObject.optString("EntryTime");
            PromotionID = jsonObject.optString("PromotionID");
        }
    }
}
