package com.teltalio.customer.permission;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers which runtime permissions the app holds and whether it may show notifications.
 */
public class RequestPermissionProcess {

	/**
	 * 存储权限
	 */
	public static final String[] STORAGE_PERMISSION = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private static RequestPermissionProcess instance;
	private Context mContext;

	public static synchronized RequestPermissionProcess getInstance(Context context) {
		if (instance == null) {
			instance = new RequestPermissionProcess();
		}
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	public boolean checkPermission(String permission) {
		return mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns the given permissions that are not granted, in their order; empty when all are held.
	 */
	public List<String> getNeedRequestPermissiones(String[] permissions) {
		List<String> need = new ArrayList<String>();
		for (String permission : permissions) {
			if (!checkPermission(permission)) {
				need.add(permission);
			}
		}
		return need;
	}

	/**
	 * Before Android 7.0 the app cannot ask, so notifications count as enabled.
	 */
	public boolean isNotificationEnabled() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return true;
		}
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		return manager == null || manager.areNotificationsEnabled();
	}
}
