package com.cymemex.rec.util;

import android.content.Context;

/**
 * Finds the host app's resources by name, since the SDK is built without its R.
 */
public class ResourceHelper {
	private final Context context;

	private ResourceHelper(Context context) {
		this.context = context;
	}

	public static ResourceHelper getInstance(Context context) {
		return new ResourceHelper(context);
	}

	public int getStringId(String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
