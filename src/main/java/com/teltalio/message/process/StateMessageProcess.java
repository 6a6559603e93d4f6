/*
 * One of the two processors getProcess creates; each message it handles gives exactly one callback
 * notification.
 */
package com.teltalio.message.process;

import android.content.Context;

import com.teltalio.message.MessageState;
import com.teltalio.message.MessageType;

import org.json.JSONObject;

/**
 * Handles State messages: the content {"State":"CONNECTED"} goes to the callbacks as a
 * MessageState.
 */
public class StateMessageProcess extends MessageProcessBase {

	public StateMessageProcess(Context mContext) {
		super(mContext);
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.State;
	}

	@Override
	public void processMesage(Object obj) {
		// A JSON object gives its State field, any other object its text, and null stays null; any
		// name other than CONNECTED, null included, becomes DISCONNECTED, e.g. {"State":"OPEN"}
		// gives DISCONNECTED.
		String name = null;
		if (obj instanceof JSONObject)
			name = ((JSONObject) obj).optString("State");
		else if (obj != null)
			name = obj.toString();
		notifyCallBack(MessageState.getMessageState(name));
	}
}
