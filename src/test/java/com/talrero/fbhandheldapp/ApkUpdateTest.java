/*
 * Robolectric tests of the app's APK update flow against a test back end that offers version code
 * 2. They drive LaunchActivity and UpdateAPKActivity through helpers inherited from AppTest, wait
 * for the dialogs and intents these produce, and check preferences 88 to 90.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** APK update: the offer at launch, the download screen, the mandatory update and the update button. */
public class ApkUpdateTest extends AppTest {

	@Before
	public void offerVersion2() {
		// Runs before each test, so every test starts with version code 2 on offer.
		backEnd.data.getAsJsonObject("apk").addProperty("versionCode", 2);
	}

	private static LaunchActivity launch() {
		return Robolectric.buildActivity(LaunchActivity.class).setup().get();
	}

	/** From the launch screen's Login to the dialog the APK check shows. */
	private static AlertDialog updateDialog(String title) throws Exception {
		// Clicking Login is what sets off the APK check here.
		click(launch(), R.id.launchLoginPage);
		// Waits for a dialog with this exact title, so a different dialog shown first is passed
		// over.
		waitFor(() -> latestDialog() != null && title.equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
		return latestDialog();
	}

	private static Intent started() throws Exception {
		Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the intent it found while waitFor waits for
		// nextStarted to return one.
		waitFor(() -> (intent[0] = nextStarted()) != null);
		return intent[0];
	}

	private static String apkUrl() {
		return backEnd.address() + "/apk/FBHandheldApp.apk";
	}

	@Test
	public void offeredUpdateDownloadsAndStartsTheInstaller() throws Exception {
		updateDialog("Update Available").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = started();
		// Accepting the offer must open UpdateAPKActivity with the version code as a string and a
		// URL built from the back end's address.
		assertEquals(UpdateAPKActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("2", download.getStringExtra("updatableAppVersionCode"));
		assertEquals(apkUrl(), download.getStringExtra("updatableAppUrl"));

		// The download screen starts from that exact intent, so it reads the extras checked above.
		UpdateAPKActivity update = Robolectric.buildActivity(UpdateAPKActivity.class, download).setup().get();
		Intent installer = started();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		try (InputStream served = new URL(apkUrl()).openStream()) {
			// The downloaded file must match the served APK byte for byte.
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		}
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.apkDownloadProgressBar)).getProgress());
	}

	@Test
	public void remindLaterStoresTheOfferAndGoesOnToTheLogin() throws Exception {
		updateDialog("Update Available").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		// Remind later must store "Y", today's date as dd-MM-yyyy, and "1" in preferences 88, 89
		// and 90.
		assertEquals("Y " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + " 1", pref(88) + " " + pref(89) + " " + pref(90));
	}

	@Test
	public void onALaterDayTheUpdateIsMandatory() throws Exception {
		setPref(88, "Y");
		// A past stored date with the remind-later flag and value makes the next check show a
		// dialog that cannot be cancelled.
		setPref(89, "01-01-2020");
		setPref(90, "1");
		assertFalse(shadowOf(updateDialog("APK Obsolete")).isCancelable());
	}

	@Test
	public void updateButtonDownloadsDirectly() throws Exception {
		setPref(88, "Y");
		setPref(90, "1");
		LaunchActivity launch = launch();
		// With 88 "Y" and 90 "1", the launch screen shows the update button.
		assertEquals(View.VISIBLE, launch.findViewById(R.id.updateApplicationIndicator).getVisibility());
		click(launch, R.id.updateApplicationIndicator);
		assertEquals(apkUrl(), started().getStringExtra("updatableAppUrl"));
	}

	@Test
	public void installedUpdateClearsThePendingOffer() throws Exception {
		setPref(88, "Y");
		// With 90 "0", the launch hides the button and resets 88 to "N".
		setPref(90, "0");
		LaunchActivity launch = launch();
		assertEquals(View.GONE, launch.findViewById(R.id.updateApplicationIndicator).getVisibility());
		assertEquals("N", pref(88));
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		Intent download = new Intent(app(), UpdateAPKActivity.class)
				.putExtra("updatableAppVersionCode", "2").putExtra("updatableAppUrl", backEnd.address() + "/apk/missing.apk");
		UpdateAPKActivity update = Robolectric.buildActivity(UpdateAPKActivity.class, download).setup().get();
		waitFor(() -> latestDialog() != null);
		assertEquals("Download failed", String.valueOf(shadowOf(latestDialog()).getTitle()));
		assertEquals("Download failed", text(update, R.id.apkDownloadStatusUpdator));
		// No installer may start after a failure.
		assertNull(nextStarted());
	}
}
