package com.cymemex.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cymemex.rec.util.Logger;

/**
 * Removes a newly installed package from both adQueue and shownAds so it is not picked again. A
 * view already showing stays.
 */
class BannerInstallReceiver extends BroadcastReceiver {
	BannerInstallReceiver(BannerView bannerView) {
		this.banner = bannerView;
	}

	final BannerView banner;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (!intent.getAction().equals("com.cymemex.rec.new_install")) {
			return;
		}
		String newPkg = intent.getStringExtra("package");
		Logger.logInfo("BannerView", "new installed package::: " + newPkg);
		if (newPkg == null) {
			return;
		}
		BannerView.removeAdByName(banner.adQueue, newPkg);
		BannerView.removeAdByName(banner.shownAds, newPkg);
	}
}
