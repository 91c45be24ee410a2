/*
 * Downloads APKs, one instance per application context. startDownload adds the package to
 * `running` under its lock, so a second request for the same package returns at once. A background
 * thread then runs download and removes the package when it finishes, whether it succeeded or not.
 * The body is streamed to a ".part" file, renamed to package.apk, and the installer is opened.
 * Progress, failure and completion notifications appear only when notify is set.
 */
package com.cymemex.rec.download;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cymemex.rec.StringRes;
import com.cymemex.rec.util.Logger;
import com.cymemex.rec.util.NotificationHelper;
import com.cymemex.rec.util.RecInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载推荐应用的安装包：进度通知，完成后提示安装
 */
public class DownloadHelper {
	private static DownloadHelper instance;
	private final Context context;
	/**
	 * Packages downloading right now; every read and write holds its own lock.
	 */
	private final List<String> running = new ArrayList<String>();

	private DownloadHelper(Context context) {
		this.context = context;
	}

	public static synchronized DownloadHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownloadHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Downloads the APK at url in the background to the "apk" folder as appPackage.apk, where
	 * loadSavedItems finds it, then offers its install. With notify set, a notification shows the
	 * progress, the end or the failure. A package already downloading is not started again.
	 */
	public void startDownload(int appId, String appPackage, final String url, String appName,
			String appDesc, int activeType, String recFrom, final boolean notify) {
		// Checking and adding inside one block means two calls at the same moment for one package
		// start only one thread.
		synchronized (running) {
			if (running.contains(appPackage)) {
				Logger.logInfo("DownloadHelper", context.getString(StringRes.umeng_common_action_info_exist));
				return;
			}
			running.add(appPackage);
		}
		// This RecInfo only carries the name and icon text for the notifications; its description
		// is overwritten with the progress.
		final RecInfo recInfo = new RecInfo(appId, appName, appPackage, 0, activeType, appDesc,
				null, null, url, null, null);
		new Thread() {
			@Override
			public void run() {
				download(recInfo, url, notify);
				synchronized (running) {
					running.remove(recInfo.getAppPackage());
				}
			}
		}.start();
	}

	private void download(RecInfo recInfo, String url, boolean notify) {
		File apk = new File(context.getExternalFilesDir("apk"), recInfo.getAppPackage() + ".apk");
		// Writing to ".part" and renaming at the end means loadSavedItems, which lists only names
		// ending in ".apk", never counts an unfinished file.
		File part = new File(apk.getPath() + ".part");
		String prefix = context.getString(StringRes.umeng_common_download_notification_prefix);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length. tenth then stays 0, so only one
			// notification, at 0%, appears.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long done = 0;
			// -1 differs from every tenth, so the first chunk always posts a notification.
			int shown = -1;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				// the notification follows every tenth of the download
				int tenth = total > 0 ? (int) (done * 10 / total) : 0;
				if (notify && tenth != shown) {
					shown = tenth;
					recInfo.setAppDesc(prefix + (tenth * 10) + "%");
					NotificationHelper.showNotification(context, null, recInfo,
							Notification.FLAG_ONGOING_EVENT, android.R.drawable.stat_sys_download, false);
				}
			}
			in.close();
			out.close();
			// A failed rename goes down the same failure path through the catch.
			if (!part.renameTo(apk)) {
				throw new IOException("can't save " + apk);
			}
		} catch (Exception e) {
			Logger.logError("DownloadHelper", url + " failed: " + e);
			// Any failure deletes the partial file, so the next attempt starts from zero.
			part.delete();
			if (notify) {
				recInfo.setAppDesc(context.getString(StringRes.umeng_common_download_failed));
				NotificationHelper.showNotification(context, null, recInfo,
						Notification.FLAG_AUTO_CANCEL, android.R.drawable.stat_sys_download_done, true);
			}
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (notify) {
			recInfo.setAppDesc("下载完成，点击安装");
			NotificationHelper.showNotification(context, install, recInfo,
					Notification.FLAG_AUTO_CANCEL, android.R.drawable.stat_sys_download_done, true);
		}
		// The installer opens whether notify is set or not.
		context.startActivity(install);
	}
}
