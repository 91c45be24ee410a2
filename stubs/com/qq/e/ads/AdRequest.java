package com.qq.e.ads;

/**
 * Stand-in for the GDT ad SDK's request, which can't be had here: it keeps the refresh interval.
 */
public class AdRequest {
	int refresh;

	public void setRefresh(int seconds) {
		refresh = seconds;
	}
}
