/*
 * Pairs a decoded message type with its raw content; the type may be null.
 */
package com.teltalio.message;

/**
 * 一条解码后的消息：类型和内容
 */
public class MessageModel {

	public MessageType messageType;

	public Object obj;

	public MessageModel(MessageType messageType, Object obj) {
		this.messageType = messageType;
		this.obj = obj;
	}
}
