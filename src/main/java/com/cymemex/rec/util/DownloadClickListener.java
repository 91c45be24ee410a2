/*
 * Click handler that starts downloading the package at an UpdateResponse's path through
 * DownloadHelper, then dismisses the dialog it was built with.
 */
package com.cymemex.rec.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.umeng.update.UpdateResponse;
import com.cymemex.rec.download.DownloadHelper;

class DownloadClickListener implements View.OnClickListener {
	private final Context context;
	private final UpdateResponse response;
	private final int titleRes;
	private final Dialog dialog;

	DownloadClickListener(Context context, UpdateResponse response,
			int titleRes, Dialog dialog) {
		this.context = context;
		this.response = response;
		this.titleRes = titleRes;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// The target is this app's own package name and the response path, and the title comes
		// from string resource titleRes. The id 1000, the empty description and type 2 are passed
		// as given.
		DownloadHelper
				.getInstance(context)
				.startDownload(1000,
						context.getPackageName(),
						response.path,
						context.getString(titleRes),
						"",
						2,
						CymemexUtil.placements[5],
						true);
		// Dismisses only after the download request has been handed off.
		dialog.dismiss();
	}
}
