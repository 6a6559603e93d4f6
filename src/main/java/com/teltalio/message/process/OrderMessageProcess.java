/*
 * Handles Order messages, whose payload is a JSONObject parsed into a PaymentHistoryNEW. Each
 * message is first passed to any registered callbacks. Only a message whose status maps to
 * OrderState.Complete also shows a notification through ShowViewControll and, when the tts_charge
 * preference allows, speaks the amount. The notification's target activity depends on the last
 * application state delivered through onStateChanged.
 */
package com.teltalio.message.process;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivityNEW;
import com.teltalio.customer.enty.PaymentHistoryNEW;
import com.teltalio.customer.enty.order.OrderState;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.utils.PreferencesUtil;
import com.teltalio.deviceservice.PrinterService;
import com.teltalio.deviceservice.model.PrintTask;
import com.teltalio.deviceservice.model.print.PrintItem;
import com.teltalio.deviceservice.model.print.PrintItemType;
import com.teltalio.message.AppliactionState;
import com.teltalio.message.MessageType;
import com.teltalio.message.view.ShowObj;
import com.teltalio.p2p.R;
import com.teltalio.speechmanager.SpeechManager;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderMessageProcess extends MessageProcessBase {

	SpeechManager speechManager = null;

	private static String TAG = "OrderMessageProcess";

	// 通知栏ID
	private int ID = 0;

	public OrderMessageProcess(Context mContext) {
		super(mContext);
		speechManager = SpeechManager.getInstance(mContext);
		// The starting notification id comes from ShowViewControll by class name. getShowObj then
		// increments it once per notification, so a start of 5 gives ids 5, 6, 7.
		ID = ShowViewControll.getInstance().getProcessId(
			OrderMessageProcess.class.getSimpleName());
	}

	PrinterService mPrinterService;

	@Override
	public MessageType getMessageType() {
		return MessageType.Order;
	}

	@Override
	public void processMesage(Object obj) {
		LogUtil.log(TAG, "---------------" + obj.toString());
		// The payload must be a JSONObject; anything else fails this cast before any callback is
		// notified.
		PaymentHistoryNEW mPaymentHistoryNEW = new PaymentHistoryNEW(
				(JSONObject) obj);
		if (callBacks != null && callBacks.size() > 0) {
			// 收款通知
			notifyCallBack(obj);
		}
		if (OrderState.Complete == OrderState
				.getOrderState(mPaymentHistoryNEW.getIntegerStatus())) {
			// 完成 做提示
			// 显示通知
			ShowViewControll.getInstance().showView(mContext,
					getShowObj(mPaymentHistoryNEW, mContext), status);

			// 语音通知
			PreferencesUtil.getInstance(mContext);
			// The preference defaults to true, so speech stays on until it is stored as false.
			boolean istts = (Boolean) PreferencesUtil.getData(
					"tts_charge", true);
			if (istts) {
				// 检查语音播报
				if (!speechManager.isReady()) {
					Toast.makeText(mContext, "初始化语音插件不完整，请重新设置",
							Toast.LENGTH_LONG).show();
				} else {
					speechManager.speech(mContext.getString(R.string.app_name)
							+ "收款" + mPaymentHistoryNEW.getMoney() + "元");
				}
			}
		}
	}

	/**
	 * Until the first state change arrives, the app counts as in the background or closed, so
	 * notifications open MainActivity.
	 */
	private AppliactionState status = AppliactionState.ApplicationInBackOrClose;

	@Override
	public void onStateChanged(AppliactionState state) {
		status = state;
	}

	/**
	 * 获取打印数据
	 * 
	 * @return
	 */
	private PrintTask getPrintTask(PaymentHistoryNEW m) {
		PrintTask mPrintTask = new PrintTask();
		List<PrintItem> mPrintItems = new ArrayList<PrintItem>();
		// The receipt holds three items: a title, the amount and the entry time.
		mPrintItems.add(new PrintItem(PrintItemType.TITLE, "交易凭证"));
		mPrintItems.add(new PrintItem("交易金额", m.getMoney()));
		mPrintItems.add(new PrintItem("交易时间", m.getEntryTime()));
		mPrintTask.setPrintItems(mPrintItems);
		return mPrintTask;
	}

	/**
	 * 显示 获取显示数据
	 * 
	 * @param m
	 * @param context
	 */
	private ShowObj getShowObj(PaymentHistoryNEW m, Context context) {
		Intent resultIntent;
		// In the foreground, a tap opens the payment history directly; otherwise MainActivity
		// opens with a marker extra. FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already
		// on top of the stack.
		if (status == AppliactionState.ApplicationInFound) {
			resultIntent = new Intent(context, PaymentHistoryActivityNEW.class);
		} else {
			resultIntent = new Intent(context, MainActivity.class);
			resultIntent.putExtra("Notifycation", "Notifycation");
		}
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return new ShowObj(ID++, "你有一笔收款到账", "你有一笔收款到账",
				"交易名称:" + m.getOName() + ",交易金额:" + m.getMoney(), resultIntent, m);

	}

}
