package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品. Code is the scene code that ProductProcessController routes on; a non-empty ApplyID is
 * the notice shown before the product is used.
 */
public class Product implements Serializable {

    private String PID;
    private String Code;
    private String pName;
    private String ApplyID;

    public Product(JSONObject object) {
        if (object != null) {
            PID = object.optString("PID");
            Code = object.optString("Code");
            pName = object.optString("PName");
            ApplyID = object.optString("ApplyID");
        }
    }

    public String getPID() {
        return PID;
    }

    public String getCode() {
        return Code;
    }

    public String getpName() {
        return pName;
    }

    public String getApplyID() {
        return ApplyID;
    }

    /**
     * The product with the keys it was read from, so the text can be parsed back.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("PID", PID);
            json.put("Code", Code);
            json.put("PName", pName);
            json.put("ApplyID", ApplyID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Non-object entries are skipped. A null array gives an empty list.
     */
    public static List<Product> getProducts(JSONArray array) {
        List<Product> products = new ArrayList<Product>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    products.add(new Product(object));
                }
            }
        }
        return products;
    }

    /**
     * Groups the products by code, keeping the order in which each code first appears.
     */
    public static Map<String, List<Product>> spiltByCode(List<Product> products) {
        Map<String, List<Product>> maps = new LinkedHashMap<String, List<Product>>();
        if (products != null) {
            for (Product p : products) {
                List<Product> ps = maps.get(p.getCode());
                if (ps == null) {
                    ps = new ArrayList<Product>();
                    maps.put(p.getCode(), ps);
                }
                ps.add(p);
            }
        }
        return maps;
    }
}
