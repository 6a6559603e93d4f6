package com.teltalio.message.process;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.teltalio.message.AppliactionState;
import com.teltalio.message.view.ShowObj;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知栏显示
 */
public class ShowViewControll {

	private static final String CHANNEL_ID = "message";

	// The first processor's notifications start at 5; each further processor gets its own range.
	private static final int START_ID = 5;

	private static final int ID_RANGE = 10000;

	private static ShowViewControll instance = null;

	private Map<String, Integer> processIds = new HashMap<String, Integer>();

	private ShowViewControll() {
	}

	public static synchronized ShowViewControll getInstance() {
		if (instance == null)
			instance = new ShowViewControll();
		return instance;
	}

	/**
	 * First notification id of the named processor; the same name always gets the same id.
	 */
	public synchronized int getProcessId(String name) {
		Integer id = processIds.get(name);
		if (id == null) {
			id = START_ID + processIds.size() * ID_RANGE;
			processIds.put(name, id);
		}
		return id;
	}

	/**
	 * Before API 26 a notification in the background also sounds and vibrates, one in the
	 * foreground only lights; from 26 on the channel decides.
	 */
	public void showView(Context context, ShowObj obj, AppliactionState status) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
			return;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (nm.getNotificationChannel(CHANNEL_ID) == null) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						"收款通知", NotificationManager.IMPORTANCE_HIGH));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
			builder.setDefaults(status == AppliactionState.ApplicationInFound
					? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL);
		}
		int icon = context.getApplicationInfo().icon;
		if (icon == 0)
			icon = android.R.drawable.stat_notify_chat;
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = PendingIntent.getActivity(context, obj.id, obj.intent, flags);
		builder.setSmallIcon(icon).setTicker(obj.ticker)
				.setContentTitle(obj.title).setContentText(obj.content)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pi);
		nm.notify(obj.id, builder.build());
	}
}
