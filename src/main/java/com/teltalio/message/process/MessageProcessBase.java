/*
 * Base for the handlers of one message type each: a subclass decodes content in processMesage and
 * passes the result through notifyCallBack to its registered callbacks. Each processor joins
 * ApplicationStateManager when constructed, so it gets app state changes through onStateChanged.
 * release leaves that manager again and drops all callbacks.
 */
package com.teltalio.message.process;

import android.content.Context;

import com.teltalio.message.AppliactionState;
import com.teltalio.message.ApplicationStateManager;
import com.teltalio.message.MessageNotifyCallBack;
import com.teltalio.message.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息处理的基类。一个类型一个处理者，保存该类型的回调，并接收应用状态的变化。
 */
public abstract class MessageProcessBase {

	protected Context mContext;

	protected List<MessageNotifyCallBack> callBacks = new ArrayList<MessageNotifyCallBack>();

	public MessageProcessBase(Context mContext) {
		this.mContext = mContext.getApplicationContext();
		ApplicationStateManager.getInstance(this.mContext).regist(this);
	}

	/**
	 * 根据消息类型创建处理者，没有对应的处理返回 null
	 */
	public static MessageProcessBase getProcess(Context mContext, MessageType mType) {
		// Only Order and State have processors; any other type, null included, gives null.
		if (mType == MessageType.Order)
			return new OrderMessageProcess(mContext);
		if (mType == MessageType.State)
			return new StateMessageProcess(mContext);
		return null;
	}

	public abstract MessageType getMessageType();

	public abstract void processMesage(Object obj);

	/**
	 * By default the state is ignored; subclasses override this to react to it.
	 */
	public void onStateChanged(AppliactionState state) {
	}

	/**
	 * Hands the content to every registered callback with this processor's type.
	 */
	protected void notifyCallBack(Object obj) {
		// Iterates over a copy so a callback may unregister itself while it is being notified.
		List<MessageNotifyCallBack> list = new ArrayList<MessageNotifyCallBack>(callBacks);
		for (MessageNotifyCallBack callBack : list) {
			callBack.onReceive(getMessageType(), obj);
		}
	}

	public void registMessageCallBack(MessageNotifyCallBack callBack) {
		if (!callBacks.contains(callBack))
			callBacks.add(callBack);
	}

	public void unRegistMessageCallBack(MessageNotifyCallBack callBack) {
		callBacks.remove(callBack);
	}

	public void release() {
		callBacks.clear();
		ApplicationStateManager.getInstance(mContext).unRegist(this);
	}
}
