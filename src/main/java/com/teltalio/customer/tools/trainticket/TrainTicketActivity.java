package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Product;

/**
 * 火车票. Opened from its function; shows the product's name as its title.
 */
public class TrainTicketActivity extends WeijinBaseActivity {

    public static void open(Context context, Product p) {
        Intent intent = new Intent(context, TrainTicketActivity.class);
        intent.putExtra("product", p);
        intent.putExtra("title", p.getpName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_title);
        setCenter(getIntent().getStringExtra("title"));
        setLeft(R.drawable.icon_arrow_left);
    }
}
