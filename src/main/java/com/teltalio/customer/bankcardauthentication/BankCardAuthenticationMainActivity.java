package com.teltalio.customer.bankcardauthentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;

/**
 * 银行卡认证. Opened from its function; shows its function's name as its title.
 */
public class BankCardAuthenticationMainActivity extends WeijinBaseActivity {

    public static void openBankCardAuthenticationMainActivity(Context context) {
        Intent intent = new Intent(context, BankCardAuthenticationMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_title);
        setCenter(getString(R.string.authentication));
        setLeft(R.drawable.icon_arrow_left);
    }
}
