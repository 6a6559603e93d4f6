package com.teltalio.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltalio.payplugin.PayManager;
import com.teltalio.pay.http.Response;
import com.teltalio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
