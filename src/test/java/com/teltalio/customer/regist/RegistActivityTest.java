/*
 * Tests RegistActivity, the merchant registration form reached after
 * RegistCheckDCodeActivityTest.checked has verified PHONE. The package-private helpers play the
 * camera app, the date picker and the text fields. refuses presses confirm and expects a message
 * either as a field error or as a toast, and registered fills the whole form and returns the
 * bank-card screen's intent. The tests cover a full registration, each validation message in the
 * order the form checks them, the back key, and resending the SMS code after its countdown.
 */
package com.teltalio.customer.regist;

import static com.teltalio.customer.regist.RegistCheckDCodeActivityTest.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.enty.Customer;
import com.teltalio.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class RegistActivityTest extends StandInTest {

	/**
	 * An ID number the form accepts. The validation test shows that a 17-character number fails
	 * the format check and that one differing only in its last character is refused with another
	 * message.
	 */
	static final String IDS = "620102198001011239";

	/** Taps the photo view and takes the camera app's request, whose EXTRA_OUTPUT names the picture. */
	private static Intent camera(Activity a, int view) {
		// Both permissions are granted up front, so the tap goes straight to the camera instead of
		// asking for permissions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		a.findViewById(view).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// Robolectric records a for-result launch in the plain started queue too, so it is removed
		// there; otherwise the peekNextStartedActivity in registered would find the camera instead
		// of the bank-card screen.
		shadowOf(a).getNextStartedActivity();
		// The picture's folder is created so the file can be written.
		picture(camera).getParentFile().mkdirs();
		return camera;
	}

	private static File picture(Intent camera) {
		return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** Plays the camera app: writes a picture to the EXTRA_OUTPUT it is given and returns RESULT_OK. */
	static void photo(Activity a, int view) throws Exception {
		Intent camera = camera(a, view);
		File file = picture(camera);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A small 40 by 30 PNG is enough for the upload; PNG is lossless, so the quality
			// argument has no effect.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The toast count is taken before the result is delivered, so the wait below reacts only
		// to the upload's own toast.
		int shown = ShadowToast.shownToastCount();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(true, ShadowToast.getTextOfLatestToast().endsWith("上传成功！"));
		// no picture is left for the next photo to find
		file.delete();
	}

	/** Plays a camera app that returns RESULT_OK but leaves an empty picture. */
	static void emptyPhoto(Activity a, int view) throws Exception {
		Intent camera = camera(a, view);
		// A zero-byte file stands for a camera that returned without writing anything, so no
		// upload toast is awaited.
		picture(camera).createNewFile();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		picture(camera).delete();
	}

	static void type(Activity a, int view, String text) {
		((TextView) a.findViewById(view)).setText(text);
	}

	static void date(Activity a, int view, int year, int month, int day) {
		a.findViewById(view).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (2015, 5, 1) is shown as 2015-06-01.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the date-set callback runs before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static RegistActivity form() {
		return Robolectric.buildActivity(RegistActivity.class, RegistCheckDCodeActivityTest.checked("8A3F21C0")).setup().get();
	}

	/** Confirm shows msg on the field given, else as a toast. */
	static void refuses(Activity a, String msg, int... field) {
		// Toasts are reset so that an older toast cannot satisfy the wait below.
		ShadowToast.reset();
		a.findViewById(R.id.confirm).performClick();
		if (field.length > 0) {
			// getError returns a CharSequence, so String.valueOf turns it into a string; a missing
			// error becomes "null".
			assertEquals(msg, String.valueOf(((EditText) a.findViewById(field[0])).getError()));
		} else {
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(msg, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Registers the merchant of PHONE through the form; returns the intent of the bank card screen. */
	static Intent registered() throws Exception {
		RegistActivity a = form();
		type(a, R.id.et_customerName, "兰州新月超市");
		type(a, R.id.et_passwd, "abc12345");
		type(a, R.id.et_passwd2, "abc12345");
		// The field named et_mobilePhone holds the verification code, here the last SMS code sent
		// to PHONE.
		type(a, R.id.et_mobilePhone, StandInServer.platform().sms.lastCode(PHONE));
		for (int view : new int[]{R.id.idsfont, R.id.idsback, R.id.holderid, R.id.ivSalesmamBack}) {
			photo(a, view);
		}
		type(a, R.id.etLegalName, "李月");
		type(a, R.id.et_ids, IDS);
		date(a, R.id.etDateStart, 2015, 5, 1);
		((CheckBox) a.findViewById(R.id.check_long)).setChecked(true);
		type(a, R.id.etLegalAdress, "兰州市城关区庆阳路1号");
		a.findViewById(R.id.confirm).performClick();
		// Registration is answered asynchronously, so the test waits until the bank-card screen
		// has been started.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void aFullFormRegistersTheMerchantAndOpensTheBankCardStep() throws Exception {
		Intent bank = registered();
		assertEquals(RegistBankActivity.class.getName(), bank.getComponent().getClassName());
		Customer customer = (Customer) bank.getSerializableExtra("customer");
		assertEquals("兰州新月超市", customer.getCustomerName());
		// The customer passed on must carry the id the server stored for PHONE.
		assertEquals(customer.getCustomerID(), StandInServer.platform().merchant(PHONE).getJSONObject("info").getString("customerID"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFormRefusesEachMissingOrWrongFieldInOrder() throws Exception {
		RegistActivity a = form();
		refuses(a, "用户名(店名/法人)不能为空", R.id.et_customerName);
		type(a, R.id.et_customerName, "兰州新月超市");
		refuses(a, "请输入登录密码", R.id.et_passwd);
		type(a, R.id.et_passwd, "abc");
		refuses(a, "请输入正确的登录密码", R.id.et_passwd);
		type(a, R.id.et_passwd, "abc12345");
		refuses(a, "请再次输入登录密码", R.id.et_passwd2);
		type(a, R.id.et_passwd2, "abc12346");
		refuses(a, "两次输入的登录密码不一致", R.id.et_passwd2);
		type(a, R.id.et_passwd2, "abc12345");
		refuses(a, "请输入验证码", R.id.et_mobilePhone);
		// A wrong code passes the local checks and is refused only by the server at the end, after
		// every other field is valid.
		type(a, R.id.et_mobilePhone, "000000");
		String[] missing = {"请添加正面身份证照片", "请添加反面身份证照片", "请添加手持身份证照片", "请添加与业务员合照"};
		int[] views = {R.id.idsfont, R.id.idsback, R.id.holderid, R.id.ivSalesmamBack};
		// a photo the camera left empty is still missing after the others upload
		emptyPhoto(a, R.id.ivSalesmamBack);
		for (int i = 0; i < 4; i++) {
			refuses(a, missing[i]);
			photo(a, views[i]);
		}
		refuses(a, "法人姓名不能为空");
		type(a, R.id.etLegalName, "李月");
		refuses(a, "请输入身份证号");
		type(a, R.id.et_ids, "62010219800101123");
		refuses(a, "您输入的身份证号格式不正确");
		type(a, R.id.et_ids, "620102198001011234");
		refuses(a, "请输入正确的身份证号");
		type(a, R.id.et_ids, IDS);
		refuses(a, "身份证有效开始日期不能为空");
		date(a, R.id.etDateStart, 2015, 5, 2);
		refuses(a, "身份证有效结束日期不能为空");
		// An end date before the start date is accepted by the picker but refused on confirm.
		date(a, R.id.etDateEnd, 2015, 5, 1);
		assertEquals("2015-06-01", ((TextView) a.findViewById(R.id.etDateEnd)).getText().toString());
		refuses(a, "请输入正确的身份证有效日期");
		((CheckBox) a.findViewById(R.id.check_long)).setChecked(true);
		// Checking long-term replaces the end date text with the long-term label.
		assertEquals("长期", ((TextView) a.findViewById(R.id.etDateEnd)).getText().toString());
		refuses(a, "法人联系地址不能为空");
		type(a, R.id.etLegalAdress, "兰州市城关区庆阳路1号");
		refuses(a, "验证码错误");
		// A registration the server refused leaves no merchant stored for PHONE.
		assertEquals(null, StandInServer.platform().merchant(PHONE));
	}

	@Test
	public void backLeavesTheFormAfterADateWasPicked() {
		RegistActivity a = form();
		date(a, R.id.etDateStart, 2015, 5, 1);
		// After a date has been picked, the back key still returns to RegistCheckDCodeActivity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(RegistCheckDCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getCodeResendsTheSmsAfterItsCountdown() {
		RegistActivity a = form();
		Button get = a.findViewById(R.id.btGetCode);
		// The button is disabled at first because a code was just sent.
		assertFalse(get.isEnabled());
		String first = StandInServer.platform().sms.lastCode(PHONE);
		// Setting count to 0 cuts the countdown short, so the button is enabled without the full
		// wait.
		a.count = 0;
		waitFor(get::isEnabled);
		assertEquals("重新获取", get.getText().toString());
		get.performClick();
		waitFor(() -> !get.isEnabled());
		// A new SMS code must have been sent, different from the first one.
		assertNotEquals(first, StandInServer.platform().sms.lastCode(PHONE));
	}
}
