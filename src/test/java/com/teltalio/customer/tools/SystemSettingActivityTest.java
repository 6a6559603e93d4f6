/*
 * Exercises SystemSettingActivity against StandInServer. It covers sign-in and IC parameter update
 * for a known and an unknown customer ID, downloading and connecting the message plugin, and the
 * voice and print switches saved in the customer_setting preferences. It also covers the version
 * line with its install intent, and logout confirmation. Most tests log in through open() first
 * and wait on toasts or text, because the work finishes after the tap returns. checkVersion is
 * public so other tests can fix the version Update reports before a screen is built.
 */
package com.teltalio.customer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.utils.Update;
import com.teltalio.message.MessageControll;
import com.teltalio.message.MessageNotifyCallBack;
import com.teltalio.message.MessageState;
import com.teltalio.message.MessageType;
import com.teltalio.messageserver.MessageManager;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.standin.Settings;
import com.teltalio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemSettingActivityTest extends StandInTest {

	/** Lets Update learn the stand-in's newest version. */
	public static void checkVersion(String version) {
		// The server's advertised version is set first, then Update checks. The wait ends only
		// once Update.UpdateVerion holds exactly that version, so a screen built afterwards sees
		// it.
		Settings.current().setVersion(version);
		new Update(RuntimeEnvironment.getApplication()).check();
		waitFor(() -> Update.UpdateVerion.get() != null && version.equals(Update.UpdateVerion.get().ver.getVersion()));
	}

	private static SystemSettingActivity open() throws Exception {
		// Logs in only when needed, so a user saved earlier in a test is kept.
		if (!BaseApplication.isLogin()) {
			login();
		}
		return Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
	}

	private static String text(SystemSettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tapAndWaitForToast(SystemSettingActivity a, int id, String toast) {
		a.findViewById(id).performClick();
		// Only the latest toast is compared, so an earlier toast with the same text would end the
		// wait at once.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SharedPreferences settings() {
		// The preference file the switches are read back from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("customer_setting", Context.MODE_PRIVATE);
	}

	@Test
	public void signInAndICUpdateSayWhatThePlatformAnswers() throws Exception {
		SystemSettingActivity a = open();
		tapAndWaitForToast(a, R.id.setting_sign, "签到成功");
		// The platform records the sign-in under the logged-in customer ID.
		assertTrue(StandInServer.platform().isSignedIn("C20160001"));
		tapAndWaitForToast(a, R.id.setting_icparam_update, "更新成功");

		// A fresh login is saved again with a customer ID the platform does not know, so both
		// actions now report failure.
		Response res = PayManager.getInstance(BaseApplication.baseUrl).login(a, ACCOUNT, PASSWORD);
		BaseApplication.saveLoginUser(ACCOUNT, ((JSONObject) res.data).put("customerID", "C29990009"));
		tapAndWaitForToast(a, R.id.setting_sign, "签到失败");
		tapAndWaitForToast(a, R.id.setting_icparam_update, "更新失败");
	}

	@Test
	public void pushStatusDownloadsTheMessagePluginThenConnects() throws Exception {
		SystemSettingActivity a = open();
		assertEquals("未连接", text(a, R.id.setting_tuisong_status));
		// The tap downloads the message plugin first; the status turns to connected later.
		tapAndWaitForToast(a, R.id.item_setting_tuisong, "消息通知驱动更新完成");
		assertTrue(MessageControll.getInstance(a).isReady());
		waitFor(() -> "已连接".equals(text(a, R.id.setting_tuisong_status)));

		// A logout and a new login: the closed connection reports no more state.
		Field connection = MessageManager.class.getDeclaredField("mThread");
		connection.setAccessible(true);
		Thread closed = (Thread) connection.get(MessageManager.getInstance(a));
		List<Object> states = new ArrayList<>();
		MessageControll.getInstance(a).registMessageCallBack(new MessageNotifyCallBack() {
			public MessageType[] getMessageTypes() {
				return new MessageType[] { MessageType.State };
			}

			public void onReceive(MessageType type, Object o) {
				states.add(o);
			}
		});
		MessageControll.getInstance(a).loginOut();
		a.findViewById(R.id.item_setting_tuisong).performClick();
		// Waits up to 10 seconds for the old connection thread to end before checking the new
		// status.
		closed.join(10000);
		waitFor(() -> "已连接".equals(text(a, R.id.setting_tuisong_status)));
		// The callback registered before logout never received DISCONNECTED from the closed
		// connection.
		assertFalse(states.contains(MessageState.DISCONNECTED));

		// A user whose login the message server refuses is not connected.
		BaseApplication.saveLoginUser(ACCOUNT, new JSONObject().put("customerID", ""));
		assertEquals("未连接", text(Robolectric.buildActivity(SystemSettingActivity.class).setup().get(), R.id.setting_tuisong_status));
	}

	@Test
	public void voiceDownloadsItsPluginThenSpeaksAndSavesEachSwitch() throws Exception {
		// Storage permission lets the voice plugin download proceed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A settings screen closed after its push line was tapped hears no more updates.
		login();
		ActivityController<SystemSettingActivity> closed = Robolectric.buildActivity(SystemSettingActivity.class).setup();
		tapAndWaitForToast(closed.get(), R.id.item_setting_tuisong, "消息通知驱动更新完成");
		// The first screen is fully destroyed before the one under test is opened.
		closed.pause().stop().destroy();
		SystemSettingActivity a = open();
		assertEquals("未安装驱动", text(a, R.id.progress));
		tapAndWaitForToast(a, R.id.setting_text2speech, "语音播报驱动更新完成");
		waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
		// the system's speech engine answers
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The engine's init callback is fired by hand. Only after it does the screen speak the
		// enabled message and save tts_charge as true.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("已开启语音播报"), engine.getSpokenTextList());
		assertTrue(settings().getBoolean("tts_charge", false));

		// A second tap switches voice off, speaks the disabled message and saves false.
		a.findViewById(R.id.setting_text2speech).performClick();
		assertEquals("已关闭语音播报", engine.getLastSpokenText());
		assertFalse(settings().getBoolean("tts_charge", true));

		a.findViewById(R.id.print_charge).performClick();
		assertTrue(settings().getBoolean("print_project", false));
	}

	@Test
	public void voiceWithoutTheStoragePermissionAsksForItAndSavesNothing() throws Exception {
		SystemSettingActivity a = open();
		a.findViewById(R.id.setting_text2speech).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// Without the permission the key is never written, not even as false.
		assertFalse(settings().contains("tts_charge"));
	}

	@Test
	public void versionLineOffersTheNewerPackageOrSaysItIsTheNewest() throws Exception {
		checkVersion("4.4.5.0");
		SystemSettingActivity a = open();
		assertEquals(" 新版本:4.4.5.0 点击安装", text(a, R.id.setting_verson_update));
		a.findViewById(R.id.setting_verson_update).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "customer/customer.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved package holds the body the server serves for that version.
		assertEquals("customer 4.4.5.0 package\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

		checkVersion("4.4.4.1");
		SystemSettingActivity b = open();
		assertEquals(" 当前已是最新版本:4.4.4.1", text(b, R.id.setting_verson_update));
		b.findViewById(R.id.setting_verson_update).performClick();
		assertEquals(null, shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void logoutClearsTheUserOnlyWhenConfirmed() throws Exception {
		// MainActivity is built first so its tab and user label can be checked after logout.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SystemSettingActivity a = open();
		a.findViewById(R.id.setting_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel keeps the user logged in and the screen open.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertTrue(BaseApplication.isLogin());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.setting_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		assertFalse(BaseApplication.isLogin());
		assertTrue(a.isFinishing());
		// Confirming logs out, finishes the screen, and leaves main on tab 3 with its user label
		// back to the login text.
		assertEquals(3, MainActivity.getmTabHost().getCurrentTab());
		assertEquals("登录", ((TextView) main.findViewById(R.id.main_mine_user)).getText().toString());
	}
}
