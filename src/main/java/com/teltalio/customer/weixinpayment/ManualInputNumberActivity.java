/*
 * Lets the user type a barcode number by hand and submits it as a micropay payment. launch starts
 * this screen for a result, passing the pid, amount and flowID. Confirm checks that the code is
 * not empty and then runs pay on a background task. The response decides whether a message is
 * shown, or whether MicropayEntity is parsed and MicropayResultActivity opens with flowID before
 * this screen finishes.
 */
package com.teltalio.customer.weixinpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.MicropayEntity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.weixinpayment.micropayresult.MicropayResultActivity;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 手动输入条形码
 */
public class ManualInputNumberActivity extends WeijinBaseActivity{

	private EditText inputNumber;
	private TextView confirm;
	private String mPid,mMoney,barCode,flowID;
	/**
	 * Response shared by the task's two steps and kept between runs; the catch path reuses an
	 * earlier response object when one exists.
	 */
	Response res;

	CustomerAsyncTask  task;



	public static void launch(Activity context, String pid, String money,String flowID) {
		Intent intent = new Intent(context, ManualInputNumberActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("money", money);
		intent.putExtra("flowID", flowID);
		context.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mannual_input);
		setCenter("输入条形码号");
		setLeft(R.drawable.icon_arrow_left);
		init();
		initData();
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		finish();
	}

	private void init() {
		inputNumber = (EditText) findViewById(R.id.ed_input_num);
		confirm = (TextView) findViewById(R.id.tv_confirm);
	}

	private void initData(){
		Intent intent = getIntent();
		mPid = intent.getStringExtra("pid");
		mMoney = intent.getStringExtra("money");
		flowID  = intent.getStringExtra("flowID");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barCode = inputNumber.getText().toString();
				if(StringUtil.isEmpty(barCode))
					showMsg("请重新输入条形码");
				else
					pay();
			}
		});
	}
	private void pay(){
		// The task is created once and reused on later taps. It reads barCode, which the click
		// handler updates before each call.
		if(task == null){
			task = new CustomerAsyncTask(this){
				@Override
				public void doInBack() {
					try {
						res = PayInterface.micropay(ManualInputNumberActivity.this, 
								BaseApplication.baseUrl, BaseApplication.getLoginUserCustromID(), mPid, 
								mMoney, barCode,"");
					} catch (PayException e) {
						e.printStackTrace();
						if(res == null)
							res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// A flag of 0, which the catch block also sets, only shows errorMsg. Any other
					// flag casts data to JSONObject and moves on to the result screen.
					if(res != null && res.flag == 0){
						showMsg(res.errorMsg);
					}else{
						MicropayEntity entity = MicropayEntity.parse((JSONObject)res.data);
						MicropayResultActivity.open(ManualInputNumberActivity.this, entity,flowID);
						finish();
					}
				}
			};
			task.setMessage(getString(R.string.lblloading));
		}
		task.excute();
	}
}
