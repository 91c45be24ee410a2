/*
 * Dialog click listener whose onClick does nothing, so a button wired to it changes no game state.
 */
package com.renmelix.link;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    @SuppressWarnings("unused")
	final MainActivity activity;

    EmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
