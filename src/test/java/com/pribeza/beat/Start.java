package com.pribeza.beat;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app on a device with the expansion file and a music library, and prints
 * the activity reached and what its screen shows. Run with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Must run before launch, which starts the app on the device as this call leaves it.
		Device.prepare(true);
		Activity activity = Device.launch();
		System.out.println("Activity: " + activity.getClass().getName());
		System.out.print(Device.describe(activity.getWindow().getDecorView(), ""));
	}
}
