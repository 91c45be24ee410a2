/*
 * Drives RecActivity's WebView. Loads of URLs containing CymemexUtil.urlMarker show a progress
 * dialog and call sdkMove() when finished, load errors close the activity with a toast, and other
 * links go to the system.
 */
package com.cymemex.rec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cymemex.rec.util.CymemexUtil;

class RecWebViewClient extends WebViewClient {
	RecWebViewClient(RecActivity recActivity) {
		this.activity = recActivity;
	}

	final RecActivity activity;
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (this.activity.progressDialog != null)
			this.activity.progressDialog.dismiss();
		this.activity.webSettings.setBlockNetworkImage(false);
		if ((this.activity.webView != null)
				&& (this.activity.webView.getUrl() != null)
				&& (this.activity.webView.getUrl().indexOf(
						CymemexUtil.urlMarker) > -1)) {
			// The script runs only when the WebView's current URL contains the marker; the
			// finished url argument is not checked.
			this.activity.webView.loadUrl("javascript:sdkMove();");
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		this.activity.webSettings.setBlockNetworkImage(true);
		if (url.indexOf(CymemexUtil.urlMarker) > -1) {
			// Dismisses any earlier dialog first, so a second marked load leaves only one dialog
			// showing.
			if (this.activity.progressDialog != null)
				this.activity.progressDialog.dismiss();
			this.activity.progressDialog = ProgressDialog.show(this.activity,
					"提示", "正在加载数据...");
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		this.activity.webView.stopLoading();
		if (this.activity.progressDialog != null)
			this.activity.progressDialog.dismiss();
		Toast.makeText(this.activity, "加载失败，请稍后再试", Toast.LENGTH_LONG).show();
		this.activity.close();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// URLs without the marker, and marked ones with type=link, open through an ACTION_VIEW
		// intent. If starting that intent throws, the exception is swallowed and the URL loads in
		// the WebView instead.
		if ((url.indexOf(CymemexUtil.urlMarker) == -1)
				|| (url.indexOf("type=link") > -1)) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				this.activity.startActivity(intent);
				view.stopLoading();
				if (view.canGoBack()) {
					view.goBack();
				}
				return true;
			} catch (Exception e) {
			}
		}
		view.loadUrl(url);
		return true;
	}
}
