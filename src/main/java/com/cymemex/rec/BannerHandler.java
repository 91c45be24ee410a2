/*
 * Builds, on the handler's thread, the banner view that the loader prepared and adds it to the
 * flipper: message code 1 gives a text view with the icon, and 2 gives an image-only view.
 */
package com.cymemex.rec;

import android.os.Handler;
import android.os.Message;

import com.cymemex.rec.util.StatThread;
import com.cymemex.rec.util.CymemexUtil;

class BannerHandler extends Handler {
	BannerHandler(BannerView bannerView) {
		this.banner = bannerView;
	}

	final BannerView banner;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			banner.container = new TextBannerView(banner,
					banner.context, banner.pendingAd,
					banner.bitmap);
			banner.flipper.addView(banner.container);
			break;
		case 2:
			banner.container = new ImageBannerView(
					banner, banner.context,
					banner.bitmap);
			banner.flipper.addView(banner.container);
			break;
		}
		// Only the first child starts the cycle: the pending ad becomes current, a stat of the
		// first type is sent, flipping is scheduled and the next load begins.
		if (banner.flipper.getChildCount() == 1
				&& banner.pendingAd != null) {
			banner.currentAd = banner.pendingAd;
			new StatThread(banner.context, banner.currentAd,
					banner.recFrom, CymemexUtil.statTypes[0]).start();
			banner.scheduleFlip(true);
			new Thread(banner.updateTask).start();
		}
	}
}
