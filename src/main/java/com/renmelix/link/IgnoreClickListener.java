/*
 * Dialog button listener with an empty onClick, so pressing that button runs no game code. The
 * activity reference is only stored.
 */
package com.renmelix.link;

import android.content.DialogInterface;

/**
 * 屏蔽无用的按钮行为
 * @see android.content.DialogInterface.OnClickListener
 */
class IgnoreClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    IgnoreClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
