/*
 * Shared constants: the preferences file name, the fallback user name and the intent extra key for
 * the avatar id.
 */
package com.jalvevia.android.ui.activity;

public interface Constants {
	public static final String PREFS_NAME = "prefs";
	public static final String DEFAULT_MASTER_NAME = "主人";
	public static final String touxiang_id = "touxiangid";
}
