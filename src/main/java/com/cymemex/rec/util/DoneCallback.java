/*
 * Single-method callback that signals an operation has finished.
 */
package com.cymemex.rec.util;

public interface DoneCallback {
	public void onDone();
}
