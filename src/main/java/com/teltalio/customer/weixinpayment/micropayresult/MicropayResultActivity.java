/*
 * Shows the outcome of a micropay order from a MicropayEntity passed in the intent, and lets the
 * user query again while the state is still pending. open stores the entity and an optional
 * flowId. onCreate reads them, binds the three buttons, and fills the text rows. State "8" shows
 * the back and check buttons instead of OK. The check button runs queryMicropay, which replaces
 * mData and redraws the rows. Every way out goes through the overridden finish.
 */
package com.teltalio.customer.weixinpayment.micropayresult;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.MicropayEntity;
import com.teltalio.customer.enty.order.OrderState;
import com.teltalio.customer.hisence.ApiManagerActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *     付款结果
 */
public class MicropayResultActivity extends WeijinBaseActivity implements View.OnClickListener {
	/**
	 * Created on the first query and reused for later ones.
	 */
	CustomerAsyncTask task;
	
	MicropayEntity mData;
	Button btOK,btBack,btCheck;
	
	Dialog dialog;
	TextView tvTitle;
	
	/**
	 * Null when open was given no flowId, because getSerializableExtra returns null for a missing
	 * extra; finish then reports with a null flowId.
	 */
	private String flowId;
	/**
	 * 
	 * @param context
	 * @param data
	 * @param flowId
	 */
	public static void open(Context context,Serializable data, String flowId){
		Intent it = new Intent(context,MicropayResultActivity.class);
		it.putExtra("data",data);
		if(flowId != null)
			it.putExtra("flowId", flowId);
		context.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micropay_result);
		setCenter("交易结果");
		inti();
	}
	
	private void inti(){
		// The order matters: setView reads mData from initData and toggles the buttons found in
		// initView.
		initData();
		initView();
		setView();
	}
	
	private void setView(){
		
		// With no data, the rows and buttons keep their layout defaults.
		if(mData != null){
			setContent(R.id.micropay_result_orderID,R.string.micropay_result_orderID, mData.getOrderNum());
			setContent(R.id.micropay_result_money,R.string.micropay_result_money, mData.getRellyMoney());
			setContent(R.id.micropay_result_time,R.string.micropay_result_time, mData.getOrderTime());
			setContent(R.id.micropay_result_status,R.string.micropay_result_status, mData.getStatusName());
			// State "8" is treated as still in progress, so the user can only re-check or leave,
			// not confirm.
			if ("8".equals(mData.getState())) {
				showMsg("正在进行交易,请稍后重试...");
				btOK.setVisibility(View.GONE);
				btBack.setVisibility(View.VISIBLE);
				btCheck.setVisibility(View.VISIBLE);
			} else {
				btOK.setVisibility(View.VISIBLE);
				btBack.setVisibility(View.GONE);
				btCheck.setVisibility(View.GONE);
			}
		}
	}
	
	private void initData(){
		Intent it = getIntent();
		mData  = (MicropayEntity) it.getSerializableExtra("data");
		flowId = (String) it.getSerializableExtra("flowId");
	}
	
	private void initView(){
		btOK = (Button) findViewById(R.id.result_bt_OK);
		btOK.setOnClickListener(this);
		btBack = (Button) findViewById(R.id.result_bt_back);
		btBack.setOnClickListener(this);
		btCheck =  (Button) findViewById(R.id.result_bt_check);	
		btCheck.setOnClickListener(this);
	}
	
	private void setContent(int id, int strId, String content){
		TextView tv;
		// A null value is skipped, so that row keeps its layout text; otherwise the label string
		// is prefixed to the value.
		if(content != null){
			tv  = (TextView) findViewById(id);
			String title = getString(strId);
			tv.setText(title + content);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_bt_check://交易查询
			queryMicropay();
			break;
		case R.id.result_bt_back://结果未定，可以页面退出
			showDialog("确定要退出本页面吗？");
			break;
		case R.id.result_bt_OK:		
			finish();
			break;
		// Calls finish and then falls through to dismiss the dialog as well.
		case R.id.pop_win_setting_text_ok:
			finish();
		case R.id.pop_win_setting_text_cancel:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}
	
	void showDialog(String str){
		// The dialog is built once; later calls only replace the title text and show it again.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog_manager);
			dialog.setContentView(R.layout.dialog_view_delelte);
			dialog.setCanceledOnTouchOutside(false);
			
			tvTitle = (TextView) dialog.findViewById(R.id.pop_win_title);
			View viewOk = dialog.findViewById(R.id.pop_win_setting_text_ok);
			View viewCancel = dialog.findViewById(R.id.pop_win_setting_text_cancel);
			viewOk.setOnClickListener(this);
			viewCancel.setOnClickListener(this);
		}
		tvTitle.setText(str);
		dialog.show();
	}
	/**
	 * 重新查询
	 */
	private void queryMicropay(){
		if(task == null){
			task = new CustomerAsyncTask(this){
				Response res;
				@Override
				public void doInBack() {
					try {
						res = PayInterface.queryMicropay(MicropayResultActivity.this, BaseApplication.baseUrl, BaseApplication.getLoginUserCustromID(), mData.getOrderNum());
					} catch (PayException e) {
						e.printStackTrace();
						// Because the task is reused, res may still hold an earlier query's
						// response; its flag and message are overwritten either way.
						if (res == null) {
							res = new Response();
						}
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// Flag 0 shows the error and leaves the current data. Otherwise the parsed
					// entity replaces mData, and setView switches to the OK button once the state
					// is no longer "8".
					if (res != null && res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						mData = MicropayEntity.parse((JSONObject)res.data);
						setView();
					}
				}
			};
			task.setMessage(getString(R.string.lblloading));
		}
		task.excute();
	}
	
	@Override
	public void finish() {
		// Every exit reports back to ApiManagerActivity under flowId, as a success only when the
		// order is complete. Putting a null orderId removes that key, so the JSON is "{}" when no
		// data arrived.
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", mData != null ? mData.getOrderNum() : null);
			boolean success = mData != null && OrderState.getOrderState(mData.getOrderStateType()) == OrderState.Complete;
			ApiManagerActivity.NotifyResult(this, flowId, success, success ? "交易成功" : "交易未成功", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when building the JSON throws, so the page still closes.
		super.finish();
	}
}
