// Stand-in for the APK expansion downloader library's download service: the licence check always refuses, so it downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public abstract class DownloaderService extends Service implements IDownloaderService {
	private final Messenger mMessenger = DownloaderServiceMarshaller.CreateStub(this);
	private IDownloaderClient mClient;
	private int mState = IDownloaderClient.STATE_IDLE;

	/** Started with the app's PendingIntent, which a finished download would send; none finishes here. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicence();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/** The licence server's stand-in refuses every check, so no download starts. */
	private void checkLicence() {
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state) {
		mState = state;
		if (mClient != null) {
			mClient.onDownloadStateChanged(state);
		}
	}

	public void setDownloadFlags(int flags) {
		// This only prints; the library keeps the flags for later downloads.
		System.out.println("downloader: setDownloadFlags(" + flags + ")");
	}

	public void requestContinueDownload() {
		System.out.println("downloader: requestContinueDownload()");
		checkLicence();
	}

	public void onClientUpdated(Messenger clientMessenger) {
		mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
		mClient.onDownloadStateChanged(mState);
	}
}
