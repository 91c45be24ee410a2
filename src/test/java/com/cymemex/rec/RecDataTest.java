/*
 * Robolectric tests of the SDK's data paths against the local rec server: fetching the rec list
 * into DbManager, the history marks that keep recs out of queryRecs, syncing against installed
 * packages, posted stats, the pushed notification, the version check with its dialog, the service
 * run, and DES decryption. Each test starts with the server's address stored by SdkTestBase.
 * pointAt swaps in an address with nothing listening, or a page that holds no list, to force
 * failures. Work that ends on other threads is awaited with idleUntil, on a callback flag or on
 * the server's post log.
 */
package com.cymemex.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.widget.TextView;

import com.cymemex.rec.cache.DbManager;
import com.cymemex.rec.util.CymemexUtil;
import com.cymemex.rec.util.DesCrypto;
import com.cymemex.rec.util.RecInfo;
import com.cymemex.rec.util.ResultCallback;
import com.cymemex.rec.util.StatThread;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The SDK's data: the rec update, the store, stats, the pushed rec, the update check, the service. */
@RunWith(RobolectricTestRunner.class)
public class RecDataTest extends SdkTestBase {
	/**
	 * The two packages of the server's rec list, in the order the store returns them.
	 */
	private static final String STAR = "com.example.starpuzzle";
	private static final String WORD = "com.example.wordgarden";

	/**
	 * Blocks until either callback has set result and returns which one fired; the test fails if
	 * neither fires within five seconds.
	 */
	private String update() throws InterruptedException {
		AtomicReference<String> result = new AtomicReference<>();
		RecManager.getInstance(app).updateRecs(new ResultCallback() {
			@Override
			public void onSuccess() {
				result.set("success");
			}

			@Override
			public void onFailure() {
				result.set("failure");
			}
		});
		idleUntil(() -> result.get() != null);
		return result.get();
	}

	/**
	 * Takes a raw List because the store returns untyped lists, and casts each element to RecInfo.
	 */
	private static List<String> packages(List recs) {
		List<String> pkgs = new ArrayList<>();
		for (Object rec : recs) {
			pkgs.add(((RecInfo) rec).getAppPackage());
		}
		return pkgs;
	}

	@Test
	public void recsAreFetchedStoredAndCompletedWithTheServersAddress() throws Exception {
		assertEquals("success", update());
		List recs = DbManager.getInstance(app).getAllRecs();
		assertEquals(Arrays.asList(STAR, WORD), packages(recs));
		RecInfo star = (RecInfo) recs.get(0);
		// Relative icon and page paths from the list are completed with the server's base address.
		assertEquals(server.base + "/files/icon.png", star.getAppIcon());
		assertEquals(server.base + "/files/page.html?id=101", star.getWapUrl());
		assertEquals(server.base + "/files/page.html?id=102", ((RecInfo) recs.get(1)).getWapUrl());
		// A rec without a banner image keeps an empty string rather than null.
		assertEquals("", ((RecInfo) recs.get(1)).getBannerImg());
		String elsewhere = "https://cdn.example/app.apk";
		// An apkUrl that is already absolute is kept as given, with no server prefix.
		assertEquals(elsewhere, new RecInfo(new JSONObject().put("apkUrl", elsewhere)).getApkUrl());
	}

	@Test
	public void theUpdateFailsWhenTheServerIsDownOrAnswersNoList() throws Exception {
		// An address with nothing listening makes the request fail.
		pointAt("http://127.0.0.1:1");
		assertEquals("failure", update());
		// A page that answers but holds no rec list counts as a failure too.
		pointAt(server.base + "/files/page.html?");
		assertEquals("failure", update());
	}

	@Test
	public void marksKeepRecsOutOfTheirQueryAndSendsCountPerDay() throws Exception {
		update();
		DbManager store = DbManager.getInstance(app);
		store.addHistoryIfAbsent(101, STAR, "spot");
		// Marking STAR with "j" keeps it out of queryRecs("j") while queryRecs("i") still returns
		// both recs.
		store.updateHistory(STAR, 1, "spot", "j", 1L);
		assertEquals(Arrays.asList(WORD), packages(store.queryRecs("j")));
		assertEquals(Arrays.asList(STAR, WORD), packages(store.queryRecs("i")));
		// Deleting STAR's history row brings it back into the "j" query.
		store.deleteHistory(STAR);
		assertEquals(Arrays.asList(STAR, WORD), packages(store.queryRecs("j")));
		store.updateHistory(WORD, 1, "banner", "i", 1L);
		// clearHistory removes every row, so WORD's "i" mark goes as well.
		store.clearHistory();
		assertEquals(Arrays.asList(STAR, WORD), packages(store.queryRecs("i")));

		// Two sends of the same package on one day, from different spots, appear once in today's
		// list.
		store.recordSend(101, 1, STAR, "banner");
		store.recordSend(101, 1, STAR, "spot");
		assertEquals(Arrays.asList(STAR), store.getTodaySentPkgs());
	}

	@Test
	public void syncDropsInstalledAndListedPackages() throws Exception {
		update();
		DbManager store = DbManager.getInstance(app);
		List recs = store.getAllRecs();
		// syncRecs edits the list it is given; with nothing excluded and nothing installed the
		// list stays as it was.
		CymemexUtil.syncRecs(store, recs, new ArrayList<>());
		assertEquals(Arrays.asList(STAR, WORD), packages(recs));
		// A package in the exclusion list is removed from the list.
		CymemexUtil.syncRecs(store, recs, Arrays.asList(WORD));
		assertEquals(Arrays.asList(STAR), packages(recs));
		PackageInfo installed = new PackageInfo();
		installed.packageName = STAR;
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Reloaded so both recs are back before the installed case is tested.
		recs = store.getAllRecs();
		CymemexUtil.syncRecs(store, recs, new ArrayList<>());
		assertEquals(Arrays.asList(WORD), packages(recs));
	}

	@Test
	public void statsAreStoredAndPosted() throws Exception {
		update();
		DbManager store = DbManager.getInstance(app);
		RecInfo star = (RecInfo) store.getAllRecs().get(0);
		// statTypes[0] posts a show stat and records the send for today; statTypes[1] below posts
		// a click.
		new StatThread(app, star, "banner", CymemexUtil.statTypes[0]).start();
		idleUntil(() -> server.posts.contains("t=show key=banner&data=" + STAR));
		assertEquals(Arrays.asList(STAR), store.getTodaySentPkgs());
		new StatThread(app, star, "banner", CymemexUtil.statTypes[1]).start();
		idleUntil(() -> server.posts.contains("t=click key=banner&data=" + STAR));
		// After the click, STAR is no longer returned by queryRecs("h").
		assertEquals(Arrays.asList(WORD), packages(store.queryRecs("h")));
	}

	@Test
	public void thePushedRecIsANotificationThatOpensIt() throws Exception {
		update();
		// With WORD marked, STAR is the rec that gets pushed.
		DbManager.getInstance(app).updateHistory(WORD, 1, "notify", "i", 1L);
		AtomicBoolean done = new AtomicBoolean();
		// showRec runs its callback before returning, so done is read without idling.
		RecManager.getInstance(app).showRec(() -> done.set(true));
		assertTrue(done.get());
		Notification notification = notifications().get(0);
		// The notification's custom view shows the rec's name and description, read out by
		// texts().
		assertEquals("StarPuzzle / Slide the stars into their places", texts(notification));
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RecActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(STAR, ((RecInfo) intent.getSerializableExtra("RecInfo")).getAppPackage());
		assertEquals("notify", intent.getStringExtra("RecFrom"));
		idleUntil(() -> server.posts.contains("t=show key=notify&data=" + STAR));
	}

	@Test
	public void aNewerVersionGivesTheUpdateNotificationAndDialogAndNoneWithout() throws Exception {
		AtomicBoolean checked = new AtomicBoolean();
		// The server starts with a version above the app's version code 1, so this first check
		// finds an update.
		CymemexUtil.checkUpdate(app, () -> checked.set(true));
		idleUntil(checked::get);
		Notification notification = notifications().get(0);
		assertTrue(texts(notification).startsWith("Link Tiles v1.1 / "));
		RecInfo update = (RecInfo) shadowOf(notification.contentIntent).getSavedIntent()
				.getSerializableExtra("RecInfo");
		assertEquals(server.base + "/files/app.apk", update.getApkUrl());

		// CymemexUtil.start needs an activity to show the update dialog on.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CymemexUtil.start(activity);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(IdRes.umeng_update_content)).getText().toString()
				.startsWith("New version: 1.1\nSize: 6.2K"));
		// Cancel dismisses the dialog and starts CymemexService.
		dialog.findViewById(IdRes.umeng_update_id_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(CymemexService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Equal to the app's version code, so no update should be offered.
		server.versionCode = 1;
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		ShadowDialog.reset();
		AtomicBoolean dialogChecked = new AtomicBoolean();
		checked.set(false);
		CymemexUtil.checkUpdate(app, () -> checked.set(true));
		CymemexUtil.checkUpdate(app, () -> dialogChecked.set(true));
		CymemexUtil.start(activity);
		idleUntil(() -> checked.get() && dialogChecked.get());
		// A short wait and a last idle let any late notification or dialog appear before asserting
		// there are none.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notifications().isEmpty());
		assertNull(ShadowDialog.getLatestDialog());

		// With the server unreachable the check still ends by running its callback.
		pointAt("http://127.0.0.1:1");
		checked.set(false);
		CymemexUtil.checkUpdate(app, () -> checked.set(true));
		idleUntil(checked::get);
	}

	@Test
	public void theServiceUpdatesPushesChecksPostsItsLogAndStops() throws Exception {
		// create and then startCommand, the order in which the system starts a service.
		ServiceController<CymemexService> service = Robolectric.buildService(CymemexService.class).create();
		service.startCommand(0, 1);
		idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// One notification from the pushed rec and one from the update check.
		assertEquals(2, notifications().size());
		// The service's log reaches the server as a version stat holding the package name and
		// version code 1.
		assertTrue(server.posts.contains("t=service key=version&data=" + app.getPackageName() + ":1"));
		assertTrue(server.posts.stream().anyMatch(post -> post.startsWith("t=show key=notify")));
	}

	@Test
	public void desDecryptReadsBase64CbcDataAndAnswersAbcOnBadData() throws Exception {
		// Encrypts with the cipher mode, key and IV that decrypt is checked against, then
		// Base64-encodes the result as decrypt expects.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("12345678".getBytes(), "DES"),
				new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		String data = Base64.encodeToString(cipher.doFinal("tiles link".getBytes()), Base64.DEFAULT);
		assertEquals("tiles link", DesCrypto.decrypt(data));
		// Input that does not decrypt under that key gives "abc" rather than an exception.
		assertEquals("abc", DesCrypto.decrypt("bm90IGRlcyBkYXRh"));
	}
}
