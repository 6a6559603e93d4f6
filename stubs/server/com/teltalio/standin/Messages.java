package com.teltalio.standin;

import java.util.Map;

import org.json.JSONObject;

/** The push-message server: merchants' open connections and the messages sent on them. */
public final class Messages {

    public static final int STATE = 0;
    public static final int ORDER = 1;

    void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
    }

    /** Sends one message to the merchant's open connections. */
    public void send(String customerID, int messageType, JSONObject data) {
    }
}
