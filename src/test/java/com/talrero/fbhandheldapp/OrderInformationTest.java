/*
 * Tests the order information screen for vacant table T1. A card number entered in the card field
 * is looked up once focus leaves it, which fills and locks the customer name or raises an alert.
 * Save either passes the filled table on to order selection, or, when the back end shows T1
 * occupied, alerts and returns to the tables. Each test starts logged in as anna with key 7 set to
 * LF Wedge.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.talrero.facility.FacilityTable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Order information: card lookup and the table availability check. */
public class OrderInformationTest extends AppTest {

	@Before
	public void loggedIn() throws Exception {
		setPref(0, "anna");
		setPref(7, "LF Wedge");
	}

	/**
	 * T1 always arrives as Vacant in the intent. The occupied test changes only the back end's
	 * copy, so the screen learns of the occupation from the server.
	 */
	private static OrderInformationActivity open() {
		FacilityTable table = new FacilityTable(1, "T1", 0, 0, "Vacant", "", "", "", "", -1);
		Intent intent = new Intent(app(), OrderInformationActivity.class).putExtra("caller", "ChooseTableActivity")
				.putExtra("facilityTable", table);
		return Robolectric.buildActivity(OrderInformationActivity.class, intent).setup().get();
	}

	/** Types the card number and leaves the field, as the waiter does. */
	private static void enterCard(OrderInformationActivity activity, String cardNumber) {
		EditText cardField = activity.findViewById(R.id.cardNoEntryField);
		// Focus is given to the card field first, so that moving it to remarks afterwards is a
		// real loss of focus for that field.
		cardField.requestFocus();
		cardField.setText(cardNumber);
		activity.findViewById(R.id.remarksEntryField).requestFocus();
	}

	/**
	 * Same polling as OrderAppTest's helper, repeated because this class extends AppTest directly.
	 */
	private static Intent waitForIntent() throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	@Test
	public void knownCardAndVacantTableOpenOrderSelection() throws Exception {
		OrderInformationActivity activity = open();
		// Table name comes from the intent and waiter name from key 0.
		assertEquals("T1", text(activity, R.id.tableNameEntryField));
		assertEquals("anna", text(activity, R.id.waiterNameEntryField));
		enterCard(activity, "04A1B2C3");
		waitFor(() -> text(activity, R.id.customerNameEntryField).equals("John Smith"));
		// A name taken from the card is locked, so the field is disabled.
		assertFalse(activity.findViewById(R.id.customerNameEntryField).isEnabled());
		((EditText) activity.findViewById(R.id.remarksEntryField)).setText("By the window");

		click(activity, R.id.saveOrderInformation);
		Intent selection = waitForIntent();
		assertEquals(OrderSelectionActivity.class.getName(), selection.getComponent().getClassName());
		// The table in the selection intent carries the customer name from the card and the typed
		// remarks.
		FacilityTable table = (FacilityTable) selection.getSerializableExtra("facilityTable");
		assertEquals("John Smith", table.getCustomerName());
		assertEquals("By the window", table.getOrderRemarks());
		// Save also writes the card number under key 101 and "101" under key 106.
		assertEquals("04A1B2C3", pref(101));
		assertEquals("101", pref(106));
	}

	@Test
	public void unknownCardAlerts() throws Exception {
		OrderInformationActivity activity = open();
		enterCard(activity, "FFFFFFFF");
		// An unknown card and a card with no customer raise different alerts.
		waitForDialog(activity.getString(R.string.tappedInvalidCardMsg));
	}

	@Test
	public void cardWithoutACustomerAlerts() throws Exception {
		OrderInformationActivity activity = open();
		enterCard(activity, "04D4E5F6");
		waitForDialog(activity.getString(R.string.customerNameNotRegToCardMessage));
	}

	@Test
	public void occupiedTableAlertsAndReturnsToTheTables() throws Exception {
		// Only the back end's T1 is marked Occupied; the intent still says Vacant.
		backEnd.data.getAsJsonArray("facilities").get(0).getAsJsonObject().getAsJsonArray("tables").get(0).getAsJsonObject()
				.addProperty("TableStatus", "Occupied");
		OrderInformationActivity activity = open();
		click(activity, R.id.saveOrderInformation);
		AlertDialog occupied = waitForDialog(activity.getString(R.string.tableOccupiedMessage));
		occupied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent tables = waitForIntent();
		assertEquals(ChooseTableActivity.class.getName(), tables.getComponent().getClassName());
		// The tables screen is told which screen called it.
		assertEquals("OrderInformationActivity", tables.getStringExtra("caller"));
	}
}
