/*
 * Keeps one shared list of message processors and forwards each app state change to them.
 * Registering the same processor twice still leaves one entry. notifyStateChanged copies the list
 * under the lock and calls the processors outside it, so a processor may register or unregister
 * during a call without changing that round.
 */
package com.teltalio.message;

import android.content.Context;

import com.teltalio.message.process.MessageProcessBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the app state (foreground or not) on to every registered message processor.
 */
public class ApplicationStateManager {

	private static ApplicationStateManager instance = null;

	private List<MessageProcessBase> processes = new ArrayList<MessageProcessBase>();

	private ApplicationStateManager() {
	}

	/**
	 * mContext is not used; the first call creates the instance and later calls return it.
	 */
	public static synchronized ApplicationStateManager getInstance(Context mContext) {
		if (instance == null)
			instance = new ApplicationStateManager();
		return instance;
	}

	public synchronized void regist(MessageProcessBase process) {
		if (!processes.contains(process))
			processes.add(process);
	}

	public synchronized void unRegist(MessageProcessBase process) {
		processes.remove(process);
	}

	public void notifyStateChanged(AppliactionState state) {
		List<MessageProcessBase> list;
		synchronized (this) {
			list = new ArrayList<MessageProcessBase>(processes);
		}
		for (MessageProcessBase process : list) {
			process.onStateChanged(state);
		}
	}
}
