// Stand-in for the APK expansion downloader library's client side: starts the service and carries its messages.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/** The extra of the service's start intent: the PendingIntent that opens the app. */
	public static final String EXTRA_PENDING_INTENT = "pendingIntent";

	private static final int MSG_STATE = 1;
	private static final int MSG_PROGRESS = 2;

	/**
	 * Starts serviceClass when the main expansion file of the installed version is missing;
	 * the service then checks the licence before any download.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// Only existence counts here; the library's version also checks the file's size.
		if (new File(Helpers.getSaveFilePath(context), Helpers.getExpansionAPKFileName(context, true, version)).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, pendingIntent));
		return LVL_CHECK_REQUIRED;
	}

	/** The client's end: binds to the service and hands the service's messages to the client. */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private boolean mBound;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_STATE) {
						client.onDownloadStateChanged(msg.arg1);
					} else {
						long[] p = msg.getData().getLongArray("progress");
						client.onDownloadProgress(new DownloadProgressInfo(p[0], p[1], p[2]));
					}
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};

			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				if (mBound) {
					c.unbindService(mConnection);
					mBound = false;
				}
			}

			public Messenger getMessenger() {
				return mMessenger;
			}
		};
	}

	/** The service's end: sends state and progress to the client's messenger. */
	public static IDownloaderClient CreateProxy(final Messenger messenger) {
		return new IDownloaderClient() {
			// Empty here; the library's proxy sends the service's messenger on to the client.
			public void onServiceConnected(Messenger m) {
			}

			public void onDownloadStateChanged(int newState) {
				send(messenger, Message.obtain(null, MSG_STATE, newState, 0));
			}

			public void onDownloadProgress(DownloadProgressInfo progress) {
				Message msg = Message.obtain(null, MSG_PROGRESS);
				msg.getData().putLongArray("progress",
						new long[] { progress.mOverallTotal, progress.mOverallProgress, progress.mTimeRemaining });
				send(messenger, msg);
			}
		};
	}

	static void send(Messenger messenger, Message msg) {
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
