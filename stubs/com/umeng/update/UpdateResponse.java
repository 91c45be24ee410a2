package com.umeng.update;

/**
 * Stand-in for Umeng's update answer: the newest version's name, its APK's address and size, and
 * what changed.
 */
public class UpdateResponse {
	public String version;
	public String path;
	public long target_size;
	public String updateLog;
}
