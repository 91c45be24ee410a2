/*
 * Dialog click handler that cancels the dialog, then calls close on the activity.
 */
package com.cymemex.rec;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(RecActivity recActivity) {
		this.activity = recActivity;
	}

	final RecActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		this.activity.close();
	}
}
