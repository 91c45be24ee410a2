/*
 * Setup and helpers shared by the SDK tests. Subclasses use pointAt to move the SDK to another
 * address, updateRecs to fill the store, idleUntil to wait for work that finishes on other
 * threads, and notifications with texts to read what the SDK posted. server and app are set again
 * before each test, so a test may stop the server or change its fields without affecting the next
 * one.
 */
package com.cymemex.rec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymemex.rec.cache.DbManager;
import com.cymemex.rec.util.CymemexUtil;
import com.cymemex.rec.util.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import recserver.RecServer;

/** Starts the rec server stand-in on a free port and points the SDK's setting at it. */
public abstract class SdkTestBase {
	/**
	 * Recreated before each test and stopped after it.
	 */
	protected RecServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Gives every MediaPlayer source a length of 600000 ms, which Robolectric's MediaPlayer
		// needs before the code under test can prepare a sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Port 0 lets the system choose a free port; server.base then holds the address the SDK is
		// pointed at.
		server = new RecServer(0, new File("stubs/recserver"));
		app = RuntimeEnvironment.getApplication();
		pointAt(server.base);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void pointAt(String url) {
		// Stores the address under server_url in rec_settings, then calls CymemexUtil.init again
		// so the SDK takes up the new address.
		app.getSharedPreferences("rec_settings", Context.MODE_PRIVATE).edit().putString("server_url", url).commit();
		CymemexUtil.init(app);
	}

	/** Stores the server's recs, as the service does when the menu starts. */
	protected void updateRecs() throws InterruptedException {
		// Both callbacks are left empty; the wait below is on the store, which holds both server
		// recs once the update is done.
		RecManager.getInstance(app).updateRecs(new ResultCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure() {
			}
		});
		idleUntil(() -> DbManager.getInstance(app).getAllRecs().size() == 2);
	}

	/** Runs the main looper until condition holds, for five seconds at most. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of a 50 ms sleep and a main looper idle make the five seconds; the sleep lets
		// other threads progress, and the idle runs what they posted to the main thread.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so that running out of time fails the test here.
		assertTrue(condition.getAsBoolean());
	}

	protected List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/** The texts a notification's custom view shows, joined by " / ". */
	protected String texts(Notification notification) {
		StringBuilder out = new StringBuilder();
		// Inflates the notification's custom RemoteViews against the app context to read what it
		// shows.
		collect(notification.contentView.apply(app, null), out);
		return out.toString();
	}

	/**
	 * Depth-first walk: TextViews are appended in layout order with " / " between them, nested
	 * groups are searched, and any other view adds nothing.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(out.length() > 0 ? " / " : "").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
