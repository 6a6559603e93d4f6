/*
 * Carries what ShowViewControll.showView puts in a notification; id is used both as the
 * notification id and as the PendingIntent request code.
 */
package com.teltalio.message.view;

import android.content.Intent;

/**
 * 通知栏显示的内容：通知ID、提示、标题、正文、点击打开的 Intent 和消息数据
 */
public class ShowObj {

	public int id;

	public String ticker;

	public String title;

	public String content;

	public Intent intent;

	public Object obj;

	public ShowObj(int id, String ticker, String title, String content,
			Intent intent, Object obj) {
		this.id = id;
		this.ticker = ticker;
		this.title = title;
		this.content = content;
		this.intent = intent;
		this.obj = obj;
	}
}
