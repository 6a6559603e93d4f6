package com.teltalio.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.teltalio.standin.Platform.customerID;
import static com.teltalio.standin.Platform.field;
import static com.teltalio.standin.StandInServer.reply;

/**
 * Withdrawal on the stand-in platform: card info and deposit, by the merchant's feeRule (RT: 1 amount x R, 2 F, 12 amount x
 * R + F). seed.json's "withdrawal" holds the scene codes whose products withdraw. The accounts a merchant may withdraw to are the bank card and its
 * linked WeChat / Alipay accounts (Relation, "relations" in the merchant record).
 */
final class Withdrawal {

    private static int next = 1;

    private Withdrawal() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
        JSONArray codes = p.data("withdrawal").optJSONArray("codes");
        r.put("/customer/getCardInfo", f -> getCardInfo(p, codes, f));
        r.put("/customer/deposit", f -> deposit(p, codes, f));
    }

    /** customerID, pid -> flag 0; data {"Data":{AccountBanlance , DepositAbleMoney, BankCardNumber, SettleTime, MinFree, RateInfo, Channels}}. */
    private static JSONObject getCardInfo(Platform p, JSONArray codes, Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject m = p.merchant(field(f, "customerID"));
            if (m == null) {
                return reply(1, "2001", "商户不存在", "");
            }
            if (!isProduct(p, codes, field(f, "pid"))) {
                return reply(1, "3001", "产品不存在", "");
            }
            JSONObject rule = m.optJSONObject("feeRule");
            String balance = p.balance(customerID(m)).toPlainString();
            JSONObject d = new JSONObject();
            d.put("AccountBanlance ", balance);
            d.put("DepositAbleMoney", balance);
            d.put("BankCardNumber", m.optJSONObject("bankCard") == null ? "" : m.optJSONObject("bankCard").optString("cardNumber"));
            d.put("SettleTime", rule.optString("SettleTime"));
            d.put("MinFree", rule.optString("MinFree"));
            JSONObject rate = new JSONObject();
            rate.put("RT", rule.optString("RT"));
            rate.put("R", rule.optString("R"));
            rate.put("F", rule.optString("F"));
            d.put("RateInfo", rate);
            JSONObject channels = new JSONObject();
            channels.put("0", Relation.accounts(m, Relation.WX));
            channels.put("1", Relation.accounts(m, Relation.ALIPAY));
            d.put("Channels", channels);
            JSONObject data = new JSONObject();
            data.put("Data", d);
            return reply(0, "", "", data);
        }
    }

    /**
     * customerID, password (pay password), pid, money, thirdUserID, withdrawalType (1 bank card, 2
     * Alipay, 3 WeChat) -> flag 1; data = the receipt {customerName, customerID, dealType,
     * cardNumber | Name, createTime, flowId, money}. The balance drops by the amount.
     */
    private static JSONObject deposit(Platform p, JSONArray codes, Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject m = p.merchant(field(f, "customerID"));
            if (m == null) {
                return reply(0, "2001", "商户不存在", "");
            }
            if (!isProduct(p, codes, field(f, "pid"))) {
                return reply(0, "3001", "产品不存在", "");
            }
            if (!m.optString("payPassword").equals(field(f, "password"))) {
                return reply(0, "4001", "支付密码错误", "");
            }
            BigDecimal money;
            try {
                money = new BigDecimal(field(f, "money")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                return reply(0, "4002", "提现金额有误", "");
            }
            BigDecimal balance = p.balance(customerID(m));
            if (money.signum() <= 0) {
                return reply(0, "4002", "提现金额有误", "");
            }
            if (money.compareTo(balance) > 0) {
                return reply(0, "4003", "可提现余额不足", "");
            }
            String type = field(f, "withdrawalType");
            String cardNumber = "";
            String name = "";
            if (type.equals("1")) {
                JSONObject card = m.optJSONObject("bankCard");
                cardNumber = card == null ? "" : card.optString("cardNumber");
                if (cardNumber.isEmpty()) {
                    return reply(0, "4004", "还没有绑定提现卡", "");
                }
            } else if (type.equals("2") || type.equals("3")) {
                JSONObject a = Relation.find(m, type.equals("3") ? Relation.WX : Relation.ALIPAY, field(f, "thirdUserID"));
                if (a == null) {
                    return reply(0, "4005", "提现账户不存在", "");
                }
                if (a.optInt("State") != 1) {
                    return reply(0, "4006", "提现账户未激活", "");
                }
                name = a.optString("Name");
            } else {
                return reply(0, "4007", "提现方式有误", "");
            }
            m.put("balance", balance.subtract(money).toPlainString());
            JSONObject data = new JSONObject();
            data.put("customerName", Platform.info(m).optString("customerName"));
            data.put("customerID", customerID(m));
            data.put("dealType", "提现");
            data.put("cardNumber", cardNumber);
            data.put("Name", name);
            data.put("createTime", Platform.now());
            data.put("flowId", String.format("T%s%04d", Platform.now().replaceAll("\\D", ""), next++));
            data.put("money", money.toPlainString());
            StandInServer.log("deposit " + money + " of " + customerID(m) + " by type " + type);
            return reply(1, "", "", data);
        }
    }

    /** pid is one of the withdrawal scene codes' products. */
    private static boolean isProduct(Platform p, JSONArray codes, String pid) {
        JSONObject products = p.seed.optJSONObject("products");
        for (int i = 0; i < codes.length(); i++) {
            JSONArray list = products.optJSONArray(codes.optString(i));
            for (int j = 0; list != null && j < list.length(); j++) {
                if (list.optJSONObject(j).optString("PID").equals(pid)) {
                    return true;
                }
            }
        }
        return false;
    }
}
