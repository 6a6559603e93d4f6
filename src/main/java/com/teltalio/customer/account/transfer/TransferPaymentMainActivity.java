package com.teltalio.customer.account.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.model.ProcessAction;

import java.io.Serializable;
import java.util.List;

/**
 * 终端转账. Opened from its function; shows its function's name as its title. The list goes in as a
 * Serializable extra, so it must be a serializable List.
 */
public class TransferPaymentMainActivity extends WeijinBaseActivity {

    public static void open(Context context, String pid, List<ProcessAction> pas) {
        Intent intent = new Intent(context, TransferPaymentMainActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("ListPA", (Serializable) pas);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_title);
        setCenter(getString(R.string.transfer));
        setLeft(R.drawable.icon_arrow_left);
    }
}
