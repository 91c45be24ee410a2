/*
 * Callback with one method at the start of an operation and one at its end.
 */
package com.cymemex.rec.util;

public interface TwoStepCallback {
	public void onBegin();
	public void onFinish();
}
