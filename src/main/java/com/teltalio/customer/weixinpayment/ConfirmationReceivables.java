/*
 * Shows the payment breakdown for a member payment and decides how to complete it. launch passes
 * the server's JSON reply, the pid, the amount and a phone number as extras. initData reads these
 * extras, and initView fills in the amount, the credit and balance deductions, and the amount
 * still to pay. When the remaining amount is exactly 0, the confirm button runs memberPay on a
 * background task, which then opens MainScanResultActivity with either the response data or an
 * empty string. A positive remaining amount goes to the scanner instead.
 */
package com.teltalio.customer.weixinpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 收款确认
 */
public class ConfirmationReceivables extends ProcessBaseActivity implements View.OnClickListener {

	public static void launch(Activity context, String data, String pid, String money, String phone) {
		Intent intent = new Intent(context, ConfirmationReceivables.class);
		intent.putExtra("data", data);
		intent.putExtra("pid", pid);
		intent.putExtra("money", money);
		intent.putExtra("phone", phone);
		context.startActivity(intent);
		// The caller is finished after starting this screen, so pressing back does not return to
		// it.
		context.finish();
	}
	
	private TextView input_money,integral,realPayment,balance;
	private String	info,deductibleIntegral,deductibleBalance,mPid,mMoney;
	/**
	 * Amount still to pay, read from InputMoney; it is -1 when the key is absent. It stays at the
	 * field default 0 if the data extra is empty or parsing throws before it is read.
	 */
	private double paymentMoney;
	private String phone;
	CustomerAsyncTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_receivables);
		setHeaderBackground(getResources().getColor(R.color.white));
		setCenter("收款确认");
		setLeft(R.drawable.icon_arrow_left);
		initData();
		initView();
	}
	
	private void initData(){
		info = getIntent().getStringExtra("data");
		mPid = getIntent().getStringExtra("pid");
		mMoney = getIntent().getStringExtra("money");
		phone=getIntent().getStringExtra("phone");
		if(!StringUtil.isEmpty(info)){
			try {
				JSONObject json = new JSONObject(info);
				// Replaced by the nested Data object; if that object is missing, the next call
				// throws and the catch leaves the remaining fields unset.
				json = json.optJSONObject("Data");
				deductibleIntegral = json.optString("USoloCredit");
				deductibleBalance = json.optString("UCashCredit");
				paymentMoney = json.optDouble("InputMoney", -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initView(){
		input_money = (TextView) findViewById(R.id.input_money);
		integral = (TextView) findViewById(R.id.integral);
		realPayment = (TextView) findViewById(R.id.real_payment);
		balance = (TextView) findViewById(R.id.balance);  
		findViewById(R.id.confrim).setOnClickListener(this);
		input_money.setFilters(new InputFilter[]{StringUtil.lengthfilter});
		if(!StringUtil.isEmpty(deductibleIntegral))
			integral.setText(deductibleIntegral);
		if(!StringUtil.isEmpty(deductibleBalance))
			balance.setText(deductibleBalance);
		if(!StringUtil.isEmpty(mMoney))
			input_money.setText(new DecimalFormat("0.00").format(Double.valueOf(mMoney)));
		if(paymentMoney >= 0)
			realPayment.setText(""+paymentMoney);
		else
			realPayment.setText(mMoney);
	}
	
	private void memberPay(){
		if(task == null){
			task = new CustomerAsyncTask(this) {
				Response res;
				@Override
				public void doInBack() {
					try {
						PayInterface pi = new PayInterface();
						res = pi.memberpay(ConfirmationReceivables.this, BaseApplication.baseUrl, phone,
								mMoney, BaseApplication.getLoginUserCustromID(), mPid);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 1;
						res.errorMsg = e.getMessage();
					}
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if(res.flag == 0){
						MainScanResultActivity.launch(ConfirmationReceivables.this,res.data.toString());
						finish();
					}
					else{
						showMsg(res.errorMsg);
						// An empty string makes MainScanResultActivity show its failure view,
						// because it treats any non-empty result as success.
						MainScanResultActivity.launch(ConfirmationReceivables.this, "");
						finish();
					}
				}
			};
		}
		task.excute();
	}

	@Override
	public void onClick(View v) {
		// Exactly 0 means nothing is left to pay, so the member payment is submitted directly. A
		// positive value opens the scanner with the original amount mMoney, not paymentMoney. A
		// negative value means InputMoney was missing.
		if(paymentMoney == 0){
			memberPay();
		}else if(paymentMoney > 0){
			Log.i("aasd", "paymentMoney="+mMoney);
			MipcaActivityCapture.launch(ConfirmationReceivables.this, mPid, ""+mMoney,"",phone);
		}else{
			showMsg("获取支付信息失败");
		}
	}
}
