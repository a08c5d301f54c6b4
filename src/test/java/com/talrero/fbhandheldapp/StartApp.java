/*
 * Starts the app from the manifest's launcher intent as a device would, then prints the launch
 * screen's five status lines and whether its Login button is enabled, without asserting anything.
 */
package com.talrero.fbhandheldapp;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the back-end stand-in on 127.0.0.1, its address stored as the Application settings
 * tab would store it, and the launcher activity started from the manifest's launcher intent, as the
 * device would. Prints the launch screen's lines. Run with `mvn test -Dtest=StartApp`.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// asSubclass throws at once if the launcher names something other than a LaunchActivity,
		// whose views are read below.
		Class<?> screen = Class.forName(launcher.getComponent().getClassName());
		LaunchActivity launch = Robolectric.buildActivity(screen.asSubclass(LaunchActivity.class), launcher).setup().get();
		int[] lines = {R.id.statusLine2, R.id.statusLine3, R.id.statusLine4, R.id.statusLine5, R.id.statusLine6};
		for (int line : lines) {
			System.out.println(text(launch, line));
		}
		System.out.println("Login " + (((Button) launch.findViewById(R.id.launchLoginPage)).isEnabled() ? "enabled" : "disabled"));
	}
}
