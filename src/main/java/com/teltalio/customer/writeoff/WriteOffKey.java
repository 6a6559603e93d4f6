/*
 * Holds the RSA public key string from the key reply; a null JSON object leaves it null, and a
 * missing field gives an empty string.
 */
package com.teltalio.customer.writeoff;

import java.io.Serializable;

import org.json.JSONObject;

public class WriteOffKey implements Serializable{

    String mbsSystemRsapublicKey;

    public  WriteOffKey(JSONObject j)
    {
        if(j!=null)
        {
            mbsSystemRsapublicKey=j.optString("mbsSystemRsapublicKey");
        }
    }

    public String getMbsSystemRsapublicKey()
    {
        return mbsSystemRsapublicKey;
    }
}
