/*
 * Drives the login, launch and logout screens under Robolectric against the back end's JSON data.
 * It checks which screen each action starts, which preference keys get written or cleared, and the
 * size of the back end's sessions array. The login helper fills the three entry fields and taps
 * OK, and logout builds the logout screen with the caller extra the foundation bar passes.
 * Preferences are set before a screen is built because the screen reads them then.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Login by password or card, the stored login's validity, and logout. */
public class LoginTest extends AppTest {

	/**
	 * Builds a fresh login screen through Robolectric's full setup lifecycle, fills all three
	 * fields (an empty string leaves a field blank) and taps OK. The activity is returned so
	 * callers can read its strings and dialogs; whatever the OK handler starts is seen only
	 * afterwards, through waitForStarted or nextStarted.
	 */
	private static LoginActivity login(String loginId, String password, String cardNumber) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.loginEntryField)).setText(loginId);
		((EditText) activity.findViewById(R.id.passwordEntryField)).setText(password);
		((EditText) activity.findViewById(R.id.cardNumberEntryFieldInLogin)).setText(cardNumber);
		click(activity, R.id.ok);
		return activity;
	}

	/** The logout screen as the foundation bar's Logout button starts it. */
	private static LogOutActivity logout() {
		// No input follows setup, so the logout screen acts on its own once built; tests then poll
		// its status line or the next started screen.
		return Robolectric.buildActivity(LogOutActivity.class,
				new Intent().putExtra("caller", "FoundationActivity")).setup().get();
	}

	@Test
	public void passwordLoginStoresTheLoginAndOpensTheTables() throws Exception {
		// Key 94 is set to "1" before the screen is built in every test here that expects the
		// tables screen after a password login.
		setPref(94, "1");
		login("ben", "ben123", "");
		assertEquals(ChooseTableActivity.class.getName(), waitForStarted());
		// After a good password login, key 0 holds the login id, keys 5, 6 and 121 are written
		// too, and exactly one session is open on the back end.
		assertEquals("ben", pref(0));
		assertEquals("B1B2C3D4", pref(5));
		assertEquals("N", pref(6));
		assertEquals("$", pref(121));
		assertEquals(1, backEnd.data.getAsJsonArray("sessions").size());
	}

	@Test
	public void cardLoginOfAShiftUserOpensTheShiftScreen() throws Exception {
		// The LF wedge reader types the card number into the focused card field.
		setPref(7, "LF Wedge");
		// Only the card field is filled, so the card alone identifies the user; anna lands on the
		// shift screen instead of the tables.
		login("", "", "A1B2C3D4");
		assertEquals(ShiftActivity.class.getName(), waitForStarted());
		assertEquals("anna", pref(0));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity activity = login("ben", "wrong", "");
		// A refused login shows the validation dialog, starts no screen and leaves key 0 empty, so
		// no login is stored.
		waitForDialog(activity.getString(R.string.ValidationFailedMsg));
		assertNull(nextStarted());
		assertEquals("", pref(0));
	}

	@Test
	public void emptyFieldsNameNoUserAndNoCardIsStoredEmpty() throws Exception {
		setPref(94, "1");
		// The back end's second user gets a blank CardNumber first. All-empty fields must still
		// not match that user by its empty card, and the later good login then stores an empty key
		// 5.
		backEnd.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("CardNumber", "");
		LoginActivity activity = login("", "", "");
		waitForDialog(activity.getString(R.string.ValidationFailedMsg));
		assertNull(nextStarted());
		assertEquals("", pref(0));

		login("ben", "ben123", "");
		assertEquals(ChooseTableActivity.class.getName(), waitForStarted());
		assertEquals("", pref(5));
	}

	@Test
	public void clearEmptiesTheFieldsAndBackOnlyWarns() throws Exception {
		// The wrong password fails the login, but the fields stay filled, so Clear is checked on
		// non-empty fields.
		LoginActivity activity = login("ben", "x", "12345678");
		click(activity, R.id.Clear);
		for (int field : new int[] {R.id.loginEntryField, R.id.passwordEntryField, R.id.cardNumberEntryFieldInLogin})
			assertEquals("", text(activity, field));
		// Back only shows a message; the screen must not be finishing afterwards.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.BackButtonMessage), dialogMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void storedLoginSkipsTheLoginScreenOnlyWithinItsValidity() throws Exception {
		setPref(94, "1");
		setPref(0, "ben");
		// With 8 under key 4, a stored time 7 hours old (7 * 3600 * 1000 ms) still skips to the
		// tables, while 9 hours old sends the launch button to the login screen.
		setPref(4, "8");
		setPref(1, String.valueOf(System.currentTimeMillis() - 7 * 3600 * 1000L));
		// The launch screen is rebuilt for each check, so it reads the changed key 1 afresh.
		click(Robolectric.buildActivity(LaunchActivity.class).setup().get(), R.id.launchLoginPage);
		assertEquals(ChooseTableActivity.class.getName(), waitForStarted());
		setPref(1, String.valueOf(System.currentTimeMillis() - 9 * 3600 * 1000L));
		click(Robolectric.buildActivity(LaunchActivity.class).setup().get(), R.id.launchLoginPage);
		assertEquals(LoginActivity.class.getName(), waitForStarted());
	}

	@Test
	public void logoutEndsTheLogin() throws Exception {
		setPref(94, "1");
		login("ben", "ben123", "");
		// This drains the screen the login started, so nothing stale is taken for logout's result.
		waitForStarted();
		LogOutActivity logout = logout();
		// The status line is polled until the success text appears, so the prefs and sessions are
		// read only after logout has finished.
		waitFor(() -> text(logout, R.id.logoutStatusLine1).equals("Successfully logged out"));
		for (int key : new int[] {0, 6, 1})
			assertEquals("", pref(key));
		assertTrue(backEnd.data.getAsJsonArray("sessions").isEmpty());
	}

	@Test
	public void logoutSendsAShiftUserToTheShiftScreen() throws Exception {
		// waitForStarted takes the login's screen first, so the later call sees only what logout
		// starts.
		login("anna", "anna123", "");
		waitForStarted();
		logout();
		// For a shift user, logout goes back to the shift screen and key 0 keeps the login.
		assertEquals(ShiftActivity.class.getName(), waitForStarted());
		assertEquals("anna", pref(0));
	}

	@Test
	public void logoutUnknownToTheServerIsReported() throws Exception {
		// ben is stored locally but has no session on the back end, so the logout is reported on
		// the status line and key 0 stays.
		setPref(0, "ben");
		LogOutActivity logout = logout();
		waitFor(() -> text(logout, R.id.logoutStatusLine1).startsWith("Exception :No login of ben"));
		assertEquals("ben", pref(0));
	}
}
