package com.teltalio.customer.tools.gamecharge;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.customer.TitleActivity;
import com.teltalio.customer.enty.Product;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏充值. Opened from its function; shows the product's name as its title. The list goes in as a
 * Serializable extra, so it must be a serializable List.
 */
public class GameChargeActivity extends TitleActivity {

    public static void open(Context context, Product p, List<Object> data) {
        Intent intent = new Intent(context, GameChargeActivity.class);
        intent.putExtra("product", p);
        intent.putExtra("params", (Serializable) data);
        intent.putExtra("title", p.getpName());
        context.startActivity(intent);
    }
}
