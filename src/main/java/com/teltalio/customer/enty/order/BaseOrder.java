package com.teltalio.customer.enty.order;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 单据. Status is read as a number ("4" or 4 give 4); a null object or a missing Status gives 0.
 */
public class BaseOrder implements Serializable {

    private int integerStatus = 0;

    public BaseOrder(JSONObject object) {
        if (null != object) {
            integerStatus = object.optInt("Status");
        }
    }

    public int getIntegerStatus() {
        return integerStatus;
    }
}
