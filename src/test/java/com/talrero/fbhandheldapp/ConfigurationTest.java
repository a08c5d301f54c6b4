/*
 * Drives the configuration tabs' activities directly, as tab() explains. The tests fill fields and
 * spinners, press save, and read the stored preferences and the title of the alert that follows.
 * The Application tab saves the keys it owns; the F&B tab fetches facilities from the back end and
 * stores the one picked.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Configuration screen: the Application and F&B tabs. */
public class ConfigurationTest extends AppTest {

	/**
	 * Starts a tab's activity as its tab intent does. ConfigurationActivity's TabHost starts them
	 * through LocalActivityManager, which Robolectric cannot run (ActivityThread.startActivityNow).
	 */
	private static Activity tab(Class<? extends Activity> tab) {
		return Robolectric.buildActivity(tab).setup().get();
	}

	private static String caption() {
		return String.valueOf(shadowOf(latestDialog()).getTitle());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	@Test
	public void managerSavesAllSettingsAndTheNextScreenTakesTheScreenType() throws Exception {
		// With key 6 at "Y" the reader, functionality and screen type spinners and the customer
		// code field are editable; the next test shows them disabled without it.
		setPref(6, "Y");
		Activity app = tab(AppConfigurationActivity.class);
		type(app, R.id.ipAddressMaskEntryField, "255.255.255.0");
		type(app, R.id.loginValidationEntryField, "12");
		type(app, R.id.customerCodeEntryField, "C42");
		type(app, R.id.fnbImageDirPathEntryField, HOST + "/images");
		spinner(app, R.id.cardReaderTypeListBox).setSelection(2);
		spinner(app, R.id.functionalityTypeListBox).setSelection(1);
		spinner(app, R.id.screenTypeListBox).setSelection(1);
		click(app, R.id.saveAppConfigDetails);
		assertEquals(app.getString(R.string.AppConfigSaveCaption), caption());
		// Spinner positions 2, 1 and 1 are stored as "HF NFC", "Game Machine" and "1" under keys
		// 7, 8 and 9; joining all seven values shows them in one assertion.
		assertEquals("255.255.255.0 12 C42 " + HOST + "/images HF NFC Game Machine 1",
				pref(3) + " " + pref(4) + " " + pref(15) + " " + pref(84) + " " + pref(7) + " " + pref(8) + " " + pref(9));

		click(app, R.id.exitAppConfigDetails);
		Intent home = nextStarted();
		assertEquals(LaunchActivity.class.getName(), home.getComponent().getClassName());
		// Runs the started intent to show the next screen takes the stored screen type: with "1"
		// it uses Theme_Holo_Light.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, home).setup().get();
		assertEquals(android.R.style.Theme_Holo_Light, launch.getThemeResId());
	}

	@Test
	public void nonManagerSaveKeepsTheLockedSettings() throws Exception {
		setPref(7, "LF ESW");
		setPref(9, "0");
		setPref(15, "OLD");
		Activity app = tab(AppConfigurationActivity.class);
		for (int id : new int[] {R.id.cardReaderTypeListBox, R.id.functionalityTypeListBox, R.id.screenTypeListBox})
			assertFalse(spinner(app, id).isEnabled());
		assertFalse(app.findViewById(R.id.customerCodeEntryField).isEnabled());
		assertEquals("LF ESW", spinner(app, R.id.cardReaderTypeListBox).getSelectedItem());
		type(app, R.id.ipAddressMaskEntryField, "255.0.0.0");
		click(app, R.id.saveAppConfigDetails);
		assertEquals(app.getString(R.string.AppConfigSaveCaption), caption());
		assertEquals("255.0.0.0", pref(3));
		// The locked values survive the save, while the mask under key 3 changes.
		assertEquals("LF ESW 0 OLD", pref(7) + " " + pref(9) + " " + pref(15));
	}

	@Test
	public void fnbTabSavesThePickedFacility() throws Exception {
		Activity fnb = tab(FacilityConfigurationActivity.class);
		Spinner facilities = spinner(fnb, R.id.facilitySpinner);
		// The facility list is fetched in the background, so the adapter appears only after a
		// wait.
		waitFor(() -> facilities.getAdapter() != null);
		assertEquals("Restaurant", facilities.getSelectedItem().toString());
		facilities.setSelection(1);
		waitFor(() -> true); // the spinner reports the new selection on the main looper
		click(fnb, R.id.saveFacilityBtn);
		assertEquals(fnb.getString(R.string.facilitySaveSuccessCaption), caption());
		// Facility 2 was picked, and its values from the back-end data go under keys 94, 95 and
		// 96.
		assertEquals("2 2 2", pref(94) + " " + pref(95) + " " + pref(96));
	}

	@Test
	public void fnbTabWithoutAddressFetchesNothingAndSaveAsksForAFacility() throws Exception {
		// With no server address the tab alerts on create and fetches nothing, so save finds no
		// facility and key 94 stays empty.
		setPref(2, "");
		Activity fnb = tab(FacilityConfigurationActivity.class);
		assertEquals(fnb.getString(R.string.IpaddressUnavailableCaption), caption());
		click(fnb, R.id.saveFacilityBtn);
		assertEquals(fnb.getString(R.string.invalidFacilityCaption), caption());
		assertEquals("", pref(94));
	}

	@Test
	public void fnbTabReportsAFailedFetch() throws Exception {
		// An empty facilities array makes the fetch fail with "No facilities configured".
		backEnd.data.add("facilities", new JsonArray());
		tab(FacilityConfigurationActivity.class);
		waitForDialog("No facilities configured");
		assertEquals(app().getString(R.string.facilityFailedCaption), caption());
	}
}
