/*
 * Drives the coupon write-off screens with Robolectric against the platform run by StandInServer,
 * after a login before each test. Each test opens the entry screen once its manager holds a
 * write-off key, then submits a number, either typed or read from a scanned QR picture. It then
 * builds the result screen from the intent the entry screen started. The tests cover a first and a
 * repeated write-off of one number, numbers the platform refuses, a key made stale by a platform
 * restart, and the links between the hint, explanation and entry screens.
 */
package com.teltalio.customer.writeoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.camera.CameraManager;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.weixinpayment.MipcaActivityCapture;
import com.teltalio.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class WriteOffActivityTest extends StandInTest {

	@Before
	public void signIn() throws Exception {
		// Runs before every test, so each one starts signed in.
		login();
	}

	/** The entry screen once the merchant's key has come. */
	private static WriteOffActivity open() {
		// setup() takes the activity to its resumed state; the wait below returns only once the
		// manager holds the key, so no number is submitted without one.
		WriteOffActivity a = Robolectric.buildActivity(WriteOffActivity.class).setup().get();
		waitFor(() -> a.manager.getWriteOffKey() != null);
		return a;
	}

	/** Types the number, writes it off and opens the result screen it asks for. */
	private static WriteOffResultActivity writeOff(WriteOffActivity a, String number) {
		((EditText) a.findViewById(R.id.et_write_off_no)).setText(number);
		// The answer comes back asynchronously, so result() waits for the started activity rather
		// than reading it straight away.
		a.findViewById(R.id.write_off_confirm).performClick();
		return result(a);
	}

	private static WriteOffResultActivity result(WriteOffActivity a) {
		// Peeking does not consume the queued intent, so the get on the next line still receives
		// it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		// Whether the write-off is accepted or refused, the entry screen is expected to open the
		// same result screen.
		assertEquals(WriteOffResultActivity.class.getName(), next.getComponent().getClassName());
		// Building from the started intent gives the result screen the extras the entry screen put
		// in it.
		return Robolectric.buildActivity(WriteOffResultActivity.class, next).setup().get();
	}

	/**
	 * The view must be a TextView; any other view type fails with a ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void validCouponIsWrittenOffOnceAndGoHomeClosesTheScreens() {
		WriteOffActivity a = open();
		WriteOffResultActivity ok = writeOff(a, "WF0001");
		assertEquals("核销成功", text(ok, R.id.result_hint));
		assertEquals("李娜", text(ok, R.id.wf_customer));
		assertEquals("代金券", text(ok, R.id.wf_type));
		assertEquals("2016.01.01-2099.12.31", text(ok, R.id.wf_endTime));
		assertEquals("50.00", text(ok, R.id.wf_money));
		// Only the date prefix is compared, because the time part depends on when the platform
		// handled the request.
		assertTrue(text(ok, R.id.wf_time).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertEquals("全场通用 满200元可用", text(ok, R.id.wf_goodsInfo));
		// go_on finishes only the result screen and leaves the entry screen open, which is why the
		// same entry screen submits again below.
		ok.findViewById(R.id.go_on).performClick();
		assertTrue(ok.isFinishing());
		assertFalse(a.isFinishing());

		// The same number a second time is now refused, and the reason names when it was written
		// off.
		WriteOffResultActivity failed = writeOff(a, "WF0001");
		assertEquals("核销失败", text(failed, R.id.result_hint));
		// The message passed first shows the actual text if the pattern does not match; a pattern
		// is used because the earlier time varies.
		assertTrue(text(failed, R.id.error_info), text(failed, R.id.error_info).matches("该卡券已于.+核销"));
		failed.findViewById(R.id.tell_customer).performClick();
		// The button opens the dialer with the number filled in; it does not place the call.
		Intent dial = shadowOf(failed).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		// Unlike go_on, go_home finishes both the result screen and the entry screen.
		failed.findViewById(R.id.go_home).performClick();
		assertTrue(failed.isFinishing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusedNumbersCarryThePlatformsReason() {
		WriteOffActivity a = open();
		// An empty number only raises a toast, and no result screen is started.
		a.findViewById(R.id.write_off_confirm).performClick();
		assertEquals("请输入券码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Each pair holds a number and the exact reason the platform is expected to return for it.
		String[][] refused = { { "WF8888", "券码不存在" }, { "WF0004", "该卡券不属于本商户" }, { "WF0003", "该卡券已过期" } };
		for (String[] r : refused) {
			writeOff(a, r[0]);
			// A refusal leaves the manager with no write-off info and the platform's reason as its
			// error; a result screen is still started, because writeOff asserts one.
			assertNull(a.manager.getWriteOffInfo());
			assertEquals(r[1], a.manager.getErrorInfo());
		}
		// A restarted platform has a new key pair: a number encrypted with the old key is refused.
		StandInServer.stop();
		// The entry screen is not reopened, so it still holds the key from before the restart.
		StandInServer.start();
		writeOff(a, "WF0002");
		assertEquals("核销密钥已失效,请重新进入核销", a.manager.getErrorInfo());
	}

	@Test
	public void scannedCouponFillsAndVerifiesItsNumber() throws Exception {
		// A 300 by 300 QR code for a number the other tests never write off, so the platform
		// accepts it.
		BitMatrix m = new QRCodeWriter().encode("WF0002", BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				// Each dark module becomes a black pixel and each light one white; BitMatrix.get
				// takes the column first, then the row.
				image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		File picture = File.createTempFile("coupon", ".png");
		picture.deleteOnExit();
		ImageIO.write(image, "png", picture);
		// CameraManager reads every frame from the file named by this property; without the
		// property, opening the camera throws an IOException.
		System.setProperty(CameraManager.PICTURE_PROPERTY, picture.getPath());
		// A silent phone: the scan screen then vibrates instead of playing its beep.
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The finally clears the property so later tests see no picture, and opening the camera
		// fails for them.
		try {
			WriteOffActivity a = open();
			a.findViewById(R.id.write_off_scan).performClick();
			Intent scan = shadowOf(a).getNextStartedActivity();
			MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
			// surfaceCreated is called directly with the preview's holder; decoding then runs on
			// its own thread, so the test waits for the capture screen to finish.
			capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
			waitFor(capture::isFinishing);
			// Robolectric does not pass results back by itself; this hands the capture screen's
			// result intent to the entry screen, tagged with the request it was started under.
			shadowOf(a).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
			// The scanned number is submitted without typing, and the write-off info on the result
			// screen shows the coupon was accepted.
			assertEquals("王强", result(a).manager.getWriteOffInfo().getMbName());
		} finally {
			System.clearProperty(CameraManager.PICTURE_PROPERTY);
		}
	}

	@Test
	public void hintAndEntryScreensOpenEachOther() {
		WriteOffHintActivity hint = Robolectric.buildActivity(WriteOffHintActivity.class).setup().get();
		// The header link opens the explanation screen.
		hint.findViewById(R.id.tvHeaderRight).performClick();
		assertEquals(UnderstandWriteOffActivity.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
		// to_next opens the entry screen and finishes the hint screen, so the two screens do not
		// stack.
		hint.findViewById(R.id.to_next).performClick();
		assertEquals(WriteOffActivity.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hint.isFinishing());

		WriteOffActivity a = open();
		// The records are on the home screen's tab: the header holds no link to them.
		assertEquals(View.GONE, a.findViewById(R.id.tvHeaderRight).getVisibility());
		// The explanation link opens without finishing the entry screen.
		a.findViewById(R.id.write_off_understand).performClick();
		assertEquals(UnderstandWriteOffActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Going back to the hint screen finishes the entry screen, mirroring to_next above.
		a.findViewById(R.id.write_off_hint).performClick();
		assertEquals(WriteOffHintActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
