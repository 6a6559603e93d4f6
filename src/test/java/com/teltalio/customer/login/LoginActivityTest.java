/*
 * Tests LoginActivity through its account and password fields and its login button. It checks that
 * empty fields are refused locally, that the server's error message is shown for a wrong password,
 * and that a good login stores the user in BaseApplication and updates the mine tab. It also
 * checks that a login started through lanuch forwards to its target screen with the bundle, and
 * that login and logout survive the application's onCreate. ACCOUNT, PASSWORD and login() come
 * from StandInTest.
 */
package com.teltalio.customer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StandInTest {

	/**
	 * Fills both fields and clicks login; the activity is returned so the call can be chained.
	 */
	private static LoginActivity type(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.et_login_account)).setText(account);
		((EditText) activity.findViewById(R.id.et_login_passwd)).setText(password);
		activity.findViewById(R.id.bt_login).performClick();
		return activity;
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedWithoutARequest() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each empty field has its own toast, and the account is checked first.
		type(activity, "", PASSWORD);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(activity, ACCOUNT, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No dialog appears for empty fields, so no login request was sent.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsThePlatformsErrorAndStays() {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, ACCOUNT, "000000");
		// The server's answer arrives asynchronously, so the test waits for any toast before
		// reading the message.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(BaseApplication.isLogin());
	}

	@Test
	public void rightPasswordStoresTheUserAndTheMineTabShowsTheName() {
		// The login screen is reached the way a logged-out user reaches it, by tapping the user
		// view on the mine tab.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.main_mine_user).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		type(activity, ACCOUNT, PASSWORD);
		// A successful login finishes the login screen once the server has answered.
		waitFor(activity::isFinishing);
		assertTrue(BaseApplication.isLogin());
		assertEquals("C20160001", BaseApplication.getLoginUser().getCustomerID());
		assertEquals("兰州明珠商贸有限公司", BaseApplication.getLoginUser().getCustomerName());

		// Pausing and resuming makes MainActivity show the stored user again; tab 3 is the mine
		// tab.
		main.pause().resume();
		TabHost tabs = MainActivity.getmTabHost();
		tabs.setCurrentTab(3);
		assertEquals("兰州明珠商贸有限公司", ((TextView) main.get().findViewById(R.id.main_mine_user)).getText().toString());
	}

	@Test
	public void loginOpensTheTargetWithTheBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("code", "2,72");
		bundle.putString("content", "提现");
		// lanuch is started from the application context, so the launch is recorded on the
		// application's shadow rather than on an activity.
		LoginActivity.lanuch(RuntimeEnvironment.getApplication(), ProductsActivity.class, bundle);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(activity, ACCOUNT, PASSWORD);
		waitFor(activity::isFinishing);
		// After login the target screen is started with each bundle entry as an extra.
		Intent target = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductsActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("2,72", target.getStringExtra("code"));
		assertEquals("提现", target.getStringExtra("content"));
	}

	@Test
	public void logoutFromTheStoredStateLastsAfterARestart() throws Exception {
		login();
		// Calling onCreate again loads the stored login state, as a restart would.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(BaseApplication.isLogin());
		BaseApplication.delLoginUser();
		// After delLoginUser the reloaded state has no user, so the logout was stored and not only
		// kept in memory.
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(BaseApplication.isLogin());
	}
}
