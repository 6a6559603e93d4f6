package com.teltalio.customer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.customer.main.MainActivity;
import com.teltalio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the platform stand-in and the launcher screen, and prints what the screen shows:
 * mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		StandInServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The same activity's window is printed again after each tab switch, so texts outside the
		// tab content repeat in every section.
		for (int tab = 0; tab < 4; tab++) {
			MainActivity.getmTabHost().setCurrentTab(tab);
			System.out.println("== tab " + tab);
			print(activity.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A view that is invisible or gone is skipped along with its whole subtree, so hidden tabs
		// print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
