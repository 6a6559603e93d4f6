package com.teltalio.standin;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.teltalio.standin.Platform.field;
import static com.teltalio.standin.StandInServer.reply;

/**
 * Merchant registration on the stand-in platform: agreements, activation codes, photos, regist, banks, provinces and cities, bindBankCard.
 * Seeded from seed.json's "registration"; registered devices, stored photos and new merchants live in memory.
 */
final class Registration {

    private static final String IDS_WEIGHT = "7 9 10 5 8 4 2 1 6 3 7 9 10 5 8 4 2";
    private static final String IDS_CHECK = "10X98765432";

    private final Platform p;
    private final JSONObject seed;
    private final Set<String> usedSerials = new HashSet<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextCustomer = 1001;

    private Registration(Platform p, JSONObject seed) {
        this.p = p;
        this.seed = seed;
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
        Registration g = new Registration(p, p.data("registration"));
        r.put("/union/treatyconfigs", g::treatyConfigs);
        JSONArray agreements = g.seed.optJSONArray("agreements");
        for (int i = 0; i < agreements.length(); i++) {
            final JSONObject a = agreements.optJSONObject(i);
            r.put("/union/treaty/" + a.optString("tcUrl"), StandInServer.content("text/html", a.optString("page")));
        }
        r.put("/customer/CheckActCode", g::checkActCode);
        r.put("/customer/uploadPhoto", g::uploadPhoto);
        r.put("/customer/regist", g::regist);
        r.put("/customer/getBanks", f -> reply(1, "", "", g.seed.getJSONArray("banks")));
        r.put("/customer/getProvinces", g::getProvinces);
        r.put("/customer/getCities", g::getCities);
        r.put("/customer/bindBankCard", g::bindBankCard);
    }

    /** data = {"treatyConfigs":[{tcId, tcTitle, tcUrl, tcOrder, success}]}. */
    JSONObject treatyConfigs(Map<String, String> f) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray agreements = seed.getJSONArray("agreements");
        for (int i = 0; i < agreements.length(); i++) {
            JSONObject a = new JSONObject(agreements.getJSONObject(i).toString());
            a.remove("page");
            a.put("success", true);
            list.put(a);
        }
        return reply(1, "", "", new JSONObject().put("treatyConfigs", list));
    }

    /** mobilePhone, actCode (activation code or device serial) -> the device; sends the registration SMS. */
    synchronized JSONObject checkActCode(Map<String, String> f) throws JSONException {
        String phone = field(f, "mobilePhone");
        if (!phone.matches("1[3-9]\\d{9}")) {
            return reply(0, "3001", "手机号码不正确", "");
        }
        if (p.merchant(phone) != null) {
            return reply(0, "3002", "该手机号已注册", "");
        }
        JSONObject device = device(field(f, "actCode"));
        if (device == null) {
            return reply(0, "3003", "激活码或设备号不存在", "");
        }
        if (usedSerials.contains(device.optString("POSSerial"))) {
            return reply(0, "3004", "该设备已注册", "");
        }
        p.sms.send(phone, "商户注册");
        JSONObject pos = new JSONObject(device.toString());
        pos.remove("actCode");
        return reply(1, "", "", pos);
    }

    /** type, datas (Base64 of the image) -> data {"name": stored name}. */
    synchronized JSONObject uploadPhoto(Map<String, String> f) throws JSONException {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(field(f, "datas"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            return reply(0, "3101", "照片为空", "");
        }
        String type = field(f, "type").isEmpty() ? "Photo" : field(f, "type");
        String name = type + "_" + (photos.size() + 1) + ".png";
        photos.put(name, bytes);
        return reply(1, "", "", new JSONObject().put("name", name));
    }

    /** Checks the form and the SMS code, then adds the merchant (login account = mobilePhone). */
    synchronized JSONObject regist(Map<String, String> f) throws JSONException {
        JSONObject device = device(field(f, "actCode"));
        if (device == null || !device.optString("POSSerial").equalsIgnoreCase(serialOf(field(f, "POSSerial")))) {
            return reply(0, "3003", "激活码或设备号不存在", "");
        }
        String serial = device.optString("POSSerial");
        if (usedSerials.contains(serial)) {
            return reply(0, "3004", "该设备已注册", "");
        }
        String phone = field(f, "mobilePhone");
        if (p.merchant(phone) != null) {
            return reply(0, "3002", "该手机号已注册", "");
        }
        for (String name : new String[]{"customerName", "legalName", "legalIDsStart", "legalIDsEnd", "legalAdress"}) {
            if (field(f, name).isEmpty()) {
                return reply(0, "3201", "请填写完整的注册信息", "");
            }
        }
        if (!field(f, "loginPasswd").matches("[A-Za-z0-9]{6,16}")) {
            return reply(0, "3202", "登录密码应为6到16位字母或数字", "");
        }
        if (!isIDs(field(f, "IDs"))) {
            return reply(0, "3203", "身份证号不正确", "");
        }
        if (!photos(f, "holderCardPhoto", "IDsFontPhoto", "IDsBackPhoto", "salesmamPhoto")) {
            return reply(0, "3204", "照片未上传", "");
        }
        if (!p.sms.check(phone, field(f, "checkCode"))) {
            return reply(0, "3205", "验证码错误", "");
        }
        usedSerials.add(serial);
        JSONObject m = new JSONObject(seed.getJSONObject("newMerchant").toString());
        m.put("account", phone);
        m.put("password", field(f, "loginPasswd"));
        JSONObject info = m.getJSONObject("info");
        info.put("customerID", "C2016" + nextCustomer++);
        info.put("customerName", field(f, "customerName"));
        info.put("ShortName", field(f, "customerName"));
        info.put("mobilePhone", phone);
        info.put("ids", field(f, "IDs"));
        info.put("idName", field(f, "legalName"));
        info.put("SNID", serial);
        info.put("POSSerial", serial);
        info.put("PosType", device.optString("PosType"));
        info.put("DeviceModel", device.optString("DeviceModel"));
        info.put("ResginTime", new SimpleDateFormat("yy.MM.dd").format(new Date()));
        p.addMerchant(m);
        JSONObject data = new JSONObject();
        for (String k : new String[]{"customerID", "customerName", "mobilePhone", "ids"}) {
            data.put(k, info.get(k));
        }
        return reply(1, "", "", data);
    }

    JSONObject getProvinces(Map<String, String> f) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray provinces = seed.getJSONArray("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject o = provinces.getJSONObject(i);
            list.put(new JSONObject().put("ID", o.getString("ID")).put("Name", o.getString("Name")));
        }
        return reply(1, "", "", list);
    }

    JSONObject getCities(Map<String, String> f) throws JSONException {
        JSONObject province = find(seed.getJSONArray("provinces"), "ID", field(f, "provinceID"));
        if (province == null) {
            return reply(0, "3301", "省份不存在", "");
        }
        return reply(1, "", "", province.getJSONArray("cities"));
    }

    /** Checks the card form and sets it as the merchant's bank card. */
    synchronized JSONObject bindBankCard(Map<String, String> f) throws JSONException {
        JSONObject m = p.merchant(field(f, "customerID"));
        if (m == null) {
            return reply(0, "2001", "商户不存在", "");
        }
        String card = field(f, "cardNumber").replaceAll("[ -]", "");
        if (!card.matches("\\d{16,19}")) {
            return reply(0, "3401", "银行卡号不正确", "");
        }
        if (field(f, "holderName").isEmpty() || !isIDs(field(f, "holderIDs"))) {
            return reply(0, "3402", "持卡人信息不正确", "");
        }
        if (!field(f, "bankMobilePhone").matches("\\d{11}")) {
            return reply(0, "3403", "开卡绑定手机号不正确", "");
        }
        if (find(seed.getJSONArray("banks"), "Name", field(f, "bankName")) == null || field(f, "zhiHangName").isEmpty()) {
            return reply(0, "3404", "开户银行不正确", "");
        }
        JSONObject province = find(seed.getJSONArray("provinces"), "Name", field(f, "bankProvince"));
        if (province == null || find(province.getJSONArray("cities"), "Name", field(f, "bankCity")) == null) {
            return reply(0, "3405", "开户地区不正确", "");
        }
        if (!photos(f, "bankFontPhoto", "bankBackPhoto", "holdBankCardPhoto")) {
            return reply(0, "3204", "照片未上传", "");
        }
        JSONObject bankCard = new JSONObject();
        for (String k : new String[]{"holderName", "holderIDs", "bankMobilePhone", "bankName", "bankAllName",
                "bankProvince", "bankCity", "fenHangName", "zhiHangName", "unionNumber", "bankFontPhoto",
                "bankBackPhoto", "holdBankCardPhoto"}) {
            bankCard.put(k, field(f, k));
        }
        bankCard.put("cardNumber", card);
        bankCard.put("accountType", "1".equals(field(f, "accountType")) ? "1" : "0");
        synchronized (p) {
            m.put("bankCard", bankCard);
        }
        return reply(1, "", "", "");
    }

    // ---- helpers ----

    /** The seeded device whose activation code or serial is code (hex, any case), or null. */
    private JSONObject device(String code) {
        JSONArray codes = seed.optJSONArray("activationCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject d = codes.optJSONObject(i);
            if (!code.isEmpty() && (d.optString("actCode").equalsIgnoreCase(code)
                    || d.optString("POSSerial").equalsIgnoreCase(code))) {
                return d;
            }
        }
        return null;
    }

    private String serialOf(String code) {
        JSONObject d = device(code);
        return d == null ? "" : d.optString("POSSerial");
    }

    private boolean photos(Map<String, String> f, String... names) {
        for (String n : names) {
            if (!photos.containsKey(field(f, n))) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** 18 characters, the last the GB 11643 check character of the first 17 digits. */
    static boolean isIDs(String ids) {
        if (!ids.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        String[] w = IDS_WEIGHT.split(" ");
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (ids.charAt(i) - '0') * Integer.parseInt(w[i]);
        }
        return Character.toUpperCase(ids.charAt(17)) == IDS_CHECK.charAt(sum % 11);
    }
}
