/*
 * Bridge exposed to WebView JavaScript inside a RecActivity. Its methods report network type, API
 * level and app version, start downloads, edit the recommendation history held in DbManager, and
 * close the activity. Every download and history write is tagged with the recFrom value given at
 * construction.
 */
package com.cymemex.rec.util;

import android.webkit.JavascriptInterface;

import com.cymemex.rec.RecActivity;
import com.cymemex.rec.download.DownloadHelper;
import com.cymemex.rec.cache.DbManager;

public class JSInterface {
	private RecActivity activity;
	private String recFrom;

	public JSInterface(RecActivity activity, String recFrom) {
		this.activity = activity;
		this.recFrom = recFrom;
	}

	@JavascriptInterface
	public int getNetworkType() {
		Logger.logInfo("Javascript", "getNetworkType::: ");
		return CymemexUtil.getNetworkType(activity);
	}

	@JavascriptInterface
	public int getAndroidOSVersion() {
		Logger.logInfo("Javascript", "getAndroidOSVersion::: ");
		// SDK_INT is the numeric API level, for example 19, not the release name.
		return android.os.Build.VERSION.SDK_INT;
	}

	@JavascriptInterface
	public int getAppVersion() {
		Logger.logInfo("Javascript", "getAppVersion::: ");
		return CymemexUtil.getAppVersionCode(activity);
	}

	@JavascriptInterface
	public void downloadAPK(int appId, String appPackage, String apkUrl,
			String appName, String appDesc, int activeType) {
		DownloadHelper.getInstance(activity).startDownload(appId, appPackage, apkUrl, appName,
				appDesc, activeType, recFrom, true);
	}

	@JavascriptInterface
	public void dontNeed(int appId, String appPackage) {
		Logger.logInfo("Javascript", "dontNeed::: " + appId + ":" + appPackage);
		DbManager dbManager = DbManager.getInstance(activity);
		// Makes sure a history row exists for this app before the three field updates, and adds
		// nothing when one is already there.
		dbManager.addHistoryIfAbsent(appId, appPackage, recFrom);
		// Sets fields "i" and "j" to 1 and "e" to 100 with active type 0. The activity closes only
		// afterwards, so the choice is stored before the page goes away.
		dbManager.updateHistory(appPackage, 0, recFrom, "i", 1L);
		dbManager.updateHistory(appPackage, 0, recFrom, "j", 1L);
		dbManager.updateHistory(appPackage, 0, recFrom, "e", 100L);
		activity.close();
	}

	@JavascriptInterface
	public void clearAll() {
		Logger.logInfo("Javascript", "clearAll::: ");
		// clearHistory takes no recFrom, so this clear is not limited to this placement, unlike
		// the writes above.
		DbManager.getInstance(activity).clearHistory();
	}

	@JavascriptInterface
	public void clearOne(String appPackage) {
		Logger.logInfo("Javascript", "clearOne::: " + appPackage);
		DbManager.getInstance(activity).deleteHistory(appPackage);
	}

	@JavascriptInterface
	public void close() {
		activity.close();
	}
}
