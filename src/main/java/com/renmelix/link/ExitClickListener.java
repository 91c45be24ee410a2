/*
 * Confirming exit clears the SoundManager active flag, restarts background music only if music is
 * switched on, and then finishes the activity.
 */
package com.renmelix.link;

import android.content.DialogInterface;

/**
 * 确认退出游戏
 * @see android.content.DialogInterface.OnClickListener
 */
class ExitClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        SoundManager.active = false;
        SoundManager.startMusic();

        activity.finish();
    }
}
