/*
 * Waits two seconds, ignoring any exception, then calls loadAds on the banner again.
 */
package com.cymemex.rec;

class BannerRetryThread extends Thread {
	BannerRetryThread(BannerView bannerView) {
		this.banner = bannerView;
	}

	final BannerView banner;

	@Override
	public void run() {
		try {
			Thread.sleep(2000L);
		} catch (Exception e) {
		}
		banner.loadAds();
	}
}
