package com.teltalio.customer.account.credit;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.TitleActivity;
import com.teltalio.model.ProcessAction;

import java.io.Serializable;
import java.util.List;

/**
 * 信用卡还款. Opened from its function; shows its function's name as its title. The list goes in as a
 * Serializable extra, so it must be a serializable List.
 */
public class CreditCardPayment extends TitleActivity {

    public static void open(Context context, String pid, List<ProcessAction> pas) {
        Intent intent = new Intent(context, CreditCardPayment.class);
        intent.putExtra("pid", pid);
        intent.putExtra("ListPA", (Serializable) pas);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.item_huankuan);
    }
}
