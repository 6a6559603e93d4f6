package com.teltalio.standin;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.teltalio.standin.StandInServer.reply;

/**
 * Settings of the stand-in platform: plugins, newest version, manual, official account, account information. Seeded from
 * seed.json's "settings"; the plugin files, the app package, the manual and the WeChat hint page are served by their paths.
 */
public final class Settings {

    private static Settings current;

    private final Platform p;
    private final JSONArray plugins;
    private final JSONObject officialAccount;
    private final JSONObject files;
    private String version;

    private Settings(Platform p, JSONObject seed) throws JSONException {
        this.p = p;
        plugins = seed.getJSONArray("plugins");
        officialAccount = seed.getJSONObject("officialAccount");
        files = seed.getJSONObject("files");
        version = seed.getString("version");
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) throws JSONException {
        final Settings s = new Settings(p, p.data("settings"));
        current = s;
        r.put("/getPlugins", s::getPlugins);
        r.put("/customer/getNewVersion", s::getNewVersion);
        r.put("/customer/getMerchant_Account_Information", s::accountInformation);
        r.put("/union/getCustomerOfficialAccounts", s::officialAccounts);
        for (Iterator<String> it = s.files.keys(); it.hasNext(); ) {
            String path = it.next();
            String body = s.files.optString(path);
            r.put(path, StandInServer.content(path.endsWith(".html") ? "text/html" : "application/octet-stream", body));
        }
    }

    /** The settings of the running stand-in. */
    public static synchronized Settings current() {
        return current;
    }

    /** Publishes a new version of the app (its package stays at /download/customer.apk). */
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /** key = plugin group (MS, TTS) or device model; data = [{name, key, version, url}]. */
    synchronized JSONObject getPlugins(Map<String, String> f) throws JSONException {
        String key = Platform.field(f, "key");
        if (key.isEmpty()) {
            return reply(0, "3001", "缺少插件标识", "");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            if (plugin.getString("key").equalsIgnoreCase(key)) {
                list.put(plugin);
            }
        }
        return reply(1, "", "", list);
    }

    /** data = {version, url}: the newest version and its package. */
    synchronized JSONObject getNewVersion(Map<String, String> f) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("version", version);
        data.put("url", "http://127.0.0.1:" + Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT)
                + "/download/customer.apk");
        return reply(1, "", "", data);
    }

    /** customerID; flag 0, data = {"PromotionInfo":{Total, Profit}} of the merchant. */
    JSONObject accountInformation(Map<String, String> f) throws JSONException {
        JSONObject m = p.merchant(Platform.field(f, "customerID"));
        if (m == null) {
            return reply(1, "2001", "商户不存在", "");
        }
        JSONObject promotion = Platform.info(m).optJSONObject("PromotionInfo");
        JSONObject data = new JSONObject();
        data.put("PromotionInfo", promotion == null ? new JSONObject().put("Total", 0).put("Profit", 0) : promotion);
        return reply(0, "", "", data);
    }

    /** customerID; data = {APPID, APPKEY} of the official account the merchant shares through. */
    JSONObject officialAccounts(Map<String, String> f) {
        if (p.merchant(Platform.field(f, "customerID")) == null) {
            return reply(0, "2001", "商户不存在", "");
        }
        return reply(1, "", "", officialAccount);
    }

}
