/*
 * Update-check listener that, on status 0, builds a dialog with CymemexUtil.createUpdateDialog and
 * shows it at once. Every other status is ignored, and nothing is reported back to the caller.
 */
package com.cymemex.rec.util;

import android.content.Context;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateDialogListener implements UmengUpdateListener {
	private final Context context;

	UpdateDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onUpdateReturned(int updateStatus,
			UpdateResponse updateResponse) {
		switch (updateStatus) {
		case 0:
			CymemexUtil.createUpdateDialog(context, updateResponse)
					.show(); // 弹出下载对话框
			break;
		default:
			break;
		}
	}
}
