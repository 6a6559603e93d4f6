/*
 * Tests of the home grid. tap pages MainActivity's grid back to its first page, then forward until
 * it finds a cell with the given name, clicks it and returns the started intent. When logged out,
 * product items go to LoginActivity, which carries the target class and params. When logged in,
 * they open ProductsActivity with code, title and content. loginWithout logs in for real and
 * blanks chosen keys before saving the user, so the refusal paths run; the other controller tests
 * reuse these helpers.
 */
package com.teltalio.customer.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.customer.Authentication.AuthenticationMainActivity;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.bankcardauthentication.BankCardAuthenticationMainActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.writeoff.WriteOffActivity;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FunctionControllerTest extends StandInTest {

	/** Items that open the product screen, with their scene codes. */
	private static final String[][] PRODUCT_ITEMS = { { "卡号归集", "5,13,10,80" }, { "二维码扫码付", "89,90" },
			{ "扫码付", "22,25" }, { "账户查询", "8" }, { "提现", "2,72" }, { "终端转账", "62" }, { "信用卡还款", "7" } };

	/** Taps the grid cell named name, paging to it, and returns the screen it started (or null). */
	static Intent tap(MainActivity main, String name) {
		// Clicks prev until it is disabled, so the search always starts from the first page.
		View prev = main.findViewById(R.id.main_home_prev);
		while (prev.isEnabled()) {
			prev.performClick();
		}
		// Ends either by returning on a match or by failing the assert once next is disabled on
		// the last page.
		while (true) {
			ViewGroup grid = (ViewGroup) main.findViewById(R.id.main_home_grid);
			for (int r = 0; r < grid.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) grid.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					View cell = row.getChildAt(c);
					if (name.equals(((TextView) cell.findViewById(R.id.app_name)).getText().toString())) {
						// Clearing toasts first means a toast read after tap came from this click;
						// a click that starts nothing returns null.
						ShadowToast.reset();
						cell.performClick();
						return shadowOf(main).getNextStartedActivity();
					}
				}
			}
			View next = main.findViewById(R.id.main_home_next);
			assertTrue("no item " + name, next.isEnabled());
			next.performClick();
		}
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Logs the seed merchant in with the given login data keys emptied (SystemConfig's too). */
	static void loginWithout(String... keys) throws Exception {
		// Logs in with the shared account. Each key found at the top level of the response data is
		// blanked there, and any other key inside SystemConfig; getJSONObject throws if
		// SystemConfig is missing.
		Response res = PayManager.getInstance(BaseApplication.baseUrl).login(RuntimeEnvironment.getApplication(), ACCOUNT, PASSWORD);
		JSONObject data = (JSONObject) res.data;
		for (String key : keys) {
			(data.has(key) ? data : data.getJSONObject("SystemConfig")).put(key, "");
		}
		BaseApplication.saveLoginUser(ACCOUNT, data);
	}

	private static void assertTarget(Intent login, Class<?> target) {
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The target screen travels as a serializable extra, so the login screen can go on to it.
		assertEquals(target, login.getSerializableExtra("targetClass"));
	}

	@Test
	public void loggedOutEachItemLogsInFirstExceptIdentity() {
		MainActivity main = main();
		for (String[] item : PRODUCT_ITEMS) {
			Intent login = tap(main, item[0]);
			assertTarget(login, ProductsActivity.class);
			Bundle params = login.getBundleExtra("params");
			assertEquals(item[1], params.getString("code"));
			assertEquals(item[0], params.getString("content"));
		}
		assertTarget(tap(main, "核销"), WriteOffActivity.class);
		assertTarget(tap(main, "银行卡认证"), BankCardAuthenticationMainActivity.class);
		// Identity authentication skips the login screen: it starts nothing and shows the 请登录
		// toast.
		assertNull(tap(main, "身份认证"));
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedInEachItemOpensItsScreen() throws Exception {
		login();
		MainActivity main = main();
		for (String[] item : PRODUCT_ITEMS) {
			Intent products = tap(main, item[0]);
			assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
			assertEquals(item[1], products.getStringExtra("code"));
			assertEquals(item[0], products.getStringExtra("title"));
			assertEquals(item[0], products.getStringExtra("content"));
		}
		Intent auth = tap(main, "身份认证");
		assertEquals(AuthenticationMainActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("1", auth.getStringExtra("status"));
		assertEquals(BankCardAuthenticationMainActivity.class.getName(), tap(main, "银行卡认证").getComponent().getClassName());
	}

	@Test
	public void writeOffAsksForTheCameraAndOpensOnceHeld() throws Exception {
		login();
		MainActivity main = main();
		// With the camera denied, tapping 核销 starts the permission request instead of
		// WriteOffActivity.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tap(main, "核销").getAction());
		assertArrayEquals(new String[] { Manifest.permission.CAMERA },
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertEquals(WriteOffActivity.class.getName(), tap(main, "核销").getComponent().getClassName());
	}

	@Test
	public void withoutDeviceModelOrPayCodeAddressTheItemsRefuse() throws Exception {
		// Blank DeviceModel refuses the four device items with a toast; blank OPCURL makes the QR
		// pay item show a dialog instead.
		loginWithout("DeviceModel", "OPCURL");
		MainActivity main = main();
		for (String name : new String[] { "卡号归集", "账户查询", "终端转账", "信用卡还款" }) {
			assertNull(name, tap(main, name));
			assertEquals("该功能不支持该用户的设备", ShadowToast.getTextOfLatestToast());
		}
		assertNull(tap(main, "二维码扫码付"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("缺少付款码地址(OCPURL)相关配置,请联系客服处理!",
				((TextView) dialog.findViewById(R.id.normal_dialog_message)).getText().toString());
	}
}
