package com.teltalio.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.teltalio.standin.Platform.field;
import static com.teltalio.standin.Platform.money;
import static com.teltalio.standin.StandInServer.reply;

/**
 * Member collection of the stand-in platform: scan config, member SMS and check, memberpay, micropay, queryMicropay, order
 * detail, the payer's confirmation. Seeded from seed.json's "memberPay": each merchant's "memberPay" record
 * (scanConfig {RegistType, SoloCreditPercent, RewardPercent}, members {phone: {credit, cash}}) is
 * put on the merchant, so tests can change it through Platform.merchant; payers are found by their
 * payment code. A member's credit covers at most SoloCreditPercent of the amount, the cash credit
 * part of the rest, the payer's payment code pays what is left; a payment over the payer's
 * no-password limit stays Processing until the payer confirms it (POST /standin/confirmMicropay,
 * orderNum + the payer's password).
 */
final class MemberPay {

    private final Platform p;
    /** customerID/phone -> the amount the member was checked for. */
    private final Map<String, BigDecimal> verified = new HashMap<>();
    /** OID -> the payment waiting for the payer's confirmation. */
    private final Map<String, Payment> waiting = new HashMap<>();

    private MemberPay(Platform p, JSONObject seed) throws JSONException {
        this.p = p;
        JSONObject ms = seed.getJSONObject("merchants");
        for (Iterator<String> it = ms.keys(); it.hasNext();) {
            String id = it.next();
            JSONObject m = p.merchant(id);
            if (m != null) {
                m.put("memberPay", ms.getJSONObject(id));
            }
        }
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) throws JSONException {
        MemberPay mp = new MemberPay(p, p.data("memberPay"));
        r.put("/customer/getMainScanConfig", mp::getMainScanConfig);
        r.put("/customer/qcodepaysendsms", mp::qcodepaysendsms);
        r.put("/customer/verifyqcodepaycode", mp::verifyqcodepaycode);
        r.put("/customer/memberpay", mp::memberpay);
        r.put("/customer/micropay", mp::micropay);
        r.put("/customer/queryMicropay", mp::queryMicropay);
        r.put("/customer/getOrderDetail", mp::getOrderDetail);
        r.put("/standin/confirmMicropay", mp::confirmMicropay);
    }

    /** What a payment moves: the member's credit and cash, the payer's part. */
    private static final class Payment {
        String customerID, phone;
        BigDecimal money, credit = BigDecimal.ZERO, cash = BigDecimal.ZERO, due;
        JSONObject payer, order;
    }

    // ---- endpoints ----

    /** customerID, pid -> flag 0; data {"Data":{RegistType, SoloCreditPercent}}. */
    JSONObject getMainScanConfig(Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject cfg = config(field(f, "customerID"));
            if (cfg == null) {
                return reply(1, "2001", "商户不存在", "");
            }
            JSONObject sc = cfg.getJSONObject("scanConfig");
            JSONObject data = new JSONObject().put("RegistType", sc.optInt("RegistType"));
            if (sc.has("SoloCreditPercent")) {
                data.put("SoloCreditPercent", sc.get("SoloCreditPercent"));
            }
            return reply(0, "", "", new JSONObject().put("Data", data));
        }
    }

    /** customerID, mobilePhone -> flag 0 after the SMS code went to the member's phone. */
    JSONObject qcodepaysendsms(Map<String, String> f) {
        if (config(field(f, "customerID")) == null) {
            return reply(1, "2001", "商户不存在", "");
        }
        if (!field(f, "mobilePhone").matches("1\\d{10}")) {
            return reply(1, "3001", "手机号错误", "");
        }
        p.sms.send(field(f, "mobilePhone"), "会员收款");
        return reply(0, "", "", "");
    }

    /**
     * mobilePhone, money, customerID, promotionID, code, pid -> flag 0; data {"Data":{USoloCredit,
     * UCashCredit, InputMoney}}: what the member's credit and cash cover of money and what is left.
     */
    JSONObject verifyqcodepaycode(Map<String, String> f) throws JSONException {
        synchronized (p) {
            String id = field(f, "customerID"), phone = field(f, "mobilePhone");
            BigDecimal money = money(f);
            if (config(id) == null) {
                return reply(1, "2001", "商户不存在", "");
            }
            if (money == null) {
                return reply(1, "3002", "金额错误", "");
            }
            if (!p.sms.check(phone, field(f, "code"))) {
                return reply(1, "3003", "验证码错误", "");
            }
            verified.put(id + "/" + phone, money);
            Payment pay = deduction(id, phone, money);
            JSONObject data = new JSONObject();
            data.put("USoloCredit", pay.credit.toPlainString());
            data.put("UCashCredit", pay.cash.toPlainString());
            data.put("InputMoney", pay.due.toPlainString());
            return reply(0, "", "", new JSONObject().put("Data", data));
        }
    }

    /** mobilePhone, money, customerID, pid -> flag 0; data {"Data":{Money, CustomerProfit}}: the checked member's credit and cash pay all. */
    JSONObject memberpay(Map<String, String> f) throws JSONException {
        synchronized (p) {
            String id = field(f, "customerID"), phone = field(f, "mobilePhone");
            BigDecimal money = money(f);
            JSONObject product = p.product(field(f, "pid"));
            if (config(id) == null || product == null) {
                return reply(1, "2001", "商户或产品不存在", "");
            }
            if (money == null || !money.equals(verified.get(id + "/" + phone))) {
                return reply(1, "3004", "请先验证会员", "");
            }
            Payment pay = deduction(id, phone, money);
            if (pay.due.signum() > 0) {
                return reply(1, "3005", "会员抵扣不足,请扫码收款", "");
            }
            verified.remove(id + "/" + phone);
            pay.order = p.orders.create(id, product.optString("PName"), product.optString("Code"), field(f, "pid"), money,
                    Orders.PROCESSING);
            complete(pay);
            JSONObject data = new JSONObject();
            data.put("OID", pay.order.getString("OID"));
            data.put("Money", pay.order.getString("Money"));
            data.put("CustomerProfit", pay.order.getInt("CustomerProfit"));
            return reply(0, "", "", new JSONObject().put("Data", data));
        }
    }

    /**
     * customerID, pid, money, authCode (the payer's payment code), mobilePhone (a checked member, or
     * "") -> flag 1; data = the order with StatusName and State. Over the payer's no-password limit
     * the order stays Processing (State "8"). Unknown code or short balance: flag 0.
     */
    JSONObject micropay(Map<String, String> f) throws JSONException {
        synchronized (p) {
            String id = field(f, "customerID"), phone = field(f, "mobilePhone");
            BigDecimal money = money(f);
            JSONObject product = p.product(field(f, "pid"));
            if (config(id) == null || product == null) {
                return reply(0, "2001", "商户或产品不存在", "");
            }
            if (money == null) {
                return reply(0, "3002", "金额错误", "");
            }
            if (!phone.isEmpty() && !money.equals(verified.get(id + "/" + phone))) {
                return reply(0, "3004", "请先验证会员", "");
            }
            JSONObject payer = p.payer(field(f, "authCode"));
            if (payer == null) {
                return reply(0, "3006", "付款码无效,请付款人刷新付款码", "");
            }
            Payment pay = deduction(id, phone, money);
            pay.payer = payer;
            if (amount(payer, "balance").compareTo(pay.due) < 0) {
                return reply(0, "3007", "付款人余额不足", "");
            }
            verified.remove(id + "/" + phone);
            pay.order = p.orders.create(id, product.optString("PName"), product.optString("Code"), field(f, "pid"), money,
                    Orders.PROCESSING);
            if (pay.due.compareTo(amount(payer, "noPasswordLimit")) > 0) {
                pay.order.put("CustomerProfit", profit(id, money));
                waiting.put(pay.order.getString("OID"), pay);
            } else {
                complete(pay);
            }
            return reply(1, "", "", micropayData(pay.order));
        }
    }

    /** customerID, orderNum -> flag 1; data as micropay's. */
    JSONObject queryMicropay(Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject o = p.orders.find(field(f, "customerID"), field(f, "orderNum"));
            return o == null ? reply(0, "4001", "订单不存在", "") : reply(1, "", "", micropayData(o));
        }
    }

    /** customerID, orderID -> flag 1; data = the order (Status, Money, CustomerProfit, ...). */
    JSONObject getOrderDetail(Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject o = p.orders.find(field(f, "customerID"), field(f, "orderID"));
            return o == null ? reply(0, "4001", "订单不存在", "") : reply(1, "", "", new JSONObject(o.toString()));
        }
    }

    /** Stand-in of the payer's wallet: orderNum, password (the payer's) -> flag 1 and the order completes. */
    JSONObject confirmMicropay(Map<String, String> f) throws JSONException {
        synchronized (p) {
            Payment pay = waiting.get(field(f, "orderNum"));
            if (pay == null) {
                return reply(0, "4001", "没有待确认的订单", "");
            }
            if (!pay.payer.optString("payPassword").equals(field(f, "password"))) {
                return reply(0, "4002", "支付密码错误", "");
            }
            waiting.remove(field(f, "orderNum"));
            if (amount(pay.payer, "balance").compareTo(pay.due) < 0) {
                p.orders.setStatus(pay.order, Orders.FAILED);
                return reply(0, "3007", "付款人余额不足", micropayData(pay.order));
            }
            complete(pay);
            return reply(1, "", "", micropayData(pay.order));
        }
    }

    // ---- rules ----

    /** The member's credit (at most SoloCreditPercent of money) and cash that pay money, and what is left. */
    private Payment deduction(String customerID, String phone, BigDecimal money) throws JSONException {
        JSONObject cfg = config(customerID);
        JSONObject member = cfg.getJSONObject("members").optJSONObject(phone);
        Payment pay = new Payment();
        pay.customerID = customerID;
        pay.phone = phone;
        pay.money = money;
        if (member != null) {
            BigDecimal percent = new BigDecimal(cfg.getJSONObject("scanConfig").optString("SoloCreditPercent", "100"));
            BigDecimal share = money.multiply(percent).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
            pay.credit = amount(member, "credit").min(share);
            pay.cash = amount(member, "cash").min(money.subtract(pay.credit));
        }
        pay.due = money.subtract(pay.credit).subtract(pay.cash);
        return pay;
    }

    /** Moves the money: payer, member credit and cash to the merchant; the phone becomes a member; the order completes. */
    private void complete(Payment pay) throws JSONException {
        if (pay.payer != null) {
            pay.payer.put("balance", amount(pay.payer, "balance").subtract(pay.due).toPlainString());
        }
        if (!pay.phone.isEmpty()) {
            JSONObject members = config(pay.customerID).getJSONObject("members");
            JSONObject member = members.optJSONObject(pay.phone);
            if (member == null) {
                member = new JSONObject().put("credit", "0.00").put("cash", "0.00");
                members.put(pay.phone, member);
            }
            member.put("credit", amount(member, "credit").subtract(pay.credit).toPlainString());
            member.put("cash", amount(member, "cash").subtract(pay.cash).toPlainString());
        }
        JSONObject m = p.merchant(pay.customerID);
        m.put("balance", amount(m, "balance").add(pay.money).toPlainString());
        pay.order.put("CustomerProfit", profit(pay.customerID, pay.money));
        p.orders.setStatus(pay.order, Orders.COMPLETE);
    }

    /** The merchant's reward: RewardPercent of the amount, whole yuan. */
    private int profit(String customerID, BigDecimal money) throws JSONException {
        BigDecimal percent = new BigDecimal(config(customerID).getJSONObject("scanConfig").optString("RewardPercent", "0"));
        return money.multiply(percent).divide(new BigDecimal(100), 0, RoundingMode.DOWN).intValue();
    }

    private static JSONObject micropayData(JSONObject order) throws JSONException {
        JSONObject data = new JSONObject(order.toString());
        int status = order.getInt("Status");
        data.put("StatusName", status == Orders.COMPLETE ? "交易成功" : status == Orders.PROCESSING ? "等待付款人确认" : "交易失败");
        data.put("State", status == Orders.PROCESSING ? "8" : String.valueOf(status));
        return data;
    }

    private JSONObject config(String customerID) {
        JSONObject m = p.merchant(customerID);
        return m == null || !Platform.customerID(m).equals(customerID) ? null : m.optJSONObject("memberPay");
    }

    private static BigDecimal amount(JSONObject o, String key) {
        return new BigDecimal(o.optString(key, "0")).setScale(2, RoundingMode.HALF_UP);
    }
}
