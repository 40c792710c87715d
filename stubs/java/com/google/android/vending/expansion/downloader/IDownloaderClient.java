// Stand-in for the APK expansion downloader library's client interface.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_IDLE = 1;
	/**
	 * The library numbers its states differently from these.
	 */
	int STATE_COMPLETED = 2;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 3;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 4;
	int STATE_FAILED_UNLICENSED = 5;

	/** The service's messenger, once the client's stub has reached the service. */
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
