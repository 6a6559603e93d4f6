/*
 * Verifies the member's phone by SMS code before a third-party account is linked for withdrawal.
 * The get-code button disables itself, starts a 60-second countdown and asks the shared
 * PutForWardManager to send the SMS; the next button checks the code and asks the manager to bind.
 * The bind result comes back through noticeView, which picks the follow-up screen and finishes.
 * The activity registers with the manager on create and unregisters on destroy.
 */
package com.teltalio.customer.account.extraction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.basemvp.ManagerInterface;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.utils.CountDownTimerUtils;
import com.teltalio.util.StringUtil;

public class RelationPhoneActivity extends WeijinBaseActivity implements View.OnClickListener, CountDownTimerUtils.CountDownFinishListener, ManagerInterface {
    TextView memberPhone;
    EditText smsCode;

    TextView getCode;

    private CountDownTimerUtils mCountDownTimerUtils;
    PutForWardManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_phone);
        manager = PutForWardManager.getInstance(this);
        manager.registManagerInterface(this);
        initView();
    }

    private void initView() {
        setLeft(R.drawable.bg_header_left);
        getCode = (TextView) findViewById(R.id.get_sms);
        smsCode = (EditText) findViewById(R.id.phone_code);
        memberPhone = (TextView) findViewById(R.id.memberPhone);
        // The phone number is passed through mobilePhoneAddSymbol before display.
        memberPhone.setText("会员手机号 " + StringUtil.mobilePhoneAddSymbol(BaseApplication.getLoginUser().getMobilePhone()));
        findViewById(R.id.to_next).setOnClickListener(this);
        getCode.setOnClickListener(this);
    }

    @Override
    protected void doLeft() {
        super.doLeft();
        finish();
    }

    /**
     * The timer is built once and restarted on each send: 60000 ms in 1000 ms ticks.
     */
    private void resetSendSMS() {
        if (mCountDownTimerUtils == null) {
            mCountDownTimerUtils = new CountDownTimerUtils(this, getCode, 60 * 1000L, 1000L, "秒后可重发", R.drawable.getcode_none_click);
            mCountDownTimerUtils.setListener(this);
        }
        mCountDownTimerUtils.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_next:
                if (StringUtil.isEmpty(smsCode.getText().toString()) || smsCode.getText().toString().length() <= 0) {
                    showToast("请输入验证码");
                }else{
                    // Only a six-character code is sent, e.g. 12345 is rejected.
                    if (smsCode.getText().toString().length() != 6) {
                        showToast("请输入正确验证码");
                    } else {
                        //进行关联操作
                        manager.bindRalation(smsCode.getText().toString());
                    }
                }
                break;
            case R.id.get_sms:
                // Disabled before the request so repeated taps do nothing until countDownFinish
                // re-enables it.
                getCode.setClickable(false);
                resetSendSMS();
                manager.sendRalationSms();
                break;
        }
    }

    /**
     * 每秒钟计时器。
     */
    @Override
    public void secondsMonitor() {
    }

    @Override
    public void countDownFinish() {
        getCode.setText("获取验证码");
        getCode.setTextColor(getResources().getColor(R.color.golden_btn));
        getCode.setClickable(true);
    }

    @Override
    public void noticeView(String TAG, Object o) {
        // Only a non-null BIND result acts. Wechat goes to the bind hint screen; otherwise the
        // success screen opens only when the manager's ALi list is empty, and this screen always
        // closes.
        if (TAG.equals(ExtractionModelImp.BIND)) {
            if (o != null) {//关联成功之后的提示页面
                if (manager.getShowAuthType() == ShowAuthType.Wechat) {
                    Intent intent = new Intent(this, BindWechatHintActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                if (manager.getAliList().size() < 1) {
                    //去提现
                    Intent intent = new Intent(this, BindRelationSuccessActiviy.class);
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel the timer so it stops ticking against a destroyed view, and unregister so the
        // singleton manager stops notifying this activity.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
        manager.unRegistManagerInterface(this);
    }
}
