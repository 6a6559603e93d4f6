package com.teltalio.message;

/**
 * 消息类型，value 是消息里 MessageType 的值
 */
public enum MessageType {
	// 连接状态
	State(0),
	// 订单
	Order(1);

	private int value;

	private MessageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for a value no type has.
	 */
	public static MessageType getMessageType(int value) {
		for (MessageType type : values()) {
			if (type.value == value)
				return type;
		}
		return null;
	}
}
