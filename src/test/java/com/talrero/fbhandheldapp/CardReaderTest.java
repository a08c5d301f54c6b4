/*
 * Drives the login and order information screens with each reader type stored under key 7 and
 * checks where the card number lands. Port readers get numbers through ReaderPort.feed and answer
 * on other threads, so those tests wait. An NFC tag comes as an intent that is handled at once.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.talrero.facility.FacilityTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import device.ReaderPort;

/** The card readers put card numbers in the login and order information card fields. */
public class CardReaderTest extends AppTest {

	private static LoginActivity loginScreen(String readerType) throws Exception {
		// Stored before setup because the activity reads it while it is created.
		setPref(7, readerType);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void portReadersCheckTheLengthAndFillTheCardField() throws Exception {
		for (String readerType : new String[] {"LF ESW", "HF I2C"}) {
			// Clears the previous pass's alert, which would otherwise satisfy the wait at once.
			ShadowAlertDialog.reset();
			LoginActivity activity = loginScreen(readerType);
			// A three-character number is refused with an alert quoting it; the eight-character
			// one that follows is accepted.
			ReaderPort.feed("123");
			waitForDialog(activity.getString(R.string.CardReadInvalidLength) + " 123");
			ReaderPort.feed("A1B2C3D4");
			waitFor(() -> text(activity, R.id.cardNumberEntryFieldInLogin).equals("A1B2C3D4"));
			assertFalse(readerType, activity.cardReader.getCardReaderStatus());
		}
	}

	@Test
	public void nfcTagFillsTheCardField() throws Exception {
		LoginActivity activity = loginScreen("HF NFC");
		byte[] tagId = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, 0x11, 0x22, 0x33};
		Intent tagIntent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(tagId, new int[0], new Bundle[0], 0L));
		// Called directly, so the field is filled on return; of the seven id bytes only the first
		// four show, as "A1B2C3D4".
		activity.onNewIntent(tagIntent);
		assertEquals("A1B2C3D4", text(activity, R.id.cardNumberEntryFieldInLogin));
	}

	@Test
	public void portCardInOrderInformationFetchesItsCustomer() throws Exception {
		setPref(0, "ben");
		for (String readerType : new String[] {"LF ESW", "HF I2C"}) {
			setPref(7, readerType);
			Intent order = new Intent().putExtra("facilityTable", new FacilityTable(1, "T1", 0, 0, "Vacant", "", "", "", "", -1));
			OrderInformationActivity activity = Robolectric.buildActivity(OrderInformationActivity.class, order).setup().get();
			ReaderPort.feed("04A1B2C3");
			// The name and the card field's "101" tag come from the back end's data for this card.
			waitFor(() -> text(activity, R.id.customerNameEntryField).equals("John Smith"));
			assertEquals("04A1B2C3", text(activity, R.id.cardNoEntryField));
			assertEquals(readerType, "101", activity.findViewById(R.id.cardNoEntryField).getTag());
		}
	}
}
