package com.cymemex.rec;

import android.os.Handler;
import android.os.Looper;

/**
 * Started by the spot's close button: once the dialog's exit animation has played, the quit goes
 * on through the listener's onFinish on the main thread.
 */
class SpotCloseThread extends Thread {
	SpotCloseThread(SpotView spotView) {
		this.spotView = spotView;
	}

	final SpotView spotView;

	@Override
	public void run() {
		try {
			Thread.sleep(300L);
		} catch (InterruptedException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (spotView.listener != null) {
					spotView.listener.onFinish();
				}
			}
		});
	}
}
