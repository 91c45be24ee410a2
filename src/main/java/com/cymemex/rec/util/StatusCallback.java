/*
 * Callback interface for an operation that can start, succeed, fail or be cancelled.
 */
package com.cymemex.rec.util;

public interface StatusCallback {
	public void onFailure();

	public void onCancel();

	public void onStart();

	public void onSuccess();
}
