/*
 * Builds the app's storage folder paths once, when the class loads: a root folder on external
 * storage with source, photo, cache and apk subfolders, each ending in a slash.
 */
package com.talnemex.manage.citizen;

import android.os.Environment;

public class LecoConstant {
	//SD卡根目录
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() +"/dajiaguan";
	public static String SDCARD_PATH_SOURCE = SDCARD_PATH + "/source/";
	public static String SDCARD_PATH_PHOTO = SDCARD_PATH + "/photo/";
	public static String SDCARD_cache = SDCARD_PATH + "/cache/";
	public static String SDCARD_apk = SDCARD_PATH + "/apk/";
}
