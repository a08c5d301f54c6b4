/*
 * Exercises the launch screen's checks against the back end and the server address scan with its
 * stop. It also covers the crash handler with the screen it starts, and the login screen's Config,
 * Home and Logout buttons. Results show as status line text, enabled buttons, alerts and the queue
 * of started activities. AppTest's security manager turns the crash handler's exit into a
 * SecurityException.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch, server scan, crash screen and foundation bar. */
public class LaunchTest extends AppTest {

	private LaunchActivity launch() {
		return Robolectric.buildActivity(LaunchActivity.class).setup().get();
	}

	private static boolean enabled(LaunchActivity activity, int id) {
		return ((Button) activity.findViewById(id)).isEnabled();
	}

	@Test
	public void loginRunsTheChecksAndOpensTheLoginScreen() throws Exception {
		LaunchActivity activity = launch();
		// Shows the address the @Before stored under key 2.
		assertEquals("Server IP: " + HOST, text(activity, R.id.statusLine5));
		assertTrue(enabled(activity, R.id.launchLoginPage));
		click(activity, R.id.launchLoginPage);
		assertEquals("com.talrero.fbhandheldapp.LoginActivity", waitForStarted());
		assertEquals("APK validated, proceed to login..", text(activity, R.id.statusLine6));
	}

	@Test
	public void unknownDeviceIsRefused() throws Exception {
		// Removing the first address from the device list makes validation fail: the alert quotes
		// the device's address, login is disabled and nothing starts.
		backEnd.data.getAsJsonObject("device").getAsJsonArray("macs").remove(0);
		LaunchActivity activity = launch();
		click(activity, R.id.launchLoginPage);
		waitForDialog("POS not valid 02:00:00:00:00:00");
		assertEquals("Device validation failure..", text(activity, R.id.statusLine6));
		assertFalse(enabled(activity, R.id.launchLoginPage));
		assertNull(nextStarted());
	}

	@Test
	public void unreachableServerAsksForAScan() throws Exception {
		backEnd.stop();
		// Null makes the next test's @Before start a new back end.
		backEnd = null;
		LaunchActivity activity = launch();
		click(activity, R.id.launchLoginPage);
		// With nothing listening the check fails; the status line asks for a scan, with scan
		// enabled and login disabled.
		waitFor(() -> text(activity, R.id.statusLine6).startsWith("Please initate the scan.. Could not reach server"));
		assertTrue(enabled(activity, R.id.startScan));
		assertFalse(enabled(activity, R.id.launchLoginPage));
	}

	@Test
	public void scanWalksDownToTheServer() throws Exception {
		String prefix = HOST.substring(0, HOST.lastIndexOf('.') + 1);
		setPref(2, prefix + "5");
		LaunchActivity activity = launch();
		click(activity, R.id.startScan);
		assertTrue(enabled(activity, R.id.stop));
		assertEquals("com.talrero.fbhandheldapp.LoginActivity", waitForStarted());
		assertEquals(HOST, pref(2));
	}

	@Test
	public void stopEndsTheScan() throws Exception {
		setPref(2, HOST.substring(0, HOST.lastIndexOf('.') + 1) + "5");
		LaunchActivity activity = launch();
		click(activity, R.id.startScan);
		// Stop follows start at once, so the scan ends before reaching the server and nothing
		// starts.
		click(activity, R.id.stop);
		assertEquals(activity.getString(R.string.ServerScanStopMsg), dialogMessage());
		waitFor(() -> text(activity, R.id.statusLine6).startsWith("Please initate the scan.."));
		assertTrue(enabled(activity, R.id.startScan));
		assertNull(nextStarted());
	}

	@Test
	public void uncaughtExceptionOpensTheCrashScreen() throws Exception {
		launch();
		try {
			// Called on the test thread, the handler starts the crash screen and then exits with
			// 0, which the security manager refuses by throwing.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			fail("the handler ends the process");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		}
		Intent crash = nextStarted();
		// Built from the intent the handler started; its report begins with the exception and
		// includes a stack trace section.
		ErrorHandler screen = Robolectric.buildActivity(ErrorHandler.class, crash).setup().get();
		String report = text(screen, R.id.TextView02);
		assertTrue(report, report.startsWith("App Got Crashed java.lang.IllegalStateException: boom"));
		assertTrue(report, report.contains("--------- Stack trace ---------"));
	}

	@Test
	public void foundationBarOpensItsScreens() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.Config).performClick();
		Intent config = nextStarted();
		ConfigurationActivity tabs = Robolectric.buildActivity(ConfigurationActivity.class, config).setup().get();
		assertEquals("Application", ((TabHost) tabs.findViewById(R.id.tabhost)).getCurrentTabTag());
		login.findViewById(R.id.Home).performClick();
		assertEquals("com.talrero.fbhandheldapp.LaunchActivity", waitForStarted());
		login.findViewById(R.id.Logout).performClick();
		Intent logout = nextStarted();
		assertEquals("com.talrero.fbhandheldapp.LogOutActivity", logout.getComponent().getClassName());
		assertEquals("FoundationActivity", logout.getStringExtra("caller"));
		// Gives the click sound's thread time to finish; a crash there would have started the
		// crash screen, which the null check rules out.
		Thread.sleep(300);
		assertNull("the click sound crashed", nextStarted());
	}
}
