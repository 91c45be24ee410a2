/*
 * Called when an update check finishes: logs it and asks the service to finish or restart.
 */
package com.cymemex.rec;

import com.cymemex.rec.util.Logger;
import com.cymemex.rec.util.SimpleCallback;

class UpdateCheckCallback implements SimpleCallback {
	UpdateCheckCallback(CymemexService service) {
		this.service = service;
	}

	final CymemexService service;

	@Override
	public void onFinished() {
		Logger.logInfo("CymemexService", "checkUpdate finished");
		service.finishOrRestart();
	}
}
