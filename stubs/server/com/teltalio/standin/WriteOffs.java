package com.teltalio.standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.teltalio.standin.Platform.field;
import static com.teltalio.standin.StandInServer.reply;

/**
 * Coupon write-off on the stand-in platform: each merchant's RSA key pair (made at start), verification of numbers the app
 * encrypted with the public key, and the verification records. Coupons and the records' history
 * come from seed.json's "writeOffs" (validity "yyyy.MM.dd"); the history is replayed through verification at start, "daysAgo" days
 * before today at "time".
 */
final class WriteOffs {

    private static final String PATH = "/digitalcard/";
    private static final String SUCCESS = "0";
    private static final String FAILED = "1";

    private final Platform p;
    private final Map<String, KeyPair> keys = new HashMap<>();
    private final Map<String, JSONObject> coupons = new HashMap<>();
    /** Newest last. */
    private final List<JSONObject> records = new ArrayList<>();

    private WriteOffs(Platform p) throws IOException, JSONException, NoSuchAlgorithmException {
        this.p = p;
        JSONObject seed = p.data("writeOffs");
        JSONArray cs = seed.getJSONArray("coupons");
        for (int i = 0; i < cs.length(); i++) {
            coupons.put(cs.getJSONObject(i).getString("number"), cs.getJSONObject(i));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        JSONArray ms = p.seed.getJSONArray("merchants");
        for (int i = 0; i < ms.length(); i++) {
            keys.put(Platform.customerID(ms.getJSONObject(i)), generator.generateKeyPair());
        }
        JSONArray history = seed.getJSONArray("history");
        for (int i = 0; i < history.length(); i++) {
            JSONObject h = history.getJSONObject(i);
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -h.getInt("daysAgo"));
            String time = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + h.getString("time");
            verify(Platform.customerID(ms.getJSONObject(0)), h.getString("number"), time);
        }
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
        WriteOffs w;
        try {
            w = new WriteOffs(p);
        } catch (IOException | JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("write-off seed: " + e, e);
        }
        r.put(PATH + "merchantController/loadMerchantSecretKey", w::loadMerchantSecretKey);
        r.put(PATH + "digitalCardController/cardVerification", w::cardVerification);
        r.put(PATH + "digitalcardVerificationRecordController/queryPage", w::queryPage);
    }

    /** customerID; data {"mbsSystemRsapublicKey": Base64 of the X.509 public key}. */
    synchronized JSONObject loadMerchantSecretKey(Map<String, String> f) throws JSONException {
        KeyPair pair = keys.get(field(f, "customerID"));
        if (pair == null) {
            return reply(0, "2001", "商户不存在", "");
        }
        JSONObject data = new JSONObject();
        data.put("mbsSystemRsapublicKey", publicKey(pair));
        return reply(1, "", "", data);
    }

    /**
     * customerID, number (Base64 of the RSA/PKCS1 cipher text of the coupon number), key (the public
     * key it was encrypted with); data {"data": the coupon as written off}. Every decrypted number
     * is recorded, written off or refused.
     */
    synchronized JSONObject cardVerification(Map<String, String> f) throws JSONException {
        String customerID = field(f, "customerID");
        KeyPair pair = keys.get(customerID);
        if (pair == null) {
            return reply(0, "2001", "商户不存在", "");
        }
        if (!publicKey(pair).equals(field(f, "key"))) {
            return reply(0, "5001", "核销密钥已失效,请重新进入核销", "");
        }
        String number;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            number = new String(cipher.doFinal(Base64.getDecoder().decode(field(f, "number"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return reply(0, "5002", "券码无法解密", "");
        }
        JSONObject record = verify(customerID, number.trim(), Platform.now());
        if (!SUCCESS.equals(record.getString("status"))) {
            return reply(0, "5003", record.getString("dcvrTradeDesc"), "");
        }
        JSONObject data = new JSONObject();
        data.put("data", shown(record, "mbName", "pkName", "pbValidityStarttime", "pbValidityEndtime", "dcVerificationDate",
                "pbAmount", "pbEpbName"));
        return reply(1, "", "", data);
    }

    /**
     * customerID, startTime, endTime ("yyyy-MM-dd HH:mm:ss", both included), status ("" all, "0"
     * written off, "1" refused), destpage (from 1), pagesize; data {"data": total, "datalist": the
     * page, newest first}.
     */
    synchronized JSONObject queryPage(Map<String, String> f) throws JSONException {
        String customerID = field(f, "customerID");
        if (!keys.containsKey(customerID)) {
            return reply(0, "2001", "商户不存在", "");
        }
        String start = field(f, "startTime");
        String end = field(f, "endTime");
        String status = field(f, "status");
        int page;
        int size;
        try {
            page = Integer.parseInt(field(f, "destpage"));
            size = Integer.parseInt(field(f, "pagesize"));
        } catch (NumberFormatException e) {
            return reply(0, "5004", "分页参数错误", "");
        }
        if (page < 1 || size < 1) {
            return reply(0, "5004", "分页参数错误", "");
        }
        List<JSONObject> found = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject r = records.get(i);
            String at = r.getString("dcvrAddDate");
            if (r.getString("merchant").equals(customerID) && at.compareTo(start) >= 0 && at.compareTo(end) <= 0
                    && (status.isEmpty() || status.equals(r.getString("status")))) {
                found.add(r);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.put(shown(found.get(i), "mbName", "pkName", "pbValidityStarttime", "pbValidityEndtime",
                    "dcVerificationDate", "pbAmount", "pbEpbName", "dcvrAddDate", "pbSettlementAmount",
                    "dcvrTradeStatusName", "dcVerificationDesc", "dcvrTradeDesc"));
        }
        JSONObject data = new JSONObject();
        data.put("data", String.valueOf(found.size()));
        data.put("datalist", list);
        return reply(1, "", "", data);
    }

    /** Writes the coupon off for the merchant at time, or refuses it; either way the record is kept. */
    private JSONObject verify(String customerID, String number, String time) throws JSONException {
        JSONObject c = coupons.get(number);
        String today = time.substring(0, 10);
        String refused = null;
        if (c == null) {
            refused = "券码不存在";
        } else if (!c.getString("merchant").equals(customerID)) {
            refused = "该卡券不属于本商户";
        } else if (c.has("usedAt")) {
            refused = "该卡券已于" + c.getString("usedAt") + "核销";
        } else if (today.compareTo(c.getString("validTo").replace('.', '-')) > 0) {
            refused = "该卡券已过期";
        } else if (today.compareTo(c.getString("validFrom").replace('.', '-')) < 0) {
            refused = "该卡券未到使用时间";
        }
        JSONObject r = new JSONObject();
        r.put("merchant", customerID);
        r.put("number", number);
        r.put("status", refused == null ? SUCCESS : FAILED);
        r.put("dcvrAddDate", time);
        r.put("dcvrTradeStatusName", refused == null ? "核销成功" : "核销失败");
        r.put("dcVerificationDesc", "券码 " + number);
        r.put("dcvrTradeDesc", refused == null ? "核销成功" : refused);
        if (c != null && c.getString("merchant").equals(customerID)) {
            r.put("mbName", c.getString("member"));
            r.put("pkName", c.getString("kind"));
            r.put("pbValidityStarttime", c.getString("validFrom"));
            r.put("pbValidityEndtime", c.getString("validTo"));
            r.put("pbAmount", new BigDecimal(c.getString("amount")).toPlainString());
            r.put("pbSettlementAmount", new BigDecimal(c.getString("settlementAmount")).toPlainString());
            r.put("pbEpbName", c.getString("goods"));
        }
        if (refused == null) {
            c.put("usedAt", time);
            r.put("dcVerificationDate", time);
        }
        records.add(r);
        return r;
    }

    private static JSONObject shown(JSONObject record, String... names) throws JSONException {
        JSONObject o = new JSONObject();
        for (String n : names) {
            o.put(n, record.optString(n));
        }
        return o;
    }

    private static String publicKey(KeyPair pair) {
        return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
    }
}
