/*
 * A 50dp banner that flips between recs in a ViewFlipper, sliding each new one up from below.
 * loadAds refreshes the list of downloaded packages, then asks RecManager to update the recs, with
 * a BannerListener built on this view as the callback. scheduleFlip keeps one pending one-second
 * tick of BannerTicker on the handler. release stops the ticks and the install broadcasts. The
 * queues, counters and current rec are package-private, so the helper objects built with this view
 * can share them.
 */
package com.cymemex.rec;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.cymemex.rec.cache.DbManager;
import com.cymemex.rec.util.CymemexUtil;
import com.cymemex.rec.util.RecInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 横幅推荐位：轮流显示推荐的文字横幅或图片横幅，每refreshInterval秒翻到下一个
 */
public class BannerView extends RelativeLayout implements View.OnClickListener {
	final Context context;
	final ViewFlipper flipper;
	final Handler handler = new BannerHandler(this);
	final Runnable updateTask = new BannerLoader(this);
	private final Runnable ticker = new BannerTicker(this);
	private final BannerInstallReceiver installReceiver = new BannerInstallReceiver(this);
	/**
	 * "banner", the first placement name; onClick tags its stats with it.
	 */
	final String recFrom = CymemexUtil.placements[0];
	List adQueue = new ArrayList();
	List shownAds = new ArrayList();
	List savedPackages = new ArrayList();
	DbManager store;
	Random random;
	AdListener adListener;
	RecInfo pendingAd, currentAd;
	Bitmap bitmap;
	View container;
	/**
	 * active is volatile because release writes it on one thread, while updateRecs reports back on
	 * its own background thread.
	 */
	volatile boolean loaded, active = true;
	/**
	 * refreshInterval is in seconds, 20 unless setRefresh changes it.
	 */
	int displayIndex, flipCount, errorCount, countdown, refreshInterval = 20;

	public BannerView(Context context) {
		super(context);
		this.context = context;
		CymemexUtil.init(context);
		flipper = new ViewFlipper(context);
		flipper.setInAnimation(AnimationUtils.loadAnimation(context, AnimRes.rec_banner_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(context, AnimRes.rec_banner_up_out));
		// a banner is 50dp high, whatever it shows
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (50 * context.getResources().getDisplayMetrics().density)));
		addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Registered once per view, so release must be called to unregister it.
		context.registerReceiver(installReceiver, new IntentFilter("com.cymemex.rec.new_install"));
	}

	/** Seconds between two flips. */
	public void setRefresh(int seconds) {
		refreshInterval = seconds;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** Updates the recs, then loads one to show; does nothing once released. */
	public void loadAds() {
		if (!active) {
			return;
		}
		// Reread before every update, from the APK names in the download folder.
		savedPackages = CymemexUtil.loadSavedItems(context);
		RecManager.getInstance(context).updateRecs(new BannerListener(this));
	}

	/** Ticks BannerTicker in a second; restart begins a full refresh interval. */
	void scheduleFlip(boolean restart) {
		if (restart) {
			countdown = refreshInterval;
		}
		// Removing the pending tick first keeps at most one queued, so repeated calls never speed
		// up the ticking.
		handler.removeCallbacks(ticker);
		if (active) {
			handler.postDelayed(ticker, 1000);
		}
	}

	public void release() {
		// Cleared before the tick is removed, so a scheduleFlip or loadAds that comes later does
		// nothing.
		active = false;
		handler.removeCallbacks(ticker);
		try {
			// Android throws when the receiver is no longer registered, for example on a second
			// release; that is swallowed here.
			context.unregisterReceiver(installReceiver);
		} catch (Exception e) {
		}
	}

	static void removeAdByName(List ads, String appPackage) {
		// Going through the iterator's remove drops every entry with that package while looping,
		// without a ConcurrentModificationException.
		for (Iterator it = ads.iterator(); it.hasNext();) {
			if (((RecInfo) it.next()).getAppPackage().equals(appPackage)) {
				it.remove();
			}
		}
	}

	/** A click on the banner shown records the click and opens its rec. */
	@Override
	public void onClick(View view) {
		// With no rec shown yet, a click does nothing.
		if (currentAd != null) {
			CymemexUtil.recordStat(context, currentAd, recFrom, CymemexUtil.statTypes[1]);
		}
	}
}
