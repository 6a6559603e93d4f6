/*
 * Waits for the payment on one order to settle and then hands off to MainScanResultActivity,
 * passing the order JSON on completion or an empty string on failure. The result can arrive by two
 * paths: pushed Order messages through MessageControll, or detail queries fired from the countdown
 * timer's secondsMonitor callback. When the countdown ends, or the header's right button is
 * tapped, a dialog offers to restart the countdown or close the page. onDestroy cancels the timer
 * and unregisters the message callback.
 */
package com.teltalio.customer.weixinpayment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.enty.PaymentHistoryNEW;
import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.enty.order.OrderState;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.CountDownTimerUtils;
import com.teltalio.customer.view.CommomDialog;
import com.teltalio.message.MessageControll;
import com.teltalio.message.MessageNotifyCallBack;
import com.teltalio.message.MessageType;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 收银台等待结果页
 */
public class WaitResultActivity extends ProcessBaseActivity implements
		View.OnClickListener, CountDownTimerUtils.CountDownFinishListener {
	private Context mContext;
	private TextView countDown;
	private CountDownTimerUtils mCountDownTimerUtils;
	/**
	 * Read from the "orderID" extra; used to filter pushed messages and sent with every detail
	 * query.
	 */
	private String orderID;
	private CommomDialog dialog;
	private CustomerAsyncTask task;
	/**
	 * Kept so that onDestroy can unregister the same instance it registered.
	 */
	private MessageNotifyCallBack callBack;

	/**
	 * 跳转到本activity
	 * 
	 * @param context
	 * @param orderID
	 */
	public static void launch(Activity context, String orderID) {
		Intent intent = new Intent(context, WaitResultActivity.class);
		intent.putExtra("orderID", orderID);
		context.startActivity(intent);
		// The caller is finished, so going back from the waiting page does not return to it.
		context.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_wait_result);
		setHeaderBackground(getResources().getColor(R.color.white));
		setCenter("会员收款");
		setLeft(R.drawable.icon_arrow_left);
		setRight("取消");
		// initData runs before initView because initView starts the countdown, whose callbacks
		// query with orderID.
		initData();
		initView();
		registMessgaeCallback();
	}

	private void initData() {
		orderID = getIntent().getStringExtra("orderID");
	}

	private void initView() {
		countDown = (TextView) findViewById(R.id.count_down);
		findViewById(R.id.confrim).setOnClickListener(this);
		countDown();
	}

	private void registMessgaeCallback() {
		callBack = new MessageNotifyCallBack() {
			
			@Override
			public MessageType[] getMessageTypes() {
				return new MessageType[] { MessageType.Order };
			}
			
			@Override
			public void onReceive(MessageType type, Object o) {
				// Every Order message is parsed, but it only acts when a non-empty orderID equals
				// the message's OID; messages for other orders are ignored.
				PaymentHistoryNEW historyNEW = new PaymentHistoryNEW((JSONObject) o);
				if (!StringUtil.isEmpty(orderID) && orderID.equals(historyNEW.getOID())) {
					OrderState status = OrderState.getOrderState(historyNEW.getIntegerStatus());
					switch(status) {
					// Complete forwards the whole message JSON, Processing keeps waiting, and any
					// other state forwards "" as a non-success result.
					case Complete:
						goResult(o.toString());
						break;
					case Processing:
						break;
					default:
						goResult("");
						break;
					}
				}
			}
		};
		MessageControll.getInstance(this).registMessageCallBack(callBack);
	}
	
	private void goResult(String result) {
		MainScanResultActivity.launch(this, result);
		// Finishing here leads to onDestroy, which stops the timer and the message callback.
		finish();
	}

	private void showDialog() {
		// Dismissing the previous dialog first keeps repeated cancel taps or timer ends from
		// stacking dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new CommomDialog(WaitResultActivity.this, R.style.dialog,
				"是否需要取消收款或继续等待付款", new CommomDialog.OnCloseListener() {

					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						dialog.dismiss();
						// Confirm ("继续等待") restarts the countdown from the beginning; the other
						// choice ("取消收款") closes the page without a result.
						if (confirm) {
							mCountDownTimerUtils.cancel();
							mCountDownTimerUtils.start();
						} else {
							finish();
						}
					}
				});
		dialog.setNegativeButton("取消收款");
		dialog.setPositiveButton("继续等待");
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 倒计时
	 * 
	 */
	private void countDown() {
		// The timer is built only once; its first value works out to 180000, which is three
		// minutes in milliseconds.
		if (mCountDownTimerUtils == null) {
			mCountDownTimerUtils = new CountDownTimerUtils(this, countDown,
					3 * 60 * 1000, 1000, "s", R.color.background_color);
			mCountDownTimerUtils.setListener(WaitResultActivity.this, 60);
		}
		mCountDownTimerUtils.start();
	}

	@Override
	protected void doRight() {
		super.doRight();
		showDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confrim:
			// Cancel followed by start restarts the countdown rather than resuming it.
			mCountDownTimerUtils.cancel();
			mCountDownTimerUtils.start();
			break;
		}
	}

	@Override
	public void secondsMonitor() {
		// Each callback from the timer fires one order-detail query.
		queryOrder();
	}

	/**
	 * 查询单据是否成功
	 */
	private void queryOrder() {
		// The task is created on the first call and reused by each later call.
		if (task == null) {
			task = new CustomerAsyncTask(this) {
				Response res;

				@Override
				public void doInBack() {
					try {
						res = getApi().getOrderDetail(WaitResultActivity.this,BaseApplication.getLoginUserCustromID(), orderID);
					} catch (PayException e) {
						e.printStackTrace();
						// A failed request becomes a flag 0 response, so onPosExcute takes no
						// action and waiting continues.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// Only flag 1 is read. Complete forwards the data, TPFail forwards "", and any
					// other state waits for the next query or push.
					if (res != null && res.flag == 1) {
						BaseOrder order = new BaseOrder((JSONObject)res.data);
						if (order != null) {
							if (OrderState.getOrderState(order.getIntegerStatus()) == OrderState.Complete) {
								goResult(res.data.toString());
							} else if (OrderState.getOrderState(order.getIntegerStatus()) == OrderState.TPFail) {
								goResult("");
							}
						}
					}
				}
			};
		}
		task.excute();
	}
	
	
	@Override
	public void countDownFinish() {
		showDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Cancelled so that no further ticks start queries after the page is gone.
		mCountDownTimerUtils.cancel();
		if (callBack != null) {
			MessageControll.getInstance(this).unRegistMessageCallBack(callBack);
		}
	}

}
