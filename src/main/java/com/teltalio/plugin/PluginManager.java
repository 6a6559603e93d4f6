/*
 * Keeps plugin files in step with the platform: updatePlugin queues update on a single worker
 * thread, which fetches the list through getPlugins, selects entries whose file is missing or
 * whose recorded version differs, and downloads each in turn. Versions live in the plugin_versions
 * preferences under key/name and are written only after a file is in place. Every event goes
 * through post, which runs on the main thread and reaches only listeners whose getKeys contains
 * the key.
 */
package com.teltalio.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.teltalio.customer.BaseApplication;
import com.teltalio.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件管理：从平台取某个 key（插件组或设备型号）的插件列表，下载缺少或版本不同的插件到
 * files/plugins/<key>/<name>，进度回调给 getKeys 含该 key 的 UpdateListener。
 */
public class PluginManager {

	private static final String TAG = "PluginManager";

	private static final String DIR = "plugins";

	private static PluginManager instance = null;

	private Context mContext;

	// Base address of getPlugins; null means BaseApplication.serverIP
	private String url = null;

	/**
	 * Guarded by the instance lock; post copies it before calling out.
	 */
	private List<UpdateListener> listeners = new ArrayList<UpdateListener>();

	private Handler mHandler = new Handler(Looper.getMainLooper());

	// Updates run one after another
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private PluginManager(Context mContext) {
		this.mContext = mContext.getApplicationContext();
	}

	public static synchronized PluginManager getInstance(Context mContext) {
		if (instance == null)
			instance = new PluginManager(mContext);
		return instance;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public synchronized void registListener(UpdateListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void unRegistListener(UpdateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A key counts as installed once one of its plugin files exists.
	 */
	public boolean isInstalled(String key) {
		// listFiles gives null when the directory is absent, so a key never downloaded is not
		// installed; leftover .tmp files do not count.
		File[] files = getDir(key).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && !f.getName().endsWith(".tmp"))
					return true;
			}
		}
		return false;
	}

	/**
	 * 异步更新 key 对应的插件
	 */
	public void updatePlugin(final String key) {
		// Requests for any key queue behind a running update; repeated requests for one key each
		// run in full.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				update(key);
			}
		});
	}

	private void update(final String key) {
		// Event order per update: onStartUpdatInfo, then onError or onStartDownload with the
		// count, per-plugin events, and finally onAllDownloadCompelete.
		post(key, new Notify() {
			public void on(UpdateListener l) {
				l.onStartUpdatInfo(key);
			}
		});
		List<Plugin> plugins;
		try {
			plugins = getPlugins(key);
		} catch (final Exception e) {
			LogUtil.log(TAG, "getPlugins " + key + " " + e.getMessage());
			post(key, new Notify() {
				public void on(UpdateListener l) {
					l.onError(key, "获取驱动信息失败:" + e.getMessage());
				}
			});
			return;
		}
		final List<Plugin> downloads = new ArrayList<Plugin>();
		for (Plugin p : plugins) {
			// A plugin never recorded reads back null, so it is downloaded even when its file
			// exists; only an existing file with the same version is skipped.
			if (!getFile(key, p).exists()
					|| !p.getVersion().equals(getVersions().getString(key + "/" + p.getName(), null)))
				downloads.add(p);
		}
		post(key, new Notify() {
			public void on(UpdateListener l) {
				l.onStartDownload(key, downloads.size());
			}
		});
		// With nothing to fetch, listeners see onStartDownload(key, 0) and no
		// onAllDownloadCompelete.
		if (downloads.size() == 0)
			return;
		// download catches its own failures, so one bad plugin neither stops the rest nor
		// suppresses onAllDownloadCompelete.
		for (Plugin p : downloads) {
			download(key, p);
		}
		post(key, new Notify() {
			public void on(UpdateListener l) {
				l.onAllDownloadCompelete(key);
			}
		});
	}

	/**
	 * POST <url>/getPlugins key=..., reply {"flag":1,"data":[{name,key,version,url}]}
	 */
	private List<Plugin> getPlugins(String key) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getUrl() + "/getPlugins")
				.openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(("key=" + URLEncoder.encode(key, "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			in.close();
			JSONObject json = new JSONObject(bos.toString("UTF-8"));
			// A missing flag reads as 0 and counts as refusal; errorMsg becomes the text update
			// shows in onError.
			if (json.optInt("flag") != 1)
				throw new IOException(json.optString("errorMsg"));
			List<Plugin> list = new ArrayList<Plugin>();
			JSONArray data = json.optJSONArray("data");
			// A missing data array gives an empty list, hence zero downloads; a non-object entry
			// throws JSONException and fails the whole list.
			if (data != null) {
				for (int i = 0; i < data.length(); i++)
					list.add(new Plugin(data.getJSONObject(i)));
			}
			return list;
		} finally {
			conn.disconnect();
		}
	}

	private void download(final String key, final Plugin p) {
		File file = getFile(key, p);
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			String address = p.getUrl();
			// A url without scheme is a path on the plugin server
			if (!address.startsWith("http"))
				address = getUrl() + (address.startsWith("/") ? "" : "/") + address;
			// A relative url is joined to the base: base B with "x.zip" or "/x.zip" both give
			// B/x.zip; an address starting with http is used as is.
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			// getContentLength is -1 when the server sends no length, and that -1 reaches
			// onStartDownloadPlugin as the size.
			final long size = conn.getContentLength();
			post(key, new Notify() {
				public void on(UpdateListener l) {
					l.onStartDownloadPlugin(key, p, size);
				}
			});
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			// Data goes to the .tmp file so a partial download never sits under the final name
			// that update and isInstalled check.
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				long now = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					now += n;
					final long done = now;
					post(key, new Notify() {
						public void on(UpdateListener l) {
							l.onDownloading(key, p, done);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			// The old file goes first because File.renameTo is not guaranteed to replace an
			// existing target.
			if (file.exists())
				file.delete();
			if (!tmp.renameTo(file))
				throw new IOException("保存失败");
			// Recorded only after the rename, so a failed download is fetched again on the next
			// update.
			getVersions().edit().putString(key + "/" + p.getName(), p.getVersion()).commit();
			post(key, new Notify() {
				public void on(UpdateListener l) {
					l.onDownloadCompelete(key, p);
				}
			});
		} catch (final Exception e) {
			LogUtil.log(TAG, "download " + p.getName() + " " + e.getMessage());
			tmp.delete();
			post(key, new Notify() {
				public void on(UpdateListener l) {
					l.onDownloadError(key, p, e.getMessage());
				}
			});
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private String getUrl() {
		return url != null ? url : BaseApplication.serverIP;
	}

	private SharedPreferences getVersions() {
		return mContext.getSharedPreferences("plugin_versions", Context.MODE_PRIVATE);
	}

	private File getDir(String key) {
		return new File(new File(mContext.getFilesDir(), DIR), new File(key).getName());
	}

	private File getFile(String key, Plugin p) {
		return new File(getDir(key), new File(p.getName()).getName());
	}

	private interface Notify {
		void on(UpdateListener l);
	}

	/**
	 * Calls, on the main thread, each listener whose keys hold key.
	 */
	private void post(final String key, final Notify notify) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				List<UpdateListener> list;
				synchronized (PluginManager.this) {
					// Snapshot under the lock, so a listener that unregisters during its callback
					// does not disturb the loop.
					list = new ArrayList<UpdateListener>(listeners);
				}
				for (UpdateListener l : list) {
					String[] keys = l.getKeys();
					if (keys == null)
						continue;
					for (String k : keys) {
						if (key.equals(k)) {
							notify.on(l);
							// Stops at the first match, so a listener listing the key twice is
							// called once.
							break;
						}
					}
				}
			}
		});
	}
}
