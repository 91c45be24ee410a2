/*
 * Polls every 500 ms until the service's restartPending flag clears, then stops the service with
 * stopSelf.
 */
package com.cymemex.rec;

class ServiceStopper extends Thread {

	ServiceStopper(CymemexService service) {
		super();
		this.service = service;
	}

	final CymemexService service;

	@Override
	public void run() {
		while (service.restartPending) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		service.stopSelf();
	}
}
