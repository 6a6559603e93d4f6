package com.teltalio.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltalio.customer.writeoff.WriteOffManager;
import com.teltalio.message.ApplicationStateManager;
import com.teltalio.message.MessageControll;
import com.teltalio.message.PhoneStatus;
import com.teltalio.message.process.ShowViewControll;
import com.teltalio.messageserver.MessageManager;
import com.teltalio.payplugin.PayManager;
import com.teltalio.pay.http.Response;
import com.teltalio.plugin.PluginManager;
import com.teltalio.speechmanager.SpeechManager;
import com.teltalio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a freshly seeded platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	public static final String ACCOUNT = "13800000001";
	public static final String PASSWORD = "123456";

	@Before
	public void seedPlatform() {
		StandInServer.stop();
		StandInServer.start();
	}

	/** The app's managers are singletons that keep the application they were made with: each test gets fresh ones. */
	@Before
	public void freshManagers() throws Exception {
		Field manager = MessageManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		if (manager.get(null) != null) {
			((MessageManager) manager.get(null)).loginOut();
		}
		for (Class<?> c : new Class<?>[] { MessageManager.class, MessageControll.class, PluginManager.class,
				SpeechManager.class, PhoneStatus.class, ApplicationStateManager.class, ShowViewControll.class,
				WriteOffManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds (the app's requests run on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the seeded merchant in through the platform, as LoginActivity does. */
	public static void login() throws Exception {
		Response res = PayManager.getInstance(BaseApplication.baseUrl).login(RuntimeEnvironment.getApplication(), ACCOUNT, PASSWORD);
		BaseApplication.saveLoginUser(ACCOUNT, (JSONObject) res.data);
	}
}
