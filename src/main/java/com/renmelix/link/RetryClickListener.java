package com.renmelix.link;

import android.content.DialogInterface;

/**
 * 选择“重试”按钮后响应动作
 * @see android.content.DialogInterface.OnClickListener
 */
class RetryClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The paused flag is cleared before resumeGame is called, so resumeGame sees the game as
        // unpaused.
        activity.paused = false;
        activity.resumeGame();
    }
}
