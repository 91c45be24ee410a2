/*
 * When the exit dialog is cancelled, this clears the SoundManager active flag and then finishes
 * the given activity.
 */
package com.renmelix.link;

import android.content.DialogInterface;

/**
 * 退出对话框被取消时结束界面
 * @see android.content.DialogInterface.OnCancelListener
 */
class ExitCancelListener implements DialogInterface.OnCancelListener {

    final MainActivity activity;

    ExitCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SoundManager.active = false;
        activity.finish();
    }

}
