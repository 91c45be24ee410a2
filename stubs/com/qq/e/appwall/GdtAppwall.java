package com.qq.e.appwall;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the GDT app wall, which can't be had here: it shows a plain toast in its place.
 */
public class GdtAppwall {
	private final Activity activity;

	public GdtAppwall(Activity activity, String appId, String posId, boolean testMode) {
		this.activity = activity;
	}

	public void doShowAppWall() {
		Toast.makeText(activity, "GDT app wall (stand-in)", Toast.LENGTH_SHORT).show();
	}
}
