/*
 * Singleton that prepares and shows a spot recommendation dialog. loadSpot registers the install
 * receiver and starts SpotLoader, which fills spotItem and spotBitmap. showSpot then builds the
 * dialog, rotates the image when needed and sends a stat. A click clears all spot state and
 * unregisters the receiver. showSpot needs a bitmap from a prior load, or it calls onFinish at
 * once.
 */
package com.cymemex.rec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cymemex.rec.cache.DbManager;
import com.cymemex.rec.util.LifecycleCallback;
import com.cymemex.rec.util.Logger;
import com.cymemex.rec.util.RecInfo;
import com.cymemex.rec.util.StatThread;
import com.cymemex.rec.util.TwoStepCallback;
import com.cymemex.rec.util.CymemexUtil;

import java.util.ArrayList;
import java.util.List;

public class SpotView implements View.OnClickListener {

	/**
	 * Set on every getInstance call, so the newest caller's context is used for receivers, dialogs
	 * and stats.
	 */
	static Context appContext;
	private static SpotView instance;
	private final String logTag = "SpotView";
	List spotItems = new ArrayList();
	List savedPackages = new ArrayList();
	private final String placementId = CymemexUtil.placements[4];
	TwoStepCallback listener;
	RecInfo spotItem;
	Bitmap spotBitmap;
	DbManager dataStore;
	private AlertDialog dialog;
	private Window dialogWindow;
	private long shownTime;
	List sentPackages;
	List sentItems = new ArrayList();
	private SpotInstallReceiver installReceiver;
	private IntentFilter installFilter;
	LifecycleCallback spotCallback;
	private ImageView spotImage;

	private SpotView(Context context) {
		CymemexUtil.init(context);
		this.dataStore = DbManager.getInstance(context);
		this.installReceiver = new SpotInstallReceiver(this);
		installFilter = new IntentFilter();
		installFilter.addAction("com.cymemex.rec.new_install");
		// A priority just below the maximum puts this receiver ahead of most others when the
		// broadcast is ordered.
		installFilter.setPriority(Integer.MAX_VALUE - 1);
	}

	public static SpotView getInstance(Context context) {
		appContext = context;
		// Only the first call builds the instance; later calls update appContext, but the store
		// keeps its first-built state.
		if (instance == null) {
			instance = new SpotView(appContext);
		}
		return instance;
	}

	/**
	 * Prepares a spot for callback: the install receiver reloads it when its package gets
	 * installed, and SpotLoader reports onPrepare once an image is ready, else onEnd.
	 */
	public void loadSpot(LifecycleCallback callback) {
		spotCallback = callback;
		appContext.registerReceiver(installReceiver, installFilter);
		new SpotLoader(this).start();
	}

	public void unregisterInstallReceiver() {
		// Swallows the exception thrown when the receiver is not registered, so repeated calls are
		// harmless.
		try {
			appContext.unregisterReceiver(installReceiver);
		} catch (Exception e) {
		}
	}

	public void showSpot(TwoStepCallback callback) {
		// Without a loaded bitmap, or with network type 0, the callback's onFinish fires and no
		// dialog is shown.
		if ((spotBitmap == null)
				|| (CymemexUtil.getNetworkType(appContext) == 0)) {
			Logger.logError("showSpot",
					"Bitmap null or network down, cannot show spot");
			if (callback != null) {
				callback.onFinish();
			}
			return;
		}
		// The dialog is reused until onClick clears it, and setCancelable(false) stops the back
		// key from closing it.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(appContext).setCancelable(false)
					.create();
		}
		listener = callback;
		dialog.show();
		dialogWindow = dialog.getWindow();
		dialogWindow.setContentView(LayoutRes.rec_layout_spot_view);
		dialogWindow.setWindowAnimations(StyleRes.rec_spot_dialog_anim);
		spotImage = (ImageView) dialogWindow.findViewById(IdRes.spot_img);
		// rotate when the image orientation does not match the screen
		boolean rotate = (CymemexUtil.isPortrait && (float) spotBitmap.getWidth()
				/ spotBitmap.getHeight() > 1.12D)
				|| (!CymemexUtil.isPortrait && (float) spotBitmap.getHeight()
						/ spotBitmap.getWidth() > 1.12D);
		// rotate is true when the image's long side runs across the screen's long side by more than
		// 1.12:1. For example, in portrait a 1200 wide by 1000 high bitmap gives 1.2. If the
		// rotation throws, the unrotated bitmap is kept.
		try {
			if (rotate) {
				Logger.logInfo("SpotView", "rotate img for a better view");
			}
			spotBitmap = CymemexUtil.rotateBitmap(spotBitmap, rotate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		spotImage.setImageBitmap(spotBitmap);
		spotImage.setOnClickListener(this);
		dialogWindow.findViewById(IdRes.spot_close).setOnClickListener(this);
		if (callback != null) {
			callback.onBegin();
		}
		this.shownTime = System.currentTimeMillis();
		new StatThread(appContext, spotItem, placementId,
				CymemexUtil.statTypes[0]).start();
	}

	@Override
	public void onClick(View view) {
		// An image click records a stat of the second type and reports onFinish; any other click
		// starts SpotCloseThread. Either way the dialog goes and all spot state and the receiver
		// are cleared, so loadSpot must run again before the next showSpot.
		if (view.getId() == IdRes.spot_img) {
			if (spotItem != null) {
				CymemexUtil.recordStat(appContext, spotItem, placementId,
						CymemexUtil.statTypes[1]);
				if (listener != null) {
					listener.onFinish();
				}
			}
		} else {
			new SpotCloseThread(this).start();
		}
		dialog.cancel();
		dialog = null;
		spotItem = null;
		spotBitmap = null;
		sentItems.clear();
		sentPackages.clear();
		spotItems.clear();
		unregisterInstallReceiver();
	}
}
