/*
 * Routes incoming server messages to per-type processors and lets callers subscribe to those
 * types. One instance registers one callback with MessageManager. Each message is wrapped in
 * MessageObj, and its type picks a processor that is created on first use and cached in the static
 * map; the message payload then goes to that processor. Subscriptions use the same cached
 * processors, with registMessageCallBack registering the caller with each one. release tears this
 * down, while login, connection and readiness calls pass straight to the manager.
 */
package com.teltalio.message;

import android.content.Context;

import com.teltalio.message.process.MessageProcessBase;
import com.teltalio.messageserver.MessageCallBack;
import com.teltalio.messageserver.MessageManager;
import com.teltalio.messageserver.ReceiveType;
import com.teltalio.plugin.UpdateListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageControll {

	private MessageManager mMessageManager;
	// 可以处理多种类型的消息
	private static Map<MessageType, MessageProcessBase> process = null;
	/**
	 * Holds the first instance created, so later getInstance calls ignore their Context argument
	 * until release clears this.
	 */
	private static MessageControll instance = null;
	private Context mCotext;

	private MessageControll(Context mContext) {
		this.mCotext = mContext;
		// The map is static but rebuilt here, so a new instance created after release starts with
		// no processors.
		process = new HashMap<MessageType, MessageProcessBase>();
		mMessageManager = MessageManager.getInstance(mContext);
		mMessageManager.registMessageCallBack(mMessageManagerCallBack);
	}

	public static MessageControll getInstance(Context mContext) {
		if (instance == null)
			instance = new MessageControll(mContext);
		return instance;
	}

	public boolean isReady() {
		return mMessageManager != null && mMessageManager.isReady();
	}

	public void init(UpdateListener listener) {
		if (mMessageManager != null)
			mMessageManager.init(listener);
	}

	/**
	 * 根据消息类型获取相对应的处理方式
	 * 
	 * @param mType
	 * @return
	 */
	private synchronized MessageProcessBase getProcess(MessageType mType) {
		// After release the map is null, so incoming messages are dropped and registration throws
		// for every type.
		if (process == null)
			return null;
		if (!process.containsKey(mType)) {
			// Whatever the factory returns is stored, null included, so a type with no processor
			// stays unprocessable and the factory is not asked again.
			process.put(mType, MessageProcessBase.getProcess(mCotext, mType));
		}
		return process.get(mType);
	}

	/**
	 * 解码消息
	 * 
	 * @param model
	 */
	private void decodeMessage(MessageModel model) {
		MessageProcessBase mProcess = getProcess(model.messageType);
		// The phone state is reported for every message, even one whose type has no processor.
		ApplicationStateManager
				.getInstance(mCotext)
				.notifyStateChanged(
						PhoneStatus.getInstance(mCotext).getPhoneStatus());
		if (mProcess != null)
			mProcess.processMesage(model.obj);
	}

	private MessageCallBack mMessageManagerCallBack = new MessageCallBack() {
		ReceiveType[] types = null;

		@Override
		public ReceiveType[] getReceiveType() {
			// Only Customer messages are delivered to this controller.
			if (types == null) {
				types = new ReceiveType[] { ReceiveType.Customer };
			}
			return types;
		}

		@Override
		public void onReceive(ReceiveType type, JSONObject data) {
			MessageModel model = new MessageObj(data).model;
			decodeMessage(model);
		}
	};

	public void release() {
		// Cleared first so that the next getInstance builds a fresh controller, which registers
		// with the manager again.
		instance = null;
		if (mMessageManager != null)
			mMessageManager.unRegistMessageCallBack(mMessageManagerCallBack);
		if (process != null) {
			for (MessageType mt : process.keySet()) {
				MessageProcessBase mProcess = process.get(mt);
				if (mProcess != null)
					mProcess.release();
			}
			process.clear();
		}
		process = null;
	}

	public boolean login(String user, String pwd) {
		return mMessageManager != null && mMessageManager.login(user, pwd);
	}

	public boolean isConnected(String user) {
		return mMessageManager != null && mMessageManager.isConnected(user);
	}

	public void loginOut() {
		if (mMessageManager != null)
			mMessageManager.loginOut();
	}

	private boolean ifRegistMessagetType = false;
	// 哪种类型登陆的
	private MessageType messageType;

	/**
	 * The flag stays set until an unregistration clears it, so every callback registered in the
	 * meantime also joins this type's processor.
	 */
	public void setMessageType(int value) {
		this.ifRegistMessagetType = true;
		messageType = MessageType.getMessageType(value);
	}

	private MessageType getMessageType() {
		return messageType;
	}

	public void registMessageCallBack(MessageNotifyCallBack callBack) {
		if (callBack == null)
			throw new IllegalStateException("call back is not null");
		MessageType[] types = callBack.getMessageTypes();
		// For example, a callback declaring [Order] after setMessageType has run is registered
		// with [Order, login type]; if both are the same type, that processor receives the
		// callback twice.
		if (ifRegistMessagetType) {
			MessageType[] regist = new MessageType[] { getMessageType() };
			MessageType[] all = new MessageType[types.length + regist.length];
			System.arraycopy(types, 0, all, 0, types.length);
			System.arraycopy(regist, 0, all, types.length, regist.length);
			types = all;
		}
		if (types == null || types.length <= 0)
			throw new IllegalStateException(
					"call back receive messagetype must has values");
		// A type without a processor throws mid-loop, leaving the callback registered with the
		// types before it.
		for (MessageType type : types) {
			MessageProcessBase mProcess = getProcess(type);
			if (mProcess == null) {
				throw new IllegalStateException("this type is can't process");
			}
			mProcess.registMessageCallBack(callBack);
		}
	}

	public void unRegistMessageCallBack(MessageNotifyCallBack callBack) {
		if (callBack == null)
			throw new IllegalStateException("call back 不能为空");
		MessageType[] types = callBack.getMessageTypes();

		// Every callback also leaves the login type's processor, even after an earlier
		// unregistration has cleared the flag.
		if (messageType != null) {
			MessageType[] regist = new MessageType[] { getMessageType() };
			MessageType[] all = new MessageType[types.length + regist.length];
			System.arraycopy(types, 0, all, 0, types.length);
			System.arraycopy(regist, 0, all, types.length, regist.length);
			types = all;
		}
		if (types == null || types.length <= 0) {
			ifRegistMessagetType = false;
			throw new IllegalStateException(
					"call back receive messagetype must has values");
		}
		for (MessageType type : types) {
			MessageProcessBase mProcess = getProcess(type);
			if (mProcess == null) {
				throw new IllegalStateException("this type is can't process");
			}
			mProcess.unRegistMessageCallBack(callBack);
		}
		// Only the flag is reset. messageType keeps its value, so later unregistrations still
		// include it, while registrations do not until setMessageType runs again.
		ifRegistMessagetType = false;
	}

}
