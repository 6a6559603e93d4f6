/*
 * Checks the write-off record list against the platform's seeded records. It covers paging by ten
 * with pull-up loading, pull-down refresh, and expanding a row. It also covers a load that fails
 * and the filters by result type and by date range. Each test signs in, opens the record screen,
 * and waits for the first page and the total header before acting.
 */
package com.teltalio.customer.writeoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;
import com.teltalio.customer.view.CustomDatePicker;
import com.teltalio.customer.view.WriteOffRecordTypeDialog;
import com.teltalio.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seed holds 13 records of today (10 written off, 3 refused) and 2 older ones. */
public class WriteOffRecordActivityTest extends StandInTest {

	/**
	 * Both fields are set again before every test, so each test starts from a freshly opened
	 * screen.
	 */
	WriteOffRecordActivity a;
	ListView list;

	@Before
	public void openRecords() throws Exception {
		login();
		a = Robolectric.buildActivity(WriteOffRecordActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.wf_list);
		// The default filter covers today and every result, so the header counts 13 while the
		// first page holds 10.
		shows(10, "13");
	}

	/** Waits until the list holds rows and the header the total. */
	private void shows(int rows, String total) {
		// Both conditions must hold together: 10 rows can mean either the first page of 13 or the
		// whole list of 10 successes, and only the total tells them apart.
		waitFor(() -> list.getAdapter().getCount() == rows
				&& total.equals(((TextView) a.findViewById(R.id.total)).getText().toString()));
	}

	/**
	 * NumberPicker.setValue does not notify its listener, so the picker's onValueChange is called
	 * by hand with the old value, which is the new one plus one.
	 */
	private void pickYearAgo(CustomDatePicker picker) {
		NumberPicker year = (NumberPicker) picker.findViewById(R.id.date_picker_year);
		year.setValue(year.getValue() - 1);
		picker.onValueChange(year, year.getValue() + 1, year.getValue());
	}

	@Test
	public void todaysRecordsPageByTenAndRowsOpen() {
		WriteOffRecord.WFRecord first = (WriteOffRecord.WFRecord) list.getAdapter().getItem(0);
		assertEquals("高翔", first.getMbName());
		// Running the main looper lays out the list, so getChildAt(0) returns a row instead of
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		View details = row.findViewById(R.id.record_details);
		assertEquals("30.00", ((TextView) row.findViewById(R.id.wf_money)).getText().toString());
		int before = details.getVisibility();
		list.performItemClick(row, 0, 0);
		// The check compares against the starting visibility, so it holds whether the details
		// begin shown or hidden; a second click restores that state.
		assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, details.getVisibility());
		list.performItemClick(row, 0, 0);
		assertEquals(before, details.getVisibility());

		AbPullToRefreshView pull = (AbPullToRefreshView) a.findViewById(R.id.investPullRefreshView);
		// The second page brings the remaining 3 records, for 13 rows in all.
		pull.footerLoading();
		shows(13, "13");
		// With all 13 rows loaded, another load only shows the end-of-list toast and adds nothing.
		pull.footerLoading();
		assertEquals("已经到底部了", ShadowToast.getTextOfLatestToast());
		assertEquals(13, list.getAdapter().getCount());
		// A refresh loads from the first page again, dropping back to 10 rows.
		pull.headerRefreshing();
		shows(10, "13");
	}

	@Test
	public void failedLoadMoreAddsNoRows() {
		AbPullToRefreshView pull = (AbPullToRefreshView) a.findViewById(R.id.investPullRefreshView);
		// With the server stopped, the load fails.
		StandInServer.stop();
		pull.footerLoading();
		// The footer is the last child of the pull view, so seeing it GONE means the load was
		// ended and the list can be checked.
		waitFor(() -> pull.getChildAt(pull.getChildCount() - 1).getVisibility() == View.GONE);
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void typeDialogFiltersByResult() {
		a.findViewById(R.id.wfType).performClick();
		WriteOffRecordTypeDialog dialog = (WriteOffRecordTypeDialog) ShadowDialog.getLatestDialog();
		// Choosing the refused results gives the 3 failed records, each with the failed status
		// name.
		dialog.findViewById(R.id.error).performClick();
		dialog.findViewById(R.id.confirm).performClick();
		shows(3, "3");
		for (int i = 0; i < 3; i++) {
			assertEquals("核销失败", ((WriteOffRecord.WFRecord) list.getAdapter().getItem(i)).getDcvrTradeStatusName());
		}
		a.findViewById(R.id.wfType).performClick();
		dialog = (WriteOffRecordTypeDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.success).performClick();
		dialog.findViewById(R.id.confirm).performClick();
		// Only successes: all 10 fit on one page, so the rows and the total are both 10.
		shows(10, "10");
		a.findViewById(R.id.wfType).performClick();
		dialog = (WriteOffRecordTypeDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.all).performClick();
		dialog.findViewById(R.id.confirm).performClick();
		// Back to every result: the first page of 10 out of 13 again.
		shows(10, "13");
	}

	@Test
	public void dateRangeFiltersAndAStartAfterTheEndIsRefused() {
		a.findViewById(R.id.time_screen).performClick();
		CustomDatePicker picker = (CustomDatePicker) ShadowDialog.getLatestDialog();
		// Without selecting the end field first, the year change applies to the start date.
		pickYearAgo(picker);
		picker.findViewById(R.id.date_picker_confirm).performClick();
		// A start a year back adds the 2 older records: 13 plus 2 gives 15, still shown 10 per
		// page.
		shows(10, "15");
		assertFalse(picker.isShowing());

		a.findViewById(R.id.time_screen).performClick();
		picker = (CustomDatePicker) ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.date_picker_end).performClick();
		pickYearAgo(picker);
		picker.findViewById(R.id.date_picker_confirm).performClick();
		// With the end moved back a year, confirm is refused by a toast, and unlike the range
		// accepted above, the dialog stays open.
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());
	}
}
