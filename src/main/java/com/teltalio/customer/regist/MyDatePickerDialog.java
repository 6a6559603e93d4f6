package com.teltalio.customer.regist;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker of the registration screen for the dates of the ID card; the listener gets the
 * chosen date when it is set.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }
}
