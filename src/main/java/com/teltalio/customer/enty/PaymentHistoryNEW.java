/*
 * Holds one payment-history record parsed from a JSON object, keeping each field as the raw text
 * the server sent. The static getBaseOrders turns a JSON array into a list of these, one per
 * element in order, and the setters and getters let callers read or overwrite fields afterwards.
 * Status is kept twice, as text and as a parsed int.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryNEW  implements Serializable{
    private String OID;

    private  String OName;

    private String Money;
    private String InputMoney;
    private String Code;
    private String PID;
    private String JOINMemberID;
    private String Credit;
    private String SoloCredit;
    private String ReturnCashCredit;
    private String ReturnSoloCredit;

    private String Status;
    private String EntryTime;

    private  String Tag;

    /**
     * Parsed copy of Status; it stays 0 when the constructor gets null, and toString does not
     * print it.
     */
    private int integerStatus = 0;
    /**
     * Prints every string field in quotes, so a field left null shows as 'null' and a missing key
     * as ''.
     */
    @Override
    public String toString() {
        return "PaymentHistoryNEW{" +
                "OID='" + OID + '\'' +
                ", OName='" + OName + '\'' +
                ", Money='" + Money + '\'' +
                ", InputMoney='" + InputMoney + '\'' +
                ", Code='" + Code + '\'' +
                ", PID='" + PID + '\'' +
                ", JOINMemberID='" + JOINMemberID + '\'' +
                ", Credit='" + Credit + '\'' +
                ", SoloCredit='" + SoloCredit + '\'' +
                ", Tag='" + Tag + '\'' +
                ", ReturnCashCredit='" + ReturnCashCredit + '\'' +
                ", ReturnSoloCredit='" + ReturnSoloCredit + '\'' +
                ", Status='" + Status + '\'' +
                ", EntryTime='" + EntryTime + '\'' +
                '}';
    }
    public void setTag(String Tag){
        this.Tag = Tag;
    }

    public String getTag(){
        return this.Tag ;
    }


    public void setOID(String OID){this.OID = OID;}

    public void setOName(String OName){this.OName = OName;}

    public void setMoney(String money){this.Money = money;}

    public void setInputMoney(String inputMoney){this.InputMoney = inputMoney;}

    public void setCode(String code){ this.Code = code;}

    public void setPID(String PID){this.PID = PID;}

    public void setJOINMemberID(String JOINMemberID){ this.JOINMemberID = JOINMemberID;}

    public void setCredit(String credit){this.Credit = credit;}

    public void setSoloCredit(String soloCredit){this.SoloCredit = soloCredit;}

    public void setReturnCashCredit(String ReturnCashCredit){ this.ReturnCashCredit = ReturnCashCredit;}

    public void setReturnSoloCredit(String ReturnSoloCredit){this.ReturnSoloCredit = ReturnSoloCredit;}

    public void setStatus(String status){this.Status = status;}

    public void setEntryTime(String entryTime){this.EntryTime = entryTime;}

    public String getOID(){return this.OID;}

    public  String getOName(){return this.OName;}

    public String getMoney(){return this.Money;}

    public String getInputMoney(){return this.InputMoney;}

    public String getCode(){return this.Code;}

    public String getPID(){return this.PID;}

    public String getJOINMemberID(){return this.JOINMemberID;}

    public String getCredit(){return this.Credit;}

    public String getSoloCredit(){return this.SoloCredit;}

    public String getReturnCashCredit(){return this.ReturnCashCredit;}

    public String getReturnSoloCredit(){return this.ReturnSoloCredit;}

    public String getStatus(){return this.Status;}

    public String getEntryTime(){return this.EntryTime;}

    public int getIntegerStatus() {
        return integerStatus;
    }

    public void setIntegerStatus(int integerStatus) {
        this.integerStatus = integerStatus;
    }
    /**
     * A null object leaves every string field null and integerStatus 0; for a present object, each
     * missing key reads as an empty string.
     */
    public PaymentHistoryNEW(JSONObject object)
    {
        if(null != object)
        {
            OID=object.optString("OID");
            OName=object.optString("OName");
            Money=object.optString("Money");
            InputMoney=object.optString("InputMoney");
            Code=object.optString("Code");
            PID =object.optString("PID");
            JOINMemberID=object.optString("JOINMemberID");
            Credit=object.optString("Credit");
            SoloCredit=object.optString("SoloCredit");
            ReturnCashCredit=object.optString("ReturnCashCredit");
            ReturnSoloCredit=object.optString("ReturnSoloCredit");
            Status=object.optString("Status");
            // optInt coerces numeric text, so Status "4" gives 4 and "4.9" gives 4, while a
            // non-numeric or missing value gives 0; the text and int copies can therefore differ
            // in form.
            integerStatus = object.optInt("Status");
            EntryTime=object.optString("EntryTime");
            // Read from the lowercase key tag, unlike every other key here.
            Tag = object.optString("tag");
        }
    }
    /**
     * Returns null, not an empty list, when the array is null or has no elements, so callers must
     * check for null; otherwise the list is presized to the array length.
     */
    public static List<PaymentHistoryNEW > getBaseOrders(JSONArray   array){
        if(null != array)
        {
            int length  =  array.length();
            if( length > 0 ){
                List<PaymentHistoryNEW> orders = new ArrayList<PaymentHistoryNEW>(length);
                PaymentHistoryNEW o  = null;
                for (int i = 0; i < length; i++) {
                    // A non-object element gives null from optJSONObject and yields an entry with
                    // all fields null instead of being skipped, so a three-element array always
                    // gives a three-element list.
                    o = new PaymentHistoryNEW( array.optJSONObject(i));
                    orders.add(o);
                }
                return orders;
            }
        }
        return null;

    }
}
