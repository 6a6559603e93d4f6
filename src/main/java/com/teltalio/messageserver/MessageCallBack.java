/*
 * Registered with MessageManager, which picks receivers by matching ReceiveType.
 */
package com.teltalio.messageserver;

import org.json.JSONObject;

/**
 * 消息服务回调，只收 getReceiveType 里的接收方的消息；data 是整条消息，在主线程回调
 */
public interface MessageCallBack {

	ReceiveType[] getReceiveType();

	void onReceive(ReceiveType type, JSONObject data);
}
