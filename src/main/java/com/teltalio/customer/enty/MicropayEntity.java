package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 会员付款(被扫)结果. Status is the order state code read by OrderState (2 processing, 4 done);
 * State is the payment's own state, "8" while the payer has not confirmed yet.
 */
public class MicropayEntity implements Serializable {

    private String OrderNum;
    private String RellyMoney;
    private String OrderTime;
    private String StatusName;
    private String State;
    private int OrderStateType;

    /**
     * A null object gives an entity whose strings are null and whose state code is 0.
     */
    public static MicropayEntity parse(JSONObject object) {
        MicropayEntity entity = new MicropayEntity();
        if (object != null) {
            entity.OrderNum = object.optString("OID");
            entity.RellyMoney = object.optString("Money");
            entity.OrderTime = object.optString("EntryTime");
            entity.StatusName = object.optString("StatusName");
            entity.State = object.optString("State");
            entity.OrderStateType = object.optInt("Status");
        }
        return entity;
    }

    public String getOrderNum() {
        return OrderNum;
    }

    public String getRellyMoney() {
        return RellyMoney;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public String getStatusName() {
        return StatusName;
    }

    public String getState() {
        return State;
    }

    public int getOrderStateType() {
        return OrderStateType;
    }
}
