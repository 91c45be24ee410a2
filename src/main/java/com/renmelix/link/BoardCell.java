/*
 * Holds a grid position, row and column, together with a CtrlView reference.
 */
package com.renmelix.link;

public class BoardCell {
	public int row, col;
	final CtrlView view;

	public BoardCell(CtrlView view, int row, int col) {
		this.view = view;
		this.row = row;
		this.col = col;
	}
}
