package com.teltalio.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR code collection of the stand-in platform: the payer's page behind OPCURL/union/OCP/<customerID>/<pid>/.aspx. GET shows
 * the merchant and a form; POST money + authCode (the payer's payment code, see Platform.payer)
 * moves the amount from the payer to the merchant's balance and creates a completed order for the merchant.
 */
final class QrPay {

    private static final String PAGE = "/union/OCP/";

    private final Platform p;

    private QrPay(Platform p) {
        this.p = p;
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
        r.put(PAGE, (StandInServer.Exchange) new QrPay(p)::page);
    }

    /** GET: the payer's page; POST money, authCode: pays it. */
    void page(HttpExchange exchange, Map<String, String> f) throws IOException, JSONException {
        String[] parts = exchange.getRequestURI().getPath().substring(PAGE.length()).split("/");
        JSONObject m = parts.length == 3 && parts[2].equals(".aspx") ? p.merchant(parts[0]) : null;
        JSONObject product = m == null ? null : p.product(parts[1]);
        if (product == null) {
            answer(exchange, 404, "收款码无效");
        } else if (exchange.getRequestMethod().equals("POST")) {
            pay(exchange, Platform.customerID(m), product, f);
        } else {
            JSONObject info = Platform.info(m);
            String name = info.optString("ShortName").isEmpty() ? info.optString("customerName") : info.optString("ShortName");
            answer(exchange, 200, "<h1>" + name + "</h1><p>" + product.optString("PName") + "</p>"
                    + "<form method=\"post\">金额 <input name=\"money\"> 付款码 <input name=\"authCode\">"
                    + " <button type=\"submit\">付款</button></form>");
        }
    }

    private void pay(HttpExchange exchange, String customerID, JSONObject product, Map<String, String> f)
            throws IOException, JSONException {
        BigDecimal money = Platform.money(f);
        if (money == null) {
            answer(exchange, 400, "请输入正确的金额");
            return;
        }
        JSONObject order;
        synchronized (p) {
            JSONObject payer = p.payer(Platform.field(f, "authCode"));
            if (payer == null) {
                answer(exchange, 400, "付款码无效");
                return;
            }
            BigDecimal balance = new BigDecimal(payer.getString("balance"));
            if (balance.compareTo(money) < 0) {
                answer(exchange, 400, "余额不足");
                return;
            }
            payer.put("balance", balance.subtract(money).toPlainString());
            p.merchant(customerID).put("balance", p.balance(customerID).add(money).toPlainString());
            order = p.orders.create(customerID, product.optString("PName"), product.optString("Code"),
                    product.optString("PID"), money, Orders.COMPLETE);
        }
        answer(exchange, 200, "<h1>支付成功</h1><p>订单号 " + order.optString("OID") + " 金额 " + order.optString("Money") + "元</p>");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        StandInServer.write(exchange, status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>扫码付款</title></head><body>"
                + body + "</body></html>");
    }
}
