/*
 * Builds and posts status-bar notifications for a RecInfo with a custom RemoteViews layout, using
 * the app id as both the notification id and the PendingIntent request code. The layout icon is
 * either a given drawable resource or the app's remote icon. The remote icon is fetched through
 * CymemexUtil and kept per app id in a static cache shared by every call.
 */
package com.cymemex.rec.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.cymemex.rec.DrawableRes;
import com.cymemex.rec.IdRes;
import com.cymemex.rec.LayoutRes;

/**
 * 自定义通知管理
 *
 */
@SuppressWarnings("deprecation")
public class NotificationHelper {
	/**
	 * Maps app id to its downloaded Bitmap. Entries are never removed, and a load that returned
	 * null is attempted again next time, because a stored null reads back as absent.
	 */
	private static SparseArray iconCache = new SparseArray();
	/**
	 * Holds only the most recently loaded icon, and is overwritten on each buildRemoteViews call
	 * that takes the app-icon branch.
	 */
	private static Bitmap iconBitmap;

	private static Bitmap loadIcon(RecInfo recInfo) {
		// get returns null both for a missing key and for a stored null, so failed loads are
		// retried.
		if (iconCache.get(recInfo.getAppId()) == null) {
			iconCache.put(recInfo.getAppId(),
					CymemexUtil.loadRemoteBitmap("icon/", recInfo.getAppIcon()));
		}
		return (Bitmap) iconCache.get(recInfo.getAppId());
	}

	private static RemoteViews buildRemoteViews(Context context,
			RecInfo recInfo, int resId) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				LayoutRes.rec_status_bar_notify);
		// The system download icons still serve as the small status icon in showNotification.
		// Resetting resId to 0 here makes the layout show the app icon instead.
		if (resId == android.R.drawable.stat_sys_download
				|| resId == android.R.drawable.stat_sys_download_done) {
			resId = 0;
		}
		if (resId > 0) {
			contentView.setImageViewResource(IdRes.rec_notify_icon, resId);
		} else {
			// Falls back to the default drawable when the remote load returns null.
			iconBitmap = loadIcon(recInfo);
			if (iconBitmap != null) {
				contentView.setImageViewBitmap(IdRes.rec_notify_icon, iconBitmap);
			} else {
				contentView.setImageViewResource(IdRes.rec_notify_icon,
						DrawableRes.rec_icon_default);
			}
		}
		contentView.setTextViewText(IdRes.rec_notify_title, recInfo.getAppName());
		contentView.setTextViewText(IdRes.rec_notify_content,
				recInfo.getAppDesc());
		return contentView;
	}

	public static void cancelNotification(Context context, int appId) {
		// cancel uses the same id that showNotification passes to notify, so it removes that app's
		// notification.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(appId);
	}

	public static void showNotification(Context context, Intent targetIntent,
			RecInfo recInfo, int flag, int resId, boolean hasTicker) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		// This is the small icon when resId is 0 or negative. With resId equal to
		// stat_sys_download, that drawable becomes the status icon while the layout shows the app
		// icon.
		notification.icon = android.R.drawable.sym_action_email;
		if (resId > 0) {
			notification.icon = resId;
		}
		if (hasTicker) {
			notification.tickerText = recInfo.getAppDesc();
		}
		notification.flags = flag;
		Intent intent;
		// Without a target, an empty Intent is wrapped so that contentIntent is never null.
		if (targetIntent == null) {
			intent = new Intent();
		} else {
			intent = targetIntent;
		}
		// Using appId as the request code keeps each app's PendingIntent distinct.
		// FLAG_UPDATE_CURRENT updates the extras of an existing matching one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				recInfo.getAppId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		notification.contentView = buildRemoteViews(context, recInfo, resId);
		// The flag is compared with equality. Exactly FLAG_NO_CLEAR cancels the old notification
		// before posting, while FLAG_NO_CLEAR combined with another flag skips the cancel and
		// updates in place.
		if (flag == Notification.FLAG_NO_CLEAR) {
			notificationManager.cancel(recInfo.getAppId());
		}
		// Reusing the app id replaces any earlier notification for the same app.
		notificationManager.notify(recInfo.getAppId(), notification);
	}
}
