package com.umeng.update;

/**
 * Stand-in for Umeng's update listener: the status is 0 for a newer version, 1 for none and 3 when
 * no answer came.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
