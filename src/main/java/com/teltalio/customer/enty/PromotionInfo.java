package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推广信息: how many members the merchant has brought in (Total) and what they earned (Profit).
 * A null object leaves both at 0.
 */
public class PromotionInfo implements Serializable {

    private int Total;
    private double Profit;

    public PromotionInfo(JSONObject object) {
        if (object != null) {
            Total = object.optInt("Total");
            Profit = object.optDouble("Profit", 0);
        }
    }

    public int getTotal() {
        return Total;
    }

    public double getProfit() {
        return Profit;
    }
}
