package com.teltalio.customer.qrcodepayment;

import android.os.Bundle;

import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivityNEW;

/**
 * 查询结果 of the collection code: the merchant's payment records.
 */
public class QRCodeQueryActivity extends PaymentHistoryActivityNEW {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenter("查询结果");
    }
}
