// Stand-in for the APK expansion downloader library's progress report.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	/** Bytes in all, bytes so far, and milliseconds to go. */
	public long mOverallTotal;
	public long mOverallProgress;
	/**
	 * The library's version also carries mCurrentSpeed, absent here.
	 */
	public long mTimeRemaining;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
	}
}
