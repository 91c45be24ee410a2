/*
 * Two-outcome callback with one method for success and one for failure.
 */
package com.cymemex.rec.util;

public interface ResultCallback {
	public void onSuccess();
	public void onFailure();
}
