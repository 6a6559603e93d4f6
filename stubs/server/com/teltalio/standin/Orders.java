package com.teltalio.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The merchants' orders on the stand-in platform, in PaymentHistoryNEW's keys (OID, OName, Money, InputMoney, Code, PID,
 * Status, EntryTime, ...). Status: 2 processing, 4 complete, 3 failed. A completed order is pushed
 * to its merchant as an Order message.
 */
public final class Orders {

    public static final int PROCESSING = 2;
    public static final int FAILED = 3;
    public static final int COMPLETE = 4;

    private final Messages messages;
    private final List<JSONObject> all = new ArrayList<>();
    private int next = 1;

    Orders(Messages messages) {
        this.messages = messages;
    }

    /** A new order of the merchant, in the given state; completing it pushes it. */
    public synchronized JSONObject create(String customerID, String name, String code, String pid, BigDecimal money,
            int status) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("OID", String.format("O%s%04d", Platform.now().replaceAll("\\D", ""), next++));
        o.put("CustomerID", customerID);
        o.put("OName", name);
        o.put("Code", code);
        o.put("PID", pid);
        o.put("Money", money.setScale(2).toPlainString());
        o.put("InputMoney", money.setScale(2).toPlainString());
        o.put("Status", PROCESSING);
        o.put("EntryTime", Platform.now());
        all.add(o);
        if (status != PROCESSING) {
            setStatus(o, status);
        }
        return o;
    }

    public synchronized JSONObject find(String customerID, String oid) {
        for (JSONObject o : all) {
            if (o.optString("OID").equals(oid) && o.optString("CustomerID").equals(customerID)) {
                return o;
            }
        }
        return null;
    }

    /** The merchant's orders, newest first. */
    public synchronized List<JSONObject> of(String customerID) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : all) {
            if (o.optString("CustomerID").equals(customerID)) {
                list.add(0, o);
            }
        }
        return list;
    }

    public synchronized void setStatus(JSONObject o, int status) throws JSONException {
        o.put("Status", status);
        if (status == COMPLETE) {
            messages.send(o.optString("CustomerID"), Messages.ORDER, o);
        }
    }
}
