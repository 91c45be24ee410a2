/*
 * Runs off the main thread to pick the next banner ad and fetch its picture, then hands the result
 * to the banner's handler. It picks an ad at random and loads its icon or banner image from a
 * local copy, or else remotely. It then moves the ad from adQueue to shownAds.
 */
package com.cymemex.rec;

import com.cymemex.rec.cache.DbManager;
import com.cymemex.rec.util.Logger;
import com.cymemex.rec.util.RecInfo;
import com.cymemex.rec.util.CymemexUtil;

import java.util.ArrayList;
import java.util.Random;

class BannerLoader implements Runnable {
	BannerLoader(BannerView bannerView) {
		this.banner = bannerView;
	}

	final BannerView banner;
	
	@Override
	public void run() {
		int delay = 10000;
		banner.loaded = false;
		// An empty queue is reloaded from the store and synced with the saved packages; if it is
		// still empty, onEmpty fires and the load ends.
		if (banner.adQueue.size() == 0) {
			banner.random = new Random();
			banner.store = DbManager.getInstance(banner.context);
			banner.adQueue = banner.store.getAllRecs();
			CymemexUtil.syncRecs(banner.store, banner.adQueue, banner.savedPackages);
			if (banner.adQueue.size() == 0) {
				Logger.logError("BannerView", "Nothing to show on banner...");
				if (banner.adListener != null) {
					banner.adListener.onEmpty();
				}
				return;
			}
		}
		banner.pendingAd = (RecInfo) banner.adQueue.get(banner.random
				.nextInt(banner.adQueue.size()));
		banner.displayIndex = 1;
		if ((!"".equals(banner.pendingAd.getBannerImg()))
				&& (banner.pendingAd.getBannerImg() != null)) {
			// With a banner image, random.nextInt(10) above 2 picks image mode, so 7 of the 10
			// values (3 to 9) give 2.
			banner.displayIndex = (banner.random.nextInt(10) > 2 ? 2 : 1);
		}
		if ((banner.displayIndex != 1) && (banner.displayIndex != 2)) {
			banner.displayIndex = 1;
		}
		String urlRes = banner.pendingAd.getAppIcon();
		String urlFolder = "icon/";
		if (banner.displayIndex == 2) {
			urlRes = banner.pendingAd.getBannerImg();
			urlFolder = "banner/";
		}
		banner.bitmap = CymemexUtil.loadLocalBitmap(urlFolder, urlRes);
		if (banner.bitmap == null) {
			banner.bitmap = CymemexUtil.loadRemoteBitmap(urlFolder, urlRes);
		}
		banner.loaded = banner.bitmap != null;
		if (banner.loaded) {
			banner.shownAds.add(banner.pendingAd);
			banner.adQueue.remove(banner.pendingAd);
			// Once every queued ad has been shown, the shown list becomes the queue again and
			// flipCount counts the finished round; from the third round on, onEmpty fires after
			// each shown ad.
			if (banner.adQueue.size() == 0) {
				banner.adQueue = banner.shownAds;
				banner.shownAds = new ArrayList();
				++banner.flipCount;
			}
			if (banner.adListener != null) {
				banner.adListener.onAdShown();
			}
			if ((banner.flipCount >= 3) && (banner.adListener != null)) {
				banner.adListener.onEmpty();
			}
			banner.errorCount = 0;
			banner.handler.sendEmptyMessage(banner.displayIndex);
		} else {
			if (banner.adListener != null) {
				banner.adListener.onLoadFailed();
			}
			// Retries only while the banner is active. The sleep is 10 s when getNetworkType is 0
			// or less, and 2 s otherwise. The third consecutive failure reports onEmpty instead of
			// recursing, and a success resets the count.
			if (banner.active) {
				boolean offline = CymemexUtil
						.getNetworkType(banner.context) <= 0;
				if (!offline) {
					delay = 2000;
				}
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				++banner.errorCount;
				if (banner.errorCount >= 3) {
					if (banner.adListener != null) {
						banner.adListener.onEmpty();
					}
				} else {
					run();
				}
			}
		}
	}
}
