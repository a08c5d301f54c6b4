/*
 * verifyPOS sends the MAC address as the only parameter and maps the text answer to one of two
 * ints. Callers compare with IS_VALID, since the other value is private.
 */
package com.talrero.parafaithhlibrary.framework;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * This device as a point of sale of the back-end: it may take orders only when the server knows
 * its MAC address (operation ValidatePOS, result child POSStatus "Valid" or "Invalid").
 */
public class PointOfSale
{
	public static final int IS_VALID = 1;
	private static final int IS_NOT_VALID = 0;

	public PointOfSale()
	{
	}

	public int verifyPOS(String macId, Server server) throws IOException
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("macAddress", macId));
		SoapObject result = ServerCallHandler.performServerWSCall(server, "ValidatePOS",
				server.getWsdlTargetNamespace() + "ValidatePOS", params);
		// Exact match only: Invalid, any other text or a different case all give IS_NOT_VALID.
		return result.getPropertyAsString("POSStatus").compareTo("Valid") == 0 ? IS_VALID : IS_NOT_VALID;
	}
}
