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
        // The exit dialog's flag is cleared before resumeGame is called, so later resumes work
        // again.
        activity.exitDialogShown = false;
        activity.resumeGame();
    }
}
