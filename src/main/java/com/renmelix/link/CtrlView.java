/*
 * Runs the tile-matching game on LinkBoardView's board grid. onTouchEvent turns taps into a first
 * and second selected cell, and connect decides whether two equal tiles can be joined by a line
 * with at most two turns; on success the tile count and the clock are updated. The path search
 * tries a straight line, then one corner, then two corners, including routes that step one cell
 * outside the grid, and stores the route in hintPath. The compaction methods slide the tiles of a
 * row or column toward an edge chosen by GameConfig.themeIndex, either for the whole board after a
 * shuffle or for the lines of the last matched pair. remainingTime, timeLimit and
 * hasFirstSelection are static, so MainActivity's timer and this view share them, and this view
 * writes MainActivity's static status widgets.
 */
package com.renmelix.link;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 本质是一个画图板: 在其中实现消除、洗牌等操作
 **/
public class CtrlView extends LinkBoardView
{
	/**
	 * Kept after a successful match so rearrangeSelected can compact the lines that held the pair;
	 * a failed pair only resets hasFirstSelection, and the next first tap overwrites
	 * firstSelected.
	 */
	BoardCell firstSelected, secondSelected;
	// 两个选中的格，可能形成一对可消除的图标
	public static int timeLimit = 120, timeBonus = 1;
	// 时间限制，消除一对增加的时间
	public static int remainingTime = timeLimit;
	public static boolean hasFirstSelection = false;
	// 是否已经选中了一个图标
	boolean emptyFound = false, started = false;

	/**
	 * 判断两个格子能否相连，能相连时记录连接路径
	 */
	public boolean connect(BoardCell x, BoardCell y)
	{
		// Only tile equality is tested here, so both cells must hold nonzero tiles; onTouchEvent
		// screens out empty cells. hintPath is meaningful only after a true result, because the
		// helper checks also write it when only one leg succeeds.
		boolean canConnect = false;
		// A null cell cancels any pending first selection and redraws, so a stale highlight
		// disappears.
		if (x == null || y == null)
		{
			hasFirstSelection = false;
			invalidate();
			return canConnect;
		}
		// The same cell tapped twice is never a match, even though its tile equals itself.
		if (x.row == y.row && x.col == y.col)
		{
			return canConnect;
		}
		// 图标相同
		if (board[x.row][x.col] == board[y.row][y.col])
		{
			// 横向连通
			if (x.row == y.row)
			{
				canConnect = isHorizontalPathClear(x, y);

			}
			else
			{
				if (x.col == y.col)
				{
					canConnect = isVerticalPathClear(x, y);
				}
			}

			// Straight checks run first, so a direct line wins over bent routes; e.g. x=(2,1) and
			// y=(2,5) with columns 2 to 4 empty connect with no corner.
			if (!canConnect)
			{
				canConnect = connectOneCorner(x, y);
			}
			if (!canConnect)
			{
				canConnect = connectTwoCorners(x, y);
			}
		}
		return canConnect;
	}

	// 判断，如果两个点间为水平连接，且无阻挡，则可消除
	private boolean isHorizontalPathClear(BoardCell x, BoardCell y)
	{
		// Reads only x.row, so both cells must share a row; only columns strictly between them are
		// tested, so the end cells may hold tiles. Neighbours such as columns 3 and 4 leave the
		// loop empty and are always clear.
		boolean canConnect;
		int small = x.col <= y.col ? x.col : y.col;
		int large = x.col <= y.col ? y.col : x.col;
		canConnect = true;
		for (int i = small + 1; i < large; i++)
		{
			if (board[x.row][i] != 0)
			{
				canConnect = false;
				break;
			}
		}
		if (canConnect)
		{
			hintPath = new BoardCell[] { x, y };
		}
		return canConnect;
	}

	// 同上 竖直
	private boolean isVerticalPathClear(BoardCell x, BoardCell y)
	{
		// Same rules on x.col: both cells must share a column, and only rows strictly between them
		// are checked.
		boolean canConnect;
		int small = x.row <= y.row ? x.row : y.row;
		int large = x.row <= y.row ? y.row : x.row;
		canConnect = true;
		for (int i = small + 1; i < large; i++)
		{
			if (board[i][x.col] != 0)
			{
				canConnect = false;
				break;
			}
		}
		if (canConnect)
		{
			hintPath = new BoardCell[] { x, y };
		}
		return canConnect;
	}

	// 判断，是否能经一个拐点连接
	private boolean connectOneCorner(BoardCell x, BoardCell y)
	{
		// Each candidate corner shares a row with one cell and a column with the other: for
		// x=(1,2), y=(4,5), z1=(1,5) and z2=(4,2). A corner counts only when it is empty and both
		// legs to it are clear.
		BoardCell z1 = new BoardCell(this, x.row, y.col);
		BoardCell z2 = new BoardCell(this, y.row, x.col);
		if (board[z1.row][z1.col] == 0)
		{
			boolean canConnect1 = isHorizontalPathClear(x, z1)
					&& isVerticalPathClear(y, z1);
			if (canConnect1)
			{
				hintPath = new BoardCell[] { x, new BoardCell(this, z1.row,
						z1.col), y };
				return canConnect1;
			}
		}

		if (board[z2.row][z2.col] == 0)
		{
			boolean canConnect2 = isVerticalPathClear(x, z2)
					&& isHorizontalPathClear(y, z2);
			if (canConnect2)
			{
				hintPath = new BoardCell[] { x, new BoardCell(this, z2.row,
						z2.col), y };
				return canConnect2;
			}
		}
		return false;
	}

	// 判断，是否能经两个拐点连接；cursor 记录向边界方向连续空格的终点
	private boolean connectTwoCorners(BoardCell x, BoardCell y)
	{
		// Sweeps outward from x to the left, right, up and down; each empty cell met becomes a
		// first corner from which connectOneCorner must reach y. cursor tracks how far the empty
		// run from x reaches, which the edge tests after each sweep use.
		cursor = x.col;
		for (int i = x.col; i >= 0; i--)
		{
			if (board[x.row][i] == 0)
			{
				if (connectOneCorner(new BoardCell(this, x.row, i), y))
				{
					hintPath = new BoardCell[] { x,
							new BoardCell(this, x.row, i),
							new BoardCell(this, y.row, i), y };
					return true;
				}
			}
			else
			{
				// x's own cell is skipped rather than ending the sweep; the first tile beyond it
				// stops the run.
				if (i < x.col)
				{
					break;
				}
			}
			// One step per empty cell passed; e.g. x.col=3 with columns 2, 1 and 0 empty leaves
			// cursor at 0.
			if (i < x.col)
			{
				cursor--;
			}
		}
		// Route around the left edge: x's empty run reaches column 0, and y's row is clear out to
		// column 0 or y already sits there, so the line passes through column -1 outside the grid,
		// as hintPath records. && binds before ||, so y.col == 0 alone satisfies y's side.
		if (cursor == 0 && (board[y.row][0] == 0 &&
				isHorizontalPathClear(new BoardCell(this, y.row, 0), y) || y.col == 0))
		{
			hintPath = new BoardCell[] { x, new BoardCell(this, x.row, -1),
					new BoardCell(this, y.row, -1), y };
			return true;
		}
		cursor = x.col;
		for (int i = x.col; i < cols; i++)
		{
			if (board[x.row][i] == 0)
			{
				if (connectOneCorner(new BoardCell(this, x.row, i), y))
				{
					hintPath = new BoardCell[] { x,
							new BoardCell(this, x.row, i),
							new BoardCell(this, y.row, i), y };
					return true;
				}
			}
			else
			{
				if (i > x.col)
				{
					break;
				}
			}
			if (i > x.col)
			{
				cursor++;
			}
		}
		// Mirror of the left-edge test; the outside column is cols.
		if (cursor == cols - 1 && (board[y.row][cols - 1] == 0 &&
				isHorizontalPathClear(new BoardCell(this, y.row, cols - 1), y) || y.col == cols - 1))
		{
			hintPath = new BoardCell[] { x,
					new BoardCell(this, x.row, cols),
					new BoardCell(this, y.row, cols), y };
			return true;
		}
		cursor = x.row;
		for (int i = x.row; i >= 0; i--)
		{
			if (board[i][x.col] == 0)
			{
				if (connectOneCorner(
						new BoardCell(this, i, x.col), y))
				{
					hintPath = new BoardCell[] { x,
							new BoardCell(this, i, x.col),
							new BoardCell(this, i, y.col), y };
					return true;
				}
			}
			else
			{
				if (i < x.row)
				{
					break;
				}
			}
			if (i < x.row)
			{
				cursor--;
			}
		}
		// Same test across the top edge, through row -1.
		if (cursor == 0
				&& (board[0][y.col] == 0 && isVerticalPathClear(new BoardCell(
										this, 0, y.col),
										y) || y.row == 0))
		{
			hintPath = new BoardCell[] { x, new BoardCell(this, -1, x.col),
					new BoardCell(this, -1, y.col), y };
			return true;
		}
		cursor = x.row;
		for (int i = x.row; i < rows; i++)
		{
			if (board[i][x.col] == 0)
			{
				if (connectOneCorner(new BoardCell(this, i, x.col),
						y))
				{
					hintPath = new BoardCell[] { x,
							new BoardCell(this, i, x.col),
							new BoardCell(this, i, y.col), y };
					return true;
				}
			}
			else
			{
				if (i > x.row)
				{
					break;
				}
			}
			if (i > x.row)
			{
				cursor++;
			}

		}
		// Bottom edge, through row rows.
		if (cursor == rows - 1
				&& (board[rows - 1][y.col] == 0
				&& isVerticalPathClear(new BoardCell(this, rows - 1,
						y.col), y) || y.row == rows - 1))
		{
			hintPath = new BoardCell[] { x, new BoardCell(this, rows, x.col),
					new BoardCell(this, rows, y.col), y };
			return true;
		}

		return false;
	}

	// 以下所有游戏功能函数
	final void triggerRandomEvent()
	{ // 随机更改剩余时间
		// cursor is reused for a draw from 0 to 17: 0 (1 chance in 18) takes 10 from
		// remainingTime, 1 to 3 (3 in 18) add 5, and the other 14 values only play a sound.
		cursor = random.nextInt(18);
		switch (cursor)
		{
			case 0:
				// 减10秒
				remainingTime -= 10;
				break;
			case 1:
			case 2:
			case 3:
				// 加5秒
				remainingTime += 5;
				break;
			default:
				break;
		}
		// A loss never ends the game directly: a negative result becomes 1 (6 - 10 gives 1),
		// though an exact 0 stays 0.
		if (remainingTime < 0)
		{
			remainingTime = 1;
		}
		// Set on every draw, so any status message is cleared on the third onTimerTick.
		MainActivity.messageState = 3;
		if (cursor == 0)
		{
			MainActivity.statusText.setTextColor(Color.RED);
			MainActivity.statusText.setText(R.string.message_lose_time);
			SoundManager.playEffect(R.raw.sound_timelose);
			MainActivity.messageFlipper.showNext();
			// The short buzz only fires while more than 30 remain after the loss and vibration is
			// on.
			if (remainingTime > 30)
			{
				if (GameConfig.vibrateOn)
				{
					MainActivity.vibrator.vibrate(50);
				}
			}
		}
		else
		{
			if (cursor > 0 && cursor <= 3)
			{
				MainActivity.statusText.setTextColor(Color.WHITE);
				MainActivity.statusText.setText(R.string.message_add_time);
				SoundManager.playEffect(R.raw.sound_timeup);
				MainActivity.messageFlipper.showNext();
			}
			else
			{
				SoundManager.playEffect(R.raw.sound_link);
			}
		}
	}

	public void reset()
	{
		// Same setup as the constructor, plus clearing the selection and restoring the full time.
		clearSelection();
		chooseTileSet();
		generatePairs();
		shuffleBoard();
		// Each match subtracts 2 from tilesLeft and 0 means cleared, so rows * cols must be even.
		tilesLeft = rows * cols;
		remainingTime = timeLimit;
		invalidate();
	}

	public void applyGravity()
	{
		// Compacts every column (themes 1, 2, 5 and 6) or every row (3, 4, 7 and 8); only the line
		// index of each BoardCell passed is used. Any other themeIndex, 0 included, leaves the
		// board as is.
		switch (GameConfig.themeIndex)
		{
			case 1:
				// 下落
				for (int i = 0; i < cols; i++)
				{
					dropColumnDown(new BoardCell(this, 0, i));
				}
				break;
			case 2:
				// 上浮
				for (int i = 0; i < cols; i++)
				{
					pullColumnUp(new BoardCell(this, 0, i));
				}
				break;
			case 3:
				// 左移
				for (int i = 0; i < rows; i++)
				{
					pullRowLeft(new BoardCell(this, i, 0));
				}
				break;
			case 4:
				// 右移
				for (int i = 0; i < rows; i++)
				{
					pushRowRight(new BoardCell(this, i, 0));
				}
				break;
			case 5:
				// 正向对撞
				for (int i = 0; i < cols; i++)
				{
					settleColumnCell(new BoardCell(this, 0, i));
				}
				break;
			case 6:
				// 反向对撞
				for (int i = 0; i < cols; i++)
				{
					settleColumnCellMirrored(new BoardCell(this, 0, i));
				}
				break;
			case 7:
				// 正向对撞
				for (int i = 0; i < rows; i++)
				{
					settleRowCell(new BoardCell(this, i, 0));
				}
				break;
			case 8:
				// 反向对撞
				for (int i = 0; i < rows; i++)
				{
					settleRowCellMirrored(new BoardCell(this, i, 0));
				}
				break;
			default:
				break;
		}
	}

	public void rearrangeSelected()
	{
		// Compacts only the lines that held the matched pair, so firstSelected and secondSelected
		// must both be set. A pair on one line needs a single pass, so themes 1 to 4 run once
		// then; themes 5 to 8 always run twice, and a second pass over a packed line changes
		// nothing.
		switch (GameConfig.themeIndex)
		{
			case 1:
				// 下落
				if (firstSelected.col == secondSelected.col)
				{
					dropColumnDown(secondSelected);
				}
				else
				{
					dropColumnDown(firstSelected);
					dropColumnDown(secondSelected);
				}
				break;
			case 2:
				// 上浮
				if (firstSelected.col == secondSelected.col)
				{
					pullColumnUp(secondSelected);
				}
				else
				{
					pullColumnUp(firstSelected);
					pullColumnUp(secondSelected);
				}
				break;
			case 3:
				if (firstSelected.row == secondSelected.row)
				{
					pullRowLeft(secondSelected);
				}
				else
				{
					pullRowLeft(firstSelected);
					pullRowLeft(secondSelected);
				}
				break;
			case 4:
				// 右移
				if (firstSelected.row == secondSelected.row)
				{
					pushRowRight(secondSelected);
				}
				else
				{
					pushRowRight(firstSelected);
					pushRowRight(secondSelected);
				}
				break;
			case 5:
				settleColumnCell(firstSelected);
				settleColumnCell(secondSelected);
				break;
			case 6:
				settleColumnCellMirrored(firstSelected);
				settleColumnCellMirrored(secondSelected);
				break;
			case 7:
				settleRowCell(firstSelected);
				settleRowCell(secondSelected);
				break;
			case 8:
				settleRowCellMirrored(firstSelected);
				settleRowCellMirrored(secondSelected);
				break;
			default:
				break;
		}
	}

	// 以下所有board刷新函数
	public void dropColumnDown(BoardCell selected)
	{
		// Once the first empty cell from the bottom is found, each tile above it is copied down to
		// cursor, and rows up to cursor are then zeroed. With rows 0 to 3 holding A,0,B,0, cursor
		// becomes 3, B moves to 3, A moves to 2, and rows 0 and 1 are cleared, giving 0,0,A,B. A
		// column with no empty cell keeps cursor at -1 and stays unchanged.
		emptyFound = true;
		cursor = -1;
		for (int i = rows - 1; i >= 0; i--)
		{
			if (emptyFound && board[i][selected.col] == 0)
			{
				cursor = i;
				emptyFound = false;
			}
			if (!emptyFound && board[i][selected.col] > 0)
			{
				board[cursor][selected.col] = board[i][selected.col];
				cursor--;
			}
		}
		for (int i = 0; i <= cursor; i++)
		{
			board[i][selected.col] = 0;
		}
	}

	public void pullColumnUp(BoardCell selected)
	{
		// Same scan from the top: tiles move up, and a full column leaves cursor at rows so
		// nothing is cleared.
		emptyFound = true;
		cursor = rows;
		for (int i = 0; i < rows; i++)
		{
			if (board[i][selected.col] == 0 && emptyFound)
			{
				cursor = i;
				emptyFound = false;
			}
			if (!emptyFound && board[i][selected.col] > 0)
			{
				board[cursor][selected.col] = board[i][selected.col];
				cursor++;
			}
		}
		for (int i = cursor; i < rows; i++)
		{
			board[i][selected.col] = 0;
		}
	}

	public void pullRowLeft(BoardCell selected)
	{
		// Row form of pullColumnUp: tiles pack toward column 0.
		emptyFound = true;
		cursor = cols;
		for (int i = 0; i < cols; i++)
		{
			if (board[selected.row][i] == 0 && emptyFound)
			{
				cursor = i;
				emptyFound = false;
			}
			if (!emptyFound && board[selected.row][i] > 0)
			{
				board[selected.row][cursor] = board[selected.row][i];
				cursor++;
			}
		}
		for (int i = cursor; i < cols; i++)
		{
			board[selected.row][i] = 0;
		}
	}

	public void pushRowRight(BoardCell selected)
	{
		// Row form of dropColumnDown: tiles pack toward column cols - 1.
		emptyFound = true;
		cursor = -1;
		for (int i = cols - 1; i >= 0; i--)
		{
			if (board[selected.row][i] == 0 && emptyFound)
			{
				cursor = i;
				emptyFound = false;
			}
			if (!emptyFound && board[selected.row][i] > 0)
			{
				board[selected.row][cursor] = board[selected.row][i];
				cursor--;
			}
		}
		for (int i = 0; i <= cursor; i++)
		{
			board[selected.row][i] = 0;
		}
	}

	public void settleColumnCell(BoardCell selected)
	{
		// Columns left of the middle pack upward and the rest downward; with cols 8, columns 0 to
		// 3 go up and 4 to 7 go down.
		if (selected.col < cols / 2)
		{
			pullColumnUp(selected);
		}
		else
		{
			dropColumnDown(selected);
		}
	}

	public void settleColumnCellMirrored(BoardCell selected)
	{
		// The opposite split from settleColumnCell.
		if (selected.col < cols / 2)
		{
			dropColumnDown(selected);
		}
		else
		{
			pullColumnUp(selected);
		}
	}

	public void settleRowCell(BoardCell selected)
	{
		// Rows above rows / 2 pack left and rows below it pack right, while row rows / 2 itself is
		// left as is; e.g. rows 9 leaves row 4 untouched.
		if (selected.row < rows / 2)
		{
			pullRowLeft(selected);
		}
		else
		{
			if (selected.row > rows / 2)
			{
				pushRowRight(selected);
			}
		}
	}

	public void settleRowCellMirrored(BoardCell selected)
	{
		// Mirror of settleRowCell; the middle row is again untouched.
		if (selected.row < rows / 2)
		{
			pushRowRight(selected);
		}
		else
		{
			if (selected.row > rows / 2)
			{
				pullRowLeft(selected);
			}
		}
	}

	// 洗牌
	public void refreshBoard()
	{
		// The selection is dropped first because the selected positions would point at shuffled
		// tiles.
		clearSelection();
		tilePool.clear();
		// Every cell, empties included, goes back into the pool, so the tile count and
		// tilesLeft stay valid. applyGravity then packs the empties where the theme expects
		// them.
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				tilePool.add(board[i][j]);
			}
		}
		shuffleBoard();
		applyGravity();
		// The shuffle costs 10 with no lower bound, so shuffling near the end can reach 0 or
		// below, and the next onTimerTick then ends the round.
		remainingTime -= 10;
		// 显示消息
		MainActivity.statusText.setTextColor(Color.RED);
		MainActivity.statusText.setText(R.string.message_lose_time);
		// Keeps the message for five timer ticks.
		MainActivity.messageState = 5;
		MainActivity.messageFlipper.showNext();
		invalidate();
	}

	// 清除选中状态
	public void clearSelection()
	{
		CtrlView.hasFirstSelection = false;
		secondSelected = null;
		firstSelected = null;
		showHint = false;
	}

	//处理触屏消息
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only ACTION_DOWN is handled here; other actions get the default View handling. Taps
		// outside the grid return false, so the event is not consumed.
		boolean triggerChanged = false;
		if (event.getAction() != MotionEvent.ACTION_DOWN)
		{
			return super.onTouchEvent(event);
		}
		if (event.getX() >= offsetX + cols * tileSize
				|| event.getY() >= offsetY + rows * tileSize
				|| event.getX() < offsetX || event.getY() < offsetY)
		{
			return triggerChanged;
		}
		// Linear scan for the column under the tap; the bounds check above guarantees a match.
		int col = 0;
		for (int i = 0; i < cols; i++)
		{
			if (event.getX() >= offsetX + tileSize * i
					&& event.getX() < offsetX + tileSize * (i + 1))
			{
				col = i;
			}
		}

		int row = 0;
		for (int i = 0; i < rows; i++)
		{
			if (event.getY() >= offsetY + tileSize * i
					&& event.getY() < offsetY + tileSize * (i + 1))
			{
				row = i;
			}
		}

		// A tap on an empty cell is consumed but changes nothing, and any first selection stays
		// pending.
		if (board[row][col] == 0)
		{
			return true;
		}
		else
		{
			if (!hasFirstSelection)
			{
				invalidateCell(row, col);// 刷新当前选中格
				hasFirstSelection = true;
				firstSelected = new BoardCell(this, row, col);
				SoundManager.playEffect(R.raw.sound_select);
			}
			else
			{
				secondSelected = new BoardCell(this, row, col);

				// A match does not remove tiles from board here: it sets showHint, lowers
				// tilesLeft by 2, adjusts the time and queues delayedRedraw.scheduleTick(200),
				// keeping both selections.
				if (connect(firstSelected, secondSelected))
				{
					showHint = true; // 确认有消除发生
					tilesLeft -= 2;
					// 增加时间值
					if (remainingTime + timeBonus < timeLimit)
					{
						// The bonus applies only while the result stays below timeLimit: with 120
						// and a bonus of 1, 118 becomes 119 but 119 stays 119.
						remainingTime += timeBonus;
					}
					triggerChanged = true;
					invalidate();
					delayedRedraw.scheduleTick(200);
					hasFirstSelection = false;
				}
				else
				{
					// Any mismatch, including a second tap on the first cell, drops the selection
					// with a failure sound.
					SoundManager.playEffect(R.raw.sound_fail);
					hasFirstSelection = false;
					triggerChanged = true;
					invalidate();
				}
			}
		}
		return true;
	}

	private TickHandler delayedRedraw = new TickHandler(this);

	/** 构造函数 **/
	public CtrlView(Context context, AttributeSet attrs)
	{
		// Builds the first board; remainingTime is left at whatever MainMenu set.
		super(context, attrs);
		chooseTileSet();
		generatePairs();
		shuffleBoard();
		tilesLeft = rows * cols;// 设置当前未消除的格数
	}
}
