package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 开户银行, one entry of the bank list. A null object leaves the name null.
 */
public class Bank implements Serializable {

    private String Name;

    public Bank(JSONObject object) {
        if (object != null) {
            Name = object.optString("Name");
        }
    }

    public String getName() {
        return Name;
    }
}
