/*
 * Drives the bank-card step of merchant registration through Robolectric. One test fills every
 * field, picks bank and area on the picker screens, adds three photos and confirms. It then checks
 * the card StandInServer recorded and logs the new merchant in. The other test walks the form's
 * validation order one refusal at a time. Typing, photo and refusal helpers come from
 * RegistActivityTest, and each screen starts from the intent RegistActivityTest.registered()
 * returns.
 */
package com.teltalio.customer.regist;

import static com.teltalio.customer.regist.RegistActivityTest.IDS;
import static com.teltalio.customer.regist.RegistActivityTest.emptyPhoto;
import static com.teltalio.customer.regist.RegistActivityTest.photo;
import static com.teltalio.customer.regist.RegistActivityTest.refuses;
import static com.teltalio.customer.regist.RegistActivityTest.type;
import static com.teltalio.customer.regist.RegistCheckDCodeActivityTest.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class RegistBankActivityTest extends StandInTest {

	/** Opens the picker the field starts, taps the rows named and hands its result back. */
	private static void pick(RegistBankActivity a, int field, String... rows) throws Exception {
		a.findViewById(field).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		// The picker class is read from the started intent's component, so whatever activity the
		// field launches is built with that same intent.
		Activity picker = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		// Only tv_area is looked up in area_list; every other field is searched in bank_list.
		ListView view = picker.findViewById(field == R.id.tv_area ? R.id.area_list : R.id.bank_list);
		for (String row : rows) {
			// Rows can appear after the picker is built, and a later row may only appear after an
			// earlier tap, so each name is awaited before its position is taken.
			waitFor(() -> indexOf(view, row) >= 0);
			shadowOf(view).performItemClick(indexOf(view, row));
		}
		// The last tap must close the picker; its result code and intent are then handed to the
		// form as the system would deliver them.
		assertTrue(picker.isFinishing());
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Matches adapter items by equality with the row string and returns -1 when none matches,
	 * which keeps waitFor retrying.
	 */
	private static int indexOf(ListView view, String row) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (row.equals(view.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	private static RegistBankActivity bank() throws Exception {
		return Robolectric.buildActivity(RegistBankActivity.class, RegistActivityTest.registered()).setup().get();
	}

	@Test
	public void aFullFormBindsTheCardAndTheNewMerchantLogsIn() throws Exception {
		RegistBankActivity a = bank();
		// Typed with spaces; the card stored on the server is expected without them.
		type(a, R.id.et_cardNumber, "6217 0012 3456 7890");
		type(a, R.id.et_holderName, "李月");
		type(a, R.id.et_holderIds, IDS);
		type(a, R.id.holderPhone, PHONE);
		pick(a, R.id.tv_bankname, "中国建设银行");
		type(a, R.id.et_zhihangname, "庆阳路支行");
		pick(a, R.id.tv_area, "甘肃省", "兰州市");
		for (int view : new int[]{R.id.bankfont, R.id.bankback, R.id.ivHoldBank}) {
			photo(a, view);
		}
		a.findViewById(R.id.confirm).performClick();
		waitFor(a::isFinishing);
		JSONObject card = StandInServer.platform().merchant(PHONE).getJSONObject("bankCard");
		assertEquals("6217001234567890", card.getString("cardNumber"));
		// bankAllName is the picked bank followed by the typed branch, and bankCity holds only the
		// last picked area row.
		assertEquals("中国建设银行庆阳路支行", card.getString("bankAllName"));
		assertEquals("兰州市", card.getString("bankCity"));

		// Confirming starts the login screen, which is built from that intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.et_login_account)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_login_passwd)).setText("abc12345");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(login::isFinishing);
		// The customer name comes back from the server, so this shows the login reached the
		// merchant created by the earlier registration step.
		assertEquals("兰州新月超市", BaseApplication.getLoginUser().getCustomerName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePickersFillTheirFieldsAndTheFormRefusesEachMissingOrWrongFieldInOrder() throws Exception {
		// Each refuses call expects its message and, where an id is given, that field. Fixing one
		// field exposes the next check, so the steps follow the form's check order.
		RegistBankActivity a = bank();
		type(a, R.id.et_cardNumber, "62170012");
		refuses(a, "请输入正确的银行卡卡号", R.id.et_cardNumber);
		type(a, R.id.et_cardNumber, "6217001234567890");
		refuses(a, "请输入持卡人名称", R.id.et_holderName);
		type(a, R.id.et_holderName, "李月");
		refuses(a, "请输入身份证号");
		type(a, R.id.et_holderIds, IDS);
		type(a, R.id.holderPhone, "1390000000");
		refuses(a, "您输入的开卡绑定手机号格式不正确", R.id.holderPhone);
		type(a, R.id.holderPhone, PHONE);
		refuses(a, "请选择开户银行");
		pick(a, R.id.tv_bankname, "中国银行");
		assertEquals("中国银行", ((TextView) a.findViewById(R.id.tv_bankname)).getText().toString());
		refuses(a, "请输入支行名称");
		type(a, R.id.et_zhihangname, "庆阳路支行");
		refuses(a, "请选择开户地区");
		pick(a, R.id.tv_area, "陕西省", "西安市");
		assertEquals("陕西省-西安市", ((TextView) a.findViewById(R.id.tv_area)).getText().toString());
		// Messages and views are paired by index in check order: front, held card, back.
		String[] missing = {"请添加银行卡正面照片", "请添加手持银行卡照片", "请添加银行卡反面照片"};
		int[] views = {R.id.bankfont, R.id.ivHoldBank, R.id.bankback};
		// a photo the camera left empty is still missing after the others upload
		emptyPhoto(a, R.id.bankback);
		// With back empty, the loop adds front, then the held photo, and back is still refused
		// before its photo is added last.
		for (int i = 0; i < 3; i++) {
			refuses(a, missing[i]);
			photo(a, views[i]);
		}
	}
}
