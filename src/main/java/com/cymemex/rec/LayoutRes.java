/*
 * Holds integer layout resource identifiers for the banner, the spot dialog, a status-bar
 * notification and an update dialog.
 */
package com.cymemex.rec;

public final class LayoutRes {

	public static final int rec_banner_view = 2130903054;
	public static final int rec_layout_spot_view = 2130903055;
	public static final int rec_status_bar_notify = 2130903056;
	public static final int umeng_update_dialog = 2130903057;
}
