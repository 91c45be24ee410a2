/*
 * Posts an update log to the server's update_show API, with the type in the t parameter. The
 * constructor sets restartPending before the thread starts, and run clears it once postLog
 * returns, so ServiceStopper waits for the post.
 */
package com.cymemex.rec;

import com.cymemex.rec.util.Logger;
import com.cymemex.rec.util.CymemexUtil;

class UpdateLogThread extends Thread {
	public UpdateLogThread(CymemexService service, String updateType,
			String logData, String logKey) {
		this.service = service;
		service.restartPending = true;
		this.updateType = updateType;
		this.logData = logData;
		this.logKey = logKey;
	}

	final CymemexService service;
	String updateType;
	String logData;
	String logKey;

	@Override
	public void run() {
		Logger.logInfo("CymemexService", "update " + updateType
				+ " log to server");
		String url = CymemexUtil.serverUrl + "/api.php?op=update_show" + "&t="
				+ updateType;
		CymemexUtil.postLog(service.context, url, logData, logKey);
		service.restartPending = false;
	}
}
