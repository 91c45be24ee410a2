/*
 * Background thread that records one statistics event for a recommended app. For the first two
 * CymemexUtil.statTypes it writes locally through DbManager, then it posts to the server's
 * update_show endpoint with the type as a query parameter. Other types skip the local write but
 * are still posted.
 */
package com.cymemex.rec.util;

import android.content.Context;

import com.cymemex.rec.cache.DbManager;

/**
 * 异步推荐统计上报
 *
 */
public class StatThread extends Thread {
	private Context context;
	private RecInfo recInfo;
	private DbManager recStore;
	private String recFrom;
	private String type;

	public StatThread(Context context, RecInfo recInfo, String recFrom,
			String type) {
		super();
		this.context = context;
		this.recStore = DbManager.getInstance(context);
		this.recInfo = recInfo;
		this.recFrom = recFrom;
		this.type = type;
	}

	@Override
	public void run() {
		// A null recInfo ends the thread with no local write and no post.
		if (recInfo == null) {
			return;
		}
		// type must not be null, since equals is called on it.
		if (type.equals(CymemexUtil.statTypes[0])) {
			recStore.recordSend(recInfo.getAppId(), recInfo.getActiveType(),
					recInfo.getAppPackage(), recFrom);
		} else if (type.equals(CymemexUtil.statTypes[1])) {
			// The second stat type stamps field "h" with the current time in milliseconds.
			recStore.updateHistory(recInfo.getAppPackage(),
					recInfo.getActiveType(), recFrom, "h",
					System.currentTimeMillis());
		}
		// Reached for every non-null recInfo, whatever the type.
		CymemexUtil.postLog(context, CymemexUtil.serverUrl + "/api.php?op=update_show"
				+ "&t=" + type, recInfo.getAppPackage(), recFrom);
	}
}
