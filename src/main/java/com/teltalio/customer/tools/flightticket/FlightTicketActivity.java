package com.teltalio.customer.tools.flightticket;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.customer.TitleActivity;
import com.teltalio.customer.enty.Product;

/**
 * 机票. Opened from its function; shows the product's name as its title.
 */
public class FlightTicketActivity extends TitleActivity {

    public static void open(Context context, Product p) {
        Intent intent = new Intent(context, FlightTicketActivity.class);
        intent.putExtra("product", p);
        intent.putExtra("title", p.getpName());
        context.startActivity(intent);
    }
}
