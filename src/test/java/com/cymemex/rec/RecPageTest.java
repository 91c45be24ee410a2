/*
 * Robolectric tests of RecActivity, which loads a rec's page in a WebView with a JSInterface
 * registered as "rec" and a RecWebViewClient, and of DownloadHelper's APK downloads and
 * ShareHelper's share chooser. open builds the page from the extras a banner click sends; star
 * stores the server's recs and returns the first. Downloaded APKs land in the app's external "apk"
 * folder under the package name, which apk() names. Tests wait on that file or on the download
 * notification's text.
 */
package com.cymemex.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.cymemex.rec.cache.DbManager;
import com.cymemex.rec.download.DownloadHelper;
import com.cymemex.rec.util.CymemexUtil;
import com.cymemex.rec.util.JSInterface;
import com.cymemex.rec.util.RecInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** The rec page and its JavaScript interface, APK downloads, and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class RecPageTest extends SdkTestBase {
	private static final String STAR = "com.example.starpuzzle";

	/**
	 * Puts the rec and the source "banner" on the intent as the banner does, plus DoNotify set to
	 * true.
	 */
	private RecActivity open(RecInfo recInfo) {
		Intent intent = new Intent(app, RecActivity.class);
		intent.putExtra("RecInfo", recInfo);
		intent.putExtra("RecFrom", "banner");
		intent.putExtra("DoNotify", true);
		return Robolectric.buildActivity(RecActivity.class, intent).setup().get();
	}

	/**
	 * Stores the server's recs and returns the first, which is STAR's.
	 */
	private RecInfo star() throws InterruptedException {
		updateRecs();
		return (RecInfo) DbManager.getInstance(app).getAllRecs().get(0);
	}

	/**
	 * The file a download of pkg is expected to produce.
	 */
	private File apk(String pkg) {
		return new File(app.getExternalFilesDir("apk"), pkg + ".apk");
	}

	@Test
	public void aRecOpensItsPageWithTheInterfaceAdded() throws Exception {
		RecInfo star = star();
		RecActivity page = open(star);
		assertEquals(star.getWapUrl(), shadowOf(page.webView).getLastLoadedUrl());
		// JavaScript must be on for the page to call the interface.
		assertTrue(page.webSettings.getJavaScriptEnabled());
		assertTrue(shadowOf(page.webView).getJavascriptInterface("rec") instanceof JSInterface);
		assertTrue(shadowOf(page.webView).getWebViewClient() instanceof RecWebViewClient);
	}

	@Test
	public void eachCallOfTheInterfaceDoesItsWork() throws Exception {
		RecActivity page = open(star());
		JSInterface js = (JSInterface) shadowOf(page.webView).getJavascriptInterface("rec");
		assertEquals(2, js.getNetworkType());
		assertEquals(Build.VERSION.SDK_INT, js.getAndroidOSVersion());
		assertEquals(1, js.getAppVersion());

		// Starts a real download from the server; the test waits until the APK file exists.
		js.downloadAPK(101, STAR, server.base + "/files/app.apk", "Star", "Stars", 0);
		idleUntil(() -> apk(STAR).exists());

		DbManager store = DbManager.getInstance(app);
		// dontNeed keeps STAR out of both the "i" and the "j" queries and finishes the page.
		js.dontNeed(101, STAR);
		assertEquals(1, store.queryRecs("i").size());
		assertEquals(1, store.queryRecs("j").size());
		assertTrue(page.isFinishing());
		// clearOne removes STAR's mark, so the "j" query returns both recs again.
		js.clearOne(STAR);
		assertEquals(2, store.queryRecs("j").size());
		js.dontNeed(101, STAR);
		// clearAll removes every mark, which brings STAR back into the "i" query.
		js.clearAll();
		assertEquals(2, store.queryRecs("i").size());

		// A new page, since the first one is finishing.
		RecActivity other = open(star());
		((JSInterface) shadowOf(other.webView).getJavascriptInterface("rec")).close();
		assertTrue(other.isFinishing());
	}

	@Test
	public void withNoNetworkItOffersTheWirelessSettingsOrCancel() throws Exception {
		RecInfo star = star();
		// The network is cut only after star() has stored the recs.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RecActivity page = open(star);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(StringRes.rec_no_network), shadowOf(dialog).getMessage());
		// The positive button opens the wireless settings and leaves the page open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(page).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
		assertFalse(page.isFinishing());

		page = open(star);
		// The negative button finishes the page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void outsideLinksGoToOtherAppsAndTheServersPagesStay() throws Exception {
		RecActivity page = open(star());
		RecWebViewClient client = (RecWebViewClient) shadowOf(page.webView).getWebViewClient();
		// A link off the server is handed to another app as ACTION_VIEW, and the client reports it
		// handled.
		assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://elsewhere.example/app"));
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://elsewhere.example/app", intent.getDataString());
		String own = server.base + "/files/page.html?id=102";
		// A link on the server stays in the WebView: the client loads it itself and also reports
		// it handled.
		assertTrue(client.shouldOverrideUrlLoading(page.webView, own));
		assertEquals(own, shadowOf(page.webView).getLastLoadedUrl());
		client.onPageStarted(page.webView, own, null);
		ProgressDialog redirected = page.progressDialog;
		// A second page start, as on a redirect, dismisses the progress dialog the first one
		// showed.
		client.onPageStarted(page.webView, own, null);
		assertFalse(redirected.isShowing());
	}

	@Test
	public void aDownloadSavesTheApkEndsItsNotificationAndOffersTheInstall() throws Exception {
		DownloadHelper.getInstance(app).startDownload(101, STAR, server.base + "/files/app.apk", "Star",
				"Stars", 0, "banner", true);
		// Waits for the file and for the single notification to end with the download-done text.
		idleUntil(() -> apk(STAR).exists() && notifications().size() == 1
				&& texts(notifications().get(0)).endsWith("下载完成，点击安装"));
		// Same length as the APK the server serves from stubs/recserver.
		assertEquals(new File("stubs/recserver/app.apk").length(), apk(STAR).length());
		// On completion the install screen opens at once, for the saved APK's path.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk(STAR).getPath(), install.getData().getPath());
		Notification done = notifications().get(0);
		// The notification opens the same file as the install screen.
		assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
		// The package is recorded among the saved downloads.
		assertEquals(Arrays.asList(STAR), CymemexUtil.loadSavedItems(app));
	}

	@Test
	public void aDownloadFromAMissingAddressFailsInItsNotification() throws Exception {
		// The server has no file at this path.
		DownloadHelper.getInstance(app).startDownload(102, "com.example.gone", server.base + "/files/gone.apk",
				"Gone", "", 0, "banner", true);
		idleUntil(() -> notifications().size() == 1 && texts(notifications().get(0))
				.endsWith(app.getString(StringRes.umeng_common_download_failed)));
		// No APK file is left and nothing is recorded as saved.
		assertFalse(apk("com.example.gone").exists());
		assertTrue(CymemexUtil.loadSavedItems(app).isEmpty());
	}

	@Test
	public void theUpdatesRecGoesStraightToItsDownload() throws Exception {
		// A rec for the app's own package goes straight to its download: the page finishes at once
		// and the APK appears.
		RecInfo update = new RecInfo();
		update.setAppId(4);
		update.setAppPackage(app.getPackageName());
		update.setApkUrl(server.base + "/files/app.apk");
		RecActivity page = open(update);
		assertTrue(page.isFinishing());
		idleUntil(() -> apk(app.getPackageName()).exists());
	}

	@Test
	public void shareOffersTheAppToTheAppsThatShareText() {
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The chooser wraps an ACTION_SEND text intent whose subject and text name the app.
		ShareHelper.getInstance(activity).share();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Link Tiles", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Link Tiles"));
	}
}
