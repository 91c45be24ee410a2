/*
 * Holds integer resource identifiers for the banner and spot animations, as constants other
 * classes can reference.
 */
package com.cymemex.rec;

public final class AnimRes {
   public static final int rec_banner_up_in = 2130968586;
   public static final int rec_banner_up_out = 2130968587;

   public static final int rec_icon_popup = 2130968588;
   public static final int rec_spot_left_in = 2130968589;
   public static final int rec_spot_right_out = 2130968590;
}
