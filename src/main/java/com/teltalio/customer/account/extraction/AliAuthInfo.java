/*
 * Holds one authorised payment account parsed from a JSON object, and builds a list of such
 * accounts from a JSON array. Values are copied once in the constructor and only read afterwards
 * through the getters.
 */
package com.teltalio.customer.account.extraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <P>Description:支付宝授权</P>

 */
public class AliAuthInfo implements Serializable {


    String HeadImage;
    String ThirdID;
    String Name;
    String ID;
    String ThirdUserID;
    String UserID;
    String EntryTime;
    String PromotionID;

    /**
     * Returns an empty list, never null, for a null array. An element that is not a JSON object
     * still adds an entry, but all its fields stay null.
     */
    public static List<AliAuthInfo> getList(JSONArray jsonArray){
        List<AliAuthInfo> list = new ArrayList<AliAuthInfo>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AliAuthInfo info = new AliAuthInfo(jsonArray.optJSONObject(i));
                list.add(info);
            }
        }
        return list;
    }

    public AliAuthInfo(JSONObject jsonObject){
        // For a non-null object, optString yields an empty string for a missing key, so such
        // fields are empty rather than null.
        if (jsonObject != null) {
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
