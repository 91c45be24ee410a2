package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the GDT ad SDK's banner view, which can't be had here: a plain grey bar that says
 * what it stands for once fetchAd is called.
 */
public class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
	}

	public void fetchAd(AdRequest request) {
		setText("GDT banner (stand-in), refresh " + request.refresh + " s");
	}
}
