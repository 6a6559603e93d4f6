package com.teltalio.customer.customer;

import android.os.Bundle;

import com.teltalio.customer.R;

/**
 * A function's screen that shows only its title: the "title" it was opened with, unless the screen
 * names its own.
 */
public class TitleActivity extends WeijinBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_title);
        setCenter(getTitleText());
        setLeft(R.drawable.icon_arrow_left);
    }

    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }
}
