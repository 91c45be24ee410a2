/*
 * WebChromeClient for RecActivity whose console-message and JavaScript-alert handlers only defer
 * to the superclass, so both keep the platform's default handling.
 */
package com.cymemex.rec;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class RecWebChromeClient extends WebChromeClient {
	RecWebChromeClient(RecActivity activity) {
		this.activity = activity;
	}

	final RecActivity activity;
	@Override
	public void onConsoleMessage(String message, int lineNumber,
			String sourceId) {
		super.onConsoleMessage(message, lineNumber, sourceId);
	}

	@Override
	public boolean onJsAlert(WebView view, String url,
			String message, JsResult result) {
		return super.onJsAlert(view, url, message,
				result);
	}
}
