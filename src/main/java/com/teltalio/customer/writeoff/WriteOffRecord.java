/*
 * Turns one record-page reply into a string taken from its "data" field and a list of WFRecord
 * entries, one per element of the "datalist" array, in array order. The list is never null: a null
 * object, a missing array or an empty array leaves it empty, and a null object also leaves total
 * null.
 */
package com.teltalio.customer.writeoff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteOffRecord implements Serializable {
    String total;

    List<WFRecord> wfRecords;

    public WriteOffRecord(JSONObject j)
    {
        this.wfRecords=new ArrayList<>();
        if(j!=null)
        {
            // Stored as a string even if the server sends a number; a missing field gives an empty
            // string.
            total=j.optString("data");
            JSONArray array=j.optJSONArray("datalist");
            if(array!=null&&array.length()>0)
            {
                for(int i=0;i<array.length();i++)
                {
                    // optJSONObject returns null for a non-object element, which yields a WFRecord
                    // with all fields null rather than skipping the element.
                    WFRecord record=new WFRecord(array.optJSONObject(i));
                    wfRecords.add(record);
                }
            }

        }
    }

    public List<WFRecord> getWfRecords()
    {
        return wfRecords;
    }

    public String getTotal(){
        return total;
    }

    /**
     * One history row; amounts are Doubles that fall back to 0 when missing or not numeric, while
     * string fields fall back to an empty string.
     */
    public class WFRecord{
        String mbName,pkName,pbValidityStarttime,pbValidityEndtime,dcVerificationDate,pbEpbName,dcvrAddDate,dcVerificationDesc,dcvrTradeStatusName,dcvrTradeDesc;
        Double pbAmount,pbSettlementAmount;
        public WFRecord(JSONObject j)
        {
            // A null object leaves every field, amounts included, null, so getPbAmount and
            // getPbSettlementAmount can return null.
            if(j!=null)
            {
                mbName=j.optString("mbName");
                pkName=j.optString("pkName");
                pbValidityStarttime=j.optString("pbValidityStarttime");
                pbValidityEndtime=j.optString("pbValidityEndtime");
                dcVerificationDate=j.optString("dcVerificationDate");
                pbAmount=j.optDouble("pbAmount",0);
                pbEpbName=j.optString("pbEpbName");
                dcvrAddDate=j.optString("dcvrAddDate");
                pbSettlementAmount=j.optDouble("pbSettlementAmount",0);
                dcvrTradeStatusName=j.optString("dcvrTradeStatusName");
                dcVerificationDesc=j.optString("dcVerificationDesc");
                dcvrTradeDesc=j.optString("dcvrTradeDesc");
            }
        }

        public String getDcVerificationDesc()
        {
            return dcVerificationDesc;
        }

        public String getDcvrTradeStatusName() {
            return dcvrTradeStatusName;
        }

        public Double getPbSettlementAmount() {
            return pbSettlementAmount;
        }

        public String getDcvrAddDate() {
            return dcvrAddDate;
        }

        public String getDcvrTradeDesc() {
            return dcvrTradeDesc;
        }

        public String getMbName() {
            return mbName;
        }

        public String getPkName() {
            return pkName;
        }

        public String getPbValidityStarttime() {
            return pbValidityStarttime;
        }

        public String getPbValidityEndtime() {
            return pbValidityEndtime;
        }

        public String getDcVerificationDate() {
            return dcVerificationDate;
        }

        public Double getPbAmount() {
            return pbAmount;
        }

        public String getPbEpbName() {
            return pbEpbName;
        }


    }
}
