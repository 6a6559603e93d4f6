/*
 * Opens the 银行卡认证 screen with no extras. The title comes from a string resource, so the "title"
 * extra that TitleActivity reads by default is not needed.
 */
package com.teltalio.customer.bankcardauthentication;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.TitleActivity;

/**
 * 银行卡认证. Opened from its function; shows its function's name as its title.
 */
public class BankCardAuthenticationMainActivity extends TitleActivity {

    public static void openBankCardAuthenticationMainActivity(Context context) {
        Intent intent = new Intent(context, BankCardAuthenticationMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.authentication);
    }
}
