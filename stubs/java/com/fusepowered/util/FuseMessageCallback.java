// Stand-in for the Fuse SDK's session callback.
package com.fusepowered.util;

public class FuseMessageCallback {
	public void sessionStartReceived() {
	}

	public void accountLoginComplete(int status, String response) {
	}
}
