package com.renmelix.link;

import com.cymemex.rec.AdListener;

/**
 * 自有横幅的监听：没有推荐可显示时换成广点通横幅
 */
class BannerAdListener implements AdListener {
	/** Message 1 makes AdHandler swap the banner for the GDT one. */
	@Override
	public void onEmpty() {
		GameConfig.adHandler.sendEmptyMessage(1);
	}

	@Override
	public void onAdShown() {
	}

	@Override
	public void onLoadFailed() {
	}
}
