// Stand-in for the APK expansion downloader library's service side: carries the client's requests to the service.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderServiceMarshaller {
	private static final int MSG_FLAGS = 1;
	private static final int MSG_CONTINUE = 2;
	private static final int MSG_CLIENT_UPDATED = 3;

	/** The client's end: sends each request to the service's messenger. */
	public static IDownloaderService CreateProxy(final Messenger messenger) {
		return new IDownloaderService() {
			public void setDownloadFlags(int flags) {
				DownloaderClientMarshaller.send(messenger, Message.obtain(null, MSG_FLAGS, flags, 0));
			}

			public void requestContinueDownload() {
				DownloaderClientMarshaller.send(messenger, Message.obtain(null, MSG_CONTINUE));
			}

			public void onClientUpdated(Messenger clientMessenger) {
				Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
				msg.replyTo = clientMessenger;
				DownloaderClientMarshaller.send(messenger, msg);
			}
		};
	}

	/** The service's end: hands each request to the service. */
	public static Messenger CreateStub(final IDownloaderService service) {
		return new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FLAGS) {
					service.setDownloadFlags(msg.arg1);
				} else if (msg.what == MSG_CONTINUE) {
					service.requestContinueDownload();
				} else {
					// Any other code counts as a client update here; the library skips unknown
					// codes.
					service.onClientUpdated(msg.replyTo);
				}
			}
		});
	}
}
