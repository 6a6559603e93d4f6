/*
 * Holds one linked third-party account record parsed from a JSON object, with a helper that turns
 * a JSON array into a list of them. Every field is read with optString, so a missing key becomes
 * an empty string, and the getters return the stored strings unchanged.
 */
package com.teltalio.customer.account.extraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WechatAuthInfo implements Serializable {
    String ID;
    String ThirdUserID;
    String ThirdID;
    String UserID;
    String EntryTime;
    String PromotionID;
    String HeadImage;
    String Name;

    /**
     * A null array yields an empty list; a non-object element gives a record with all fields null
     * that is still added, so the list length matches the array.
     */
    public static List<WechatAuthInfo> getList(JSONArray array) {
        List<WechatAuthInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                WechatAuthInfo info = new WechatAuthInfo(array.optJSONObject(i));
                list.add(info);
            }
        }
        return list;
    }

    public WechatAuthInfo(JSONObject jsonObject) {
        // A null object leaves every field null rather than empty.
        if (jsonObject != null) {
            this.Name = jsonObject.optString("Name");
            this.HeadImage = jsonObject.optString("HeadImage");
            this.ID = jsonObject.optString("ID");
            this.ThirdUserID = jsonObject.optString("ThirdUserID");
            this.ThirdID = jsonObject.optString("ThirdID");
            this.UserID = jsonObject.optString("UserID");
            this.EntryTime = jsonObject.optString("EntryTime");
            this.PromotionID = jsonObject.optString("PromotionID");
        }
    }

    public String getHeadImage() {
        return HeadImage;
    }

    public String getName() {
        return Name;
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

    public String getEntryTime() {
        return EntryTime;
    }

    public String getPromotionID() {
        return PromotionID;
    }
}
