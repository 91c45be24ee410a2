/*
 * Confirming quit clears the active flag and restarts music if music is on. If activity.adOpen is
 * set, it shows the spot ad instead of quitting. Otherwise GameConfig.quit saves the settings and
 * exits.
 */
package com.renmelix.link;

import android.content.DialogInterface;

import com.cymemex.rec.SpotView;

/**
 * 点击确认退出后动作
 * @see android.content.DialogInterface.OnClickListener
 */
class QuitClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    QuitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        SoundManager.active = false;
        SoundManager.startMusic();

        if (activity.adOpen) {
            SpotView view = SpotView.getInstance(activity);
            view.showSpot(activity);
        } else {
            GameConfig.quit(activity);
        }
    }
}
