/*
 * Robolectric tests of CtrlView's rules, run on a view built directly with a 4x4 board of 40-pixel
 * tiles and with vibration and effects on. setUp also fills MainActivity's static status text,
 * message flipper and vibrator, which these tests read after an event. Boards are laid out with
 * GameTest.setBoard, where each letter maps to one of the view's tile ids. A found link is read
 * back from hintPath as "row,col" pairs; a pair with -1, or with the row or column count, lies
 * just outside the board.
 */
package com.renmelix.link;

import static com.renmelix.link.GameTest.rolling;
import static com.renmelix.link.GameTest.setBoard;
import static com.renmelix.link.GameTest.sounds;
import static com.renmelix.link.GameTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;


/** The rules the game rests on: how tiles link, how themes pack the board, time changes. */
@RunWith(RobolectricTestRunner.class)
public class CtrlViewTest {
	private CtrlView view;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Context context = RuntimeEnvironment.getApplication();
		GameConfig.boardRows = 4;
		GameConfig.boardCols = 4;
		GameConfig.baseTileSize = 40;
		GameConfig.themeIndex = 0;
		GameConfig.vibrateOn = true;
		view = new CtrlView(context, null);
		SoundManager.init(context);
		SoundManager.setEffectsOn(true);
		MainActivity.statusText = new TextView(context);
		MainActivity.messageFlipper = new ViewFlipper(context);
		MainActivity.messageFlipper.addView(new TextView(context));
		MainActivity.messageFlipper.addView(MainActivity.statusText);
		// The system vibrator, whose shadow lets the tests read whether and how long it buzzed.
		MainActivity.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Wraps both positions as BoardCells of this view and asks the view to link them.
	 */
	private boolean connect(int r1, int c1, int r2, int c2) {
		return view.connect(new BoardCell(view, r1, c1), new BoardCell(view, r2, c2));
	}

	/**
	 * hintPath as space-separated "row,col" pairs, e.g. "0,0 0,-1 2,-1 2,0" for a link around the
	 * left edge.
	 */
	private String path() {
		StringBuilder out = new StringBuilder();
		for (BoardCell cell : view.hintPath) {
			out.append(cell.row).append(',').append(cell.col).append(' ');
		}
		return out.toString().trim();
	}

	/**
	 * Reverses setBoard: each tile id becomes a letter by its offset from tileIds[0], and an empty
	 * cell becomes '.'; this reading assumes the ids rise by one per letter.
	 */
	private String[] rows() {
		String[] rows = new String[view.rows];
		for (int r = 0; r < view.rows; r++) {
			StringBuilder row = new StringBuilder();
			for (int c = 0; c < view.cols; c++) {
				int tile = view.board[r][c];
				row.append(tile == 0 ? '.' : (char) ('A' + tile - view.tileIds[0]));
			}
			rows[r] = row.toString();
		}
		return rows;
	}

	@Test
	public void equalTilesLinkStraightOrWithOneOrTwoCornersInside() {
		// The same row or column with nothing in between gives a two-cell path.
		setBoard(view, "A.A", "B..", "B.C");
		assertTrue(connect(0, 0, 0, 2));
		assertEquals("0,0 0,2", path());
		assertTrue(connect(1, 0, 2, 0));
		assertEquals("1,0 2,0", path());

		// Z fills the board so only the inner cells are free; one corner at (1,2) joins the A at
		// (1,1) to the A at (2,2).
		setBoard(view, "ZZZZ", "ZA.Z", "ZZAZ", "ZZZZ");
		assertTrue(connect(1, 1, 2, 2));
		assertEquals("1,1 1,2 2,2", path());

		// Two corners: across to (1,2), down the free column to (3,2), then across to (3,3).
		setBoard(view, "ZZZZZ", "ZA.ZZ", "ZZ.ZZ", "ZZ.AZ", "ZZZZZ");
		assertTrue(connect(1, 1, 3, 3));
		assertEquals("1,1 1,2 3,2 3,3", path());
	}

	@Test
	public void tilesOnTheSameEdgeLinkAroundTheBorder() {
		// Column -1 is the space left of the board, column 3 (the column count) the space right of
		// it, row -1 above it and row 2 (the row count) below it.
		setBoard(view, "AZZ", "ZZZ", "AZZ");
		assertTrue(connect(0, 0, 2, 0));
		assertEquals("0,0 0,-1 2,-1 2,0", path());
		setBoard(view, "ZZA", "ZZZ", "ZZA");
		assertTrue(connect(0, 2, 2, 2));
		assertEquals("0,2 0,3 2,3 2,2", path());
		setBoard(view, "ZAZAZ", "ZZZZZ");
		assertTrue(connect(0, 1, 0, 3));
		assertEquals("0,1 -1,1 -1,3 0,3", path());
		setBoard(view, "ZZZZZ", "ZAZAZ");
		assertTrue(connect(1, 1, 1, 3));
		assertEquals("1,1 2,1 2,3 1,3", path());
	}

	@Test
	public void blockedPathsDifferentTilesTheSameCellAndMissingCellsDoNotLink() {
		// Z surrounds the pair on every side, so no route exists even around the border.
		setBoard(view, "ZZZZZ", "ZAZAZ", "ZZZZZ");
		assertFalse(connect(1, 1, 1, 3));
		// Every route around the Zs needs three turns, one more than a link allows.
		setBoard(view, "AZ", "ZZ", "ZA");
		assertFalse(connect(0, 0, 2, 1));
		// Neighbouring but different tiles do not link, and a cell does not link to itself.
		setBoard(view, "AB.", "...");
		assertFalse(connect(0, 0, 0, 1));
		assertFalse(connect(0, 0, 0, 0));
		// A null second cell fails and also clears the pending first selection.
		CtrlView.hasFirstSelection = true;
		assertFalse(view.connect(new BoardCell(view, 0, 0), null));
		assertFalse(CtrlView.hasFirstSelection);
	}

	@Test
	public void eachThemePacksTheLinesOfTheRemovedPair() {
		// Each row of expected is the board after the pair at (1,1) and (2,2) is removed under
		// that theme; e.g. theme 1 drops tiles down into the gaps (column 1 B,.,J,N becomes
		// .,B,J,N) and theme 3 slides them left (E.GH becomes EGH.).
		String[][] expected = {
				{ "ABCD", "E.GH", "IJ.L", "MNOP" },
				{ "A..D", "EBCH", "IJGL", "MNOP" },
				{ "ABCD", "EJGH", "INOL", "M..P" },
				{ "ABCD", "EGH.", "IJL.", "MNOP" },
				{ "ABCD", ".EGH", ".IJL", "MNOP" },
				{ "AB.D", "EJCH", "INGL", "M.OP" },
				{ "A.CD", "EBGH", "IJOL", "MN.P" },
				{ "ABCD", "EGH.", "IJ.L", "MNOP" },
				{ "ABCD", ".EGH", "IJ.L", "MNOP" } };
		for (int theme = 0; theme <= 8; theme++) {
			GameConfig.themeIndex = theme;
			setBoard(view, "ABCD", "E.GH", "IJ.L", "MNOP");
			// The removed pair's cells, which setBoard has already left empty.
			view.firstSelected = new BoardCell(view, 1, 1);
			view.secondSelected = new BoardCell(view, 2, 2);
			view.rearrangeSelected();
			assertArrayEquals("theme " + theme, expected[theme], rows());
		}
	}

	@Test
	public void randomEventsKeepTheTimeAboveZeroAndBuzzOnlyAboveThirtySeconds() {
		// Roll 0 picks the event that costs ten seconds.
		view.random = rolling(0);
		CtrlView.remainingTime = 5;
		view.triggerRandomEvent();
		// 5 minus 10 would go below zero; the time stops at 1 instead.
		assertEquals(1, CtrlView.remainingTime);
		// No buzz at 5 seconds.
		assertFalse(shadowOf(MainActivity.vibrator).isVibrating());
		CtrlView.remainingTime = 50;
		view.triggerRandomEvent();
		assertEquals(40, CtrlView.remainingTime);
		// At 50 seconds the loss buzzes for 50 ms and plays the time-loss sound.
		assertEquals(50, shadowOf(MainActivity.vibrator).getMilliseconds());
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_timelose));

		// Roll 4 leaves the time at 40 and plays the link sound.
		view.random = rolling(4);
		view.triggerRandomEvent();
		assertEquals(40, CtrlView.remainingTime);
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_link));
	}

	@Test
	public void aLinkAddsTheBonusOnlyWhileTheTimeStaysUnderTheLimit() {
		CtrlView.timeLimit = 120;
		for (int start : new int[] { 118, 119 }) {
			setBoard(view, "AA..", "....");
			CtrlView.remainingTime = start;
			// Static, so it is cleared here; otherwise the first tap could complete a selection
			// left by an earlier round.
			CtrlView.hasFirstSelection = false;
			tap(view, 0, 0);
			tap(view, 0, 1);
			assertEquals(0, view.tilesLeft);
			// 118 gets the bonus; 119 would reach the limit and gets none
			assertEquals(119, CtrlView.remainingTime);
		}
	}
}
