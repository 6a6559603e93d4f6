/*
 * Tests of ProductsActivity. The screen signs the merchant in when needed and queries products for
 * the codes in its intent, caching them per code. It then lists them, routes a single product at
 * once, asks for confirmation first, or shows a toast and closes. open starts it through
 * ProductsActivity.open from MainActivity and builds it from the captured intent. Assertions read
 * the platform's sign-in state, the customer_products preferences and the next started activity.
 */
package com.teltalio.customer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.account.credit.CreditCardPayment;
import com.teltalio.customer.customer.fragment.PayActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.tools.QueryCardBalanceActivity;
import com.teltalio.model.ProcessAction;
import com.teltalio.payplugin.PayManager;
import com.teltalio.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProductsActivityTest extends StandInTest {

	/**
	 * It does not log in; each test calls login() first when it needs to.
	 */
	private static ProductsActivity open(String code) {
		MainActivity main = FunctionControllerTest.main();
		ProductsActivity.open("标题", main, code, "内容");
		return Robolectric.buildActivity(ProductsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String title(android.app.Activity screen) {
		return ((TextView) screen.findViewById(R.id.tvHeaderCenter)).getText().toString();
	}

	@Test
	public void gridItemSignsInListsTheProductsAndATapRoutesIt() throws Exception {
		login();
		MainActivity main = FunctionControllerTest.main();
		Intent intent = FunctionControllerTest.tap(main, "卡号归集");
		Context app = RuntimeEnvironment.getApplication();
		// Before the screen loads, the merchant is not signed in; loading it signs in both on the
		// platform and in PayManager.
		assertFalse(PayManager.isSignIn(app, ACCOUNT));
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
		// The list view appears only once products have loaded, so its presence marks the end of
		// the query.
		waitFor(() -> products.findViewById(R.id.channels_list) != null);
		assertTrue(StandInServer.platform().isSignedIn("C20160001"));
		assertTrue(PayManager.isSignIn(app, ACCOUNT));
		ListView list = (ListView) products.findViewById(R.id.channels_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("选择产品", title(products));
		// Each code's products are cached under that code.
		SharedPreferences cache = app.getSharedPreferences("customer_products", Context.MODE_PRIVATE);
		// Keys have the form customerID_code_products, one for each single code, even though the
		// item asked for several codes at once.
		assertTrue(cache.getString("C20160001_5_products", "").contains("P0502"));
		assertTrue(cache.getString("C20160001_13_products", "").contains("P1301"));

		// Row 1 is product P0502; tapping it routes to PayActivity, whose header shows the product
		// name.
		shadowOf(list).performItemClick(1);
		Intent pay = shadowOf(products).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("P0502", ((Product) pay.getSerializableExtra("product")).getPID());
		assertEquals("银行卡收款(优惠费率)", title(Robolectric.buildActivity(PayActivity.class, pay).setup().get()));
	}

	@Test
	public void aSingleProductIsCachedWithItsProcessAndRoutedAtOnce() throws Exception {
		login();
		// Signing in beforehand lets the screen go straight to the product query.
		PayManager.getInstance(BaseApplication.baseUrl).signIn(RuntimeEnvironment.getApplication(), ACCOUNT);
		ProductsActivity products = open("7");
		waitFor(products::isFinishing);
		Intent credit = shadowOf(products).getNextStartedActivity();
		assertEquals(CreditCardPayment.class.getName(), credit.getComponent().getClassName());
		// The credit card screen gets the pid and the process list in ListPA: two actions,
		// starting with SWIPE.
		assertEquals("P0701", credit.getStringExtra("pid"));
		@SuppressWarnings("unchecked")
		List<ProcessAction> actions = (List<ProcessAction>) credit.getSerializableExtra("ListPA");
		assertEquals("SWIPE", actions.get(0).getActionType());
		assertEquals(2, actions.size());
		// The product version is cached under customerID_7_version.
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("customer_products", Context.MODE_PRIVATE)
				.getString("C20160001_7_version", null));
	}

	/** The ApplyID dialog, once it is the latest dialog (the query's progress dialog comes first). */
	private static Dialog applyDialog() {
		// While the query runs, its progress dialog is the latest one, so only a dialog with a
		// normal_dialog_message view counts.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.findViewById(R.id.normal_dialog_message) != null ? dialog : null;
	}

	@Test
	public void anApplyIdIsConfirmedFirst() throws Exception {
		login();
		ProductsActivity products = open("8");
		waitFor(() -> applyDialog() != null);
		Dialog dialog = applyDialog();
		assertEquals("查询余额需要刷卡并输入银行卡密码,是否继续?",
				((TextView) dialog.findViewById(R.id.normal_dialog_message)).getText().toString());
		dialog.findViewById(R.id.normal_dialog_negative).performClick();
		assertTrue(products.isFinishing());
		// Declining closes the screen without starting anything.
		assertNull(shadowOf(products).getNextStartedActivity());

		ProductsActivity again = open("8");
		// The first run's dialog may still be the latest one, so the wait also requires a
		// different dialog.
		waitFor(() -> applyDialog() != null && applyDialog() != dialog);
		applyDialog().findViewById(R.id.normal_dialog_positive).performClick();
		assertTrue(again.isFinishing());
		Intent query = shadowOf(again).getNextStartedActivity();
		assertEquals(QueryCardBalanceActivity.class.getName(), query.getComponent().getClassName());
		assertEquals("P0801", ((Product) query.getSerializableExtra("product")).getPID());
	}

	@Test
	public void noProductsOrAFailedQueryToastAndClose() throws Exception {
		login();
		// Code "62" returns no products, so the screen shows a toast and finishes.
		ProductsActivity none = open("62");
		waitFor(none::isFinishing);
		assertEquals("当前没有可用产品!", ShadowToast.getTextOfLatestToast());

		// A saved user with customerID C0 makes the query fail; the toast joins the platform's
		// error code and message with a colon.
		BaseApplication.saveLoginUser(ACCOUNT, new org.json.JSONObject().put("customerID", "C0"));
		ProductsActivity failed = open("7");
		waitFor(failed::isFinishing);
		assertEquals("2001:商户不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(failed).getNextStartedActivity());
	}
}
