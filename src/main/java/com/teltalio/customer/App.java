package com.teltalio.customer;

import android.content.Context;

/**
 * One cell of the home function grid: its background, icon and name. Each function overrides
 * onClick to open itself.
 */
public class App {

	public int bgResId;
	public int iconResId;
	public String name;

	public App(int bgResId, int iconResId, String name) {
		this.bgResId = bgResId;
		this.iconResId = iconResId;
		this.name = name;
	}

	/**
	 * Called when the cell is tapped. status is the logged-in user's status, "" when logged out.
	 */
	public void onClick(Context context, String status) {
	}
}
