// Stand-in for the APK expansion downloader library's constants.
package com.google.android.vending.expansion.downloader;

public class Constants {
	/** The expansion files' folder under the shared storage, before the package name. */
	public static final String EXP_PATH = "/Android/obb/";
}
