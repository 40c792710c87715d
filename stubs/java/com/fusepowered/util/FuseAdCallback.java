// Stand-in for the Fuse SDK's ad callback.
package com.fusepowered.util;

public class FuseAdCallback {
	public void adAvailabilityResponse(int available, int error) {
	}

	public void adDisplayed() {
	}

	public void adClicked() {
	}

	public void adWillClose() {
	}
}
