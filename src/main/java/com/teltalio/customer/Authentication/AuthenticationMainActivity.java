/*
 * Opens the 身份认证 screen and passes the user's status as an extra. The title comes from a string
 * resource, so the "title" extra that TitleActivity reads by default is not used here.
 */
package com.teltalio.customer.Authentication;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.TitleActivity;

/**
 * 身份认证. Opened from its function; shows its function's name as its title.
 */
public class AuthenticationMainActivity extends TitleActivity {

    public static void open(Context context, String status) {
        Intent intent = new Intent(context, AuthenticationMainActivity.class);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.zst_identify);
    }
}
