/*
 * Tests ApiManagerActivity, the screen another app calls with pid, money and flowId extras to have
 * a payment collected. The activity forwards to ManualInputNumberActivity for a result with
 * request code 0. Robolectric does not start activities by itself, so the helpers build each next
 * screen by hand: call builds the API screen and then the entry screen from the intent it
 * recorded, pay types a code, confirms and builds the MicropayResultActivity that follows, and
 * returnedOrder reads what the API screen hands back. The field api holds the API screen from the
 * latest call, so returnedOrder always checks that one. The tests expect an amount of 100 to
 * succeed and amounts of 300 and 400 to come back undecided.
 */
package com.teltalio.customer.hisence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltalio.customer.weixinpayment.MemberCollectionTest.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.weixinpayment.ManualInputNumberActivity;
import com.teltalio.customer.weixinpayment.micropayresult.MicropayResultActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ApiManagerActivityTest extends StandInTest {

	private ApiManagerActivity api;

	@Before
	public void signIn() throws Exception {
		// Every test starts from a signed-in user.
		login();
	}

	/** The calling app asks for money; the entry screen the payment screen runs for it. */
	private ManualInputNumberActivity call(String money) {
		// The flow id is "F" plus the amount, so call("300") sends "F300" and the two calls in one
		// test get different ids.
		Intent call = new Intent(RuntimeEnvironment.getApplication(), ApiManagerActivity.class)
				.putExtra("pid", "P2201").putExtra("money", money).putExtra("flowId", "F" + money);
		// Each call replaces api, so a second call in the same test makes later returnedOrder
		// checks apply to the newer API screen.
		api = Robolectric.buildActivity(ApiManagerActivity.class, call).setup().get();
		// Takes the launch out of the for-result queue; the check below shows the flow id is
		// forwarded under the key "flowID", spelled differently from the incoming "flowId".
		ShadowActivity.IntentForResult entry = shadowOf(api).getNextStartedActivityForResult();
		assertEquals(0, entry.requestCode);
		assertEquals("F" + money, entry.intent.getStringExtra("flowID"));
		return Robolectric.buildActivity(ManualInputNumberActivity.class, entry.intent).setup().get();
	}

	/**
	 * Clicks confirm and then waits for the entry screen to finish, because the payment answer
	 * arrives asynchronously.
	 */
	private static MicropayResultActivity pay(ManualInputNumberActivity entry, String code) {
		set(entry, R.id.ed_input_num, code);
		entry.findViewById(R.id.tv_confirm).performClick();
		waitFor(entry::isFinishing);
		return next(entry, MicropayResultActivity.class);
	}

	/** The row's text after its label. */
	private static String row(Activity a, int id, int label) {
		// Drops as many leading characters as the label resource has. For example, if the label is
		// 4 characters long and the row reads that label followed by "100.00", the result is
		// "100.00".
		return text(a, id).substring(a.getString(label).length());
	}

	/**
	 * Requires the API screen to have finished with the given code; its "json" extra holds a JSON
	 * string whose orderId is returned.
	 */
	private String returnedOrder(int result) throws Exception {
		assertTrue(api.isFinishing());
		assertEquals(result, shadowOf(api).getResultCode());
		return new JSONObject(shadowOf(api).getResultIntent().getStringExtra("json")).getString("orderId");
	}

	@Test
	public void typedCodePaysAndTheCallerGetsTheOrder() throws Exception {
		ManualInputNumberActivity entry = call("100");
		// Confirming with the field still empty shows a toast and leaves the entry screen open, so
		// pay can still use it afterwards.
		entry.findViewById(R.id.tv_confirm).performClick();
		assertEquals("请重新输入条形码", ShadowToast.getTextOfLatestToast());
		MicropayResultActivity result = pay(entry, PAYER);
		String oid = row(result, R.id.micropay_result_orderID, R.string.micropay_result_orderID);
		assertTrue(oid.startsWith("O"));
		assertEquals("100.00", row(result, R.id.micropay_result_money, R.string.micropay_result_money));
		// Only the leading four-digit year and its dash are checked, because the rest of the time
		// changes from run to run.
		assertTrue(row(result, R.id.micropay_result_time, R.string.micropay_result_time).matches("\\d{4}-.*"));
		assertEquals("交易成功", row(result, R.id.micropay_result_status, R.string.micropay_result_status));
		// After a success the query button is hidden and only OK is left.
		assertEquals(View.GONE, result.findViewById(R.id.result_bt_check).getVisibility());
		result.findViewById(R.id.result_bt_OK).performClick();
		assertTrue(result.isFinishing());
		// The order id handed back to the caller must equal the one shown on the result row.
		assertEquals(oid, returnedOrder(Activity.RESULT_OK));
		assertTrue(shadowOf(api).getResultIntent().getBooleanExtra("success", false));
	}

	@Test
	public void undecidedResultIsQueriedOrLeft() throws Exception {
		// With an amount of 300 the result is undecided: OK is hidden and the back button is shown
		// instead.
		MicropayResultActivity result = pay(call("300"), PAYER);
		assertEquals("正在进行交易,请稍后重试...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, result.findViewById(R.id.result_bt_OK).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.result_bt_back).getVisibility());
		result.findViewById(R.id.result_bt_back).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出本页面吗？", ((TextView) dialog.findViewById(R.id.pop_win_title)).getText().toString());
		// Cancelling the exit dialog must keep the result screen open.
		dialog.findViewById(R.id.pop_win_setting_text_cancel).performClick();
		assertFalse(result.isFinishing());

		// The payer confirms the shown order, and the check button then queries it again; the
		// screen turns successful asynchronously, so the test waits for OK to appear.
		confirmByPayer(row(result, R.id.micropay_result_orderID, R.string.micropay_result_orderID));
		result.findViewById(R.id.result_bt_check).performClick();
		waitFor(() -> result.findViewById(R.id.result_bt_OK).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, result.findViewById(R.id.result_bt_back).getVisibility());
		assertEquals("交易成功", row(result, R.id.micropay_result_status, R.string.micropay_result_status));

		// A second payment of 400 is left undecided, and this call replaces api with a new API
		// screen.
		MicropayResultActivity other = pay(call("400"), PAYER);
		other.findViewById(R.id.result_bt_back).performClick();
		// Confirming the exit dialog closes the result screen and returns RESULT_CANCELED, still
		// with an order id and with success set to false.
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_win_setting_text_ok).performClick();
		assertTrue(other.isFinishing());
		assertTrue(returnedOrder(Activity.RESULT_CANCELED).startsWith("O"));
		assertFalse(shadowOf(api).getResultIntent().getBooleanExtra("success", true));
	}

	@Test
	public void refusedPaymentStaysOnTheEntryScreen() {
		ManualInputNumberActivity entry = call("100");
		set(entry, R.id.ed_input_num, POOR);
		entry.findViewById(R.id.tv_confirm).performClick();
		waitFor(() -> "付款人余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// A refused payment keeps both the entry screen and the API screen open, so the user can
		// try another code.
		assertFalse(entry.isFinishing());
		assertFalse(api.isFinishing());
	}
}
