/*
 * Shows the result of a withdrawal. open copies each field of a ResponseDeposit into Intent extras
 * and starts the screen, and onCreate reads them back and appends each one to the label text
 * already in its layout view. The amount is reformatted to two decimals first. The confirm button
 * and the back control both end the whole process through ProcessController, not just this screen.
 */
package com.teltalio.customer.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.util.StringUtil;

import java.text.DecimalFormat;

public class ExtractionSuccessActivity extends ProcessBaseActivity implements
			
			View.OnClickListener{
	/**
	 * onCreate must read the extras with these same string keys; cardNumber is already formatted
	 * by ResponseDeposit.getCardNumber at this point.
	 */
	public static void open(Context ctx,ResponseDeposit responseDate){
		Intent intent = new Intent(ctx,ExtractionSuccessActivity.class);
    	intent.putExtra("customerName", responseDate.getCustomerName());
    	intent.putExtra("customerID", responseDate.getCustomerID());
    	intent.putExtra("consumeType", responseDate.getConsumeType());
        intent.putExtra("cardNumber", responseDate.getCardNumber());
        intent.putExtra("Name",responseDate.getName());
        intent.putExtra("date", responseDate.getDate());
        intent.putExtra("orderNum", responseDate.getOrderNum());
        intent.putExtra("realMoney", responseDate.getRealMoney());
    	ctx.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		// requestWindowFeature has to run before setContentView, otherwise Android throws because
		// the window content already exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		
		this.setContentView(R.layout.activity_tixian_success);
		Intent intent = getIntent();
		setContent(R.id.tixian_customername, intent.getStringExtra("customerName"));			//客户名称
		setContent(R.id.tixian_customerid, intent.getStringExtra("customerID"));				//客户ID
		setContent(R.id.tixian_consumeType, intent.getStringExtra("consumeType"));				//交易类型
		// When the card number is empty, the same view shows Name instead.
		if(!StringUtil.isEmpty(intent.getStringExtra("cardNumber"))){
			setContent(R.id.tixian_num, intent.getStringExtra("cardNumber"));
		}else{
			setContent(R.id.tixian_num, intent.getStringExtra("Name"));
		}
		setContent(R.id.tixian_orderNum, intent.getStringExtra("orderNum"));				//订单编号
		setContentNubs(R.id.tixian_money, intent.getStringExtra("realMoney"));				//实际转账金额
		setContent(R.id.tixian_date, intent.getStringExtra("date"));				//时间
		findViewById(R.id.confirm).setOnClickListener(this);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("提现成功");
	}
	/**
	 * Formats with pattern 0.00, so "12.5" becomes "12.50" and "" becomes "0.00"; null leaves the
	 * view untouched, and non-numeric text makes Float.parseFloat throw.
	 */
	private void setContentNubs(int id, String string){
		if(string!=null){
			DecimalFormat df = new DecimalFormat("0.00"); 
			Float floa = getFloat(string);
			String  real = df.format(floa);
			 
			 
			TextView tv = (TextView) this.findViewById(id);
			tv.setText(tv.getText() + real);
		}
		
	}
	private Float getFloat(String string){
		Float floa = 0f;
		if(!StringUtil.isEmpty(string))
			floa = Float.parseFloat(string);
		return floa;
	}
	/**
	 * Appends rather than replaces, so the layout's own text acts as a prefix label; null skips
	 * the view.
	 */
	private void setContent(int id, String string){
		if(string!=null){
			TextView tv = (TextView) this.findViewById(id);
			tv.setText(tv.getText()+string);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Falls through, so both ids run doLeft.
			case R.id.confirm:
			case R.id.back:
				doLeft();
			break;
		}
		
	}
	@Override
	protected void doLeft() {
		ProcessController.exitProcess();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
