/*
 * When RecManager's showRec reports done, asks the service held by the listener to finish or
 * restart.
 */
package com.cymemex.rec;

import com.cymemex.rec.util.DoneCallback;

class ServiceCheckCallback implements DoneCallback {
	ServiceCheckCallback(ServiceUpdateListener listener) {
		this.parent = listener;
	}

	final ServiceUpdateListener parent;

	@Override
	public void onDone() {
		parent.service.finishOrRestart();
	}
}
