/*
 * Tests of ProductProcessController.process, which maps a scene code and product to the screen to
 * start, and of ProcessController's step list. route calls process from MainActivity with a
 * product built from the code and returns the started intent. title builds that screen to read its
 * header. The first test walks a table of codes, including combined codes and codes that start
 * nothing. The second blanks DeviceModel to reach the refusals, and the third steps back through a
 * two-action process.
 */
package com.teltalio.customer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.account.credit.CreditCardPayment;
import com.teltalio.customer.account.extraction.PutForwardActivity;
import com.teltalio.customer.account.transfer.TransferPaymentMainActivity;
import com.teltalio.customer.customer.fragment.PayActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.qrcodepayment.QRcodePaymentActivity;
import com.teltalio.customer.tools.QueryCardBalanceActivity;
import com.teltalio.customer.tools.charge.ChargeInputActivity;
import com.teltalio.customer.tools.collection.CollectionActivity;
import com.teltalio.customer.tools.fastrecharge.FastpaymentActivity;
import com.teltalio.customer.tools.flightticket.FlightTicketActivity;
import com.teltalio.customer.tools.gamecharge.GameChargeActivity;
import com.teltalio.customer.tools.lifepayment.LifePaymentActivity;
import com.teltalio.customer.tools.trainticket.TrainTicketActivity;
import com.teltalio.customer.weixinpayment.MainScanInputMoney;
import com.teltalio.model.ProcessAction;
import com.teltalio.util.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProductProcessControllerTest extends StandInTest {

	/**
	 * The PID is "P" plus the code and the name is "产品" plus the code, so code "17" gives PID
	 * "P17" and each screen can be tied back to its code.
	 */
	private static Product product(String code) throws Exception {
		return new Product(new JSONObject().put("PID", "P" + code).put("Code", code).put("PName", "产品" + code));
	}

	/** Routes a product of the code from the home screen and returns the screen started (or null). */
	private static Intent route(Activity from, String code, String content) throws Exception {
		// Reset so that a toast read after a null intent belongs to this route.
		ShadowToast.reset();
		ProductProcessController.process(from, code, product(code), null, content);
		return shadowOf(from).getNextStartedActivity();
	}

	private static String title(Class<? extends Activity> screen, Intent intent) {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		return ((TextView) a.findViewById(R.id.tvHeaderCenter)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachSceneCodeOpensItsScreenWithItsProduct() throws Exception {
		login();
		MainActivity main = FunctionControllerTest.main();
		// Caches a process of one SEND action for code "7". The refusal test, which has no such
		// cache, gets the no-process toast for that code instead.
		SharedPreferenceUtils.saveCustomerProducts(main, "C20160001", "7", "[]", "[{\"ActionType\":\"SEND\"}]", "1");
		// Combined codes such as "2,72" or "5,13" route like their parts, and "6", "18" and "1"
		// start nothing.
		Object[][] routes = { { "8", QueryCardBalanceActivity.class }, { "2", PutForwardActivity.class },
				{ "72", PutForwardActivity.class }, { "2,72", PutForwardActivity.class },
				{ "17", FastpaymentActivity.class }, { "26", FastpaymentActivity.class }, { "3", GameChargeActivity.class },
				{ "4", ChargeInputActivity.class }, { "5", PayActivity.class }, { "10", PayActivity.class },
				{ "80", PayActivity.class }, { "13", PayActivity.class }, { "5,13", PayActivity.class },
				{ "11", LifePaymentActivity.class }, { "14", FlightTicketActivity.class },
				{ "15", TrainTicketActivity.class }, { "19", CollectionActivity.class },
				{ "22", MainScanInputMoney.class }, { "25", MainScanInputMoney.class },
				{ "22,25", MainScanInputMoney.class }, { "7", CreditCardPayment.class },
				{ "62", TransferPaymentMainActivity.class }, { "89", QRcodePaymentActivity.class },
				{ "90", QRcodePaymentActivity.class }, { "89,90", QRcodePaymentActivity.class }, { "6", null },
				{ "18", null }, { "1", null } };
		for (Object[] route : routes) {
			String code = (String) route[0];
			Class<? extends Activity> screen = (Class<? extends Activity>) route[1];
			Intent intent = route(main, code, "");
			if (screen == null) {
				assertNull(code, intent);
				continue;
			}
			assertEquals(code, screen.getName(), intent.getComponent().getClassName());
			// The withdrawal screen is only checked for being started; no product extra is checked
			// for it.
			if (screen == PutForwardActivity.class) {
				continue;
			}
			Product p = (Product) intent.getSerializableExtra("product");
			// Some screens get the whole product as a serializable extra, others only its pid;
			// either way it must be "P" plus the code.
			assertEquals(code, "P" + code, p != null ? p.getPID() : intent.getStringExtra("pid"));
			// Screens that are only opened show a title; the others have logic of their own.
			String expected = intent.hasExtra("title") ? "产品" + code : screen == CreditCardPayment.class ? "信用卡还款"
					: screen == TransferPaymentMainActivity.class ? "终端转账" : null;
			if (expected != null) {
				assertEquals(code, expected, title(screen, intent));
			}
		}
		// Content passed to process becomes the PayActivity header, in place of the product name.
		assertEquals("刷卡收款", title(PayActivity.class, route(main, "5", "刷卡收款")));
	}

	@Test
	public void withoutDeviceModelOrProcessTheScreenIsRefused() throws Exception {
		FunctionControllerTest.loginWithout("DeviceModel");
		MainActivity main = FunctionControllerTest.main();
		// These codes need the device model, so each is refused with the same toast.
		for (String code : new String[] { "8", "5", "10", "80", "13", "5,13" }) {
			assertNull(code, route(main, code, ""));
			assertEquals("该功能不支持该用户的设备", ShadowToast.getTextOfLatestToast());
		}
		// Code "7" gets past the device check but has no cached process.
		assertNull(route(main, "7", ""));
		assertEquals("没有可执行的流程", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void steppingBackFurtherThanTheFlowWentStartsItAgain() {
		List<ProcessAction> pas = ProcessAction.onParse("[{\"ActionType\":\"SWIPE\"},{\"ActionType\":\"SEND\"}]");
		ProcessController.initProcess(pas);
		// Both actions are taken, so the flow is at its end.
		ProcessController.getNexProcessAction();
		ProcessController.getNexProcessAction();
		// Stepping back three when only two were taken starts the flow again, so the next action
		// is the first one.
		ProcessController.returnProcessAction(3);
		assertSame(pas.get(0), ProcessController.getNexProcessAction());
		// Clears ProcessController's static state so later tests start with no flow.
		ProcessController.exitProcess();
	}
}
