/*
 * Shared base for the screen tests, with the back end started once per JVM and its data restored
 * before each test. The static block keeps the crash handler from ending the JVM. The app's work
 * runs on background threads, so tests poll with waitFor, which idles the main looper between
 * checks. The dialog and started-activity helpers read Robolectric's latest alert and its queue of
 * started intents.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackEnd;

/**
 * Base of the app's tests: the back-end stand-in on backend.host (127.0.0.1 unless set) port 80,
 * started once per JVM and reloaded from its data file before each test, and the stored server
 * address as the Application settings tab would store it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Read once per JVM; the back end binds to it and every test stores it as the server address,
	 * so both sides agree.
	 */
	protected static final String HOST = System.getProperty("backend.host", "127.0.0.1");
	protected static BackEnd backEnd;

	static {
		// The crash handler ends the process; here it may not end the test JVM, even from a click
		// sound's thread that outlives its test.
		System.setSecurityManager(new SecurityManager() {
			// Left empty, so every other permission is granted and only exits are checked.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Only an exit whose call stack passes a class whose name ends in
				// "$TopExceptionHandler" is refused, with the status in the message (the crash
				// test expects "exit 0"); any other exit goes ahead.
				for (StackTraceElement frame : new Throwable().getStackTrace()) {
					if (frame.getClassName().endsWith("$TopExceptionHandler")) {
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
	}

	@Before
	public void startBackEnd() throws Exception {
		// Tests that stop the back end set this to null, so the next test starts a new one here.
		if (backEnd == null) {
			backEnd = BackEnd.start(HOST, Server.DEFAULT_PORT);
		}
		backEnd.reset();
		// Every data source gets media info with duration 100 and no preparation delay, so the
		// shadow player can prepare the click sounds.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
		setPref(2, HOST);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static String pref(int key) throws Exception {
		return new PreferencesHandler(app()).getSharedPreferenceValue(key);
	}

	protected static void setPref(int key, String value) throws Exception {
		new PreferencesHandler(app()).saveSharedPrefProperty(key, value);
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs what background tasks have posted so far; a condition that is
			// already true still costs one idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 15 s");
			}
			Thread.sleep(20);
		}
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = latestDialog();
		// A shown dialog without a message gives the string "null" here, not null.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for an alert whose message contains the text. */
	protected static AlertDialog waitForDialog(String text) throws InterruptedException {
		waitFor(() -> dialogMessage() != null && dialogMessage().contains(text));
		return latestDialog();
	}

	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the next started activity and returns its class name. */
	protected static String waitForStarted() throws InterruptedException {
		Intent[] started = new Intent[1];
		// A one-element array because the lambda can only assign through an effectively final
		// reference; each nextStarted call takes an intent off Robolectric's queue.
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0].getComponent().getClassName();
	}

	protected static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
	}

	protected static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}
}
