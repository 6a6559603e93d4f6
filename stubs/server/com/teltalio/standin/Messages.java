package com.teltalio.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.teltalio.standin.StandInServer.reply;

/**
 * The push-message server of the stand-in platform: merchants' open connections and the messages sent on them. Also
 * answers the payment-record query over the orders it pushes.
 */
public final class Messages {

    public static final int STATE = 0;
    public static final int ORDER = 1;

    private final Map<String, List<OutputStream>> open = new HashMap<>();
    private Platform p;

    void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
        this.p = p;
        r.put("/customer/message/connect", (StandInServer.Exchange) this::connect);
        r.put("/customer/queryPaymentHistory", this::queryPaymentHistory);
    }

    /**
     * GET ?user=<customerID>: answers 200 and keeps the body open, one message a line; the first is
     * a State message CONNECTED. An unknown merchant gets 404 and the connection ends.
     */
    void connect(HttpExchange exchange, Map<String, String> f) throws IOException, JSONException {
        JSONObject m = p.merchant(Platform.field(f, "user"));
        if (m == null) {
            StandInServer.write(exchange, 404, "application/json", reply(0, "2001", "商户不存在", "").toString());
            return;
        }
        String user = Platform.customerID(m);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        synchronized (this) {
            List<OutputStream> list = open.get(user);
            if (list == null) {
                open.put(user, list = new ArrayList<>());
            }
            list.add(out);
        }
        StandInServer.log("message connect " + user);
        send(user, STATE, new JSONObject().put("State", "CONNECTED"));
    }

    /** Sends one message to the merchant's open connections; a connection that fails is dropped. */
    public synchronized void send(String customerID, int messageType, JSONObject data) {
        List<OutputStream> list = open.get(customerID);
        if (list == null) {
            return;
        }
        byte[] line;
        try {
            JSONObject m = new JSONObject();
            m.put("ReceiveType", "Customer");
            m.put("MessageType", messageType);
            m.put("Data", data);
            line = (m + "\n").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (OutputStream out : new ArrayList<>(list)) {
            try {
                out.write(line);
                out.flush();
            } catch (IOException e) {
                list.remove(out);
                StandInServer.log("message connection of " + customerID + " closed");
            }
        }
        StandInServer.log("message to " + customerID + " (" + list.size() + " open): " + new String(line, StandardCharsets.UTF_8).trim());
    }

    /** customerID -> flag 1; data = the merchant's orders (PaymentHistoryNEW keys), newest first. */
    JSONObject queryPaymentHistory(Map<String, String> f) {
        String customerID = Platform.field(f, "customerID");
        if (p.merchant(customerID) == null) {
            return reply(0, "2001", "商户不存在", "");
        }
        return reply(1, "", "", new JSONArray(p.orders.of(customerID)));
    }
}
