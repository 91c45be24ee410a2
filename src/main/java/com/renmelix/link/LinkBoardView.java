/*
 * Builds and draws the board for the tile-matching game. chooseTileSet picks one of four runs of
 * 26 consecutive drawable ids, and generatePairs fills tilePool with random pairs taken from them.
 * shuffleBoard then deals the shuffled pool into board row by row, where each nonzero cell holds a
 * drawable id. loadTileBitmaps turns every id into a rounded bitmap, and onDraw finds that bitmap
 * by binary search, so tileIds must stay sorted in ascending order.
 */
package com.renmelix.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * "连连看"的控制界面
 * <p/>
 * @see android.view.View
 */

public class LinkBoardView extends View {

	BoardCell[] hintPath;
	/**
	 * These fields copy GameConfig's static values when the view is constructed. boardRows,
	 * boardCols and the margins must therefore be set before that, and later changes in GameConfig
	 * do not reach this view.
	 */
	public int rows = GameConfig.boardRows;
	public int cols = GameConfig.boardCols;

	public int tileSize = GameConfig.baseTileSize;

	public int offsetX = GameConfig.boardMarginX;
	public int offsetY = GameConfig.boardMarginY;

	public int[] tileIds;

	public boolean showHint = false;
	
	// 每格代表一个TILE，元素若为0，则表明该位置没有TILE
	public int[][] board = new int[rows][cols];

	private Rect dirtyRect;

	public int tilesLeft = 0;
	public int cellCount = rows * cols;
	public  Bitmap[] tileBitmaps;

	/**
	 * Scratch value reused by several methods as a count, a random index, a base id, a pool index
	 * and a loop counter. It carries nothing from one call to the next.
	 */
	public int cursor;

	Paint paint = new Paint();

	public List tilePool = new ArrayList();

	Random random = new Random();

	public LinkBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		dirtyRect = new Rect();

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final RectF rectF = new RectF(rect);

		Paint paint = new Paint();

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, so the
		// corners come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	private void updateCellRect(int row, int col) {
		// Example: with tileSize 38, offsets 10 and 60, row 2 and col 3, the rectangle is left
		// 124, top 136, right 162, bottom 174.
		dirtyRect.set(col * tileSize + offsetX, row * tileSize + offsetY, col
				* tileSize + tileSize + offsetX, row * tileSize + tileSize
				+ offsetY);
	}

	public void invalidateCell(int row, int col) {
		// The old rectangle is invalidated before it moves, so the previous highlight is erased
		// and the new cell is redrawn.
		invalidate(dirtyRect);
		updateCellRect(row, col);
		invalidate(dirtyRect);
	}

	public void loadTileBitmaps() {
		cursor = tileIds.length;
		tileBitmaps = new Bitmap[cursor];

		// Each icon is inset by 2*scale pixels. At scale 1.5 that is 3 pixels, which leaves a
		// 32-pixel drawable inside a 38-pixel tile. If rounding throws, the square bitmap is kept.
		int borderWidth = (int) (2 * GameConfig.scale);

		for (int i = 0; i < cursor; i++) {
			Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			Drawable tileDrawable = getResources()
					.getDrawable(tileIds[i]);
			tileDrawable.setBounds(borderWidth, borderWidth,
					tileSize - borderWidth, tileSize - borderWidth);
			tileDrawable.draw(canvas);
			try {
				tileBitmaps[i] = roundCorners(bitmap, 10 * GameConfig.scale);
			} catch (Exception ex) {
				tileBitmaps[i] = bitmap;
			}
		}
	}

	public void generatePairs() {
		tilePool.clear();

		// Each chosen id is added twice so that every tile has a partner. An 80-cell board gets 40
		// pairs, which is one entry per cell.
		for (int i = 0; i < cellCount / 2; i++) {
			cursor = random.nextInt(tileIds.length);
			tilePool.add(tileIds[cursor]);
			tilePool.add(tileIds[cursor]);
		}
	}

	public void chooseTileSet() {
		tileIds = new int[26];
		switch (random.nextInt(4)) {
		case 0:
			cursor = R.drawable.tile_00;
			break;
		case 1:
			cursor = R.drawable.tile_10;
			break;
		case 2:
			cursor = R.drawable.tile_20;
			break;
		case 3:
			cursor = R.drawable.tile_30;
		default:
			break;
		}

		for (int i = 0; i < tileIds.length; i++) {
			// The ids are taken as consecutive from the chosen first tile. This gives the
			// ascending array that binarySearch in onDraw relies on.
			tileIds[i] = cursor + i;
		}
	}

	public void shuffleBoard() {
		Collections.shuffle(tilePool);
		cursor = 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				board[row][col] = ((Integer) tilePool.get(cursor));
				cursor++;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The red frame is drawn before the tiles. Because the tile bitmaps have a transparent
		// border and transparent corners, the red shows around the selected cell.
		if (CtrlView.hasFirstSelection) {
			paint.setColor(Color.RED);
			canvas.drawRect(dirtyRect, paint);
		}
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (board[row][col] != 0) {
					canvas.drawBitmap(tileBitmaps[Arrays.binarySearch(
							tileIds, board[row][col])], offsetX + col
							* tileSize, offsetY + row * tileSize, paint);
				}
			}
		}

		if (showHint) {
			paint.setColor(Color.RED);
			paint.setStrokeWidth(3 * GameConfig.scale);

			// A hint path of n cells draws n minus 1 lines between cell centres.
			for (cursor = 0; cursor < (hintPath.length - 1); cursor++) {
				canvas.drawLine(hintPath[cursor].col * tileSize
						+ (tileSize / 2) + offsetX,
						hintPath[cursor].row * tileSize + (tileSize / 2)
								+ offsetY, hintPath[cursor + 1].col * tileSize
								+ (tileSize / 2) + offsetX,
						hintPath[cursor + 1].row * tileSize + (tileSize / 2)
								+ offsetY, paint);

			}
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Bitmaps are rebuilt on every size change, so tileIds must already be chosen by then.
		loadTileBitmaps();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
