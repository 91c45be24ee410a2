/*
 * The restart button shows the resetting text, sets MainActivity.messageState to 4 and asks the
 * activity's board to refresh itself.
 */
package com.renmelix.link;

import android.view.View;

/**
 * 点击“重新开始”后的事件响应
 * @see android.view.View.OnClickListener
 */
class NewGameClickListener implements View.OnClickListener {

    final MainActivity activity;

    NewGameClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.statusText.setText(R.string.resetting);
        MainActivity.messageState = 4;
        activity.board.refreshBoard();
    }
}
