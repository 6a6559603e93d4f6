/*
 * Walks the member collection flow against StandInServer. The scan-to-pay app leads to the amount
 * screen, then member validation by SMS code, then the confirmation screen. That screen either
 * settles by member pay or opens the scanner. The scanner decodes a generated QR image through
 * CameraManager.PICTURE_PROPERTY and pays by micropay. It ends on the result screen directly or
 * through WaitResultActivity, which ends by query, by order message or by cancellation. Every test
 * starts logged in with the ringer silenced, and the static helpers are shared with other tests.
 */
package com.teltalio.customer.weixinpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.camera.CameraManager;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.App;
import com.teltalio.customer.controller.FunctionController;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.message.MessageControll;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

public class MemberCollectionTest extends StandInTest {

	/** seed.json: the member, a payer with 1000.00 and a no-password limit of 200.00, one with 5.00. */
	public static final String PID = "P2201", MEMBER = "13900000001", PAYER = "134567890123456789", POOR = "134567890123450002";

	/** A silent terminal: the scanner's beep needs no media. */
	@Before
	public void signIn() throws Exception {
		login();
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/**
	 * Consumes one started intent, asserts it targets the expected class, and builds that activity
	 * from it.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types key by key at the cursor. */
	static String keys(EditText et, String keys) {
		// Clears the field, then inserts one character at a time at the selection end, so input
		// filters see single keystrokes. The returned text is what the filters kept.
		et.setText("");
		for (char c : keys.toCharArray()) {
			int at = et.getSelectionEnd();
			et.getText().replace(at, at, String.valueOf(c));
		}
		return et.getText().toString();
	}

	static JSONObject memberPay() throws Exception {
		return StandInServer.platform().merchant("C20160001").getJSONObject("memberPay");
	}

	static void registType(ActivityController<?> c, int type) throws Exception {
		// Changes RegistType in the platform's scan config, then pauses and resumes the screen so
		// it reads the config again.
		memberPay().getJSONObject("scanConfig").put("RegistType", type);
		c.pause().resume();
	}

	/** The member checked on the platform for money (as ValidateMainScanActivity does); the reply's data. */
	static String verified(String money) throws Exception {
		PayInterface pi = new PayInterface();
		// Requests an SMS for the member, then verifies with the last code sent. The reply's data
		// is what ConfirmationReceivables takes as its data extra.
		pi.qcodepaysendsms(null, BaseApplication.baseUrl, "C20160001", MEMBER);
		return pi.verifyqcodepaycode(null, BaseApplication.baseUrl, MEMBER, money, "C20160001", "",
				StandInServer.platform().sms.lastCode(MEMBER), PID).data.toString();
	}

	/** The payer shows a payment code to the scanner, which decodes it and pays; the screen it opens. */
	static <T extends Activity> T scan(String code, String money, String phone, Class<T> next) throws Exception {
		// The code is drawn pixel by pixel as a 240 by 240 black-on-white image.
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		File file = File.createTempFile("paycode", ".png");
		ImageIO.write(img, "png", file);
		// CameraManager is pointed at this file through the system property, so the preview reads
		// this image.
		System.setProperty(CameraManager.PICTURE_PROPERTY, file.getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class)
				.putExtra("pid", PID).putExtra("money", money).putExtra("phone", phone);
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		// surfaceCreated is called by hand to start decoding. The capture screen finishes after
		// paying, and the screen it started is returned.
		capture.surfaceCreated(((android.view.SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		waitFor(capture::isFinishing);
		return next(capture, next);
	}

	public static void confirmByPayer(String oid) throws Exception {
		// The payer confirms the pending order with a password through a StandInServer endpoint;
		// flag 1 is expected.
		assertEquals(1, PayInterface.post(BaseApplication.serverIP + "/standin/confirmMicropay", "orderNum", oid,
				"password", "888888").flag);
	}

	static WaitResultActivity waiting() throws Exception {
		// A 300 payment from PAYER with no member phone opens WaitResultActivity instead of the
		// result screen.
		return scan(PAYER, "300", "", WaitResultActivity.class);
	}

	@Test
	public void amountScreenFollowsTheConfigAndChecksTheAmount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The scan-to-pay app is found by its display name and clicked on the main screen.
		for (App app : FunctionController.getApps()) {
			if (app.name.equals("扫码付")) {
				app.onClick(main, "");
			}
		}
		ProductsActivity products = next(main, ProductsActivity.class);
		// ProductsActivity finishes on its own and passes PID on in the intent it starts.
		waitFor(products::isFinishing);
		Intent intent = shadowOf(products).getNextStartedActivity();
		assertEquals(PID, intent.getStringExtra("pid"));
		ActivityController<MainScanInputMoney> c = Robolectric.buildActivity(MainScanInputMoney.class, intent).setup();
		MainScanInputMoney a = c.get();
		CheckBox box = a.findViewById(R.id.check_validate);
		// The needRegist line and the validation box appear once the config loads, with the box
		// unchecked.
		waitFor(() -> a.findViewById(R.id.needRegist).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertFalse(box.isChecked());

		registType(c, 0);
		waitFor(box::isChecked);
		// INVISIBLE is 4, VISIBLE 0 and GONE 8, so the & equals 4 only when both views are
		// INVISIBLE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.needRegist).getVisibility() & box.getVisibility());
		registType(c, 2);
		waitFor(() -> !box.isChecked());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.needRegist).getVisibility() & box.getVisibility());

		EditText money = a.findViewById(R.id.input_money);
		// Filtering drops an eighth digit and a third decimal (1.234 keeps 1.23). ".5" reads back
		// as 0.5, while a lone "." stays as typed.
		assertEquals("1234567", keys(money, "12345678"));
		assertEquals("1.23", keys(money, "1.234"));
		assertEquals("0.5", keys(money, ".5"));
		money.setText("");
		a.findViewById(R.id.confirm).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		money.setText("0");
		a.findViewById(R.id.confirm).performClick();
		assertEquals("输入金额必须大于0", ShadowToast.getTextOfLatestToast());
		// A lone point is refused with the empty-amount message, not the zero one.
		assertEquals(".", keys(money, "."));
		a.findViewById(R.id.confirm).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

		money.setText("100");
		a.findViewById(R.id.confirm).performClick();
		// Without camera permission the first tap only asks for it; once granted, the same tap
		// starts validation with the amount unchanged.
		assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		a.findViewById(R.id.confirm).performClick();
		Intent validate = shadowOf(a).getNextStartedActivity();
		assertEquals(ValidateMainScanActivity.class.getName(), validate.getComponent().getClassName());
		assertEquals("100", validate.getStringExtra("money"));
	}

	@Test
	public void validateSendsTheCodeAndChecksTheMember() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidateMainScanActivity.class)
				.putExtra("pid", PID).putExtra("money", "100");
		ValidateMainScanActivity a = Robolectric.buildActivity(ValidateMainScanActivity.class, intent).setup().get();
		View ok = a.findViewById(R.id.confrim);
		ok.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		set(a, R.id.phone, "12345");
		ok.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		set(a, R.id.phone, MEMBER);
		ok.performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.getCode).performClick();
		waitFor(() -> "验证码已发送!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(a, R.id.getCode).endsWith("秒后可重发"));
		String code = StandInServer.platform().sms.lastCode(MEMBER);
		set(a, R.id.code, "0" + code);
		ok.performClick();
		waitFor(() -> "验证会员有误,请重新验证".equals(ShadowToast.getTextOfLatestToast()));
		set(a, R.id.code, code);
		ok.performClick();
		waitFor(a::isFinishing);
		ConfirmationReceivables confirm = next(a, ConfirmationReceivables.class);
		assertEquals("100.00", text(confirm, R.id.input_money));
		assertEquals("30.00", text(confirm, R.id.integral));
		assertEquals("20.00", text(confirm, R.id.balance));
		// For 100, the confirmation shows 30.00 integral and 20.00 balance applied, leaving 50.0
		// to pay.
		assertEquals("50.0", text(confirm, R.id.real_payment));
	}

	@Test
	public void confirmSettlesByMemberpayOrOpensTheScanner() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationReceivables.class)
				.putExtra("data", verified("40")).putExtra("pid", PID).putExtra("money", "40").putExtra("phone", MEMBER);
		ConfirmationReceivables a = Robolectric.buildActivity(ConfirmationReceivables.class, intent).setup().get();
		// At 40 the confirmation settles at once and opens the result screen without a scanner.
		a.findViewById(R.id.confrim).performClick();
		waitFor(a::isFinishing);
		MainScanResultActivity result = next(a, MainScanResultActivity.class);
		assertEquals("本次成功收款40.00元!", text(result, R.id.money));
		assertEquals(View.GONE, result.findViewById(R.id.union_bean).getVisibility());
		assertEquals("10.00", memberPay().getJSONObject("members").getJSONObject(MEMBER).getString("credit"));
		// Afterwards the member's credit reads 10.00 and the merchant balance equals 12040.
		assertEquals(0, StandInServer.platform().balance("C20160001").compareTo(new java.math.BigDecimal("12040")));

		// Verified again at 100, the confirmation opens the scanner with the member's phone
		// instead.
		intent.putExtra("data", verified("100")).putExtra("money", "100");
		a = Robolectric.buildActivity(ConfirmationReceivables.class, intent).setup().get();
		a.findViewById(R.id.confrim).performClick();
		Intent scanner = shadowOf(a).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scanner.getComponent().getClassName());
		assertEquals(MEMBER, scanner.getStringExtra("phone"));
	}

	@Test
	public void scannedCodePaysByMicropayAndConfirmEndsTheFlow() throws Exception {
		// The member is verified for 100 first, so the scanned payment carries that member.
		verified("100");
		MainScanResultActivity result = scan(PAYER, "100", MEMBER, MainScanResultActivity.class);
		assertEquals("本次成功收款100.00元!", text(result, R.id.money));
		assertEquals(View.VISIBLE, result.findViewById(R.id.union_bean).getVisibility());
		// The award reads 1 yuan for 100 here and 3 yuan for 300 in the wait tests.
		assertEquals("您将获得价值1元的商圈豆奖励!", text(result, R.id.union_bean));
		assertEquals("0.00", memberPay().getJSONObject("members").getJSONObject(MEMBER).getString("cash"));
		result.findViewById(R.id.confrim).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void refusedPaymentShowsTheFailure() throws Exception {
		// POOR holds 5.00, less than 50, so the payment is refused and the result screen offers to
		// pay again.
		MainScanResultActivity result = scan(POOR, "50", "", MainScanResultActivity.class);
		assertEquals("付款人余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, result.findViewById(R.id.payError).getVisibility());
		assertEquals("重新支付", text(result, R.id.confrim));
	}

	@Test
	public void waitEndsByTheQueryOnceThePayerConfirms() throws Exception {
		WaitResultActivity wait = waiting();
		confirmByPayer(wait.getIntent().getStringExtra("orderID"));
		// The main looper is advanced 61 seconds so the screen's timed work runs after the payer
		// has confirmed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(wait::isFinishing);
		MainScanResultActivity result = next(wait, MainScanResultActivity.class);
		assertEquals("本次成功收款300.00元!", text(result, R.id.money));
		assertEquals("您将获得价值3元的商圈豆奖励!", text(result, R.id.union_bean));
	}

	@Test
	public void waitEndsByTheOrderMessage() throws Exception {
		WaitResultActivity wait = waiting();
		// An empty plugin file is created under the screen's files directory before the message
		// login.
		File plugin = new File(wait.getFilesDir(), "plugins/MS/ms.bin");
		plugin.getParentFile().mkdirs();
		plugin.createNewFile();
		MessageControll messages = MessageControll.getInstance(wait);
		assertTrue(messages.login("C20160001", "C20160001"));
		waitFor(() -> messages.isConnected("C20160001"));
		// With the message connection up and no clock advance, the order message alone finishes
		// the wait.
		confirmByPayer(wait.getIntent().getStringExtra("orderID"));
		waitFor(wait::isFinishing);
		assertEquals("本次成功收款300.00元!", text(next(wait, MainScanResultActivity.class), R.id.money));
	}

	@Test
	public void cancelAsksToStopOrKeepWaiting() throws Exception {
		WaitResultActivity wait = waiting();
		// Advances 100 seconds before the cancel tap opens the stop-or-wait dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		wait.findViewById(R.id.tvHeaderRight).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否需要取消收款或继续等待付款", ((TextView) dialog.findViewById(R.id.commom_dialog_content)).getText().toString());
		// Submit keeps waiting: two seconds later the countdown text starts with 17 and the screen
		// is still open.
		dialog.findViewById(R.id.commom_dialog_submit).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(wait, R.id.count_down).startsWith("17"));
		assertFalse(wait.isFinishing());
		wait.findViewById(R.id.tvHeaderRight).performClick();
		// The dialog's cancel button ends collection and finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.commom_dialog_cancel).performClick();
		assertTrue(wait.isFinishing());
	}
}
