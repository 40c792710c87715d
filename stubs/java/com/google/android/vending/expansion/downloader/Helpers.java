// Stand-in for the APK expansion downloader library's helpers; com.briderex.sys.Utility builds the path and name.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.briderex.sys.Utility;
import com.pribeza.beat.R;

import java.io.File;

public class Helpers {

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return Utility.getExpansionAPKFileName(c.getPackageName(), mainFile, versionCode);
	}

	/** The expansion files' folder, without the trailing slash. */
	public static String getSaveFilePath(Context c) {
		String path = Utility.getExpansionPath(c.getPackageName());
		return path.substring(0, path.length() - 1);
	}

	/** Whether the file is there with the given size; one of another size is deleted if asked. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(getSaveFilePath(c), fileName);
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		switch (state) {
			case IDownloaderClient.STATE_IDLE:
				return R.string.state_idle;
			case IDownloaderClient.STATE_COMPLETED:
				return R.string.state_completed;
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
				return R.string.state_paused_wifi_disabled;
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				return R.string.state_paused_wifi_unavailable;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				return R.string.state_failed_unlicensed;
			default:
				return R.string.state_unknown;
		}
	}
}
