/*
 * Checks that PaymentModesList, built from a Server at HOST, fetches the back-end's payment modes
 * and groups them under their group names in a fixed order. It also checks that the list rebuilt
 * from its own Gson string matches the fetched one. A second test spoils one mode in the
 * back-end's data and expects the fetch to throw with a precise message.
 */
package com.talrero.parafaithhlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.fbhandheldapp.AppTest;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.payment.PaymentModeDTO;
import com.talrero.parafaithhlibrary.payment.PaymentModesList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** GetPaymentModeList against the stand-in back-end (AppTest's, on backend.host). */
public class PaymentModesListTest extends AppTest {

	/**
	 * Flattens the list into one line per mode, written as "group: id mode gateway", in the map's
	 * iteration order, so a single list equality checks the grouping, the order and the fields
	 * together.
	 */
	private static List<String> groups(PaymentModesList modes) {
		List<String> groups = new ArrayList<>();
		for (Map.Entry<String, ArrayList<PaymentModeDTO>> group : modes.entrySet()) {
			for (PaymentModeDTO mode : group.getValue())
				groups.add(group.getKey() + ": " + mode.getPaymentModeId() + " " + mode.getPaymentMode() + " " + mode.getPaymentGateway());
		}
		return groups;
	}

	@Test
	public void fetchGroupsTheTabletModesAndRoundTrips() throws Exception {
		PaymentModesList modes = new PaymentModesList(new Server(HOST));
		// A mode without a gateway leaves a trailing space: group Cash, id 1, mode Cash and an
		// empty gateway give "Cash: 1 Cash ". Only the credit card mode carries a gateway here.
		List<String> expected = Arrays.asList("Cash: 1 Cash ", "Credit Card: 2 Credit Card CardConnect",
				"Debit Card: 3 Debit Card ", "Others: 4 Voucher ");
		assertEquals(expected, groups(modes));
		// The flattened lines don't carry the approval flag, so it is checked apart: the first
		// mode of the Others group, the voucher in the expected list, must require manager
		// approval.
		assertTrue(modes.get(PaymentModesList.PAYMENT_MODE_OTHERS).get(0).isManagerApprovalRequired());
		// Rebuilding from getConvertedGsonString must give exactly the lines the fetch gave, group
		// order included.
		assertEquals(expected, groups(new PaymentModesList(modes.getConvertedGsonString())));
	}

	@Test
	public void badModeFailsTheFetch() throws Exception {
		// Edits the back-end's in-memory data before fetching, giving the first paymentModes entry
		// an empty Gateway.
		backEnd.data.getAsJsonArray("paymentModes").get(0).getAsJsonObject().addProperty("Gateway", "");
		try {
			new PaymentModesList(new Server(HOST));
			// Reached only when the constructor returns instead of throwing.
			fail("no exception");
		} catch (Exception ex) {
			// "For input string:" is the message of Java's NumberFormatException, so the fetch
			// parsed a number from "anyType{}". SoapSerializationEnvelope reads an element with
			// neither text nor children as a SoapObject named anyType, which prints as
			// "anyType{}". The fetch prefixes the cause's message with its own text.
			assertEquals("Payment mode fetch failed. For input string: \"anyType{}\"", ex.getMessage());
		}
	}
}
