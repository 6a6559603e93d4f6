/*
 * Covers the first registration screen, where a merchant agrees to the terms and enters a phone
 * and an activation or device code. It tests the entry from the Mine tab, the agreement list, the
 * order of input checks, and where a known code leads. One code type opens RegistActivity at once
 * and sends an SMS; another goes through RegistReadSwiperActivity first. Either way the form
 * receives phoneNum and POSSerial. PHONE and checked() are shared with the later registration
 * tests, which start from the intent checked() returns.
 */
package com.teltalio.customer.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.weixinpayment.MipcaActivityCapture;
import com.teltalio.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegistCheckDCodeActivityTest extends StandInTest {

	/**
	 * RegistBankActivityTest looks the merchant up on the platform by this number.
	 */
	static final String PHONE = "13900000002";

	/**
	 * All three inputs are set before the tap, so each call replaces whatever an earlier call
	 * left.
	 */
	private static RegistCheckDCodeActivity next(RegistCheckDCodeActivity a, boolean agree, String phone, String code) {
		((CheckBox) a.findViewById(R.id.check_agree)).setChecked(agree);
		((EditText) a.findViewById(R.id.regist_eidt_phone)).setText(phone);
		((EditText) a.findViewById(R.id.regist_eidt_jihuo)).setText(code);
		a.findViewById(R.id.regist_bt_next).performClick();
		return a;
	}

	private static void refuses(RegistCheckDCodeActivity a, String phone, String code, String msg) {
		// The toast count is taken first, so the wait only ends on a toast raised by this tap and
		// not by an older one.
		int shown = ShadowToast.shownToastCount();
		next(a, true, phone, code);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
	}

	/** Checks the code on the screen and waits until it leads on. */
	private static RegistCheckDCodeActivity check(RegistCheckDCodeActivity a, String code) {
		next(a, true, PHONE, code);
		// peek leaves the intent queued, so callers can still take it with getNextStartedActivity.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return a;
	}

	/** Checks the code and follows the flow to the registration form. */
	static Intent checked(String code) {
		return shadowOf(check(Robolectric.buildActivity(RegistCheckDCodeActivity.class).setup().get(), code)).getNextStartedActivity();
	}

	@Test
	public void theMineTabOpensItAndAnAgreementRowOpensItsPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 3 holds the main_mine_regist entry.
		MainActivity.getmTabHost().setCurrentTab(3);
		main.findViewById(R.id.main_mine_regist).performClick();
		RegistCheckDCodeActivity a = Robolectric.buildActivity(RegistCheckDCodeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = a.findViewById(R.id.agreeme_list);
		// The agreement rows load asynchronously; two are expected.
		waitFor(() -> list.getAdapter().getCount() == 2);
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.agreement_hint);
		assertEquals("<<商户注册协议>>", row.getText().toString());
		shadowOf(list).performItemClick(1);
		Intent page = shadowOf(a).getNextStartedActivity();
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, page).setup().get();
		// The page address is the configured base string followed by the file name of the tapped
		// row; row 1 gives privacy.html.
		assertEquals(a.getString(R.string.regist_agreement_show_url) + "privacy.html",
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void theFormIsRefusedUntilAgreedWithAPhoneAndAKnownHexCode() {
		RegistCheckDCodeActivity a = Robolectric.buildActivity(RegistCheckDCodeActivity.class).setup().get();
		// Agreement is checked first, even with a valid phone and code.
		next(a, false, PHONE, "8A3F21C0");
		assertEquals("请同意注册协议", ShadowToast.getTextOfLatestToast());
		// Next come the phone format, an empty code, a non-hex character (G), and finally a
		// well-formed code the platform does not know.
		refuses(a, "1390000000", "8A3F21C0", "请输入正确的手机号码");
		refuses(a, PHONE, "", "请输入激活码或设备码");
		refuses(a, PHONE, "8A3G21C0", "请输入正确激活码0到9、A到F");
		refuses(a, PHONE, "ABCDEF", "激活码或设备号不存在");
		// None of the refusals started a screen.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aCodeOfPosType5OpensTheFormAndSendsTheSms() {
		// A lowercase hex code is accepted and passed on unchanged as POSSerial.
		RegistCheckDCodeActivity first = check(Robolectric.buildActivity(RegistCheckDCodeActivity.class).setup().get(), "8a3f21c0");
		Intent form = shadowOf(first).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(PHONE, form.getStringExtra("phoneNum"));
		assertEquals("8a3f21c0", form.getStringExtra("POSSerial"));
		// Reaching the form also means the platform sent a code to the phone.
		assertNotNull(StandInServer.platform().sms.lastCode(PHONE));

		// The form's back key opens a new check screen and leaves this one open: one tap there opens one form.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, form).setup().get();
		regist.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		RegistCheckDCodeActivity again = Robolectric.buildActivity(RegistCheckDCodeActivity.class,
				shadowOf(regist).getNextStartedActivity()).setup().get();
		assertEquals(RegistActivity.class.getName(), shadowOf(check(again, "8a3f21c0")).getNextStartedActivity().getComponent().getClassName());
		// The first check screen started nothing more after the second one was used.
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void anotherTypeReadsTheSwiperFirst() {
		// The code's type picks the route; this code leads to reading the swiper first.
		Intent read = checked("5E6F7A8B");
		assertEquals(RegistReadSwiperActivity.class.getName(), read.getComponent().getClassName());
		RegistReadSwiperActivity swiper = Robolectric.buildActivity(RegistReadSwiperActivity.class, read).setup().get();
		swiper.findViewById(R.id.swiper_read).performClick();
		Intent form = shadowOf(swiper).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(PHONE, form.getStringExtra("phoneNum"));
		// POSSerial is then the serial read from the swiper, not the typed code.
		assertEquals("66000B1C2D", form.getStringExtra("POSSerial"));
	}

	@Test
	public void theScanIconFillsTheCodeFromTheScannedAddress() {
		// With camera permission already granted, the scan icon starts MipcaActivityCapture
		// directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		RegistCheckDCodeActivity a = Robolectric.buildActivity(RegistCheckDCodeActivity.class).setup().get();
		a.findViewById(R.id.regist_img_jihuo_scan).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// Only the file name of the last path segment, without its extension, ends up in the code
		// field.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ScanCode", "http://127.0.0.1/act/5E6F7A8B.aspx"));
		assertEquals("5E6F7A8B", ((EditText) a.findViewById(R.id.regist_eidt_jihuo)).getText().toString());
	}
}
