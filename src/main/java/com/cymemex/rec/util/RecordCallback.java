/*
 * Callback interface that reports per-app operations: state changes, errors with a category,
 * progress, completion with an outcome flag, and status messages.
 */
package com.cymemex.rec.util;

public interface RecordCallback {
	public void onState(int state);

	public void onError(int category, String message, int appId,
			String appPackage);

	public void onProgress(int appId);

	public void onComplete(int appId, String appName, String appPackage,
			String appVersion, boolean success);

	public void onStatus(int appId, String message);

}
