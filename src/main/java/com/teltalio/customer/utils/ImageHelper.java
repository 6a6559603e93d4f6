package com.teltalio.customer.utils;

import android.graphics.Bitmap;

public class ImageHelper {

	/**
	 * Scales the bitmap so its longer side is maxSize pixels, keeping the aspect ratio; a smaller
	 * bitmap is returned as it is. For example 500x375 with 80 gives 80x60.
	 */
	public static Bitmap getThumbBitmap(Bitmap bm, int maxSize) {
		if (bm == null) {
			return null;
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		int longer = Math.max(w, h);
		if (longer <= maxSize) {
			return bm;
		}
		float scale = (float) maxSize / longer;
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}
}
