package com.teltalio.customer.tools;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.customer.TitleActivity;
import com.teltalio.customer.enty.Product;

/**
 * 查询卡余额. Opened from its function; shows the product's name as its title.
 */
public class QueryCardBalanceActivity extends TitleActivity {

    public static void open(Context context, Product p) {
        Intent intent = new Intent(context, QueryCardBalanceActivity.class);
        intent.putExtra("product", p);
        intent.putExtra("title", p.getpName());
        context.startActivity(intent);
    }
}
