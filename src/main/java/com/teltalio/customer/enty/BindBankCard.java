/*
 * A plain holder for card, holder, account-type, bank-location, bank-name and photo fields. Each
 * field has a getter and setter except UnionNumber, which has only a getter and keeps its initial
 * empty value. getBankAllName is the one derived value; it joins the bank, branch and sub-branch
 * names. Being Serializable, the whole object can be put into an intent extra.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;

/**
 * 绑定银行卡 details collected on the register screen and sent with bindBankCard. AccountType is
 * the text Define.getBankAccountType gives for a public or private account.
 */
public class BindBankCard implements Serializable {

    private String CardNumber;
    private String HolderName;
    private String HolderIDs;
    private String AccountType;
    private String BankMobilePhone;
    /**
     * Province and city of the bank; getBankAllName does not include them.
     */
    private String BankProvince;
    private String BankCity;
    private String BankName;
    /**
     * Branch and sub-branch names, which getBankAllName appends after BankName in that order.
     */
    private String FenHangName;
    private String ZhiHangName;
    /**
     * 联行号: the register screen does not ask for it, so it is sent empty.
     */
    private String UnionNumber = "";
    private String BankFontPhoto;
    private String BankBackPhoto;
    /**
     * The photo fields are stored and returned as given; nothing in this class checks or
     * transforms them.
     */
    private String HoldBankCardPhoto;

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getHolderName() {
        return HolderName;
    }

    public void setHolderName(String holderName) {
        HolderName = holderName;
    }

    public String getHolderIDs() {
        return HolderIDs;
    }

    public void setHolderIDs(String holderIDs) {
        HolderIDs = holderIDs;
    }

    public String getAccountType() {
        return AccountType;
    }

    public void setAccountType(String accountType) {
        AccountType = accountType;
    }

    public String getBankMobilePhone() {
        return BankMobilePhone;
    }

    public void setBankMobilePhone(String bankMobilePhone) {
        BankMobilePhone = bankMobilePhone;
    }

    public String getBankProvince() {
        return BankProvince;
    }

    public void setBankProvince(String bankProvince) {
        BankProvince = bankProvince;
    }

    public String getBankCity() {
        return BankCity;
    }

    public void setBankCity(String bankCity) {
        BankCity = bankCity;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    /**
     * 银行全称: the bank, branch and sub-branch names joined, for example "中国银行兰州分行城关支行".
     * Null parts are left out.
     */
    public String getBankAllName() {
        // No separator goes between the parts, and an empty-string part adds nothing. With every
        // part null the result is the empty string, never null.
        StringBuilder sb = new StringBuilder();
        if (BankName != null)
            sb.append(BankName);
        if (FenHangName != null)
            sb.append(FenHangName);
        if (ZhiHangName != null)
            sb.append(ZhiHangName);
        return sb.toString();
    }

    public String getFenHangName() {
        return FenHangName;
    }

    public void setFenHangName(String fenHangName) {
        FenHangName = fenHangName;
    }

    public String getZhiHangName() {
        return ZhiHangName;
    }

    public void setZhiHangName(String zhiHangName) {
        ZhiHangName = zhiHangName;
    }

    /**
     * With no setter in this class, this returns the empty string set at its declaration.
     */
    public String getUnionNumber() {
        return UnionNumber;
    }

    public String getBankFontPhoto() {
        return BankFontPhoto;
    }

    public void setBankFontPhoto(String bankFontPhoto) {
        BankFontPhoto = bankFontPhoto;
    }

    public String getBankBackPhoto() {
        return BankBackPhoto;
    }

    public void setBankBackPhoto(String bankBackPhoto) {
        BankBackPhoto = bankBackPhoto;
    }

    public String getHoldBankCardPhoto() {
        return HoldBankCardPhoto;
    }

    public void setHoldBankCardPhoto(String holdBankCardPhoto) {
        HoldBankCardPhoto = holdBankCardPhoto;
    }
}
