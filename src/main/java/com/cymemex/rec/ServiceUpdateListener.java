/*
 * On success, asks RecManager to show a recommendation and then finish or restart the service
 * through ServiceCheckCallback; failure does nothing.
 */
package com.cymemex.rec;

import com.cymemex.rec.util.ResultCallback;

class ServiceUpdateListener implements ResultCallback {
	ServiceUpdateListener(CymemexService service) {
		this.service = service;
	}

	final CymemexService service;

	@Override
	public void onFailure() {
	}

	@Override
	public void onSuccess() {
		RecManager
				.getInstance(service.context)
				.showRec(new ServiceCheckCallback(this));
	}
}
