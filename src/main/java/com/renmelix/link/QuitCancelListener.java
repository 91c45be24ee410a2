/*
 * Cancelling the quit dialog still leaves the app. It clears the active flag, restarts music if
 * music is on, and then GameConfig.quit saves the settings and exits.
 */
package com.renmelix.link;

import android.content.DialogInterface;

/**
 * "取消退出"后的事件响应
 * @see android.content.DialogInterface.OnCancelListener
 */
class QuitCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    QuitCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SoundManager.active = false;
        SoundManager.startMusic();

        GameConfig.quit(activity);
    }
}
