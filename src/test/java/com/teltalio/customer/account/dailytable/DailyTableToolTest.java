/*
 * One test of DailyTableTool's once-a-day refresh check, which works through the app's default
 * shared preferences.
 */
package com.teltalio.customer.account.dailytable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.teltalio.customer.StandInTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DailyTableToolTest extends StandInTest {

	@Test
	public void aRefreshIsDueOncePerDay() {
		DailyTableTool tool = new DailyTableTool(RuntimeEnvironment.getApplication());
		assertTrue(tool.checkIfNeedRefreshData());
		tool.saveCurrentRefreshDate();
		assertFalse(tool.checkIfNeedRefreshData());
		// A fresh instance also reports no refresh due, so the saved day lives in preferences
		// rather than in the object.
		assertFalse(new DailyTableTool(RuntimeEnvironment.getApplication()).checkIfNeedRefreshData());

		// the day after the last refresh
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("zyhtribaobiao_currentDay", "2016-03-01").commit();
		// After the stored day is overwritten with an earlier date, the same instance reports a
		// refresh due again, so each check rereads preferences.
		assertTrue(tool.checkIfNeedRefreshData());
	}
}
