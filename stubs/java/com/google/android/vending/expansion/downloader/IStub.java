// Stand-in for the APK expansion downloader library's client stub interface.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	void connect(Context c);

	void disconnect(Context c);

	Messenger getMessenger();
}
