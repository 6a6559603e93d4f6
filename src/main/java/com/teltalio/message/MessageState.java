package com.teltalio.message;

/**
 * 消息服务的连接状态，State 消息带的内容
 */
public enum MessageState {
	CONNECTED, DISCONNECTED;

	/**
	 * Unknown or missing names count as not connected.
	 */
	public static MessageState getMessageState(String name) {
		for (MessageState state : values()) {
			if (state.name().equals(name))
				return state;
		}
		return DISCONNECTED;
	}
}
