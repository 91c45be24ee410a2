/*
 * Robolectric tests that drive the game as a player does: the splash, MainMenu's buttons and
 * toggles, and MainActivity's board, timer, dialogs, menus, keys and sounds. startGame clicks the
 * menu's level-3 button and builds MainActivity from the intent the menu started. The board is
 * then overwritten with setBoard and played with tap at cell centres. Much of the game's state is
 * static (the time fields and selection flag on CtrlView, GameConfig's fields, MainActivity's
 * status text), so setUp resets heights, theme and the tracked activities, and tearDown stops the
 * timer and releases the ad. setBoard, tap, rolling, sounds and press are also used by
 * CtrlViewTest.
 */
package com.renmelix.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cymemex.rec.SdkTestBase.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymemex.rec.util.CymemexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

/** What the game does, driven through its activities as a player drives them. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<MainMenu> menu;
	private ActivityController<MainActivity> gameController;
	/**
	 * Set by startGame; tearDown cleans up only when a game was started.
	 */
	private MainActivity game;

	@Before
	public void setUp() {
		// Gives each MediaPlayer source a 600000 ms length so the background music can be prepared
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		GameConfig.adHeight = 50;
		GameConfig.topBarHeight = 45;
		GameConfig.themeIndex = 0;
		// Static list of tracked activities; cleared so those from earlier tests don't count.
		CymemexUtil.activities.clear();
	}

	@After
	public void tearDown() {
		if (game != null) {
			// The same flag the tests clear to keep the countdown from changing the remaining
			// time.
			game.timerRunning = false;
			GameConfig.releaseAd();
		}
	}

	/** Lets the 200 ms between a link and the pair's removal pass. */
	static void letLinkClear() {
		// Moves the shadow clock forward and runs what falls due on the main looper, which
		// includes the pair's removal and the event that follows it.
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainMenu openMenu() {
		menu = Robolectric.buildActivity(MainMenu.class).setup();
		return menu.get();
	}

	/**
	 * Robolectric records a started activity instead of launching it, so the game is built from
	 * the recorded intent.
	 */
	private MainActivity startGame() {
		openMenu().findViewById(R.id.Level3Button).performClick();
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		gameController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		game = gameController.get();
		return game;
	}

	/** Lays the board out as the rows say: a letter is that tile of the set, '.' an empty cell. */
	static void setBoard(CtrlView view, String... rows) {
		// Replaces the view's size and grid outright; tilesLeft counts the letters, e.g. "AB..",
		// "CDBA" gives 6.
		view.rows = rows.length;
		view.cols = rows[0].length();
		view.board = new int[view.rows][view.cols];
		view.tilesLeft = 0;
		for (int r = 0; r < view.rows; r++) {
			for (int c = 0; c < view.cols; c++) {
				char ch = rows[r].charAt(c);
				if (ch != '.') {
					// The letter's offset indexes the view's tile set: 'A' is tileIds[0] and 'Z'
					// tileIds[25], so the set must have an id for every letter used.
					view.board[r][c] = view.tileIds[ch - 'A'];
					view.tilesLeft++;
				}
			}
		}
	}

	/**
	 * Touches the cell's centre, offset plus col times tileSize plus half a tile; e.g. with
	 * offsetX 0 and tileSize 40, column 2 is at x 100.
	 */
	static void tap(CtrlView view, int row, int col) {
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN makes the tap; no ACTION_UP is sent.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				view.offsetX + col * view.tileSize + view.tileSize / 2f,
				view.offsetY + row * view.tileSize + view.tileSize / 2f, 0));
	}

	/** A random source that always rolls value. */
	static Random rolling(final int value) {
		// Seeded subclass whose nextInt ignores its bound and returns value; Random's other
		// methods are not overridden.
		return new Random(0) {
			@Override
			public int nextInt(int bound) {
				return value;
			}
		};
	}

	static ShadowSoundPool sounds() {
		// Reads SoundManager's private static soundPool by reflection, so its shadow can report
		// which effects played.
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "soundPool"));
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	/** Dialog buttons reach their listener through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Key down and then key up, the order in which a key press arrives on a device.
	 */
	private static void press(android.app.Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void splashShowsTheLogoThenOpensTheMenuAndIgnoresBack() {
		StartUp splash = Robolectric.buildActivity(StartUp.class).setup().get();
		ViewGroup screen = (ViewGroup) shadowOf(splash).getContentView();
		assertEquals(R.drawable.bg_port, shadowOf(screen.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.logo,
				shadowOf(((ImageView) screen.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// Back is ignored while the splash shows.
		press(splash, KeyEvent.KEYCODE_BACK);
		assertFalse(splash.isFinishing());
		// Three seconds on the main looper's clock let the splash open the menu and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainMenu.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void levelButtonsSizeTheBoardFromTheScreenAndOpenTheGame() {
		MainMenu main = openMenu();
		// The info text is the about string followed by the app info.
		assertEquals(main.getString(R.string.about_text) + CymemexUtil.getAppInfo(main),
				text((TextView) main.findViewById(R.id.InfoText)));
		int[] cols = new int[3];
		int[] rows = new int[3];
		int[] buttons = { R.id.Level1Button, R.id.Level2Button, R.id.Level3Button };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(MainActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			cols[i] = GameConfig.boardCols;
			rows[i] = GameConfig.boardRows;
			// Board height left after the top bar and the ad, e.g. a 480-pixel screen gives 480 -
			// 45 - 50 = 385.
			int height = GameConfig.screenHeight - GameConfig.topBarHeight - GameConfig.adHeight;
			assertEquals(0, cols[i] % 2);
			assertTrue(cols[i] * GameConfig.baseTileSize <= GameConfig.screenWidth);
			assertTrue(rows[i] * GameConfig.baseTileSize <= height);
			// The time limit is rows*5*cols/3 in integer arithmetic, e.g. 8 rows and 6 columns
			// give 8*5*6/3 = 80.
			assertEquals(rows[i] * 5 * cols[i] / 3, CtrlView.timeLimit);
		}
		// Levels 1 and 2 have two columns fewer than level 3; level 1 has three rows fewer and
		// level 2 one row fewer.
		assertArrayEquals(new int[] { cols[2] - 2, cols[2] - 2, cols[2] }, cols);
		assertArrayEquals(new int[] { rows[2] - 3, rows[2] - 1, rows[2] }, rows);
		CtrlView board = startGame().board;
		// The board's last row still fits inside the view's height.
		assertTrue(board.offsetY + board.rows * board.tileSize <= board.getHeight());
	}

	@Test
	public void menuTogglesFlipTheirLabelsAndAreSavedOnQuitForTheNextStart() {
		MainMenu main = openMenu();
		Button music = main.findViewById(R.id.MusicButton);
		Button effects = main.findViewById(R.id.MuteButton);
		Button vibrate = main.findViewById(R.id.VibrateButton);
		assertEquals(main.getString(R.string.menu_music_on_title), text(music));
		music.performClick();
		effects.performClick();
		vibrate.performClick();
		assertEquals(main.getString(R.string.menu_music_title), text(music));
		assertEquals(main.getString(R.string.menu_effects_title), text(effects));
		assertEquals(main.getString(R.string.menu_vibrate_title), text(vibrate));
		assertFalse(SoundManager.isMusicOn() || SoundManager.isEffectsOn() || GameConfig.vibrateOn);
		// Back finishes the menu and saves the three toggles; a new menu reads them back.
		press(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());

		MainMenu next = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertEquals(main.getString(R.string.menu_music_title), text((TextView) next.findViewById(R.id.MusicButton)));
		assertEquals(main.getString(R.string.menu_effects_title), text((TextView) next.findViewById(R.id.MuteButton)));
		assertEquals(main.getString(R.string.menu_vibrate_title), text((TextView) next.findViewById(R.id.VibrateButton)));
	}

	@Test
	public void backInTheMenuQuitsTheWholeApp() {
		MainActivity activity = startGame();
		// Back in the menu finishes every tracked activity, the game included, and empties the
		// list.
		press(menu.get(), KeyEvent.KEYCODE_BACK);
		assertTrue(menu.get().isFinishing());
		assertTrue(activity.isFinishing());
		assertTrue(CymemexUtil.activities.isEmpty());
		// Quitting also writes the "sound" setting to Link2Fun.
		assertTrue(activity.getSharedPreferences("Link2Fun", Context.MODE_PRIVATE).contains("sound"));
	}

	@Test
	public void volumeKeysChangeTheMusicVolumeInMenuAndGame() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		// Starts from a known volume: one step up in the menu gives 6, two steps down in the game
		// give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		press(openMenu(), KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		MainActivity activity = startGame();
		press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void tappingALinkedPairDrawsThePathAndRemovesItAndAFailedPairSoundsFail() {
		CtrlView board = startGame().board;
		// The B pair links through the empty (0,2) with one corner, which gives a three-cell hint
		// path.
		setBoard(board, "AB..", "CDBA");
		// Sets the static time to 50 and keeps the 50 in time for the bonus check.
		int time = CtrlView.remainingTime = 50;
		tap(board, 0, 1);
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_select));
		tap(board, 1, 2);
		assertTrue(board.showHint);
		assertEquals(3, board.hintPath.length);
		assertEquals(time + CtrlView.timeBonus, CtrlView.remainingTime);
		// A fixed roll for the event that follows the removal.
		board.random = rolling(10);
		letLinkClear();
		assertFalse(board.showHint);
		assertEquals(0, board.board[0][1]);
		assertEquals(0, board.board[1][2]);
		// 6 tiles less the removed pair leaves 4.
		assertEquals(4, board.tilesLeft);

		tap(board, 0, 0);
		// A at (0,0) and C at (1,0) differ, so the pair fails: the fail sound plays, the selection
		// clears and nothing is removed.
		tap(board, 1, 0);
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_fail));
		assertFalse(CtrlView.hasFirstSelection);
		assertEquals(4, board.tilesLeft);
	}

	@Test
	public void timerCountsDownVibratesBelowTenAndTimesOut() throws InterruptedException {
		MainActivity activity = startGame();
		TextView time = activity.findViewById(R.id.TimeText);
		// Below ten seconds the tick vibrates with the activity's pattern.
		CtrlView.remainingTime = 9;
		idleUntil(() -> text(time).equals(activity.getString(R.string.inbox_text_time) + 9));
		// Each tick shows the label followed by the seconds left; the second wait covers one real
		// tick.
		idleUntil(() -> text(time).equals(activity.getString(R.string.inbox_text_time) + 8));
		assertArrayEquals(MainActivity.vibratePattern, shadowOf(MainActivity.vibrator).getPattern());
		// At zero the game times out: the timeout dialog opens, the board is disabled and the
		// timer stops.
		CtrlView.remainingTime = 0;
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.timeout_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(activity.board.isEnabled());
		assertFalse(activity.timerRunning);
	}

	@Test
	public void aLinkMayCostTenSecondsOrGiveFive() {
		MainActivity activity = startGame();
		// The timer is stopped so only the link and its event change the remaining time.
		activity.timerRunning = false;
		CtrlView board = activity.board;
		// Roll 0 costs ten seconds and roll 2 gives five, each with its own message and sound;
		// e.g. roll 0 from 50 ends at 50 + timeBonus - 10.
		int[] rolls = { 0, 2 };
		int[] changes = { -10, 5 };
		int[] messages = { R.string.message_lose_time, R.string.message_add_time };
		int[] effects = { R.raw.sound_timelose, R.raw.sound_timeup };
		for (int i = 0; i < 2; i++) {
			board.random = rolling(rolls[i]);
			setBoard(board, "AA", "BB");
			CtrlView.remainingTime = 50;
			tap(board, 0, 0);
			tap(board, 0, 1);
			letLinkClear();
			assertEquals(50 + CtrlView.timeBonus + changes[i], CtrlView.remainingTime);
			assertEquals(activity.getString(messages[i]), text(MainActivity.statusText));
			assertTrue(sounds().wasResourcePlayed(effects[i]));
		}
	}

	@Test
	public void newImageAndMenuNewShuffleTheTilesForTenSeconds() {
		MainActivity activity = startGame();
		activity.timerRunning = false;
		CtrlView board = activity.board;
		for (int action : new int[] { 0, R.id.menu_new }) {
			setBoard(board, "ABCD", "DCBA", "A..A");
			int[] before = tiles(board);
			// Each shuffle costs ten seconds, so 50 becomes 40, and leaves the same tiles on the
			// board.
			CtrlView.remainingTime = 50;
			if (action == 0) {
				activity.findViewById(R.id.NewImage).performClick();
			} else {
				activity.onOptionsItemSelected(new RoboMenu(activity).add(0, action, 0, "New"));
			}
			assertEquals(40, CtrlView.remainingTime);
			assertArrayEquals(before, tiles(board));
			assertEquals(activity.getString(R.string.message_lose_time), text(MainActivity.statusText));
		}
	}

	/**
	 * Flattens the grid, empty cells as 0 included, and sorts it, so two boards compare equal when
	 * they hold the same tiles in any places.
	 */
	private static int[] tiles(CtrlView board) {
		int[] all = Arrays.stream(board.board).flatMapToInt(Arrays::stream).toArray();
		Arrays.sort(all);
		return all;
	}

	@Test
	public void clearingTheBoardGoesOnToTheNextThemeAndATimeOutRetriesTheSameOne() throws InterruptedException {
		MainActivity activity = startGame();
		CtrlView board = activity.board;
		board.random = rolling(10);
		// A single pair on a one-row board, so linking it clears the board.
		setBoard(board, "A..A");
		CtrlView.remainingTime = 50;
		tap(board, 0, 0);
		tap(board, 0, 3);
		letLinkClear();
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.endgame_title), shadowOf(success).getTitle());
		assertFalse(activity.timerRunning);
		// Neutral on the success dialog moves to theme 1, deals a full board and restarts the
		// timer from the limit.
		press(success, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, GameConfig.themeIndex);
		// For theme 1 the level icon is the resource that follows icon_1.
		assertEquals(R.drawable.icon_1 + 1, shadowOf(activity.levelIcon.getDrawable()).getCreatedFromResId());
		assertEquals(board.rows * board.cols, board.tilesLeft);
		// the restarted timer may already have ticked once
		assertTrue(CtrlView.timeLimit - CtrlView.remainingTime <= 1);
		assertTrue(activity.timerRunning);

		CtrlView.remainingTime = 0;
		// Waits for a dialog other than the success one.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != success);
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.timeout_title), shadowOf(timeout).getTitle());
		press(timeout, AlertDialog.BUTTON_NEUTRAL);
		// A timeout retries the same theme.
		assertEquals(1, GameConfig.themeIndex);
		// the restarted timer may already have ticked once
		assertTrue(CtrlView.timeLimit - CtrlView.remainingTime <= 1);
		assertTrue(activity.timerRunning);

		// showEndDialog(2) gives a dialog whose positive button finishes the game.
		activity.showEndDialog(2);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuTogglesSoundsAndOpensHelpAboutAndExit() {
		MainActivity activity = startGame();
		Menu options = new RoboMenu(activity);
		activity.onCreateOptionsMenu(options);
		// Create and then prepare, as the framework does before showing the menu; prepare sets the
		// toggle titles from the current state.
		activity.onPrepareOptionsMenu(options);
		assertEquals(activity.getString(R.string.menu_music_on_title), options.findItem(R.id.menu_music).getTitle());
		activity.onOptionsItemSelected(options.findItem(R.id.menu_music));
		activity.onOptionsItemSelected(options.findItem(R.id.menu_effects));
		activity.onPrepareOptionsMenu(options);
		assertEquals(activity.getString(R.string.menu_music_title), options.findItem(R.id.menu_music).getTitle());
		assertEquals(activity.getString(R.string.menu_effects_title), options.findItem(R.id.menu_effects).getTitle());
		// The effects toggle is saved at once, as "effect" in Link2Fun.
		assertFalse(activity.getSharedPreferences("Link2Fun", Context.MODE_PRIVATE).getBoolean("effect", true));

		int[] items = { R.id.menu_help, R.id.menu_aboutus, R.id.menu_exit };
		int[] titles = { R.string.help_title, R.string.about_title, R.string.confirm_exit_title };
		// Help, about and exit each open a dialog with the matching title.
		for (int i = 0; i < 3; i++) {
			activity.onOptionsItemSelected(options.findItem(items[i]));
			assertEquals(activity.getString(titles[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void exitDialogCancelResumesAndOkQuitsWithNoSpotPrepared() {
		MainActivity activity = startGame();
		// Back stops the timer behind the exit dialog; the negative button starts it again and
		// keeps the game open.
		press(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.timerRunning);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.timerRunning);
		assertFalse(activity.isFinishing());

		// With adOpen false the positive button quits at once, closing the menu as well.
		activity.adOpen = false;
		press(activity, KeyEvent.KEYCODE_BACK);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertTrue(menu.get().isFinishing());
	}

	@Test
	public void musicLoopsWithTheActivitiesAndEffectsHonourTheirToggle() {
		MainActivity activity = startGame();
		// The background music player, read from SoundManager's private static bgm.
		MediaPlayer music = ReflectionHelpers.getStaticField(SoundManager.class, "bgm");
		assertTrue(music.isLooping());
		assertTrue(music.isPlaying());
		// Pausing the activity pauses the music, and resuming starts it again.
		gameController.pause();
		assertFalse(music.isPlaying());
		gameController.resume();
		assertTrue(music.isPlaying());

		// Clears the record so the checks below see only the plays that follow.
		sounds().clearPlayed();
		SoundManager.setEffectsOn(false);
		SoundManager.playEffect(R.raw.sound_link);
		assertFalse(sounds().wasResourcePlayed(R.raw.sound_link));
		SoundManager.setEffectsOn(true);
		SoundManager.playEffect(R.raw.sound_link);
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_link));
	}

	@Test
	public void appWallButtonShowsTheGdtWallAndAnalyticsHearTheActivities() {
		openMenu().findViewById(R.id.AppWallButton).performClick();
		assertTrue(ShadowToast.showedToast("GDT app wall (stand-in)"));
		// Each activity's resume, pause and error calls show up as log lines under this tag that
		// name the activity.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("onResume MainMenu")));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("onError MainMenu")));
		menu.pause();
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("onPause MainMenu")));
	}
}
