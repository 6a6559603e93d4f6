package com.teltalio.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.teltalio.standin.StandInServer.reply;

/**
 * State and endpoints of the stand-in platform (see StandInServer). Merchants, products and
 * processes come from the seed; balances and sign-ins change in memory.
 */
public final class Platform {

    /** The seed's "${server}" in addresses becomes the server's own address. */
    private static final String SERVER = "${server}";

    public final SmsGateway sms = new SmsGateway();
    public final Messages messages = new Messages();
    public final Orders orders = new Orders(messages);
    final JSONObject seed;

    private final JSONObject systemConfig;
    private final List<JSONObject> merchants = new ArrayList<>();
    private final JSONObject products;
    private final JSONObject processes;
    private final String productVersion;
    private final Set<String> signedIn = new HashSet<>();

    Platform(JSONObject seed, String address) throws JSONException {
        this.seed = seed;
        systemConfig = new JSONObject(seed.getJSONObject("systemConfig").toString().replace(SERVER, address));
        JSONArray ms = seed.getJSONArray("merchants");
        for (int i = 0; i < ms.length(); i++) {
            merchants.add(ms.getJSONObject(i));
        }
        products = seed.getJSONObject("products");
        processes = seed.getJSONObject("processes");
        productVersion = seed.getString("productVersion");
    }

    /** path -> handler; base_url is /customer, union_base_url /union, mall_base_url /mall. */
    void routes(Map<String, StandInServer.Endpoint> r) throws JSONException {
        r.put("/customer/login", this::login);
        r.put("/customer/signIn", this::signIn);
        r.put("/customer/getProductList", this::getProductList);
        Withdrawal.routes(this, r);
        Relation.routes(this, r);
        MemberPay.routes(this, r);
        QrPay.routes(this, r);
        WriteOffs.routes(this, r);
        Registration.routes(this, r);
        Settings.routes(this, r);
        messages.routes(this, r);
    }

    // ---- state, also for tests ----

    /** The merchant record (account, password, payPassword, balance, feeRule, bankCard, info) by account or customer ID. */
    public synchronized JSONObject merchant(String accountOrCustomerID) {
        for (JSONObject m : merchants) {
            if (m.optString("account").equals(accountOrCustomerID)
                    || info(m).optString("customerID").equals(accountOrCustomerID)) {
                return m;
            }
        }
        return null;
    }

    /** Adds a merchant record (as in the seed); it can log in at once. */
    public synchronized void addMerchant(JSONObject m) {
        merchants.add(m);
    }

    public synchronized BigDecimal balance(String customerID) {
        JSONObject m = merchant(customerID);
        return m == null ? null : new BigDecimal(m.optString("balance")).setScale(2, RoundingMode.HALF_UP);
    }

    public synchronized boolean isSignedIn(String customerID) {
        return signedIn.contains(customerID);
    }

    /** A feature's part of the seed (see seed.json). */
    JSONObject data(String key) {
        return seed.optJSONObject(key);
    }

    /** The payer whose payment code is authCode, or null. */
    public synchronized JSONObject payer(String authCode) {
        JSONArray payers = seed.optJSONArray("payers");
        for (int i = 0; i < payers.length(); i++) {
            if (payers.optJSONObject(i).optString("authCode").equals(authCode)) {
                return payers.optJSONObject(i);
            }
        }
        return null;
    }

    /** The product with the pid, or null. */
    JSONObject product(String pid) {
        for (Iterator<String> it = products.keys(); it.hasNext();) {
            JSONArray list = products.optJSONArray(it.next());
            for (int i = 0; i < list.length(); i++) {
                if (list.optJSONObject(i).optString("PID").equals(pid)) {
                    return list.optJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The positive amount in field money (at most two decimals), or null. */
    static BigDecimal money(Map<String, String> f) {
        try {
            BigDecimal m = new BigDecimal(field(f, "money"));
            return m.signum() > 0 && m.scale() <= 2 ? m.setScale(2) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- endpoints ----

    /** account + password; data = the merchant's login info + balance + SystemConfig. */
    synchronized JSONObject login(Map<String, String> f) throws JSONException {
        JSONObject m = merchant(field(f, "account"));
        if (m == null || !m.optString("account").equals(field(f, "account"))) {
            return reply(0, "1001", "账户不存在", "");
        }
        if (!m.optString("password").equals(field(f, "password"))) {
            return reply(0, "1002", "密码错误", "");
        }
        JSONObject data = new JSONObject(info(m).toString());
        data.put("balance", balance(customerID(m)).toPlainString());
        data.put("SystemConfig", systemConfig);
        return reply(1, "", "", data);
    }

    /** account = login account or customer ID. */
    synchronized JSONObject signIn(Map<String, String> f) throws JSONException {
        JSONObject m = merchant(field(f, "account"));
        if (m == null) {
            return reply(0, "2001", "商户不存在", "");
        }
        signedIn.add(customerID(m));
        JSONObject data = new JSONObject();
        data.put("account", m.optString("account"));
        data.put("customerID", customerID(m));
        data.put("signTime", now());
        return reply(1, "", "", data);
    }

    /**
     * code = one or more scene codes "a,b"; data = {"Products":[..], "Processes":{code:[actions]},
     * "ProductVersion":".."}. Processes holds each requested scene code that has a process.
     */
    synchronized JSONObject getProductList(Map<String, String> f) throws JSONException {
        if (merchant(field(f, "customerID")) == null) {
            return reply(0, "2001", "商户不存在", "");
        }
        String code = field(f, "code");
        JSONArray list = new JSONArray();
        JSONObject process = new JSONObject();
        for (String c : code.split(",")) {
            copy(products.optJSONArray(c.trim()), list);
            process.putOpt(c.trim(), processes.optJSONArray(c.trim()));
        }
        JSONObject data = new JSONObject();
        data.put("Products", list);
        data.put("Processes", process);
        data.put("ProductVersion", productVersion);
        return reply(1, "", "", data);
    }

    // ---- helpers ----

    static String field(Map<String, String> f, String name) {
        String v = f.get(name);
        return v == null ? "" : v.trim();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject info(JSONObject m) {
        return m.optJSONObject("info");
    }

    static String customerID(JSONObject m) {
        return info(m).optString("customerID");
    }

    private static void copy(JSONArray from, JSONArray to) throws JSONException {
        if (from != null) {
            for (int i = 0; i < from.length(); i++) {
                to.put(new JSONObject(from.getJSONObject(i).toString()));
            }
        }
    }
}
