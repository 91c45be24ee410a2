/*
 * Drives level 3 of the game from the main menu, then checks the rec dialog that appears on
 * quitting and the reload of that rec once its package is installed. prepareSpot builds a fresh
 * menu and game for each test and waits until the game reports its ad open. quit() sends Back,
 * confirms the alert and returns the showing spot dialog once the server has logged its show post.
 * assertQuit then waits for both activities to finish and checks that the "sound" key exists in
 * the Link2Fun preferences.
 */
package com.renmelix.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.cymemex.rec.IdRes;
import com.cymemex.rec.RecActivity;
import com.cymemex.rec.SdkTestBase;
import com.cymemex.rec.SpotView;
import com.cymemex.rec.util.CymemexUtil;
import com.cymemex.rec.util.RecInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The spot rec shown on quit, and its reload when its package gets installed. */
@RunWith(RobolectricTestRunner.class)
public class SpotTest extends SdkTestBase {
	private ActivityController<MainMenu> menu;
	private MainActivity game;

	@Before
	public void prepareSpot() throws InterruptedException {
		// Clears the static singleton so a SpotView left by an earlier test does not carry over
		// into this one.
		ReflectionHelpers.setStaticField(SpotView.class, "instance", null);
		GameConfig.adHeight = 50;
		GameConfig.topBarHeight = 45;
		// Empties the utility's static activity list for the same reason.
		CymemexUtil.activities.clear();
		updateRecs();
		menu = Robolectric.buildActivity(MainMenu.class).setup();
		// The click makes the menu start MainActivity; that started intent is then taken from the
		// menu's shadow, so the game gets the menu's extras.
		menu.get().findViewById(R.id.Level3Button).performClick();
		game = Robolectric.buildActivity(MainActivity.class, shadowOf(menu.get()).getNextStartedActivity())
				.setup().get();
		// Tests read spotItem, so they must not begin until this flag is set.
		idleUntil(() -> game.adOpen);
	}

	@After
	public void endGame() {
		game.timerRunning = false;
		GameConfig.releaseAd();
	}

	private Dialog quit() throws InterruptedException {
		// Back brings up the quit confirmation; its positive button accepts the quit.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Dialog spot = ShadowDialog.getLatestDialog();
		assertTrue(spot.isShowing());
		Bitmap shown = ((BitmapDrawable) ((ImageView) spot.findViewById(IdRes.spot_img)).getDrawable()).getBitmap();
		assertTrue(shown.getHeight() > shown.getWidth()); // the wide image turned for the tall screen
		// Returns only after the server has received the show post for the spot.
		idleUntil(() -> server.posts.stream().anyMatch(post -> post.startsWith("t=show key=spot")));
		return spot;
	}

	private void assertQuit() throws InterruptedException {
		// The quit runs on the main looper after the dialog action, so it is polled rather than
		// asserted at once.
		idleUntil(game::isFinishing);
		assertTrue(menu.get().isFinishing());
		assertTrue(game.getSharedPreferences("Link2Fun", Context.MODE_PRIVATE).contains("sound"));
	}

	@Test
	public void quittingShowsThePreparedSpotAndItsCloseButtonGoesOnWithTheQuit() throws Exception {
		Dialog spot = quit();
		// While the spot is showing, the quit is held back; only closing it lets the quit go on.
		assertFalse(game.isFinishing());
		spot.findViewById(IdRes.spot_close).performClick();
		assertFalse(spot.isShowing());
		assertQuit();
	}

	@Test
	public void theSpotImageOpensTheRecRecordsTheClickAndQuits() throws Exception {
		// The prepared item is read before quitting so the started intent can be checked against
		// it.
		RecInfo item = ReflectionHelpers.getField(SpotView.getInstance(game), "spotItem");
		quit().findViewById(IdRes.spot_img).performClick();
		Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(RecActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(item.getAppPackage(), ((RecInfo) intent.getSerializableExtra("RecInfo")).getAppPackage());
		// A click is logged as "t=click key=spot&data=" followed by the package name.
		idleUntil(() -> server.posts.contains("t=click key=spot&data=" + item.getAppPackage()));
		assertQuit();
	}

	@Test
	public void installingTheSpotsPackageReloadsIt() throws Exception {
		String pkg = ((RecInfo) ReflectionHelpers.getField(SpotView.getInstance(game), "spotItem")).getAppPackage();
		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		// Installs a package with the spot's name in the shadow package manager, then sends the
		// "package:" broadcast that Android sends on install.
		shadowOf(app.getPackageManager()).installPackage(installed);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		// Passes once the ad is open again and spotItem names a different package.
		idleUntil(() -> {
			RecInfo item = ReflectionHelpers.getField(SpotView.getInstance(game), "spotItem");
			return game.adOpen && item != null && !item.getAppPackage().equals(pkg);
		});
	}
}
