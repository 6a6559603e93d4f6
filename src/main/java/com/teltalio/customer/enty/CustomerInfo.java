package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商户账户信息. Only the "PromotionInfo" block is read; it is never null, a missing block gives
 * zero counts.
 */
public class CustomerInfo implements Serializable {

    private PromotionInfo mPromotionInfo;

    public CustomerInfo(JSONObject object) {
        mPromotionInfo = new PromotionInfo(object != null ? object.optJSONObject("PromotionInfo") : null);
    }

    public PromotionInfo getPromotionInfo() {
        return mPromotionInfo;
    }

    /**
     * Returns the account in the object as a one-entry list, or null for a null object.
     */
    public static List<CustomerInfo> getCustomerInfos(JSONObject object) {
        if (null != object) {
            List<CustomerInfo> infos = new ArrayList<CustomerInfo>(1);
            infos.add(new CustomerInfo(object));
            return infos;
        }
        return null;
    }
}
