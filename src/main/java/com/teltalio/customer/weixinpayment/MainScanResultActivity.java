/*
 * Shows the outcome of a scan payment and ends the payment flow. Any non-empty result extra counts
 * as success: parseString reads Money and CustomerProfit from a nested Data object or from the top
 * level, and initView shows the amount and the reward line. An empty result shows the error view
 * instead. Both the header back button and the confirm button call ProcessController.exitProcess.
 */
package com.teltalio.customer.weixinpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class MainScanResultActivity extends ProcessBaseActivity implements View.OnClickListener {
	
	public static void launch(Activity context, String result){
		Intent intent = new Intent(context, MainScanResultActivity.class);
		intent.putExtra("result", result);
		context.startActivity(intent);
		// The calling screen is finished, so it does not stay on the back stack.
		context.finish();
	}
	
	private TextView money;
	private TextView unionBean;
	private TextView confirm,showError;
	private LinearLayout showSuccess;
	private ImageView tag;
	
	private String result;
	private String Amount;
	private int CustomerProfit;
	private boolean success;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_scan_result);
		setHeaderBackground(getResources().getColor(R.color.white));
		setCenter("支付结果");
		initData();
		initView();
	}
	@Override
	protected void doLeft() {
		super.doLeft();
		ProcessController.exitProcess();
	}
	
	private void initData() {
		result = getIntent().getStringExtra("result");
		//有数据则定义为成功
		success = !StringUtil.isEmpty(result);
		parseString(result);
	}

	/**
	 * An empty or non-JSON result makes the JSONObject constructor throw, and the catch sets
	 * Amount to "0". With neither a Data nor a Money key, Amount is also "0" and CustomerProfit
	 * keeps its default of 0.
	 */
	private void parseString(String result){
		try {
			JSONObject js = new JSONObject(result);
			if(js.has("Data")){
				JSONObject data = js.optJSONObject("Data");
				if(data.has("Money")){
					Amount = data.optString("Money","0");
				}
				CustomerProfit = data.optInt("CustomerProfit",0);
			}else if(js.has("Money")){
				Amount = js.optString("Money","0");
				CustomerProfit = js.optInt("CustomerProfit",0);
			}else{
				Amount = "0";
			}
		} catch (Exception e) {
			Amount = "0";
			e.printStackTrace();
		}
	}
	
	private void initView() {
		tag = (ImageView) findViewById(R.id.result_tag);
		confirm = (TextView) findViewById(R.id.confrim);
		money = (TextView) findViewById(R.id.money);
		unionBean = (TextView) findViewById(R.id.union_bean);
		showError = (TextView) findViewById(R.id.payError);
		showSuccess = (LinearLayout) findViewById(R.id.success);
		confirm.setOnClickListener(this);
		if(success){
			tag.setImageResource(R.drawable.main_scan_success);
			showError.setVisibility(View.GONE);
			// The reward line is shown only for a positive CustomerProfit; for example, 5 gives
			// "您将获得价值5元的商圈豆奖励!". Its text is set either way.
			if(CustomerProfit <= 0)
				unionBean.setVisibility(View.GONE);
			else
				unionBean.setVisibility(View.VISIBLE);
			unionBean.setText("您将获得价值"+CustomerProfit+"元的商圈豆奖励!");
			money.setText("本次成功收款"+Amount+"元!");
			showSuccess.setVisibility(View.VISIBLE);
			confirm.setText("确定");
		}
		else{
			tag.setImageResource(R.drawable.main_scan_error);
			showError.setVisibility(View.VISIBLE);
			showSuccess.setVisibility(View.GONE);
			confirm.setText("重新支付");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confrim:
			ProcessController.exitProcess();
			break;
		}
	}

}
