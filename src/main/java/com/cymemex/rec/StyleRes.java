/*
 * Holds the style resource identifier for the spot dialog's window animations.
 */
package com.cymemex.rec;

public final class StyleRes {
	public static final int rec_spot_dialog_anim = 2131165184;
}
