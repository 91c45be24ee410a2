/*
 * Handles an update-check result: on status 0 it builds a RecInfo for the new version and posts a
 * non-clearable notification that opens RecActivity with that RecInfo as an extra. The optional
 * SimpleCallback is told once handling ends, whatever the status.
 */
package com.cymemex.rec.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cymemex.rec.RecActivity;

class SilentUpdateListener implements UmengUpdateListener {
	private final Context context;
	private final SimpleCallback callback;
	SilentUpdateListener(Context context, SimpleCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
		Logger.logInfo("silenceUpdate", "check update returned:::" + updateStatus);
		switch (updateStatus) {
		case 0:
			RecInfo recInfo = new RecInfo();
			// The fixed app id 4 becomes the notification id and PendingIntent request code, so
			// repeated checks replace the same notification.
			recInfo.setAppId(4);
			int appNameRes = ResourceHelper.getInstance(context).getStringId("app_name");
			// The app's name resource is joined with the update version, for example "Name v2.1".
			recInfo.setAppName(context.getString(appNameRes) + " v" + updateResponse.version);
			// The description embeds target_size as formatted by CymemexUtil.formatSize.
			recInfo.setAppDesc("新版发布，仅 " + CymemexUtil.formatSize(updateResponse.target_size) + "，点击更新！");
			recInfo.setAutoDown(4);
			recInfo.setActiveType(1);
			recInfo.setAppPackage(context.getPackageName());
			recInfo.setApkUrl(updateResponse.path);
			Intent intent = new Intent(context, RecActivity.class);
			intent.putExtra("RecInfo", recInfo);
			intent.putExtra("DoNotify", true);
			intent.putExtra("RecFrom", CymemexUtil.placements[5]);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// A time-based data URI makes each Intent unequal to earlier ones under
			// Intent.filterEquals. PendingIntent.getActivity therefore builds a new PendingIntent
			// instead of matching an old one.
			intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
			// Passing exactly FLAG_NO_CLEAR makes NotificationHelper cancel any earlier id-4
			// notification before posting this one.
			NotificationHelper.showNotification(context, intent, recInfo, Notification.FLAG_NO_CLEAR, CymemexUtil.getNotifyIcon(context), true);
			Logger.logInfo("silenceUpdate", "sent update notify...");
			break;
		}
		// Runs for every status, including when no notification was posted.
		if (callback != null) {
			callback.onFinished();
		}
	}
}
