package com.qq.e.ads;

/**
 * Stand-in for the GDT ad SDK's banner size, which can't be had here.
 */
public enum AdSize {
	BANNER
}
