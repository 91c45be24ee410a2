/*
 * Three-stage callback interface: preparation, running and end.
 */
package com.cymemex.rec.util;

public interface LifecycleCallback {
	public void onPrepare();

	public void onRun();

	public void onEnd();	
}
