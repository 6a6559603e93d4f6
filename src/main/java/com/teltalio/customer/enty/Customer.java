/*
 * Holds a registering merchant's details as strings. The screen sets each field through its
 * setter, while the JSON constructor fills only the id, name, phone and ids. CustomerID has no
 * setter, so only the JSON constructor gives it a value; an object built with the empty
 * constructor keeps a null id. Being Serializable, the object can be put into an intent extra.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商户 being registered. The register screen fills it field by field; after a successful regist
 * it is rebuilt from the reply, which carries the new customerID with the name, phone and ids
 * sent.
 */
public class Customer implements Serializable {

    private String CustomerID;
    private String CustomerName;
    /**
     * LoginPasswd and every field after IDs are filled only through setters; the JSON constructor
     * leaves them null.
     */
    private String LoginPasswd;
    private String MobilePhone;
    private String IDs;
    private String PromotionMobilePhone;
    private String HolderCardPhoto;
    private String IDsFontPhoto;
    private String IDsBackPhoto;
    private String SalesmamPhoto;
    private String LegalName;
    private String LegalIDsStart;
    /**
     * LegalIDsStart and LegalIDsEnd are free strings; nothing here checks their format or their
     * order.
     */
    private String LegalIDsEnd;
    private String LegalAdress;

    /**
     * Used by the register screen; every field starts null until its setter runs.
     */
    public Customer() {
    }

    /**
     * Keys are those of the login reply. A null object leaves every field null.
     */
    public Customer(JSONObject object) {
        if (object != null) {
            // optString with no fallback returns "" for a missing key, so a reply without these
            // keys gives empty strings rather than null.
            CustomerID = object.optString("customerID");
            CustomerName = object.optString("customerName");
            MobilePhone = object.optString("mobilePhone");
            IDs = object.optString("ids");
        }
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getLoginPasswd() {
        return LoginPasswd;
    }

    public void setLoginPasswd(String loginPasswd) {
        LoginPasswd = loginPasswd;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getIDs() {
        return IDs;
    }

    public void setIDs(String iDs) {
        IDs = iDs;
    }

    public String getPromotionMobilePhone() {
        return PromotionMobilePhone;
    }

    public void setPromotionMobilePhone(String promotionMobilePhone) {
        PromotionMobilePhone = promotionMobilePhone;
    }

    public String getHolderCardPhoto() {
        return HolderCardPhoto;
    }

    public void setHolderCardPhoto(String holderCardPhoto) {
        HolderCardPhoto = holderCardPhoto;
    }

    public String getIDsFontPhoto() {
        return IDsFontPhoto;
    }

    public void setIDsFontPhoto(String iDsFontPhoto) {
        IDsFontPhoto = iDsFontPhoto;
    }

    public String getIDsBackPhoto() {
        return IDsBackPhoto;
    }

    public void setIDsBackPhoto(String iDsBackPhoto) {
        IDsBackPhoto = iDsBackPhoto;
    }

    public String getSalesmamPhoto() {
        return SalesmamPhoto;
    }

    public void setSalesmamPhoto(String salesmamPhoto) {
        SalesmamPhoto = salesmamPhoto;
    }

    public String getLegalName() {
        return LegalName;
    }

    public void setLegalName(String legalName) {
        LegalName = legalName;
    }

    public String getLegalIDsStart() {
        return LegalIDsStart;
    }

    public void setLegalIDsStart(String legalIDsStart) {
        LegalIDsStart = legalIDsStart;
    }

    public String getLegalIDsEnd() {
        return LegalIDsEnd;
    }

    public void setLegalIDsEnd(String legalIDsEnd) {
        LegalIDsEnd = legalIDsEnd;
    }

    public String getLegalAdress() {
        return LegalAdress;
    }

    public void setLegalAdress(String legalAdress) {
        LegalAdress = legalAdress;
    }
}
