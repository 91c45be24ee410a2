/*
 * Holds integer drawable resource identifiers for the banner background, close button, icon area
 * and default icon, and for an update dialog's background.
 */
package com.cymemex.rec;

public final class DrawableRes {
	public static final int rec_banner_bg = 2130837676;
	public static final int rec_close = 2130837677;
	public static final int rec_icons_bg = 2130837679;
	public static final int rec_icon_default = 2130837678;
	/**
	 * The update-button entries give focused, normal, tap and selector drawables for the cancel
	 * and OK buttons.
	 */
	public static final int umeng_update_button_cancel_bg_focused = 2130837686;
	public static final int umeng_update_button_cancel_bg_normal = 2130837687;
	public static final int umeng_update_button_cancel_bg_selector = 2130837688;
	public static final int umeng_update_button_cancel_bg_tap = 2130837689;
	public static final int umeng_update_button_ok_bg_focused = 2130837690;
	public static final int umeng_update_button_ok_bg_normal = 2130837691;
	public static final int umeng_update_button_ok_bg_selector = 2130837692;
	public static final int umeng_update_button_ok_bg_tap = 2130837693;
	public static final int umeng_update_dialog_bg = 2130837694;
}
