package com.teltalio.customer;

/**
 * Screen size in pixels, taken from the display metrics when the application starts.
 */
public class Config {
	public static int _ScreenWidth;
	public static int _ScreenHeight;
}
