/*
 * Checks what MainActivity shows on start: the four tab labels by tag, the home grid page by page
 * against FunctionController.getApps, and the login prompt on the mine tab while logged out.
 * gridNames walks the grid row by row and cell by cell and returns the non-empty app names in
 * order, so it can be compared directly with appNames for the same page.
 */
package com.teltalio.customer.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltalio.customer.App;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.controller.FunctionController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends StandInTest {

	private static List<String> gridNames(MainActivity activity) {
		List<String> names = new ArrayList<String>();
		ViewGroup grid = (ViewGroup) activity.findViewById(R.id.main_home_grid);
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				String name = ((TextView) row.getChildAt(c).findViewById(R.id.app_name)).getText().toString();
				// Cells with empty names are filler in a row that is not full, so they are
				// skipped.
				if (name.length() > 0) {
					names.add(name);
				}
			}
		}
		return names;
	}

	private static List<String> appNames(int page) {
		List<String> names = new ArrayList<String>();
		for (App app : FunctionController.getApps(page)) {
			names.add(app.name);
		}
		return names;
	}

	@Test
	public void startShowsFourTabsTheGridInPagesAndLoginWhileLoggedOut() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = MainActivity.getmTabHost();
		String[] tags = { "home", "pay", "writeoff", "mine" };
		String[] labels = { "首页", "收款", "核销", "我的" };
		for (int i = 0; i < tags.length; i++) {
			// The first shadowOf gives the tab spec for a tag, and the second reads that spec's
			// indicator label.
			assertEquals(labels[i], shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getIndicatorLabel());
		}

		List<String> first = gridNames(activity);
		// The first page holds 8 apps and the second holds 2; the next button turns to the second
		// page.
		assertEquals(8, first.size());
		assertEquals(appNames(0), first);
		assertEquals("卡号归集", first.get(0));
		activity.findViewById(R.id.main_home_next).performClick();
		assertEquals(appNames(1), gridNames(activity));
		assertEquals(2, gridNames(activity).size());

		// Tab 3 is the mine tab; while logged out, its user view shows the login text instead of a
		// name.
		tabs.setCurrentTab(3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab_mine).getVisibility());
		assertEquals("登录", ((TextView) activity.findViewById(R.id.main_mine_user)).getText().toString());
	}
}
