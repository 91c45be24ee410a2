package com.cymemex.rec;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.cymemex.rec.cache.DbManager;
import com.cymemex.rec.util.CymemexUtil;
import com.cymemex.rec.util.DoneCallback;
import com.cymemex.rec.util.NotificationHelper;
import com.cymemex.rec.util.RecInfo;
import com.cymemex.rec.util.ResultCallback;
import com.cymemex.rec.util.StatThread;

import org.json.JSONArray;

import java.util.List;
import java.util.Random;

/**
 * Keeps the store's recs up to date with the server, and pushes one of them as a notification.
 */
public class RecManager {
	private static RecManager instance;
	private final Context context;
	private final DbManager store;

	private RecManager(Context context) {
		this.context = context;
		CymemexUtil.init(context);
		this.store = DbManager.getInstance(context);
	}

	public static synchronized RecManager getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new RecManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Fetches the rec list in the background and stores it; the callback hears onSuccess, or
	 * onFailure when the server can't be reached or answers no list.
	 */
	public void updateRecs(final ResultCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					store.saveRecs(new JSONArray(new String(CymemexUtil.fetch(CymemexUtil.serverUrl
							+ "/api.php?op=rec_list"), "UTF-8")));
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure();
					return;
				}
				callback.onSuccess();
			}
		}.start();
	}

	/**
	 * Pushes a stored rec that is not marked "i", not installed and not downloaded as a
	 * notification that opens it, records the show, then calls onDone. Runs on the caller's
	 * thread, which must not be the main one.
	 */
	public void showRec(DoneCallback callback) {
		List recs = store.queryRecs("i");
		CymemexUtil.syncRecs(store, recs, CymemexUtil.loadSavedItems(context));
		if (recs.size() > 0) {
			RecInfo recInfo = (RecInfo) recs.get(new Random().nextInt(recs.size()));
			String recFrom = CymemexUtil.placements[1];
			Intent intent = new Intent(context, RecActivity.class);
			intent.putExtra("RecInfo", recInfo);
			intent.putExtra("RecFrom", recFrom);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			NotificationHelper.showNotification(context, intent, recInfo,
					Notification.FLAG_AUTO_CANCEL, 0, true);
			new StatThread(context, recInfo, recFrom, CymemexUtil.statTypes[0]).start();
		}
		callback.onDone();
	}
}
