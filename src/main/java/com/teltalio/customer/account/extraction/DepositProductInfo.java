/*
 * Holds the cash-out header data parsed from a response's "Data" object: balance, card number,
 * available amount, linked channels, settlement period and fee rates. onParse returns null for a
 * null response. Otherwise the constructor reads the fields, hands "Channels" to
 * AuthChannels.onParse, and takes the rates from the single map built by getRateInfo.
 * ServiceCharge and DepositAbleMoneys are never read from JSON and stay 0 until their setters are
 * called.
 */
package com.teltalio.customer.account.extraction;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>Description:转现 正文上方 实体
 *                  AccountBanlance 交易单元账户余额
 *                  BankCardNumber    银行卡号
                    DepositAbleMoney  可用金额
 *                  Channels   关联的授权信息
 *                  SettleTime 转现到账周期（以服务器下发的数据为准）
 *</P>

 */
public class DepositProductInfo implements Serializable {

    public String balance;
    private String BankCardNumber;
    private String DepositAbleMoney;
    private AuthChannels authChannels;
    private String settleTime;
    private String MaxFrees;
    /**
     * Raw text of the RT rate. The double field RT holds the same value parsed.
     */
    private String rt;
    private double F;
    private double r;
    private double RT;
    private double MaxFree;
    private double ServiceCharge;
    private double DepositAbleMoneys;

    public static DepositProductInfo onParse(JSONObject object){
        return (object == null)?null:new DepositProductInfo(object);
    }
    public DepositProductInfo(JSONObject jo){
        // When "Data" is absent, every field keeps its default: null for strings and 0 for
        // numbers.
        JSONObject jsonObject = jo.optJSONObject("Data");
        if (jsonObject != null) {
            balance  = jsonObject.optString("AccountBanlance ");
            BankCardNumber = jsonObject.optString("BankCardNumber");
            DepositAbleMoney = jsonObject.optString("DepositAbleMoney");
            // Null when "Channels" is missing or is not an object.
            authChannels = AuthChannels.onParse(jsonObject.optJSONObject("Channels"));
            settleTime = jsonObject.optString("SettleTime");
            //费率最小值
            MaxFrees = jsonObject.optString("MinFree");
            // Only the first map is read, since getRateInfo builds at most one.
            List<Map<String, String>> list = getRateInfo(jsonObject);
            rt = list.get(0).get("RT");
            F = Double.parseDouble(list.get(0).get("F"));
            r = Double.parseDouble(list.get(0).get("R"));
            RT = Double.parseDouble(list.get(0).get("RT"));
            // An empty or missing "MinFree" gives MaxFree 0 without parsing; for example, "2"
            // gives 2.0.
            if (!TextUtils.isEmpty(MaxFrees)) {
                MaxFree = Double.parseDouble(MaxFrees);
            } else {
                MaxFree = 0;
            }
        }
    }

    public String getBalance() {
        return balance;
    }

    public String getBankCardNumber() {
        return BankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        BankCardNumber = bankCardNumber;
    }

    public String getDepositAbleMoney() {
        return DepositAbleMoney;
    }

    public void setDepositAbleMoney(String depositAbleMoney) {
        DepositAbleMoney = depositAbleMoney;
    }

    public String getSettleTime() {
        return settleTime;
    }

    public void setSettleTime(String settleTime) {
        this.settleTime = settleTime;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getMaxFrees() {
        return MaxFrees;
    }

    public void setMaxFrees(String maxFrees) {
        MaxFrees = maxFrees;
    }

    public double getF() {
        return F;
    }

    public void setF(double f) {
        F = f;
    }

    public double getRT() {
        return RT;
    }

    public void setRT(double RT) {
        this.RT = RT;
    }

    public double getR() {
        return r;
    }

    public void setR(double r) {
        this.r = r;
    }

    public double getMaxFree() {
        return MaxFree;
    }

    public void setMaxFree(double maxFree) {
        MaxFree = maxFree;
    }

    public double getServiceCharge() {
        return ServiceCharge;
    }

    public void setServiceCharge(double serviceCharge) {
        ServiceCharge = serviceCharge;
    }

    public double getDepositAbleMoneys() {
        return DepositAbleMoneys;
    }

    public void setDepositAbleMoneys(double depositAbleMoneys) {
        DepositAbleMoneys = depositAbleMoneys;
    }

    public AuthChannels getAuthChannels() {
        return authChannels;
    }

    /**
     * 费率信息
     */
    public static List<Map<String, String>> getRateInfo(JSONObject jsonObject) {
        List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
        Map<String, String> feiMap = new HashMap<String, String>();
        try {

                // getJSONObject throws when "RateInfo" is missing or is not an object. The catch
                // below then returns the list still empty.
                JSONObject itemObj = jsonObject.getJSONObject("RateInfo");

                // Values are kept as text, and a key missing inside RateInfo becomes an empty
                // string. The constructor converts them with Double.parseDouble.
                feiMap.put("RT", itemObj.optString("RT"));
                feiMap.put("R", itemObj.optString("R"));
                feiMap.put("F", itemObj.optString("F"));
                lists.add(feiMap);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lists;
    }

}
