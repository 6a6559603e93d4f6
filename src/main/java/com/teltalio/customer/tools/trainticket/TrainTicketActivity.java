package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.customer.TitleActivity;
import com.teltalio.customer.enty.Product;

/**
 * 火车票. Opened from its function; shows the product's name as its title.
 */
public class TrainTicketActivity extends TitleActivity {

    public static void open(Context context, Product p) {
        Intent intent = new Intent(context, TrainTicketActivity.class);
        intent.putExtra("product", p);
        intent.putExtra("title", p.getpName());
        context.startActivity(intent);
    }
}
