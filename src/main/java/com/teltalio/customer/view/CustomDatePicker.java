package com.teltalio.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teltalio.customer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a start and an end time within a range, shown as a panel below an anchor view. The two
 * tabs choose which of them the wheels edit; confirm reports both, then calls handleFinish. The
 * caller dismisses the picker.
 */
public class CustomDatePicker extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";

	private ResultHandler handler;
	private View asDropDown;
	private Calendar minCalendar;
	private Calendar maxCalendar;
	private Calendar startCalendar;
	private Calendar endCalendar;
	/**
	 * True while the wheels edit the start time.
	 */
	private boolean editStart = true;
	private boolean showTime = true;
	private boolean yearLoop = true, monLoop = true, dayLoop = true, timeLoop = true;

	private TextView startTxt, endTxt;
	private NumberPicker year, month, day, hour, minute;

	public interface ResultHandler {
		void handleStartTime(String time);

		void handleEndTime(String time);

		void handleFinish();
	}

	/**
	 * startDate and endDate are "yyyy-MM-dd" (or with " HH:mm"); the range covers both days
	 * entirely. An end that does not parse is today, a start that does not parse is ten years
	 * before the end, and a start after the end is the end's day.
	 */
	public CustomDatePicker(Context context, ResultHandler handler, View asDropDown, String startDate, String endDate) {
		super(context, R.style.custom_dialog_style);
		this.handler = handler;
		this.asDropDown = asDropDown;
		maxCalendar = parse(endDate);
		if (maxCalendar == null) {
			maxCalendar = Calendar.getInstance();
		}
		maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
		maxCalendar.set(Calendar.MINUTE, 59);
		minCalendar = parse(startDate);
		if (minCalendar == null) {
			minCalendar = (Calendar) maxCalendar.clone();
			minCalendar.add(Calendar.YEAR, -10);
		} else if (minCalendar.after(maxCalendar)) {
			minCalendar = (Calendar) maxCalendar.clone();
		}
		minCalendar.set(Calendar.HOUR_OF_DAY, 0);
		minCalendar.set(Calendar.MINUTE, 0);
		setContentView(R.layout.custom_date_picker);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		startTxt = (TextView) findViewById(R.id.date_picker_start);
		endTxt = (TextView) findViewById(R.id.date_picker_end);
		year = (NumberPicker) findViewById(R.id.date_picker_year);
		month = (NumberPicker) findViewById(R.id.date_picker_month);
		day = (NumberPicker) findViewById(R.id.date_picker_day);
		hour = (NumberPicker) findViewById(R.id.date_picker_hour);
		minute = (NumberPicker) findViewById(R.id.date_picker_minute);
		NumberPicker[] pickers = { year, month, day, hour, minute };
		for (NumberPicker picker : pickers) {
			// Only the wheel changes the value, the keyboard does not come up.
			picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			picker.setOnValueChangedListener(this);
		}
		startTxt.setOnClickListener(this);
		endTxt.setOnClickListener(this);
		findViewById(R.id.date_picker_confirm).setOnClickListener(this);
	}

	/**
	 * 是否显示时、分
	 */
	public void showSpecificTime(boolean show) {
		showTime = show;
		hour.setVisibility(show ? View.VISIBLE : View.GONE);
		minute.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets whether every wheel wraps around; the day and month setters can change theirs after.
	 */
	public void setIsLoop(boolean isLoop) {
		yearLoop = isLoop;
		monLoop = isLoop;
		dayLoop = isLoop;
		timeLoop = isLoop;
	}

	public void setDayIsLoop(boolean isLoop) {
		dayLoop = isLoop;
	}

	public void setMonIsLoop(boolean isLoop) {
		monLoop = isLoop;
	}

	/**
	 * Opens with both the start and the end at time (kept within the range), editing the start.
	 */
	public void show(String time) {
		Calendar c = parse(time);
		if (c == null) {
			c = Calendar.getInstance();
		}
		clamp(c);
		startCalendar = c;
		endCalendar = (Calendar) c.clone();
		editStart = true;
		refresh();
		Window win = getWindow();
		win.setGravity(Gravity.TOP);
		WindowManager.LayoutParams wl = win.getAttributes();
		wl.x = 0;
		// Placed just below the anchor, as the record type dialog is.
		wl.y = asDropDown == null ? 0 : asDropDown.getMeasuredHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(wl);
		show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.date_picker_start) {
			editStart = true;
			refresh();
		} else if (id == R.id.date_picker_end) {
			editStart = false;
			refresh();
		} else if (id == R.id.date_picker_confirm) {
			handler.handleStartTime(format(startCalendar));
			handler.handleEndTime(format(endCalendar));
			handler.handleFinish();
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
		// A day past the end of the new month becomes its last day, e.g. 31 in February.
		c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		clamp(c);
		if (editStart) {
			startCalendar = c;
		} else {
			endCalendar = c;
		}
		refresh();
	}

	/**
	 * Sets the wheels to the edited time; month and day offer only what the range allows for the
	 * chosen year and month.
	 */
	private void refresh() {
		Calendar c = editStart ? startCalendar : endCalendar;
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		boolean atMinYear = y == minCalendar.get(Calendar.YEAR);
		boolean atMaxYear = y == maxCalendar.get(Calendar.YEAR);
		boolean atMinMonth = atMinYear && m == minCalendar.get(Calendar.MONTH) + 1;
		boolean atMaxMonth = atMaxYear && m == maxCalendar.get(Calendar.MONTH) + 1;
		setRange(year, minCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.YEAR), y, yearLoop);
		setRange(month, atMinYear ? minCalendar.get(Calendar.MONTH) + 1 : 1,
				atMaxYear ? maxCalendar.get(Calendar.MONTH) + 1 : 12, m, monLoop);
		setRange(day, atMinMonth ? minCalendar.get(Calendar.DAY_OF_MONTH) : 1,
				atMaxMonth ? maxCalendar.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH),
				c.get(Calendar.DAY_OF_MONTH), dayLoop);
		setRange(hour, 0, 23, c.get(Calendar.HOUR_OF_DAY), timeLoop);
		setRange(minute, 0, 59, c.get(Calendar.MINUTE), timeLoop);
		startTxt.setText(getContext().getString(R.string.date_picker_start) + "\n" + format(startCalendar));
		endTxt.setText(getContext().getString(R.string.date_picker_end) + "\n" + format(endCalendar));
		int selected = getContext().getResources().getColor(R.color.date_picker_selected);
		int normal = getContext().getResources().getColor(R.color.date_picker_normal);
		startTxt.setTextColor(editStart ? selected : normal);
		endTxt.setTextColor(editStart ? normal : selected);
	}

	private void setRange(NumberPicker picker, int min, int max, int value, boolean loop) {
		// The order keeps min <= max at every step.
		if (min > picker.getMaxValue()) {
			picker.setMaxValue(max);
			picker.setMinValue(min);
		} else {
			picker.setMinValue(min);
			picker.setMaxValue(max);
		}
		picker.setValue(value);
		picker.setWrapSelectorWheel(loop);
	}

	private void clamp(Calendar c) {
		if (c.before(minCalendar)) {
			c.setTimeInMillis(minCalendar.getTimeInMillis());
		} else if (c.after(maxCalendar)) {
			c.setTimeInMillis(maxCalendar.getTimeInMillis());
		}
	}

	private String format(Calendar c) {
		return new SimpleDateFormat(showTime ? FORMAT_TIME : FORMAT_DATE, Locale.getDefault()).format(c.getTime());
	}

	private static Calendar parse(String time) {
		if (time == null) {
			return null;
		}
		String[] formats = { FORMAT_TIME, FORMAT_DATE };
		for (String f : formats) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.getDefault());
				sdf.setLenient(false);
				Calendar c = Calendar.getInstance();
				c.setTime(sdf.parse(time));
				return c;
			} catch (ParseException e) {
				// tries the next format
			}
		}
		return null;
	}
}
