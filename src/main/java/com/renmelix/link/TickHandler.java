/*
 * Runs the delayed step after a pair is linked on a CtrlView: scheduleTick queues it, and
 * handleMessage updates the view's board and state, then redraws.
 */
package com.renmelix.link;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class TickHandler extends Handler {

	final CtrlView view;

	TickHandler(CtrlView view) {
		this.view = view;
	}

	public void scheduleTick(long delayMillis) {
		// Dropping any queued tick first keeps at most one pending: scheduleTick(300) then
		// scheduleTick(500) fires once, 500 ms after the second call.
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delayMillis);
	}

	// Clears the linked pair from the grid, then ends the level or goes on.
	@Override
	public void handleMessage(Message msg) {
		try {
			view.showHint = false;
			view.board[view.firstSelected.row][view.firstSelected.col] = 0;
			view.board[view.secondSelected.row][view.secondSelected.col] = 0;

			view.triggerRandomEvent();

			if (view.tilesLeft == 0 && CtrlView.remainingTime > 0) {

				((MainActivity) MainActivity.activity).showEndDialog(1);

			} else {
				view.rearrangeSelected();
			}
		} catch (Exception e) {
		}
		view.invalidate();
	}
}
