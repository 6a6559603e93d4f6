/*
 * Checks the notice rows that MainActivity puts in main_home_tops. When a newer version is
 * offered, storage permissions are missing and notifications are off, four rows appear in a fixed
 * order: update, read storage, write storage and notifications. Each row's tap is checked: a
 * permission request, the notification settings screen, and an APK install. When none of these
 * conditions holds, no row appears. The version offered is set through
 * SystemSettingActivityTest.checkVersion.
 */
package com.teltalio.customer.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.tools.SystemSettingActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTopShowTypeTest extends StandInTest {

	private static ViewGroup tops(MainActivity a) {
		return (ViewGroup) a.findViewById(R.id.main_home_tops);
	}

	private static String row(MainActivity a, int i) {
		return ((TextView) tops(a).getChildAt(i)).getText().toString();
	}

	@Test
	public void oneRowPerUpdatePermissionAndNotificationNotice() {
		SystemSettingActivityTest.checkVersion("4.4.5.0");
		Context app = RuntimeEnvironment.getApplication();
		// Notifications are turned off so the fourth row appears.
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(4, tops(a).getChildCount());
		assertEquals("发现新版本,点击更新", row(a, 0));
		assertEquals("需要存储权限,点击授权:" + Manifest.permission.READ_EXTERNAL_STORAGE, row(a, 1));
		assertEquals("需要存储权限,点击授权:" + Manifest.permission.WRITE_EXTERNAL_STORAGE, row(a, 2));
		assertEquals("通知未开启,点击开启收款通知", row(a, 3));

		// Tapping the write-storage row requests that permission alone.
		tops(a).getChildAt(2).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// The queue is cleared so the next read returns the settings intent from the notification
		// row.
		shadowOf(a).clearNextStartedActivities();
		tops(a).getChildAt(3).performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
		tops(a).getChildAt(0).performClick();
		// The update row gets the package asynchronously, so the test waits until an activity is
		// started; that activity gets the Android package-archive type.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
	}

	@Test
	public void noRowWhenNothingApplies() {
		SystemSettingActivityTest.checkVersion("4.4.4.1");
		// Storage permission is granted and notifications are left on, so only the version could
		// add a row, and it does not.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RequestPermissionProcess.STORAGE_PERMISSION);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, tops(a).getChildCount());
	}
}
