/*
 * Entry screen for card-coupon write-off. It registers itself in the shared manager's activity
 * cache, opens the explanation screen from the header's right action, and moves on to
 * WriteOffActivity from the next button.
 */
package com.teltalio.customer.writeoff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltalio.customer.R;
import com.teltalio.customer.permission.BaseRequestPermissionActivity;

public class WriteOffHintActivity extends BaseRequestPermissionActivity implements View.OnClickListener{
    WriteOffManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_off_hint);
        setCenter("卡券核销");
        setRight("了解卡券核销");
        setLeft(R.drawable.bg_header_left);
        manager = WriteOffManager.getInstance(this);
        // Adds this activity under the "writeoff" controller tag, which WriteOffManager.onFinish
        // clears.
        manager.addCache(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.to_next).setOnClickListener(this);
    }

    @Override
    protected void doRight() {
        super.doRight();
        startActivity(new Intent(this,UnderstandWriteOffActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.to_next:{
                startActivity(new Intent(this,WriteOffActivity.class));
                // Finishing here removes the hint screen from the back stack, so pressing back in
                // WriteOffActivity does not return to it.
                finish();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
