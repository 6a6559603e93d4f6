package com.teltalio.customer.Authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;

/**
 * 身份认证. Opened from its function; shows its function's name as its title.
 */
public class AuthenticationMainActivity extends WeijinBaseActivity {

    public static void open(Context context, String status) {
        Intent intent = new Intent(context, AuthenticationMainActivity.class);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_title);
        setCenter(getString(R.string.zst_identify));
        setLeft(R.drawable.icon_arrow_left);
    }
}
