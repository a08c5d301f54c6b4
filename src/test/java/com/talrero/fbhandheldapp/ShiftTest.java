/*
 * Checks the shift screen against the back end's shifts array. The status label says whether a
 * shift can be opened or closed, and system and net figures are shown for an open shift. Opening
 * records the entered amounts and goes to the tables; closing marks the shift Closed and goes on
 * to logout. Each screen is built after key 0 is set to the user and waits for its status label,
 * which the server's reply determines.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The shift screen: status, figures, open and close. */
public class ShiftTest extends AppTest {

	/**
	 * The login is stored before the screen is built, so the screen loads that user's shift; the
	 * wait also checks the status.
	 */
	private static ShiftActivity shiftScreen(String loginId, String status) throws Exception {
		setPref(0, loginId);
		ShiftActivity activity = Robolectric.buildActivity(ShiftActivity.class).setup().get();
		waitFor(() -> text(activity, R.id.labelShiftStatus).equals(status));
		return activity;
	}

	private static void enterAmounts(ShiftActivity activity, String cash, String card, String gameCard) {
		((EditText) activity.findViewById(R.id.cashierCashEntryField)).setText(cash);
		((EditText) activity.findViewById(R.id.cashierCardEntryField)).setText(card);
		((EditText) activity.findViewById(R.id.cashierGameCardEntryField)).setText(gameCard);
	}

	private static JsonObject lastShift() {
		// The newest shift is the last element. Gson returns the live object, so changing it
		// changes the back end's data.
		return backEnd.data.getAsJsonArray("shifts").get(backEnd.data.getAsJsonArray("shifts").size() - 1).getAsJsonObject();
	}

	@Test
	public void openThenCloseAShift() throws Exception {
		ShiftActivity activity = shiftScreen("anna", "Open Shift");
		// With no open shift, system cash is 0 and the Close button is hidden.
		assertEquals("0", text(activity, R.id.labelSystemCashEntryField));
		assertEquals(View.GONE, activity.findViewById(R.id.closeShiftButton).getVisibility());
		enterAmounts(activity, "100.50", "20", "");
		click(activity, R.id.openShiftButton);
		assertEquals(ChooseTableActivity.class.getName(), waitForStarted());
		// The empty game card amount is recorded as "0", while cash keeps its text "100.50".
		assertEquals("{\"Cash\":\"100.50\",\"Card\":\"20\",\"GameCard\":\"0\"}", lastShift().get("Opened").toString());

		activity = shiftScreen("anna", "Close Shift");
		// The opening cash now shows as system cash, and net cash shows 0.
		assertEquals("100.50", text(activity, R.id.labelSystemCashEntryField));
		assertEquals("0", text(activity, R.id.labelNetCashEntryField));
		enterAmounts(activity, "100.50", "20", "0");
		click(activity, R.id.closeShiftButton);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		assertEquals(LogOutActivity.class.getName(), started[0].getComponent().getClassName());
		// The caller extra tells logout that it came from closing a shift.
		assertEquals("ShiftActivity", started[0].getStringExtra("caller"));
		assertEquals("Closed", lastShift().get("Status").getAsString());
	}

	@Test
	public void openShiftShowsSystemAndNetFigures() throws Exception {
		ShiftActivity activity = shiftScreen("maria", "Close Shift");
		int[] fields = {R.id.labelSystemCashEntryField, R.id.labelNetCashEntryField, R.id.labelSystemCardEntryField,
				R.id.labelNetCardEntryField, R.id.labelSystemGameCardEntryField, R.id.labelNetGameCardEntryField};
		String[] figures = {"350.50", "250.50", "120", "120", "55", "35"};
		// Net figures differ from system figures for cash and game card, but not for card.
		for (int index = 0; index < fields.length; index++)
			assertEquals(figures[index], text(activity, fields[index]));
	}

	@Test
	public void closingAShiftClosedElsewhereIsRefused() throws Exception {
		ShiftActivity activity = shiftScreen("maria", "Close Shift");
		// The shift is closed in the back end after the screen has loaded, so the screen still
		// offers Close and the server refuses it.
		lastShift().addProperty("Status", "Closed");
		click(activity, R.id.closeShiftButton);
		waitForDialog("No open shift for maria");
		assertNull(nextStarted());
	}
}
