package com.teltalio.customer.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CameraUtil {

	/**
	 * Asks the camera app for a photo written to /sdcard/customer/customer.png, where its callers
	 * read it. The result comes to onActivityResult with request code 0.
	 */
	public static void startCamera(Activity activity) {
		File file = new File("/sdcard/customer/customer.png");
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 0);
	}
}
