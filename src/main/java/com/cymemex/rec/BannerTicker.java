/*
 * Counts down once per scheduled tick. At zero, if an ad has loaded, it shows the newest flipper
 * child, trims old children, sends a stat and starts the next load. It then resets the countdown
 * and reschedules itself.
 */
package com.cymemex.rec;

import com.cymemex.rec.util.StatThread;
import com.cymemex.rec.util.CymemexUtil;

class BannerTicker implements Runnable {
	BannerTicker(BannerView bannerView) {
		this.banner = bannerView;
	}

	final BannerView banner;
	
	@Override
	public void run() {
		--banner.countdown;
		if (banner.countdown <= 0) {
			if (banner.loaded) {
				banner.currentAd = banner.pendingAd;
				int count = banner.flipper.getChildCount();
				if (count > 1) {
					banner.flipper
							.setDisplayedChild(banner.flipper.getChildCount() - 1);
				}
				count = banner.flipper.getChildCount();
				// Keeps at most three children by dropping the oldest one.
				if (count > 3) {
					banner.flipper.removeViewAt(0);
				}
				new StatThread(banner.context, banner.currentAd, banner.recFrom,
						CymemexUtil.statTypes[0]).start();
				new Thread(banner.updateTask).start();
			}
			banner.countdown = banner.refreshInterval;
		}
		banner.scheduleFlip(false);
	}
}
