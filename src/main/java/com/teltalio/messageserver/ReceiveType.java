package com.teltalio.messageserver;

/**
 * 消息的接收方，消息里 ReceiveType 的值
 */
public enum ReceiveType {
	Customer
}
