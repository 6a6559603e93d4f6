/*
 * Checks the platform for a newer build and installs it in two separate steps. check sends a
 * background POST to getNewVersion and stores the reply's version and url in the static
 * UpdateVerion.newest. LocalUpdate later reads that value, downloads the package through
 * CustomerAsyncTask and starts the package installer on it. LocalUpdate does nothing until a check
 * has stored an answer, and needInstall uses compareVersion to weigh that answer against the
 * running build.
 */
package com.teltalio.customer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.BuildConfig;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: asks the platform for its newest version and installs its package.
 */
public class Update {
	/**
	 * Relative to external storage; every download overwrites this one file.
	 */
	private static final String APK_PATH = "/customer/customer.apk";

	private Context mContext;

	public Update(Context context) {
		mContext = context;
	}

	public static class Version {
		private String version;
		private String url;

		public Version(String version, String url) {
			this.version = version;
			this.url = url;
		}

		public String getVersion() {
			return version;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * The newest version the platform reported; get() is null until a check got an answer.
	 */
	public static class UpdateVerion {
		/**
		 * Shared by all Update instances and written from the check thread.
		 */
		private static UpdateVerion newest;

		public Version ver;

		UpdateVerion(Version ver) {
			this.ver = ver;
		}

		public static UpdateVerion get() {
			return newest;
		}

		/**
		 * True when this version is newer than the running one, e.g. 4.4.5.0 against 4.4.4.1.
		 */
		public boolean needInstall(Context context) {
			// compareVersion returns 1 only when the first differing part of the platform's
			// version is larger; equal versions give 0, so nothing is installed.
			return compareVersion(ver.getVersion(), BuildConfig.VERSION_NAME) > 0;
		}
	}

	/**
	 * The running build, with no download url.
	 */
	public Version getOldVersion() {
		return new Version(BuildConfig.VERSION_NAME, null);
	}

	/**
	 * Asks getNewVersion on a background thread and keeps the answer for UpdateVerion.get(); a
	 * failed check leaves the last answer.
	 */
	public void check() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject data = getNewVersion();
					// optString with a null fallback turns a missing key into null, and such a
					// reply leaves the previous answer in place.
					String version = data == null ? null : data.optString("version", null);
					if (version != null) {
						UpdateVerion.newest = new UpdateVerion(new Version(version, data.optString("url")));
					}
				} catch (Exception e) {
					LogUtil.log("Update", "getNewVersion failed: " + e);
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private JSONObject getNewVersion() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(BaseApplication.baseUrl + "/getNewVersion").openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Closing the empty output stream sends the POST with no parameters before the
			// response is read.
			conn.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// Only a flag of 1 counts as success; otherwise null is returned and check keeps the
			// old answer.
			return json.optInt("flag") == 1 ? json.optJSONObject("data") : null;
		} finally {
			// disconnect runs in finally, so the connection is released even when reading or
			// parsing throws.
			conn.disconnect();
		}
	}

	/**
	 * 下载新版本并安装: downloads the newest version's package with a progress dialog, then hands
	 * the file to the installer.
	 */
	public void LocalUpdate() {
		final UpdateVerion updateVerion = UpdateVerion.get();
		if (updateVerion == null) {
			return;
		}
		new CustomerAsyncTask(mContext) {
			File apk;

			@Override
			public void onPrepare() {
				// The message is set before super.onPrepare so the progress dialog has its text
				// when shown; showDialog skips an empty message.
				setMessage("正在下载新版本...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				// Runs on the worker thread; download catches IOException itself and gives null,
				// which onPosExcute reports.
				apk = download(updateVerion.ver.getUrl());
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (apk == null) {
					Toast.makeText(mContext, "下载新版本失败", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// A file Uri is handed to the installer; the new-task flag lets a non-Activity
				// context start it.
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}.excute();
	}

	/**
	 * Returns the saved file, or null when the download failed.
	 */
	private File download(String url) {
		File file = new File(Environment.getExternalStorageDirectory() + APK_PATH);
		// The parent folder is created first because FileOutputStream cannot create a file in a
		// missing directory.
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			OutputStream out = new FileOutputStream(file);
			try {
				copy(conn.getInputStream(), out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed, so a failed download leaves no package behind.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// copy closes only the input; the caller closes the output stream it opened.
			in.close();
		}
	}

	/**
	 * Compares dot-separated numbers part by part; a missing or non-numeric part counts as 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? toInt(pa[i]) : 0;
			int vb = i < pb.length ? toInt(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			// trim lets a part like " 5" parse; an empty or lettered part falls to 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
