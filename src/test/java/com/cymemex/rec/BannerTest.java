/*
 * Robolectric tests of the banner in the game's ad area, run against the local rec server that
 * SdkTestBase starts for each test. Most tests start a level-3 game through MainMenu and take the
 * BannerView from the AdSpace container. They then idle the main looper until the server's post
 * log holds the expected show or click line. The last two tests store the server's recs and build
 * a BannerView on their own, then drive its update task or its queues directly. endGame pauses any
 * started game and calls GameConfig.releaseAd after each test.
 */
package com.cymemex.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.cymemex.rec.cache.DbManager;
import com.cymemex.rec.util.RecInfo;
import com.qq.e.ads.AdView;
import com.renmelix.link.GameConfig;
import com.renmelix.link.MainActivity;
import com.renmelix.link.MainMenu;
import com.renmelix.link.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The banner of recs under the board, and the GDT banner that takes its place. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends SdkTestBase {
	/**
	 * Set only by startGame; stays null in the tests that build a BannerView themselves, which
	 * endGame checks before cleaning up.
	 */
	private ActivityController<MainActivity> game;

	/**
	 * Clicks the menu's level-3 button as a player would, builds MainActivity from the intent the
	 * menu started, and returns its AdSpace container.
	 */
	private ViewGroup startGame() {
		// Fixed heights, set before the menu sizes the board from them.
		GameConfig.adHeight = 50;
		GameConfig.topBarHeight = 45;
		ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
		menu.get().findViewById(R.id.Level3Button).performClick();
		// Robolectric records a started activity instead of launching it, so the game is built by
		// hand from the intent in the menu's shadow.
		game = Robolectric.buildActivity(MainActivity.class, shadowOf(menu.get()).getNextStartedActivity()).setup();
		return game.get().findViewById(R.id.AdSpace);
	}

	@After
	public void endGame() {
		// Tests that create a BannerView directly never start a game.
		if (game != null) {
			game.pause();
			GameConfig.releaseAd();
		}
	}

	/**
	 * Returns the banner once its flipper has a first rec view, polling the main looper for up to
	 * five seconds.
	 */
	private BannerView shownBanner() throws InterruptedException {
		ViewGroup adSpace = startGame();
		// The rec banner is expected as AdSpace's first child; the cast fails if the GDT banner
		// took its place.
		BannerView banner = (BannerView) adSpace.getChildAt(0);
		idleUntil(() -> banner.flipper.getChildCount() > 0);
		return banner;
	}

	@Test
	public void theGameShowsABannerOfTheServersRecsAndRecordsTheShow() throws Exception {
		BannerView banner = shownBanner();
		Object view = banner.flipper.getCurrentView();
		// A rec may show either as text or as an image.
		assertTrue(view instanceof TextBannerView || view instanceof ImageBannerView);
		String pkg = banner.currentAd.getAppPackage();
		// Every package in the server's rec list begins with com.example.
		assertTrue(pkg.startsWith("com.example."));
		// The show stat reaches the server as a post body of exactly this form, with the shown
		// package as data.
		idleUntil(() -> server.posts.contains("t=show key=banner&data=" + pkg));
	}

	@Test
	public void theBannerFlipsToTheNextRecAfterTheRefresh() throws Exception {
		BannerView banner = shownBanner();
		RecInfo first = banner.currentAd;
		// A second child means the next rec is loaded before the flip happens.
		idleUntil(() -> banner.flipper.getChildCount() == 2);
		// Twenty one-second steps of the main looper's clock, enough for the refresh to move the
		// flipper from child 0 to child 1.
		for (int second = 0; second < 20; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(1, banner.flipper.getDisplayedChild());
		assertNotEquals(first.getAppPackage(), banner.currentAd.getAppPackage());
		idleUntil(() -> server.posts.contains("t=show key=banner&data=" + banner.currentAd.getAppPackage()));
	}

	@Test
	public void aClickRecordsItAndOpensTheRecInRecActivity() throws Exception {
		BannerView banner = shownBanner();
		// A click starts RecActivity with the rec and the source "banner" as extras, and posts a
		// click stat.
		banner.flipper.getCurrentView().performClick();
		// The start is read from the application's shadow, which is where this intent is recorded.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RecActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(banner.currentAd.getAppPackage(),
				((RecInfo) intent.getSerializableExtra("RecInfo")).getAppPackage());
		assertEquals("banner", intent.getStringExtra("RecFrom"));
		idleUntil(() -> server.posts.contains("t=click key=banner&data=" + banner.currentAd.getAppPackage()));
	}

	@Test
	public void withNoRecToShowTheGdtBannerTakesTheArea() throws Exception {
		// Marking both server packages as installed leaves the banner no rec to show.
		for (String pkg : new String[] { "com.example.starpuzzle", "com.example.wordgarden" }) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(installed);
		}
		ViewGroup adSpace = startGame();
		idleUntil(() -> adSpace.getChildAt(0) instanceof AdView);
		// The GDT banner replaces the rec banner rather than sitting beside it.
		assertEquals(1, adSpace.getChildCount());
	}

	@Test
	public void withNoNetworkThereIsNoAdArea() {
		// Without an active network the ad area is left empty at once, so the check needs no
		// idling.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, startGame().getChildCount());
	}

	@Test
	public void threeImageLoadErrorsEndInOnEmpty() throws Exception {
		// Recs are stored first and the server is stopped after, so the recs exist but every image
		// load fails.
		updateRecs();
		server.stop();
		AtomicInteger failed = new AtomicInteger();
		AtomicInteger empty = new AtomicInteger();
		BannerView banner = new BannerView(app);
		banner.setAdListener(new AdListener() {
			@Override
			public void onEmpty() {
				empty.incrementAndGet();
			}

			@Override
			public void onAdShown() {
			}

			@Override
			public void onLoadFailed() {
				failed.incrementAndGet();
			}
		});
		// Runs the update on the test thread; with two stored recs and no server it reports three
		// load failures and then one onEmpty, and adds no view.
		banner.updateTask.run();
		assertEquals(3, failed.get());
		assertEquals(1, empty.get());
		assertEquals(0, banner.flipper.getChildCount());
	}

	@Test
	public void anInstallDropsItsPackageFromTheBannersQueues() throws Exception {
		updateRecs();
		BannerView banner = new BannerView(app);
		// Each queue gets its own list from the store, holding both recs.
		banner.adQueue = DbManager.getInstance(app).getAllRecs();
		banner.shownAds = DbManager.getInstance(app).getAllRecs();
		// The package URI uses the package: scheme that the system's install broadcast carries.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starpuzzle")));
		// The broadcast reaches the receiver through the main looper, so the queues shrink only
		// after idling.
		idleUntil(() -> banner.adQueue.size() == 1 && banner.shownAds.size() == 1);
		assertEquals("com.example.wordgarden", ((RecInfo) banner.adQueue.get(0)).getAppPackage());
		assertEquals("com.example.wordgarden", ((RecInfo) banner.shownAds.get(0)).getAppPackage());
	}
}
