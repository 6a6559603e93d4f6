package com.teltalio.customer.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import com.teltalio.customer.customer.WeijinBaseActivity;

/**
 * Screen that asks the system for a runtime permission it found missing.
 */
public class BaseRequestPermissionActivity extends WeijinBaseActivity {

	/**
	 * Asks for the permission when it is not held; the answer arrives in
	 * onRequestPermissionsResult with the same request code.
	 */
	public void onCheckResult(int requestCode, String permission) {
		if (RequestPermissionProcess.getInstance(this).checkPermission(permission)) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[] { permission }, requestCode);
		} else {
			showMsg("缺少权限,请在系统设置中开启");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				showMsg("权限被拒绝,该功能无法使用,请在系统设置中开启");
				return;
			}
		}
	}
}
