/*
 * Reacts to the banner's result callback: failure schedules a delayed loadAds retry through
 * BannerRetryThread, and success starts the banner's update task on a new thread.
 */
package com.cymemex.rec;

import com.cymemex.rec.util.ResultCallback;

class BannerListener implements ResultCallback {
	BannerListener(BannerView bannerView) {
		this.banner = bannerView;
	}

	final BannerView banner;
	
	@Override
	public void onFailure() {
		new BannerRetryThread(banner).start();
	}

	@Override
	public void onSuccess() {
		new Thread(banner.updateTask).start();
	}
}
