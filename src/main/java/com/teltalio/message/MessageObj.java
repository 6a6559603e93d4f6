package com.teltalio.message;

import org.json.JSONObject;

/**
 * Reads one message line {"ReceiveType":..,"MessageType":<int>,"Data":{...}} into a MessageModel.
 * An unknown MessageType gives a null messageType.
 */
public class MessageObj {

	public MessageModel model;

	public MessageObj(JSONObject data) {
		MessageType type = MessageType.getMessageType(data.optInt("MessageType", -1));
		model = new MessageModel(type, data.opt("Data"));
	}
}
