/*
 * Single-method callback fired when an operation ends, with no result value.
 */
package com.cymemex.rec.util;

public interface SimpleCallback {
	public void onFinished();
}
