package com.teltalio.message;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * Tells whether this app's process is in the foreground, from the running app processes.
 */
public class PhoneStatus {

	private static PhoneStatus instance = null;

	private Context mContext;

	private PhoneStatus(Context mContext) {
		this.mContext = mContext.getApplicationContext();
	}

	public static synchronized PhoneStatus getInstance(Context mContext) {
		if (instance == null)
			instance = new PhoneStatus(mContext);
		return instance;
	}

	/**
	 * Foreground only when this process is listed with IMPORTANCE_FOREGROUND; not listed counts
	 * as closed.
	 */
	public AppliactionState getPhoneStatus() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list != null) {
			int pid = android.os.Process.myPid();
			String name = mContext.getPackageName();
			for (RunningAppProcessInfo info : list) {
				if (info.pid == pid || name.equals(info.processName)) {
					if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						return AppliactionState.ApplicationInFound;
					break;
				}
			}
		}
		return AppliactionState.ApplicationInBackOrClose;
	}
}
