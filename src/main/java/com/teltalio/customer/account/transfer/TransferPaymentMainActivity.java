package com.teltalio.customer.account.transfer;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.TitleActivity;
import com.teltalio.model.ProcessAction;

import java.io.Serializable;
import java.util.List;

/**
 * 终端转账. Opened from its function; shows its function's name as its title. The list goes in as a
 * Serializable extra, so it must be a serializable List.
 */
public class TransferPaymentMainActivity extends TitleActivity {

    public static void open(Context context, String pid, List<ProcessAction> pas) {
        Intent intent = new Intent(context, TransferPaymentMainActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("ListPA", (Serializable) pas);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.transfer);
    }
}
