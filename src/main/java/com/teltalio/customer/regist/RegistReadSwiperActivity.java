/*
 * Takes the Pos and phone number handed in by the previous screen and waits for a tap on the read
 * button. The tap asks SwiperService for the swiper serial. Only a non-empty serial moves on,
 * passing "phoneNum" and "POSSerial" to RegistActivity; an empty one shows a retry message and
 * keeps this screen open.
 */
package com.teltalio.customer.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.deviceservice.swiper.SwiperService;
import com.teltalio.model.Pos;
import com.teltalio.util.StringUtil;

/**
 * 读取刷卡器: reads the serial of the card swiper of the checked Pos, then goes on to the
 * registration form with the phone number and that serial.
 */
public class RegistReadSwiperActivity extends WeijinBaseActivity implements View.OnClickListener {
    private Pos mPos;
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_read_swiper);
        setLeft(R.drawable.icon_arrow_left, "");
        setCenter("读取刷卡器");
        // Both extras are read once here and kept for onClick; if the caller left one out, it
        // stays null and is passed on as it is.
        mPos = (Pos) getIntent().getSerializableExtra("pos");
        phoneNum = getIntent().getStringExtra("phoneNum");
        findViewById(R.id.swiper_read).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.swiper_read) {
            // The read runs on the main thread inside the click handler, so the screen waits until
            // SwiperService returns.
            String serial = SwiperService.readSerial(mPos);
            if (StringUtil.isEmpty(serial)) {
                showMsg("未读取到刷卡器，请连接后重试");
                return;
            }
            Intent intent = new Intent(this, RegistActivity.class);
            intent.putExtra("phoneNum", phoneNum);
            intent.putExtra("POSSerial", serial);
            startActivity(intent);
            // finish removes this screen from the back stack, so going back from RegistActivity
            // skips the reading step.
            finish();
        }
    }
}
