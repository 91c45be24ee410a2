package com.cymemex.rec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cymemex.rec.util.CymemexUtil;

/**
 * Updates the recs and pushes one, checks for a new version and posts its log, then stops.
 */
public class CymemexService extends Service {
	Context context;
	/** Set while the log is being posted; ServiceStopper waits for it. */
	volatile boolean restartPending;
	// 尚未结束的检查：推荐更新与版本更新
	private int checksLeft;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		checksLeft = 2;
		RecManager.getInstance(this).updateRecs(new ServiceUpdateListener(this));
		CymemexUtil.checkUpdate(this, new UpdateCheckCallback(this));
		new UpdateLogThread(this, "service", getPackageName() + ":"
				+ CymemexUtil.getAppVersionCode(this), "version").start();
		return START_NOT_STICKY;
	}

	/** Each check ends here; after the last one the service stops once its log is posted. */
	synchronized void finishOrRestart() {
		checksLeft--;
		if (checksLeft == 0) {
			new ServiceStopper(this).start();
		}
	}
}
