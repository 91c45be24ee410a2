/*
 * Opens one rec, either as a page in a WebView or, when it has no page, as a direct APK download.
 * Without a network it shows a dialog that leads to the wireless settings or cancels. Page
 * JavaScript reaches JSInterface under the name "rec". The view and download listeners get this
 * activity itself.
 */
package com.cymemex.rec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cymemex.rec.download.DownloadHelper;
import com.cymemex.rec.util.CymemexUtil;
import com.cymemex.rec.util.JSInterface;
import com.cymemex.rec.util.RecInfo;

/**
 * Shows a rec's page, started with the extras "RecInfo", "RecFrom" and "DoNotify". A rec without a
 * page, such as an update, goes straight to its download.
 */
public class RecActivity extends Activity {
	public WebView webView;
	public WebSettings webSettings;
	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first so that serverUrl and the screen values are set.
		CymemexUtil.init(this);
		RecInfo recInfo = (RecInfo) getIntent().getSerializableExtra("RecInfo");
		String recFrom = getIntent().getStringExtra("RecFrom");
		// Type 0 means no connection. The dialog's buttons decide what follows, and the activity
		// is not finished here.
		if (CymemexUtil.getNetworkType(this) == 0) {
			new AlertDialog.Builder(this).setMessage(StringRes.rec_no_network).setCancelable(false)
					.setPositiveButton("设置", new WirelessSettingsClickListener(this))
					.setNegativeButton("取消", new CancelClickListener(this)).show();
			return;
		}
		// A null or empty page URL counts as having no page.
		if (recInfo.getWapUrl() == null || "".equals(recInfo.getWapUrl())) {
			DownloadHelper.getInstance(this).startDownload(recInfo.getAppId(), recInfo.getAppPackage(),
					recInfo.getApkUrl(), recInfo.getAppName(), recInfo.getAppDesc(),
					recInfo.getActiveType(), recFrom, getIntent().getBooleanExtra("DoNotify", false));
			close();
			return;
		}
		webView = new WebView(this);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The page's scripts can call the JSInterface methods as rec.
		webView.addJavascriptInterface(new JSInterface(this, recFrom), "rec");
		webView.setWebViewClient(new RecWebViewClient(this));
		webView.setWebChromeClient(new RecWebChromeClient(this));
		webView.setDownloadListener(new RecDownloadListener(this));
		setContentView(webView);
		webView.loadUrl(recInfo.getWapUrl());
	}

	public void close() {
		// The dialog is dismissed before finishing, so it does not outlive the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		finish();
	}
}
