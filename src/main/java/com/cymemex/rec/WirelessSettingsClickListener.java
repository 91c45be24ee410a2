/*
 * Dialog click handler that opens the system wireless settings screen through an intent, then
 * cancels the dialog; the activity itself stays open.
 */
package com.cymemex.rec;

import android.content.DialogInterface;
import android.content.Intent;

class WirelessSettingsClickListener implements DialogInterface.OnClickListener {
	WirelessSettingsClickListener(RecActivity recActivity) {
		this.activity = recActivity;
	}

	final RecActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(
				"android.settings.WIRELESS_SETTINGS");
		this.activity.startActivity(intent);
		dialog.cancel();
	}
}
