package com.teltalio.customer.customer.fragment;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.customer.TitleActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.util.StringUtil;

/**
 * 刷卡收款 (scene codes 5, 10, 13, 80). Opened from its function; shows the given title or the
 * product's name as its title.
 */
public class PayActivity extends TitleActivity {

    public static void open(Context context, Product p, String content) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("product", p);
        // The title given by the caller wins; without one the product's name is shown.
        intent.putExtra("title", StringUtil.isEmpty(content) ? p.getpName() : content);
        context.startActivity(intent);
    }
}
