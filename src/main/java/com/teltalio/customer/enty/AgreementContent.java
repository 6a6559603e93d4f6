/*
 * Parses a JSON response into a list of agreement entries: the constructor walks
 * data.treatyConfigs and builds one TreatyConfigs per array element, in array order, and
 * getTreatyConfigses returns that same list. A null object, a missing data object or a
 * treatyConfigs value that is not an array leaves the list empty instead of failing.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgreementContent  implements Serializable{
    /**
     * Never null; it starts empty and only the constructor adds to it, so callers can iterate
     * without a check.
     */
    List<TreatyConfigs> treatyConfigses = new ArrayList<>();
    public List<TreatyConfigs> getTreatyConfigses() {
        return treatyConfigses;
    }

    public AgreementContent( JSONObject jsonObject   ) {
        if (jsonObject != null) {
            JSONObject data  = jsonObject.optJSONObject("data");
            if( data != null && data.has("treatyConfigs")){
                JSONArray treatyConfigs  =  data.optJSONArray("treatyConfigs");
                if( treatyConfigs !=null ){
                    for( int i = 0; i < treatyConfigs.length(); i++){
                        // A non-object element gives null here, and that null still becomes an
                        // entry whose fields stay null and false, so the list is always as long as
                        // the array.
                        JSONObject json  = treatyConfigs.optJSONObject(i);
                        TreatyConfigs configs   = new TreatyConfigs(json);
                        treatyConfigses.add(configs);
                    }
                }
            }
        }
    }

    public class TreatyConfigs{
        /**
         * Missing keys read as empty strings and false; dataList goes through optString, so a
         * nested array or object arrives as its JSON text.
         */
        public TreatyConfigs(  JSONObject json   ) {
            if( json !=null ){
                tcTitle  = json.optString("tcTitle");
                tcUrl  = json.optString("tcUrl");
                dataList  = json.optString("dataList");

                tcId  = json.optString("tcId");
                tcOrder  = json.optString("tcOrder");
                success  = json.optBoolean("success");

            }
        }
        public String getDataList() {
            return dataList;
        }

        public String getTcId() {
            return tcId;
        }

        public String getTcTitle() {
            return tcTitle;
        }

        public String getTcOrder() {
            return tcOrder;
        }

        public String getTcUrl() {
            return tcUrl;
        }

        public boolean isSuccess() {
            return success;
        }

        String  dataList ;
        String  tcId;
        String  tcTitle ;
        String  tcOrder ;
        String  tcUrl;
        boolean  success;
    }

}
