/*
 * The constructor makes the GetCardDetails call at once and fills the two fields from its result.
 * A ReadOnlyCard therefore exists only after the call returned, and any call failure is thrown
 * from the constructor.
 */
package com.talrero.parafaithhlibrary.card;

import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * A customer card looked up on the server by its number. A card the server does not know has the
 * card id "-1"; a card without a registered customer has the customer name "".
 */
public class ReadOnlyCard {

	private String cardId = "-1";
	private String customerName = "";

	public ReadOnlyCard(Server server, String userId, String cardNumber) throws Exception {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("cardNumber", cardNumber));
		SoapObject card = ServerCallHandler.performServerWSCall(server, "GetCardDetails",
				"http://vendor.example/GetCardDetails", params);
		// Without a CardId in the result both defaults stay, which is how an unknown number is
		// told apart.
		if (card.hasProperty("CardId")) {
			cardId = card.getPropertyAsString("CardId");
			String name = card.getPropertyAsString("CustomerName");
			// ksoap2 reads an empty element back as anyType{}.
			customerName = name.compareTo("anyType{}") == 0 ? "" : name;
		}
	}

	public String getCardId() {
		return cardId;
	}

	public String getCustomerName() {
		return customerName;
	}
}
