package com.teltalio.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltalio.customer.account.WithdrawalTest.accounts;
import static com.teltalio.customer.account.WithdrawalTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.account.auth.AuthUserActivity;
import com.teltalio.customer.account.extraction.BindRelationSuccessActiviy;
import com.teltalio.customer.account.extraction.BindWechatHintActivity;
import com.teltalio.customer.account.extraction.PutForWardManager;
import com.teltalio.customer.account.extraction.PutForwardActivity;
import com.teltalio.customer.account.extraction.RelationPhoneActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.standin.StandInServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RelationTest extends StandInTest {

	private static final String PHONE = "13800000001";

	/**
	 * PutForWardManager is not among the singletons StandInTest resets, so its flow is ended after
	 * every test to keep state from carrying into the next one.
	 */
	@After
	public void endFlow() {
		PutForWardManager.getInstance(RuntimeEnvironment.getApplication()).onFinish();
	}

	/** Logs in and opens 账号关联 from the 我的 tab, loaded. */
	private static ActivityController<AuthUserActivity> open() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.getmTabHost().setCurrentTab(3);
		main.findViewById(R.id.main_mine_auth).performClick();
		// Robolectric only records the intent the click started, so the activity is built from it
		// here.
		ActivityController<AuthUserActivity> c = Robolectric.buildActivity(AuthUserActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The hint text is filled once the relation lists arrive, so a non-empty hint marks the
		// screen as loaded.
		waitFor(() -> text(c.get(), R.id.wx_auth_hint).length() > 0);
		return c;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each started activity can be taken
	 * only once; a wrong target fails on the class name.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the platform's entry and follows the stand-in sign-in to the SMS screen. */
	private static RelationPhoneActivity signIn(AuthUserActivity list, int entry) {
		list.findViewById(entry).performClick();
		// peek leaves the intent in place for next() to take.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return next(list, RelationPhoneActivity.class);
	}

	private static void enterCode(RelationPhoneActivity phone, String code) {
		((EditText) phone.findViewById(R.id.phone_code)).setText(code);
		phone.findViewById(R.id.to_next).performClick();
	}

	private static ListView rows(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// Creates the row views so getCount and getChildAt reflect the adapter.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void listShowsEachPlatformWithAtMostThreeRowsAndOpensTheFullList() throws Exception {
		AuthUserActivity a = open().get();
		// The seeded merchant has four WeChat accounts and none for Alipay. The list shows three
		// of them, and wx_has_more appears only because a fourth exists.
		assertEquals("已关联", text(a, R.id.wx_auth_hint));
		assertEquals("未关联", text(a, R.id.ali_auth_hint));
		assertEquals(3, rows(a, R.id.wx_auth_user_list).getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.wx_has_more).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ali_has_more).getVisibility());

		a.findViewById(R.id.wx_has_more).performClick();
		BindRelationSuccessActiviy all = next(a, BindRelationSuccessActiviy.class);
		waitFor(() -> text(all, R.id.relation_title).length() > 0);
		assertEquals("微信账号", text(all, R.id.relation_title));
		assertEquals(4, rows(all, R.id.relation_list).getCount());
	}

	@Test
	public void linkingAlipayChecksTheSmsCodeAndOpensTheList() throws Exception {
		AuthUserActivity a = open().get();
		RelationPhoneActivity phone = signIn(a, R.id.ali_auth_user);
		// The member phone is masked as the first three digits, ****, and the last four:
		// 13800000001 becomes 138****0001.
		assertEquals("会员手机号 138****0001", text(phone, R.id.memberPhone));

		phone.findViewById(R.id.get_sms).performClick();
		waitFor(() -> StandInServer.platform().sms.lastCode(PHONE) != null);
		// Once the code has been sent, the button stays disabled during the resend countdown.
		assertFalse(phone.findViewById(R.id.get_sms).isClickable());
		assertTrue(text(phone, R.id.get_sms).endsWith("秒后可重发"));
		// An empty code and a five-digit code are refused at once with a toast, without waiting on
		// any request.
		enterCode(phone, "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		enterCode(phone, "12345");
		assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());

		String code = StandInServer.platform().sms.lastCode(PHONE);
		// Picks a six-digit code that cannot match: if the sent code is 000000 it uses 111111,
		// otherwise 000000. The platform refuses it, and no account is stored.
		enterCode(phone, code.equals("000000") ? "111111" : "000000");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, accounts("AliPay").length());
		enterCode(phone, code);
		// The phone screen finishes after the link is stored; the new Alipay account is stored
		// with State 1.
		waitFor(phone::isFinishing);
		assertEquals(1, accounts("AliPay").length());
		assertEquals(1, accounts("AliPay").getJSONObject(0).getInt("State"));
		next(phone, BindRelationSuccessActiviy.class);
	}

	@Test
	public void linkingWechatLeadsToTheHintWhichChecksTheUserOnReturn() throws Exception {
		// Empties the merchant's WeChat relations so the new link becomes the only stored account,
		// at index 0.
		StandInServer.platform().merchant(ACCOUNT).getJSONObject("relations").put("WX", new JSONArray());
		AuthUserActivity a = open().get();
		RelationPhoneActivity phone = signIn(a, R.id.wx_auth_user);
		phone.findViewById(R.id.get_sms).performClick();
		waitFor(() -> StandInServer.platform().sms.lastCode(PHONE) != null);
		enterCode(phone, StandInServer.platform().sms.lastCode(PHONE));
		waitFor(phone::isFinishing);
		// A new WeChat link is stored with State 0, unlike the Alipay one.
		assertEquals(0, accounts("WX").getJSONObject(0).getInt("State"));

		ActivityController<BindWechatHintActivity> c = Robolectric.buildActivity(BindWechatHintActivity.class,
				shadowOf(phone).getNextStartedActivity()).setup();
		BindWechatHintActivity hint = c.get();
		assertEquals(hint.getString(R.string.wechat_auth_url),
				shadowOf((WebView) hint.findViewById(R.id.web_about)).getLastLoadedUrl());
		// Opens the URL directly to check that the page asks the user to follow the official
		// account.
		try (InputStream page = new URL(hint.getString(R.string.wechat_auth_url)).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("关注微信公众号"));
		}
		WebSettings ws = ((WebView) hint.findViewById(R.id.web_about)).getSettings();
		// The hint WebView must not let file URLs reach other files or origins.
		assertFalse(ws.getAllowFileAccessFromFileURLs() || ws.getAllowUniversalAccessFromFileURLs());
		// With activity checking on, starting an activity that nothing resolves fails, and the app
		// answers with the not-installed toast. Turned off, the start is just recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		hint.findViewById(R.id.open_wechat).performClick();
		assertEquals("检查到您手机没有安装微信,请安装后使用该功能", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		hint.findViewById(R.id.open_wechat).performClick();
		assertEquals("com.tencent.mm", shadowOf(hint).getNextStartedActivity().getComponent().getPackageName());
		// Pausing and resuming stands for returning from WeChat; on resume the hint checks the
		// user and finishes.
		c.pause().resume();
		waitFor(hint::isFinishing);
		next(hint, BindRelationSuccessActiviy.class);

		// Following the official account happens in the WeChat app; then the account takes withdrawals.
		String user = accounts("WX").getJSONObject(0).getString("ThirdUserID");
		assertEquals(0, PayInterface.post(BaseApplication.serverIP + "/standin/followWechat", "thirdUserID", user).flag);
		PutForwardActivity w = new WithdrawalTest().open();
		WithdrawalTest.withdraw(w, "100", "135790");
		waitFor(w::isFinishing);
		assertEquals(ExtractionSuccessActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		// After withdrawing 100 to the newly followed account, the merchant's balance is checked
		// as 11900.00.
		assertEquals("11900.00", StandInServer.platform().balance(ACCOUNT).toPlainString());
	}

	@Test
	public void unlinkAsksFirstAndRemovesTheRowOnlyWhenConfirmed() throws Exception {
		AuthUserActivity a = open().get();
		ListView list = rows(a, R.id.wx_auth_user_list);
		list.getChildAt(0).findViewById(R.id.unRelation).performClick();
		// Cancelling the confirmation dialog leaves all four stored accounts and the three visible
		// rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.commom_dialog_cancel).performClick();
		assertEquals(4, accounts("WX").length());
		assertEquals(3, list.getAdapter().getCount());

		list.getChildAt(0).findViewById(R.id.unRelation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.commom_dialog_submit).performClick();
		// After confirming, both the stored count and the toast are polled, since the removal is a
		// request.
		waitFor(() -> accounts("WX").length() == 3 && "已取消关联".equals(ShadowToast.getTextOfLatestToast()));
		// The removed account was row 0, so the next account moves to the top of the list and to
		// index 0 of the store.
		assertEquals("明珠店长", ((TextView) rows(a, R.id.wx_auth_user_list).getChildAt(0).findViewById(R.id.relation_name)).getText().toString());
		assertEquals("TUwx9002", accounts("WX").getJSONObject(0).optString("ThirdUserID"));
	}

}
