package com.cymemex.rec;

/**
 * Hears what BannerView's loader does: onAdShown for each rec shown, onLoadFailed for each image
 * that can't be had, and onEmpty when the banner has nothing (more) to show.
 */
public interface AdListener {
	public void onEmpty();

	public void onAdShown();

	public void onLoadFailed();
}
