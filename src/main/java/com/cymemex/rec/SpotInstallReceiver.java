/*
 * Listens for the new-install broadcast. When the installed package is the one whose spot is
 * prepared, it signals onRun and starts SpotLoader to pick another spot.
 */
package com.cymemex.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cymemex.rec.util.Logger;

class SpotInstallReceiver extends BroadcastReceiver {
	SpotInstallReceiver(SpotView spotView) {
		this.spotView = spotView;
	}

	final SpotView spotView;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getAction().equals("com.cymemex.rec.new_install")) {
			String newPkg = intent.getStringExtra("package");
			if (newPkg == null) {
				return;
			}
			Logger.logInfo("SpotView", "new installed package:: " + newPkg);
			// Returns unless a spot item and its bitmap are both ready for exactly that package.
			if ((spotView.spotItem == null) || (spotView.spotBitmap == null)
					|| (!spotView.spotItem.getAppPackage().equals(newPkg))) {
				return;
			}
			Logger.logInfo("SpotView", "Reload spot...");
			if (spotView.spotCallback != null) {
				spotView.spotCallback.onRun();
			}
			new SpotLoader(spotView).start();
		}
	}
}
