/*
 * Runs one piece of work off the main thread between two main-thread callbacks. excute moves
 * itself onto the main looper, calls onPrepare and runs doInBack on a new daemon thread, then
 * posts back to clear running and call onPosExcute. The running flag and the progress dialog, made
 * on first use, are shared by these steps and by setMessage. Subclasses that override onPrepare or
 * onPosExcute must call super for the dialog to show and close.
 */
package com.teltalio.customer.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltalio.customer.utils.ui.CustomProgressDialog;

/**
 * 后台任务: onPrepare 在主线程, doInBack 在后台线程, 完成后 onPosExcute 回到主线程.
 * 设置了 setMessage 时执行期间显示进度框. 同一实例可以多次 excute.
 */
public abstract class CustomerAsyncTask {

	protected Context mContext;

	private String message;

	private Object tag;

	private CustomProgressDialog mDialog;

	/**
	 * Written only on the main thread; true from onPrepare until the posted result runs.
	 */
	private boolean running;

	public CustomerAsyncTask(Context context) {
		this.mContext = context;
	}

	public void onPrepare() {
		showDialog();
	}

	public abstract void doInBack();

	public void onPosExcute() {
		dismissDialog();
	}

	/**
	 * Can be called from any thread; the task always starts on the main thread. If doInBack
	 * throws, the error is printed, the dialog closes and onPosExcute is skipped.
	 */
	public void excute() {
		// The handler is bound to the main looper before any thread hop, so the worker's result is
		// always posted back to the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// A call from a background thread re-posts itself and returns, so onPrepare and showDialog
		// only run on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					excute();
				}
			});
			return;
		}
		running = true;
		onPrepare();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				try {
					doInBack();
					done = true;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// done is copied to a final local because the anonymous Runnable can only capture
				// final or effectively final values, and done is reassigned.
				final boolean ok = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						running = false;
						if (ok) {
							onPosExcute();
						} else {
							dismissDialog();
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 进度框文字; 任务执行中设置时立即显示
	 */
	public void setMessage(String message) {
		this.message = message;
		if (running) {
			showDialog();
		}
	}

	private void showDialog() {
		// Nothing shows without a non-empty message, or when the context is not a live Activity,
		// since the dialog needs an Activity window; the task still runs.
		if (message == null || message.length() == 0 || !(mContext instanceof Activity)
				|| ((Activity) mContext).isFinishing()) {
			return;
		}
		// The dialog is built once per task and reused across runs; only its text changes.
		if (mDialog == null) {
			mDialog = CustomProgressDialog.createDialog(mContext);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setMessage(message);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
