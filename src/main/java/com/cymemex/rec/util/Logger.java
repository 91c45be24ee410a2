/*
 * Wraps android.util.Log so that info and error messages are written only while CymemexUtil.DEBUG
 * is true.
 */
package com.cymemex.rec.util;

import android.util.Log;

public class Logger {

	public static void logInfo(String TAG, String message) {
		if (CymemexUtil.DEBUG) {
			Log.i(TAG, message);
			
		}
	}

	public static void logError(String TAG, String message) {
		if (CymemexUtil.DEBUG) {
			Log.e(TAG, message);
		}
	}

}
