/*
 * Holds one write-off result, built from the "data" object of a JSON response and later shown by
 * WriteOffResultActivity through the manager's getWriteOffInfo. onParse returns null when the
 * response or its "data" object is missing, and the result screen treats that null as a failed
 * write-off.
 */
package com.teltalio.customer.writeoff;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 核销结果
 */
public class WriteOffResult implements Serializable {
    String mbName;
    String pkName;
    String pbValidityStarttime;
    String pbValidityEndtime;
    String dcVerificationDate;
    String pbAmount;
    String pbEpbName;

    public static WriteOffResult onParse(JSONObject jsonObject) {
        WriteOffResult result = null;
        if (jsonObject != null) {
            JSONObject json = jsonObject.optJSONObject("data");
            if (json != null) {
                result = new WriteOffResult(json);
            }
        }
        return result;
    }

    /**
     * Each field is read with optString, so a missing key leaves an empty string rather than null.
     * The amount stays as text and is converted to a number only when it is displayed.
     */
    public WriteOffResult(JSONObject json){
        mbName = json.optString("mbName", "");
        pkName = json.optString("pkName", "");
        pbValidityStarttime = json.optString("pbValidityStarttime");
        pbValidityEndtime = json.optString("pbValidityEndtime");
        dcVerificationDate = json.optString("dcVerificationDate");
        pbAmount = json.optString("pbAmount", "");
        pbEpbName = json.optString("pbEpbName");
    }

    public String getPbEpbName() {
        return pbEpbName;
    }

    public String getMbName() {
        return mbName;
    }

    public String getPkName() {
        return pkName;
    }

    public String getPbValidityStarttime() {
        return pbValidityStarttime;
    }

    public String getPbValidityEndtime() {
        return pbValidityEndtime;
    }

    public String getDcVerificationDate() {
        return dcVerificationDate;
    }

    public String getPbAmount() {
        return pbAmount;
    }
}
