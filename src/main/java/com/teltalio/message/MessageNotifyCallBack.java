/*
 * Listener for decoded messages, filtered by the types it returns.
 */
package com.teltalio.message;

/**
 * 消息通知回调，只收 getMessageTypes 里的类型
 */
public interface MessageNotifyCallBack {

	MessageType[] getMessageTypes();

	void onReceive(MessageType type, Object o);
}
