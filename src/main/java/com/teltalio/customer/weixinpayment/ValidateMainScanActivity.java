/*
 * Confirms a member by phone number and SMS code before money is collected. pid and money come
 * from the launch extras. "Get code" sends an SMS through PayInterface.qcodepaysendsms and, on
 * success, starts a 60-second countdown that keeps the button disabled. "Confirm" checks the
 * inputs, then calls verifyqcodepaycode with the phone, amount, customer ID, promotion ID, code
 * and pid. On success it opens ConfirmationReceivables with the returned data. A text watcher
 * restyles the code button as the phone field becomes a valid number or stops being one.
 */
package com.teltalio.customer.weixinpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.CountDownTimerUtils;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.text.DecimalFormat;

public class ValidateMainScanActivity extends ProcessBaseActivity implements View.OnClickListener,CountDownTimerUtils.CountDownFinishListener {

    private TextView getCode;
    private TextView input_money;
    private EditText phone;
    private EditText code;
    /**
     * Each task is built on first use and run again on later clicks, so its res field is shared
     * between runs.
     */
    private CustomerAsyncTask task,sendMSTask;

    public static void launch(Activity act, String pid,String money){
        Intent intent = new Intent(act,ValidateMainScanActivity.class);
        intent.putExtra("pid",pid);
        intent.putExtra("money",money);
        act.startActivity(intent);
    }

    private String mPid,mMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valiate_main_scan );
        setHeaderBackground(getResources().getColor(R.color.white));
        setCenter("会员收款");
        setLeft(R.drawable.icon_arrow_left);
        initData();
        initView();
    }

    private void initData(){
        mPid = getIntent().getStringExtra("pid");
        mMoney = getIntent().getStringExtra("money");
    }

    private void initView(){
        getCode = (TextView) findViewById(R.id.getCode);
        input_money = (TextView) findViewById(R.id.input_money);
        code = (EditText) findViewById(R.id.code);
        phone = (EditText) findViewById(R.id.phone);
        input_money.setFilters(new InputFilter[]{StringUtil.lengthfilter});
        if(!StringUtil.isEmpty(mMoney)){
            // Formats the amount to two decimals for display, e.g. "12.5" shows as "¥ 12.50".
            input_money.setText("¥ "+new DecimalFormat("0.00").format(Double.valueOf(mMoney)));
        }
        phone.addTextChangedListener(holdPhoneTextWatch);
        findViewById(R.id.confrim).setOnClickListener(this);
        getCode.setOnClickListener(this);
    }
    private void sendValidateCodeSMS(){
        // The button is disabled before the request so repeated taps cannot send several SMS. It
        // is enabled again on failure, or by countDownFinish after a successful send.
        getCode.setClickable(false);
        if(sendMSTask==null) {
            sendMSTask = new CustomerAsyncTask(this){
                Response res;
                @Override
                public void doInBack() {
                    try {
                        PayInterface pi = new PayInterface();
                         // The phone number is read from the field when the background work runs,
                         // not when the button was tapped.
                         res = pi.qcodepaysendsms(ValidateMainScanActivity.this,BaseApplication.baseUrl,
                        		 BaseApplication.getLoginUserCustromID(),phone.getText().toString());
                     } catch(PayException e){
                     	e.printStackTrace();
                        // In this class flag 1 marks failure; onPosExcute treats only flag 0 as
                        // success.
                        res = new Response();;
                     	res.flag = 1;
                     	res.errorMsg = e.getMessage();
                     }

                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    if (res.flag==0) {
                    	resetSendSMS();
                    	showMsg("验证码已发送!");
                    } else {
                    	getCode.setClickable(true);
                    	showMsg("验证码发送失败");
                    }
                }
            };
        }
        sendMSTask.excute();
    }
    private void validate(){
        if(task==null) {
            task = new CustomerAsyncTask(this){
                Response res;
                @Override
                public void doInBack() {
                    try {
                    	PayInterface pi = new PayInterface();                       
                		res = pi.verifyqcodepaycode(ValidateMainScanActivity.this,BaseApplication.baseUrl,phone.getText().toString(),
                				mMoney,BaseApplication.getLoginUserCustromID(),
                				BaseApplication.getLoginUser().getPromotionID(), code.getText().toString(), mPid);
                     } catch(PayException e){
                     	e.printStackTrace();
                        res = new Response();;
                     	res.flag = 1;
                     	res.errorMsg = e.getMessage();
                     }

                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // On failure the server's errorMsg is not shown; the user sees a fixed message
                    // and stays on this screen to try again.
                    if (res.flag==0) {
                    	 ConfirmationReceivables.launch(ValidateMainScanActivity.this,res.data.toString(),mPid,mMoney,phone.getText().toString());
                    } else {
                    	showMsg("验证会员有误,请重新验证");
                    }
                }
            };
        }
        task.excute();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confrim:
            	// Checks run in order: empty phone, badly formed phone, empty code. Only the first
            	// failing check shows its message.
            	if(StringUtil.isEmpty(phone.getText().toString())){
            		showMsg("请输入手机号");
            	}else if(!StringUtil.isPhoneNumber(phone.getText().toString())){
            		showMsg("请输入正确的手机号");
                } else if(StringUtil.isEmpty(code.getText().toString())){ 
                	showMsg("请输入验证码");
                } else {
                	validate();
                }
                break;
            case R.id.getCode:
            	String num = phone.getText().toString();
                // A badly formed number makes the tap do nothing; no message is shown.
                if(!StringUtil.isPhoneNumber(num)){
                    return;
                }
                sendValidateCodeSMS();
                break;
        }
    }
    
    private CountDownTimerUtils mCountDownTimerUtils;
    private void resetSendSMS() {
      
        // The timer is created once with 60 * 1000 ms in 1000 ms ticks, a 60-second lockout, and
        // reports its end to countDownFinish through this activity.
        if(mCountDownTimerUtils == null) {
            mCountDownTimerUtils = new CountDownTimerUtils(this, getCode, 60 * 1000, 1000,
                    "秒后可重发", R.drawable.getcode_none_click);
            mCountDownTimerUtils.setListener(this);
        }
        mCountDownTimerUtils.start();

    }
    
    TextWatcher holdPhoneTextWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Changes only the button's colors; whether it can be clicked is set by the SMS task
            // and the countdown.
            if(StringUtil.isPhoneNumber(s.toString())){
                getCode.setTextColor(getResources().getColor(R.color.color_sess));
                getCode.setBackground(getResources().getDrawable(R.drawable.validate_code_onclick));
            }else{
                getCode.setTextColor(getResources().getColor(R.color.grey));
                getCode.setBackground(getResources().getDrawable(R.drawable.validate_code_none_click));
            }
        }
    };

	@Override
	public void secondsMonitor() {
		
	}

	@Override
	public void countDownFinish() {
		 // Restores the label, color, background and clickability that the countdown took away.
		 getCode.setText("获取验证码");
		 getCode.setTextColor(getResources().getColor(R.color.color_sess));
		 getCode.setClickable(true);
		 getCode.setBackgroundResource(R.drawable.getcode_onclick);	

	}
}
