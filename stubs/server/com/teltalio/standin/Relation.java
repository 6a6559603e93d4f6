package com.teltalio.standin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.teltalio.standin.Platform.customerID;
import static com.teltalio.standin.Platform.field;
import static com.teltalio.standin.StandInServer.reply;

/**
 * Linked WeChat / Alipay accounts on the stand-in platform: auth config, relation SMS, bind, list, unbind, single user.
 * seed.json's "relation" holds the sign-in apps' config and, per merchant account, its linked accounts,
 * kept in the merchant record under "relations" {"WX":[..], "AliPay":[..]}. An account is
 * {ID, ThirdUserID, ThirdID, UserID, Name, HeadImage, State, EntryTime, PromotionID}; a new
 * WeChat account has State 0 until its user follows the official account, Alipay State 1. Following
 * happens in the WeChat app: POST /standin/followWechat plays it.
 */
final class Relation {

    static final String WX = "WX";
    static final String ALIPAY = "AliPay";

    private static int next = 1;

    private Relation() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
        JSONObject conf = p.data("relation");
        JSONObject seeded = conf.optJSONObject("relations");
        Map<String, JSONObject> users = new HashMap<>();
        try {
            for (Iterator<String> it = seeded.keys(); it.hasNext(); ) {
                String account = it.next();
                JSONObject m = p.merchant(account);
                if (m != null) {
                    m.put("relations", seeded.getJSONObject(account));
                    for (String kind : new String[] { WX, ALIPAY }) {
                        JSONArray list = accounts(m, kind);
                        for (int i = 0; i < list.length(); i++) {
                            users.put(list.getJSONObject(i).optString("ThirdUserID"), list.getJSONObject(i));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONObject auth = conf.optJSONObject("authConfig");
        r.put("/union/getAuthConfig", f -> getAuthConfig(p, auth, f));
        r.put("/union/relationSendSmscode", f -> sendSmscode(p, f));
        r.put("/union/bindRelation", f -> bind(p, auth, users, f));
        r.put("/union/queryRelation", f -> query(p, f));
        r.put("/union/unRelation", f -> unbind(p, f));
        r.put("/union/querySingleThirdParty", f -> querySingle(p, users, f));
        r.put("/standin/followWechat", f -> follow(p, users, f));
    }

    /** The merchant's accounts of one platform (WX or AliPay), the stored array itself. */
    static JSONArray accounts(JSONObject m, String kind) throws JSONException {
        JSONObject rel = m.optJSONObject("relations");
        if (rel == null) {
            rel = new JSONObject();
            m.put("relations", rel);
        }
        JSONArray list = rel.optJSONArray(kind);
        if (list == null) {
            list = new JSONArray();
            rel.put(kind, list);
        }
        return list;
    }

    static JSONObject find(JSONObject m, String kind, String thirdUserID) throws JSONException {
        JSONArray list = accounts(m, kind);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("ThirdUserID").equals(thirdUserID)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** source 1 WeChat, 3 Alipay. */
    private static String kind(String source) {
        return source.equals("1") ? WX : source.equals("3") ? ALIPAY : null;
    }

    /** customerID -> flag 0; data {"Data":{"wxInfo":{APPID, APPKEY}, "aliInfo":{authInfo, appid}}}. */
    private static JSONObject getAuthConfig(Platform p, JSONObject auth, Map<String, String> f) throws JSONException {
        if (p.merchant(field(f, "customerID")) == null) {
            return reply(1, "2001", "商户不存在", "");
        }
        JSONObject data = new JSONObject();
        data.put("Data", new JSONObject(auth.toString()));
        return reply(0, "", "", data);
    }

    /** customerID, mobilePhone (the merchant's) -> flag 0; the code goes through the SMS gateway. */
    private static JSONObject sendSmscode(Platform p, Map<String, String> f) {
        JSONObject m = p.merchant(field(f, "customerID"));
        if (m == null) {
            return reply(1, "2001", "商户不存在", "");
        }
        if (!Platform.info(m).optString("mobilePhone").equals(field(f, "mobilePhone"))) {
            return reply(1, "5001", "手机号与商户不符", "");
        }
        p.sms.send(field(f, "mobilePhone"), "账号关联");
        return reply(0, "", "", "");
    }

    /**
     * appid, source, authCode (the sign-in's "auth_<appid>_<n>"), customerID, mobilePhone,
     * phoneCode, promotionID -> flag 0; data {"Data": the new account}.
     */
    private static JSONObject bind(Platform p, JSONObject auth, Map<String, JSONObject> users, Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject m = p.merchant(field(f, "customerID"));
            if (m == null) {
                return reply(1, "2001", "商户不存在", "");
            }
            String kind = kind(field(f, "source"));
            if (kind == null) {
                return reply(1, "5002", "关联类型有误", "");
            }
            String appid = kind.equals(WX) ? auth.getJSONObject("wxInfo").optString("APPID")
                    : auth.getJSONObject("aliInfo").optString("appid");
            if (!appid.equals(field(f, "appid")) || !field(f, "authCode").startsWith("auth_" + appid + "_")) {
                return reply(1, "5003", "授权码无效", "");
            }
            if (!p.sms.check(field(f, "mobilePhone"), field(f, "phoneCode"))) {
                return reply(1, "5004", "验证码错误", "");
            }
            int n = next++;
            String user = (kind.equals(WX) ? "wx" : "ali") + field(f, "authCode").replaceAll("\\D", "") + n;
            JSONObject a = new JSONObject();
            a.put("ID", "R" + n);
            a.put("ThirdUserID", "TU" + user);
            a.put("ThirdID", field(f, "authCode"));
            a.put("UserID", customerID(m));
            a.put("Name", (kind.equals(WX) ? "微信用户" : "支付宝用户") + n);
            a.put("HeadImage", "");
            a.put("State", kind.equals(WX) ? 0 : 1);
            a.put("EntryTime", Platform.now());
            a.put("PromotionID", field(f, "promotionID"));
            accounts(m, kind).put(a);
            users.put(a.optString("ThirdUserID"), a);
            JSONObject data = new JSONObject();
            data.put("Data", a);
            return reply(0, "", "", data);
        }
    }

    /** customerID, source -> flag 0; data {"Data":{"WX":[..], "AliPay":[..]}}. */
    private static JSONObject query(Platform p, Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject m = p.merchant(field(f, "customerID"));
            if (m == null) {
                return reply(1, "2001", "商户不存在", "");
            }
            JSONObject d = new JSONObject();
            d.put(WX, accounts(m, WX));
            d.put(ALIPAY, accounts(m, ALIPAY));
            JSONObject data = new JSONObject();
            data.put("Data", d);
            return reply(0, "", "", data);
        }
    }

    /** customerID, source, thirdUserID -> flag 0; the account is gone. */
    private static JSONObject unbind(Platform p, Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject m = p.merchant(field(f, "customerID"));
            String kind = kind(field(f, "source"));
            if (m == null || kind == null) {
                return reply(1, "2001", "商户不存在", "");
            }
            JSONArray list = accounts(m, kind);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).optString("ThirdUserID").equals(field(f, "thirdUserID"))) {
                    list.remove(i);
                    return reply(0, "", "", "");
                }
            }
            return reply(1, "5005", "关联账号不存在", "");
        }
    }

    /** thirdUserID, partyType -> flag 0; data {"Data":{"Status": the account's State}} (unbound accounts too). */
    private static JSONObject querySingle(Platform p, Map<String, JSONObject> users, Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject a = users.get(field(f, "thirdUserID"));
            if (a == null) {
                return reply(1, "5005", "关联账号不存在", "");
            }
            JSONObject d = new JSONObject();
            d.put("Status", a.optString("State"));
            JSONObject data = new JSONObject();
            data.put("Data", d);
            return reply(0, "", "", data);
        }
    }

    /** Stand-in of the WeChat app: thirdUserID -> flag 0; the account's user follows the official account, State 1. */
    private static JSONObject follow(Platform p, Map<String, JSONObject> users, Map<String, String> f) throws JSONException {
        synchronized (p) {
            JSONObject a = users.get(field(f, "thirdUserID"));
            if (a == null) {
                return reply(1, "5005", "关联账号不存在", "");
            }
            a.put("State", 1);
            return reply(0, "", "", "");
        }
    }
}
