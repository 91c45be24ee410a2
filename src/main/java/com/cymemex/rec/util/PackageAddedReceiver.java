package com.cymemex.rec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each package install on to the SDK's views as com.cymemex.rec.new_install, with the
 * package name as the extra "package".
 */
class PackageAddedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent newInstall = new Intent("com.cymemex.rec.new_install");
		newInstall.putExtra("package", intent.getData().getSchemeSpecificPart());
		newInstall.setPackage(context.getPackageName());
		context.sendBroadcast(newInstall);
	}
}
