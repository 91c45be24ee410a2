/*
 * Holds the integer view identifiers used with findViewById: the banner's background, icon, title
 * and content; the spot image and close button; a status notification's parts; and an update
 * dialog's content and buttons.
 */
package com.cymemex.rec;

public final class IdRes {
   public static final int rec_banner_bg = 2131361846;
   public static final int rec_banner_content = 2131361849;
   public static final int rec_banner_icon = 2131361847;
   public static final int rec_banner_title = 2131361848;

   public static final int rec_notify_content = 2131361854;
   public static final int rec_notify_icon = 2131361852;
   public static final int rec_notify_title = 2131361853;
   public static final int spot_close = 2131361851;
   public static final int spot_img = 2131361850;
   public static final int umeng_update_content = 2131361855;
   public static final int umeng_update_id_cancel = 2131361857;
   public static final int umeng_update_id_ok = 2131361856;
}
