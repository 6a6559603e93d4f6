/*
 * Runs at most one background ConnectThread, for the logged-in user, which opens a streaming HTTP
 * connection, reads JSON lines and hands each to dispatch. dispatch posts each message to the main
 * thread for the callbacks whose ReceiveType matches. login returns false until PluginManager
 * reports the MS plugin installed, which init asks it to update. login and loginOut replace
 * mThread under the manager lock, while the thread reads only its own volatile stop flag.
 */
package com.teltalio.messageserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltalio.customer.BaseApplication;
import com.teltalio.message.MessageState;
import com.teltalio.message.MessageType;
import com.teltalio.plugin.PluginManager;
import com.teltalio.plugin.UpdateListener;
import com.teltalio.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息服务。login 后在后台线程保持到平台的连接：GET <baseUrl>/message/connect?user=..，
 * 服务器每行写一条 JSON 消息，按 ReceiveType 在主线程交给回调。连接断开后自动重连，直到 loginOut。
 * 连上和断开时自己发出一条 State 消息（CONNECTED / DISCONNECTED）；loginOut 关闭的连接不再发出。
 */
public class MessageManager {

	private static final String TAG = "MessageManager";

	// 消息驱动插件
	private static final String PLUGIN_KEY = "MS";

	/**
	 * Pause in milliseconds between a dropped or failed connection and the next attempt.
	 */
	private static final long RETRY_DELAY = 5000;

	private static MessageManager instance = null;

	private Context mContext;

	private List<MessageCallBack> callBacks = new ArrayList<MessageCallBack>();

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread dispatches.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ConnectThread mThread = null;

	private MessageManager(Context mContext) {
		this.mContext = mContext.getApplicationContext();
	}

	public static synchronized MessageManager getInstance(Context mContext) {
		if (instance == null)
			instance = new MessageManager(mContext);
		return instance;
	}

	public synchronized void registMessageCallBack(MessageCallBack callBack) {
		if (callBack != null && !callBacks.contains(callBack))
			callBacks.add(callBack);
	}

	public synchronized void unRegistMessageCallBack(MessageCallBack callBack) {
		callBacks.remove(callBack);
	}

	/**
	 * 更新消息驱动，进度以 key "MS" 回调给 listener
	 */
	public void init(UpdateListener listener) {
		PluginManager pm = PluginManager.getInstance(mContext);
		pm.registListener(listener);
		pm.updatePlugin(PLUGIN_KEY);
	}

	public boolean isReady() {
		return PluginManager.getInstance(mContext).isInstalled(PLUGIN_KEY);
	}

	/**
	 * Starts keeping the connection for user, unless it is already kept. Returns at once: false
	 * while the message driver is missing, else true; the State message tells when it is
	 * connected.
	 */
	public synchronized boolean login(String user, String pwd) {
		if (!isReady() || user == null || user.length() == 0)
			return false;
		// The same user with a running thread keeps it; a different user first stops the old
		// thread, so only one connection is kept.
		if (mThread != null && user.equals(mThread.user))
			return true;
		loginOut();
		mThread = new ConnectThread(user);
		mThread.start();
		return true;
	}

	public synchronized boolean isConnected(String user) {
		return mThread != null && mThread.user.equals(user) && mThread.connected;
	}

	public synchronized void loginOut() {
		if (mThread != null) {
			// Dropping the reference at once lets login start a new thread while the old one may
			// still be finishing its read.
			mThread.close();
			mThread = null;
		}
	}

	/**
	 * Hands one message, on the main thread, to each callback that receives its ReceiveType.
	 */
	private void dispatch(final JSONObject message) {
		final ReceiveType type;
		try {
			// A missing field gives an empty string, which valueOf rejects like any unknown name,
			// so such messages are dropped.
			type = ReceiveType.valueOf(message.optString("ReceiveType"));
		} catch (IllegalArgumentException e) {
			LogUtil.log(TAG, "unknown ReceiveType " + message);
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				List<MessageCallBack> list;
				synchronized (MessageManager.this) {
					list = new ArrayList<MessageCallBack>(callBacks);
				}
				for (MessageCallBack callBack : list) {
					ReceiveType[] types = callBack.getReceiveType();
					// A callback that returns null types receives nothing.
					if (types == null)
						continue;
					for (ReceiveType t : types) {
						if (t == type) {
							callBack.onReceive(type, message);
							// Stopping at the first match means a type listed twice is delivered
							// only once.
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Builds a message in the server's own line format, with ReceiveType Customer, so State
	 * changes take the same dispatch path as server messages.
	 */
	private void dispatchState(MessageState state) {
		try {
			JSONObject message = new JSONObject();
			message.put("ReceiveType", ReceiveType.Customer.name());
			message.put("MessageType", MessageType.State.getValue());
			message.put("Data", new JSONObject().put("State", state.name()));
			dispatch(message);
		} catch (JSONException e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	private class ConnectThread extends Thread {

		final String user;

		/**
		 * Written by this thread and read by isConnected under the manager lock; volatile makes
		 * the write visible to it.
		 */
		volatile boolean connected = false;

		private volatile boolean stop = false;

		private volatile HttpURLConnection conn = null;

		ConnectThread(String user) {
			this.user = user;
		}

		@Override
		public void run() {
			while (!stop) {
				try {
					URL url = new URL(BaseApplication.baseUrl + "/message/connect?user="
							+ URLEncoder.encode(user, "UTF-8"));
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(15000);
					// the connection stays open as long as the server keeps it
					conn.setReadTimeout(0);
					// Any reply other than 200 is handled like a network error: it is logged, then
					// retried after the delay.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new IOException("HTTP " + conn.getResponseCode());
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"));
					connected = true;
					if (!stop)
						dispatchState(MessageState.CONNECTED);
					String line;
					while (!stop && (line = reader.readLine()) != null) {
						line = line.trim();
						// Checked again after the read because close cannot unblock readLine; a
						// line that arrives after close is discarded.
						if (stop)
							break;
						if (line.length() == 0)
							continue;
						try {
							dispatch(new JSONObject(line));
						} catch (JSONException e) {
							LogUtil.log(TAG, "bad message " + line);
						}
					}
				} catch (IOException e) {
					if (!stop)
						LogUtil.log(TAG, "connect " + user + " " + e.getMessage());
				} finally {
					// Runs on every exit from the attempt, a thrown error included, so the
					// connection is released before the retry.
					if (conn != null)
						conn.disconnect();
					// DISCONNECTED is sent only for attempts that reached CONNECTED, so failed
					// connects send nothing.
					if (connected) {
						connected = false;
						if (!stop)
							dispatchState(MessageState.DISCONNECTED);
					}
				}
				if (!stop) {
					try {
						// The interrupt from close ends this sleep early; the loop then sees stop
						// and ends.
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException e) {
						// woken by close
					}
				}
			}
		}

		/**
		 * The reading thread disconnects itself once its read returns (the next line or the
		 * server closing): closing the stream from here would wait for that read.
		 */
		void close() {
			stop = true;
			interrupt();
		}
	}
}
