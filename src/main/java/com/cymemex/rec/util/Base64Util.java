/*
 * Decodes Base64 text into bytes using Android's default flags.
 */
package com.cymemex.rec.util;

import android.util.Base64;

public class Base64Util {
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
