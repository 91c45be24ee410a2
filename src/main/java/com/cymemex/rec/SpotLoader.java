/*
 * Background thread that chooses one spot item and its image for SpotView. It queries the store,
 * syncs the result with saved packages and drops items already sent today unless all were. It then
 * picks one at random and loads its spot image locally, or else remotely. It reports onPrepare
 * when an image loads, and onEnd when nothing is left, no image loads or any step throws.
 */
package com.cymemex.rec;

import com.cymemex.rec.util.Logger;
import com.cymemex.rec.util.RecInfo;
import com.cymemex.rec.util.CymemexUtil;

import java.util.List;
import java.util.Random;

class SpotLoader extends Thread {
	SpotLoader(SpotView spotView) {
		this.spotView = spotView;
	}

	final SpotView spotView;

	@Override
	public void run() {
		try {
			spotView.spotItems = spotView.dataStore.queryRecs("j");
			spotView.savedPackages = CymemexUtil.loadSavedItems(SpotView.appContext);
			CymemexUtil.syncRecs(spotView.dataStore, spotView.spotItems,
					spotView.savedPackages);
			if (spotView.spotItems.size() == 0) {
				if (spotView.spotCallback != null) {
					spotView.spotCallback.onEnd();
				}
				Logger.logError("SpotView", "No spot rec can show...");
				return;
			}
			spotView.sentPackages = spotView.dataStore.getTodaySentPkgs();
			spotView.sentItems.clear();
			for (RecInfo item : (List<RecInfo>) spotView.spotItems) {
				if (spotView.sentPackages.contains(item.getAppPackage())) {
					spotView.sentItems.add(item);
				}
			}
			// keep items sent today only when nothing else is left
			if (spotView.sentItems.size() < spotView.spotItems.size()) {
				// For example, 2 sent out of 5 items leaves 3 to choose from; if all 5 were sent,
				// the list stays whole.
				for (RecInfo item : (List<RecInfo>) spotView.sentItems) {
					if (spotView.spotItems.contains(item)) {
						spotView.spotItems.remove(item);
					}
				}
			}
			spotView.spotItem = (RecInfo) spotView.spotItems.get(new Random()
					.nextInt(spotView.spotItems.size()));
			spotView.spotBitmap = CymemexUtil.loadLocalBitmap("spot/",
					spotView.spotItem.getSpotImg());
			if (spotView.spotBitmap == null) {
				spotView.spotBitmap = CymemexUtil.loadRemoteBitmap("spot/",
						spotView.spotItem.getSpotImg());
			}
			Logger.logInfo("SpotView",
					"loaded spot:::" + spotView.spotItem.getAppName());
			// Without a callback, the result is only stored in spotItem and spotBitmap for
			// showSpot to use.
			if (spotView.spotCallback != null) {
				if (spotView.spotBitmap == null) {
					spotView.spotCallback.onEnd();
				} else {
					spotView.spotCallback.onPrepare();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (spotView.spotCallback != null) {
				spotView.spotCallback.onEnd();
			}
		}
	}
}
