/*
 * Closes the RecActivity as soon as its WebView starts any download; the URL and the other
 * download details are ignored.
 */
package com.cymemex.rec;

import android.webkit.DownloadListener;

class RecDownloadListener implements DownloadListener {

	RecDownloadListener(RecActivity recActivity) {
		this.activity = recActivity;
	}

	final RecActivity activity;

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String suggestedFilename, long size) {
		this.activity.close();
	}
}
