/*
 * Tests the order-message path, in which MessageControll connects for one customer id and the
 * platform pushes that customer's orders. Every order reaches the registered Order callbacks. A
 * completed order also posts a notification and, when the TTS plugin exists and the tts_charge
 * switch is on, speaks the amount. The tests also check which screen a notification opens, the
 * rules for registering callbacks, and the payment history list. Each test closes the connection
 * afterwards, so no session carries into the next one.
 */
package com.teltalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivityNEW;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.utils.PreferencesUtil;
import com.teltalio.messageserver.MessageManager;
import com.teltalio.standin.Messages;
import com.teltalio.standin.Orders;
import com.teltalio.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderMessageTest extends StandInTest {

	/**
	 * Used as both the user and the password for the connection, and as the owner of every order
	 * the tests create.
	 */
	private static final String CID = "C20160001";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the callbacks; the tests wait on its size to learn that a message has arrived.
	 */
	private final List<Object> received = new ArrayList<Object>();
	private final MessageNotifyCallBack orders = new MessageNotifyCallBack() {
		public MessageType[] getMessageTypes() {
			return new MessageType[] { MessageType.Order };
		}

		public void onReceive(MessageType type, Object o) {
			received.add(o);
		}
	};

	@After
	public void closeConnection() {
		// MessageManager is reached through getInstance, so without logging out the next test
		// would find this connection still open.
		MessageManager.getInstance(app).loginOut();
	}

	private void plugin(String key) throws Exception {
		// Creates an empty marker file, for example plugins/MS/ms.bin under the files directory;
		// the tests rely on the file existing, not on its contents.
		File dir = new File(app.getFilesDir(), "plugins/" + key);
		dir.mkdirs();
		new File(dir, key.toLowerCase() + ".bin").createNewFile();
	}

	/**
	 * The callback is registered only after the connection is up; every test except the first uses
	 * this helper.
	 */
	private MessageControll connect() throws Exception {
		login();
		plugin("MS");
		MessageControll mc = MessageControll.getInstance(app);
		// login returns before the connection is made, so the wait on the next line is what
		// guarantees it is open.
		assertTrue(mc.login(CID, CID));
		waitFor(() -> mc.isConnected(CID));
		mc.registMessageCallBack(orders);
		return mc;
	}

	private static void order(String money, int status) throws Exception {
		// Every order gets the same name, so only the amount and status tell orders apart in the
		// checks below.
		StandInServer.platform().orders.create(CID, "二维码收款", "89", "P8901", new BigDecimal(money), status);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
	}

	@Test
	public void completedOrdersAfterLoginPostNotificationsWithTheNextIdsAndReachTheCallbacks() throws Exception {
		// Here the connection is opened by the login screen itself, so the MS plugin file must
		// exist before the button is pressed.
		plugin("MS");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_account)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.et_login_passwd)).setText(PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> MessageControll.getInstance(app).isConnected(CID));
		MessageControll.getInstance(app).registMessageCallBack(orders);

		order("12.5", Orders.COMPLETE);
		order("3", Orders.COMPLETE);
		waitFor(() -> received.size() == 2);
		// The first two orders in a run are posted with ids 5 and 6.
		Notification first = shadowOf(notifications()).getNotification(5);
		assertEquals("你有一笔收款到账", first.extras.getString(Notification.EXTRA_TITLE));
		// Amounts get two decimals: 12.5 is shown as 12.50 and 3 as 3.00.
		assertEquals("交易名称:二维码收款,交易金额:12.50", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("交易名称:二维码收款,交易金额:3.00",
				shadowOf(notifications()).getNotification(6).extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		// While the app counts as in the foreground, tapping the notification opens the payment
		// history.
		assertEquals(PaymentHistoryActivityNEW.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void inTheBackgroundTheNotificationOpensMainActivityOnTheRecordsTab() throws Exception {
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		info.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// Marking the only process as background makes the notification open MainActivity instead.
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
		connect();
		order("8", Orders.COMPLETE);
		waitFor(() -> received.size() == 1);
		Intent tap = shadowOf(shadowOf(notifications()).getNotification(5).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The extra is what makes MainActivity open on the records tab.
		assertEquals("Notifycation", tap.getStringExtra("Notifycation"));
	}

	@Test
	public void theAmountIsSpokenOnlyWithTheSwitchOnAndTheDriverReady() throws Exception {
		connect();
		order("12.5", Orders.COMPLETE);
		waitFor(() -> received.size() == 1);
		// Without the TTS plugin file, the toast appears and no TextToSpeech is ever created.
		assertEquals("初始化语音插件不完整，请重新设置", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

		plugin("TTS");
		order("7", Orders.COMPLETE);
		waitFor(() -> received.size() == 2);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// the engine (a device) answers
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The spoken text is the app name followed by the amount with two decimals, so 7 becomes
		// 7.00.
		assertEquals(app.getString(R.string.app_name) + "收款7.00元", shadowOf(tts).getLastSpokenText());

		// With the switch off, the third order is still notified but not spoken, so the spoken
		// list keeps its single entry.
		PreferencesUtil.getInstance(app).saveData("tts_charge", false);
		order("9", Orders.COMPLETE);
		waitFor(() -> received.size() == 3);
		assertEquals(1, shadowOf(tts).getSpokenTextList().size());
		assertEquals(3, shadowOf(notifications()).size());
	}

	@Test
	public void anOrderNotCompletedGoesOnlyToTheCallbacks() throws Exception {
		connect();
		order("4", Orders.PROCESSING);
		// The processing order is pushed explicitly as an ORDER message; since it is not complete,
		// only the callback receives it.
		StandInServer.platform().messages.send(CID, Messages.ORDER, StandInServer.platform().orders.of(CID).get(0));
		waitFor(() -> received.size() == 1);
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void registrationRefusesBadCallbacksAndAnUnregisteredOneGetsNothing() throws Exception {
		MessageControll mc = connect();
		try {
			// A null callback, or one that asks for no message types, is refused with an
			// IllegalStateException.
			mc.registMessageCallBack(null);
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			mc.registMessageCallBack(new MessageNotifyCallBack() {
				public MessageType[] getMessageTypes() {
					return new MessageType[0];
				}

				public void onReceive(MessageType type, Object o) {
				}
			});
			fail();
		} catch (IllegalStateException expected) {
		}
		mc.unRegistMessageCallBack(orders);
		order("5", Orders.COMPLETE);
		// The test waits on the notification because the unregistered callback gives received
		// nothing to wait for.
		waitFor(() -> shadowOf(notifications()).size() == 1);
		assertTrue(received.isEmpty());

		// Callbacks registered with the login type all leave it again.
		MessageNotifyCallBack states = new MessageNotifyCallBack() {
			public MessageType[] getMessageTypes() {
				return new MessageType[] { MessageType.State };
			}

			public void onReceive(MessageType type, Object o) {
				received.add(o);
			}
		};
		// The login type is set to Order before registering; both callbacks are then unregistered,
		// so the next order reaches neither.
		mc.setMessageType(MessageType.Order.getValue());
		mc.registMessageCallBack(orders);
		mc.registMessageCallBack(states);
		mc.unRegistMessageCallBack(orders);
		mc.unRegistMessageCallBack(states);
		order("6", Orders.COMPLETE);
		waitFor(() -> shadowOf(notifications()).size() == 2);
		assertTrue(received.isEmpty());
	}

	@Test
	public void theRecordsListNewestFirstWithNameAmountTimeAndStatus() throws Exception {
		login();
		PaymentHistoryActivityNEW empty = Robolectric.buildActivity(PaymentHistoryActivityNEW.class).setup().get();
		// With no orders yet, the empty hint becomes visible once loading ends.
		waitFor(() -> empty.findViewById(R.id.payment_history_empty).isShown());
		assertEquals("暂无收款记录", ((TextView) empty.findViewById(R.id.payment_history_empty)).getText().toString());

		order("1", Orders.COMPLETE);
		order("2", Orders.PROCESSING);
		order("3", Orders.FAILED);
		PaymentHistoryActivityNEW activity = Robolectric.buildActivity(PaymentHistoryActivityNEW.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.payment_history_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The newest order comes first, so the amount 3, created last, is in the first row.
		String[][] rows = { { "3.00", "交易失败" }, { "2.00", "处理中" }, { "1.00", "交易成功" } };
		for (int i = 0; i < rows.length; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals("二维码收款", ((TextView) row.findViewById(R.id.payment_name)).getText().toString());
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.payment_money)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.payment_status)).getText().toString());
			// Only the length of the time is checked, 19 characters as in the pattern yyyy-MM-dd
			// HH:mm:ss, because its value depends on when the order was made.
			assertEquals(19, ((TextView) row.findViewById(R.id.payment_time)).getText().length());
		}
		// Once rows are listed, the empty hint is no longer shown.
		assertTrue(!activity.findViewById(R.id.payment_history_empty).isShown());
	}
}
