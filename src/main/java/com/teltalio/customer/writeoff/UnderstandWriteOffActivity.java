/*
 * Static explanation screen opened from the write-off hint screen's right header action; it sets
 * its layout, centered title and left header icon, and fetches the shared WriteOffManager.
 */
package com.teltalio.customer.writeoff;

import android.os.Bundle;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;

public class UnderstandWriteOffActivity extends WeijinBaseActivity {
    WriteOffManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_understand_write_off);
        setCenter("了解卡券核销");
        setLeft(R.drawable.bg_header_left);
        manager = WriteOffManager.getInstance(this);
        initView();
    }

    private void initView() {
    }
}
