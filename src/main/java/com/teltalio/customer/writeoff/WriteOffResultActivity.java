/*
 * Shows the outcome of one write-off held by the shared WriteOffManager. A non-null
 * getWriteOffInfo fills the success panel with the record's fields; null shows the failure panel
 * with the manager's error text, when there is any, and a call button. The bottom buttons either
 * end the flow through the manager or simply close this screen.
 */
package com.teltalio.customer.writeoff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.util.StringUtil;

import java.text.DecimalFormat;

/**
 * 核销结果
 */
public class WriteOffResultActivity extends WeijinBaseActivity implements View.OnClickListener {
    WriteOffManager manager;
    LinearLayout result_error, result_success;
    ImageView iv_result;
    TextView result_hint, tell_customer, wf_customer, wf_type, wf_endTime, wf_time, wf_goodsInfo, wf_money, error_info;
    DecimalFormat decimal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_off_result);
        setCenter("核销结果");
        decimal = new DecimalFormat("######0.00");
        setLeft(R.drawable.bg_header_left);
        manager = WriteOffManager.getInstance(this);
        // Hands this activity to the same manager singleton that the record screen uses.
        manager.addCache(this);
        initView();
    }

    private void initView() {
        result_error = (LinearLayout) findViewById(R.id.result_error);
        result_success = (LinearLayout) findViewById(R.id.result_success);
        iv_result = (ImageView) findViewById(R.id.iv_result);
        result_hint = (TextView) findViewById(R.id.result_hint);
        tell_customer = (TextView) findViewById(R.id.tell_customer);
        wf_customer = (TextView) findViewById(R.id.wf_customer);
        wf_type = (TextView) findViewById(R.id.wf_type);
        wf_endTime = (TextView) findViewById(R.id.wf_endTime);
        wf_time = (TextView) findViewById(R.id.wf_time);
        wf_money = (TextView) findViewById(R.id.wf_money);
        wf_goodsInfo = (TextView) findViewById(R.id.wf_goodsInfo);
        error_info = (TextView) findViewById(R.id.error_info);
        findViewById(R.id.go_home).setOnClickListener(this);
        findViewById(R.id.go_on).setOnClickListener(this);
        tell_customer.setOnClickListener(this);
        setViewInfo();
    }

    private void setViewInfo() {
        // Only one of the two panels is made visible, chosen by whether the manager holds a parsed
        // result.
        if(manager.getWriteOffInfo()==null){
            result_error.setVisibility(View.VISIBLE);
            iv_result.setImageDrawable(getResources().getDrawable(R.drawable.write_off_error));
            result_hint.setText("核销失败");
            // Error text is set only when it is non-empty; otherwise the layout's own text stays.
            if(!StringUtil.isEmpty(manager.getErrorInfo()))
                error_info.setText(manager.getErrorInfo());
            tell_customer.setVisibility(View.VISIBLE);
        }
        else{
            result_success.setVisibility(View.VISIBLE);
            iv_result.setImageDrawable(getResources().getDrawable(R.drawable.write_off_success));
            result_hint.setText("核销成功");
            if(StringUtil.isEmpty(manager.getWriteOffInfo().getMbName()))
                wf_customer.setText("");
            else
                wf_customer.setText("" + manager.getWriteOffInfo().getMbName());
            wf_type.setText("" + manager.getWriteOffInfo().getPkName());
            wf_endTime.setText(manager.getWriteOffInfo().getPbValidityStarttime() + "-" +
                    manager.getWriteOffInfo().getPbValidityEndtime());
            // The amount is stored as a string and parsed before formatting, so "12.5" is shown as
            // "12.50"; an empty amount is shown as "0".
            String money = manager.getWriteOffInfo().getPbAmount();
            if(StringUtil.isEmpty(money))
                wf_money.setText("0");
            else
                wf_money.setText("" + decimal.format(Double.valueOf(money)));
            wf_time.setText("" + manager.getWriteOffInfo().getDcVerificationDate());
            wf_goodsInfo.setText("" + manager.getWriteOffInfo().getPbEpbName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_home:
                managerEnd();
                break;
            case R.id.go_on:
                finish();
                break;
            case R.id.tell_customer:
                String tel = getResources().getString(R.string.companyphone);
                Uri telUri;
                // ACTION_DIAL opens the dialer with the number from the string resources filled
                // in, without placing the call; any exception is reported with a message.
                try {
                    telUri = Uri.parse("tel:" + tel);
                    Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                    startActivity(intent);
                } catch (Exception e) {
                    showMsg("拨号异常");
                }
                break;
        }
    }

    /**
     * Ends the flow through manager.onFinish instead of calling finish, and does nothing when the
     * manager is null.
     */
    private void managerEnd() {
        if (manager != null) {
            manager.onFinish();
        }
    }
}
