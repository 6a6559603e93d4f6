/*
 * Robolectric tests of the withdrawal flow. open() walks from the home grid through
 * ProductsActivity to a loaded PutForwardActivity. pick and withdraw choose an account, type the
 * amount and enter the pay password. Each test checks the screen, the balance held by
 * StandInServer and the next started activity. Account data must be changed before open(), because
 * the screen reads it on load. endFlow ends the PutForWardManager flow after every test.
 */
package com.teltalio.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltalio.customer.App;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.account.extraction.BindWechatHintActivity;
import com.teltalio.customer.account.extraction.PutForWardManager;
import com.teltalio.customer.account.extraction.PutForwardActivity;
import com.teltalio.customer.controller.FunctionController;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.tools.SearchResultErrorActivity;
import com.teltalio.customer.view.TabAuthUserDialog;
import com.teltalio.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class WithdrawalTest extends StandInTest {

	/**
	 * Set by open(); kept so a test can pause, stop and destroy the screen before opening it
	 * again.
	 */
	private ActivityController<PutForwardActivity> screen;

	@After
	public void endFlow() {
		// Runs after each test, so the manager singleton's flow state does not carry into the next
		// test.
		PutForWardManager.getInstance(RuntimeEnvironment.getApplication()).onFinish();
	}

	/** Logs in, taps 提现 on the home grid and follows ProductsActivity to the withdrawal screen, loaded. */
	PutForwardActivity open() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicks every grid item named 提现 on every page; if none matches, nothing is started and
		// the next line fails on a null intent.
		for (int page = 0; page < FunctionController.getPageCount(main); page++) {
			for (App app : FunctionController.getApps(page)) {
				if (app.name.equals("提现")) {
					app.onClick(main, "1");
				}
			}
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("2,72", intent.getStringExtra("code"));
		ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
		// ProductsActivity routes and then finishes itself, so waiting for isFinishing makes sure
		// its started intent is the withdrawal screen.
		waitFor(products::isFinishing);
		screen = Robolectric.buildActivity(PutForwardActivity.class, shadowOf(products).getNextStartedActivity()).setup();
		// The balance text stays empty until the withdrawal data has loaded.
		waitFor(() -> text(screen.get(), R.id.all_balance).length() > 0);
		return screen.get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the served merchant's relations array for a kind such as "WX" or "AliPay"; tests add
	 * to it before open() to change what the screen receives.
	 */
	static JSONArray accounts(String kind) {
		return StandInServer.platform().merchant(ACCOUNT).optJSONObject("relations").optJSONArray(kind);
	}

	/** Picks the account at row n in the 切换 dialog. */
	private static void pick(PutForwardActivity a, int n) {
		// A ListView in a Robolectric dialog has no child views until populateItems runs;
		// performItemClick then selects the zero-based row n.
		a.findViewById(R.id.auth_tab).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TabAuthUserDialog);
		ListView list = (ListView) dialog.findViewById(R.id.tab_user);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(n);
	}

	/** Types the amount, taps 立即提现 and enters the pay password on the keypad. */
	static void withdraw(PutForwardActivity a, String money, String password) {
		((EditText) a.findViewById(R.id.tixian_size_edit)).setText(money);
		a.findViewById(R.id.extraction_now).performClick();
		// The keypad is the latest dialog, and each key is found by a tag equal to its digit, so
		// the password may hold only digits that have tagged keys.
		View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (char c : password.toCharArray()) {
			keypad.findViewWithTag(String.valueOf(c)).performClick();
		}
	}

	@Test
	public void loadShowsTheCardInfoAndPreselectsWechat() throws Exception {
		PutForwardActivity a = open();
		assertEquals("12000.00元", text(a, R.id.all_balance));
		assertEquals("6222021203001234567", text(a, R.id.bank_card_number));
		assertEquals("T+1前", text(a, R.id.time_toaccount));
		assertTrue(text(a, R.id.explain).contains("5000.00元"));
		assertTrue(((RadioButton) a.findViewById(R.id.auth_wechat)).isChecked());
		assertTrue(shown(a, R.id.third_auth));
		assertEquals("明珠老板", text(a, R.id.auth_name));
		assertTrue(shown(a, R.id.auth_tab));
	}

	@Test
	public void withoutWechatAlipayIsPreselectedAndWithoutBothTheBankCard() throws Exception {
		StandInServer.platform().merchant(ACCOUNT).getJSONObject("relations").put("WX", new JSONArray());
		PutForwardActivity a = open();
		assertTrue(((RadioButton) a.findViewById(R.id.auth_bank)).isChecked());
		assertTrue(shown(a, R.id.bank_auth));
		// The first screen is torn down before the second open() replaces screen with a new
		// controller.
		screen.pause().stop().destroy();

		// With WX emptied, one active Alipay account (State 1) becomes the preselected channel,
		// and the switch tab stays hidden.
		accounts("AliPay").put(new JSONObject().put("ThirdUserID", "TUali1").put("Name", "明珠支付宝").put("State", 1));
		a = open();
		assertTrue(((RadioButton) a.findViewById(R.id.auth_ali)).isChecked());
		assertEquals("明珠支付宝", text(a, R.id.auth_name));
		assertTrue(!shown(a, R.id.auth_tab));
	}

	@Test
	public void typingRedrawsTheFeeHintAndAllFillsTheDepositableMoney() throws Exception {
		PutForwardActivity a = open();
		((EditText) a.findViewById(R.id.tixian_size_edit)).setText("100");
		// The explain text is passed as the failure message, so a mismatch shows what was actually
		// drawn.
		assertTrue(text(a, R.id.explain), text(a, R.id.explain).contains("手续费: 0元"));
		// 全部 fills in the whole balance, 12000.00, and the fee hint is redrawn for that amount.
		a.findViewById(R.id.all_extraction).performClick();
		assertEquals("12000.00", text(a, R.id.tixian_size_edit));
		assertTrue(text(a, R.id.explain), text(a, R.id.explain).contains("手续费: 74.00元"));
	}

	@Test
	public void channelsSwitchThePanelsAndThePickedAccountIsTheOneUsed() throws Exception {
		PutForwardActivity a = open();
		a.findViewById(R.id.auth_ali).performClick();
		assertTrue(shown(a, R.id.none_auth));
		assertEquals("还没有关联支付宝账号哦", text(a, R.id.add_auth_hint));
		a.findViewById(R.id.auth_bank).performClick();
		assertTrue(shown(a, R.id.bank_auth));
		a.findViewById(R.id.auth_wechat).performClick();
		assertTrue(shown(a, R.id.third_auth));

		// Row 2 is the third WeChat account. The receipt's account line ending with its name
		// proves that the picked account is the one sent, not the preselected one.
		pick(a, 2);
		assertEquals("明珠会计", text(a, R.id.auth_name));
		withdraw(a, "50", "135790");
		waitFor(a::isFinishing);
		Activity done = Robolectric.buildActivity(ExtractionSuccessActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(text(done, R.id.tixian_num).endsWith("明珠会计"));
	}

	@Test
	public void withdrawingToTheBankCardShowsTheReceiptAndMovesTheMoney() throws Exception {
		PutForwardActivity a = open();
		a.findViewById(R.id.auth_bank).performClick();
		withdraw(a, "100", "135790");
		waitFor(a::isFinishing);
		// The balance drops from 12000.00 to 11900.00, exactly the 100 withdrawn.
		assertEquals("11900.00", StandInServer.platform().balance(ACCOUNT).toPlainString());
		ActivityController<ExtractionSuccessActivity> done = Robolectric.buildActivity(ExtractionSuccessActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		Activity d = done.get();
		// Each pattern is matched against the end of its field, because it is prefixed with ".*"
		// at the match, so labels in front are ignored; ends and ids must stay in the same order.
		String[] ends = { "兰州明珠商贸有限公司", "C20160001", "提现", "6222 0212 0300 1234 567", "T\\d{18}", "100.00",
				"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d" };
		int[] ids = { R.id.tixian_customername, R.id.tixian_customerid, R.id.tixian_consumeType, R.id.tixian_num,
				R.id.tixian_orderNum, R.id.tixian_money, R.id.tixian_date };
		for (int i = 0; i < ids.length; i++) {
			assertTrue(text(d, ids[i]), text(d, ids[i]).matches(".*" + ends[i]));
		}
		d.findViewById(R.id.confirm).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void aWrongPayPasswordOpensTheErrorScreenWithThePlatformsReason() throws Exception {
		PutForwardActivity a = open();
		withdraw(a, "100", "000000");
		// peekNextStartedActivity waits without using up the intent, which is then taken on the
		// next line.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultErrorActivity.class.getName(), next.getComponent().getClassName());
		Activity e = Robolectric.buildActivity(SearchResultErrorActivity.class, next).setup().get();
		assertTrue(text(e, R.id.search_result_error_reason).contains("支付密码错误"));
		// After the refused withdrawal, the balance is unchanged.
		assertEquals("12000.00", StandInServer.platform().balance(ACCOUNT).toPlainString());
		e.findViewById(R.id.completion).performClick();
		assertTrue(e.isFinishing());
	}

	@Test
	public void aDepositThePlatformFailsIsReportedAndNotSentAgain() throws Exception {
		PutForwardActivity a = open();
		// The server is stopped only after open(), so the screen is already loaded. A plain
		// HttpServer then binds the same address, answers every request with 502 and no body, and
		// counts the paths that end in /deposit.
		StandInServer.stop();
		AtomicInteger deposits = new AtomicInteger();
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
				Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT)), 0);
		failing.createContext("/", x -> {
			if (x.getRequestURI().getPath().endsWith("/deposit")) {
				deposits.incrementAndGet();
			}
			x.sendResponseHeaders(502, -1);
			x.close();
		});
		failing.start();
		try {
			withdraw(a, "100", "135790");
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			assertEquals(SearchResultErrorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// A count of exactly one shows that the failed deposit was not sent again.
			assertEquals(1, deposits.get());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			failing.stop(0);
		}
	}

	@Test
	public void withdrawRefusesWithoutAccountAmountOrBalanceAndSendsAnInactiveWechatToTheHint() throws Exception {
		PutForwardActivity a = open();
		a.findViewById(R.id.auth_ali).performClick();
		a.findViewById(R.id.extraction_now).performClick();
		// Alipay has no linked account, so withdrawing is refused before the amount is checked.
		assertEquals("还没添加提现账户", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.auth_bank).performClick();
		a.findViewById(R.id.extraction_now).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.tixian_size_edit)).setText("12000.01");
		a.findViewById(R.id.extraction_now).performClick();
		assertEquals("提现金额不足", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.auth_wechat).performClick();
		// The test expects row 1's WeChat account to send the user to BindWechatHintActivity
		// instead of the keypad.
		pick(a, 1);
		a.findViewById(R.id.extraction_now).performClick();
		assertEquals(BindWechatHintActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
