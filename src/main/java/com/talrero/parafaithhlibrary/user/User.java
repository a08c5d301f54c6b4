/*
 * Tracks this device's login and shift state against the server. One constructor checks
 * credentials through ValidateLogin and saves the result to preferences; the other rebuilds login
 * state from those preferences. The shift methods send the loginId held here with macId and record
 * the returned status, so they rely on a loginId set by a constructor.
 */
package com.talrero.parafaithhlibrary.user;

import android.content.Context;

import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

/**
 * The logged-in user and the user's shift on this device. The login constructor checks the login
 * with the server and stores it; User(Context) reads the stored login back.
 * Preferences: 0 login id, 1 login time (ms), 4 login validity (hours), 5 card number,
 * 6 manager flag "Y"/"N", 10 shift required "Y"/"N", 121 currency symbol.
 */
public class User {

	public static final int SHIFT_CLOSED = 0;
	public static final int SHIFT_OPEN = 1;

	/**
	 * 3,600,000 ms; with a stored validity of "8" this gives 28,800,000 ms.
	 */
	private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;
	/**
	 * Names are taken by index in shiftParams, so at most three amounts may be passed.
	 */
	private static final String[] SHIFT_AMOUNT_PARAMS = { "cashAmount", "cardAmount", "gameCardAmount" };

	private String loginId = "";
	private boolean loginValid = false;
	private boolean shiftRequired = false;
	/**
	 * Starts closed and changes only when a shift call's reply is read; building a User asks the
	 * server nothing about shifts.
	 */
	private int shiftStatus = SHIFT_CLOSED;
	/**
	 * Null until getShiftDetails succeeds.
	 */
	private String shiftAmount, shiftCards, shiftGameCard;
	private String netShiftAmount, netShiftCards, netShiftGameCard;

	/**
	 * The stored login is valid while less than key 4's hours have passed since the login time.
	 * An unset or unreadable value leaves it invalid.
	 */
	public User(Context context) {
		PreferencesHandler prefHandler = new PreferencesHandler(context);
		try {
			// Fields are set in order, so if a later read throws, loginId and shiftRequired may
			// already hold stored values while loginValid stays false.
			loginId = prefHandler.getSharedPreferenceValue(0);
			// Any value other than exactly "Y" counts as not required.
			shiftRequired = prefHandler.getSharedPreferenceValue(10).equals("Y");
			String loginTime = prefHandler.getSharedPreferenceValue(1);
			// Example: logged in at T with validity "8"; at T + 7h, 25,200,000 < 28,800,000 and
			// the login is valid. At exactly T + 8h it is not, since the test is strict. A
			// non-numeric time or validity throws NumberFormatException, which is caught below.
			loginValid = loginId.length() > 0 && loginTime.length() > 0
					&& System.currentTimeMillis() - Long.parseLong(loginTime)
						< Long.parseLong(prefHandler.getSharedPreferenceValue(4)) * MILLIS_PER_HOUR;
		} catch (Exception e) {
			// loginValid stays false.
		}
	}

	/**
	 * Logs in by login id and password, or by card number alone when no login id is given. A
	 * rejected login stores nothing and leaves isLoginValid false. isGameMachine is not used by
	 * this login.
	 */
	public User(Context context, String loginId, String password, String cardNumber, Server server,
			boolean isGameMachine, String macId) throws Exception {
		// All four values are sent every time, even when some are empty.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginId", loginId));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("cardNumber", cardNumber));
		params.add(new BasicNameValuePair("macAddress", macId));
		SoapObject login = callServer(server, "ValidateLogin", params);
		// A reply carrying LoginId counts as success; any other reply is a rejection and throws
		// nothing.
		if (login.hasProperty("LoginId")) {
			this.loginId = login.getPropertyAsString("LoginId");
			shiftRequired = login.getPropertyAsString("ShiftRequired").equals("Y");
			// Key 4 is not written here, so User(Context) needs it already stored to judge this
			// login valid.
			loginValid = true;

			PreferencesHandler prefHandler = new PreferencesHandler(context);
			prefHandler.saveSharedPrefProperty(0, this.loginId);
			// Saved as epoch milliseconds, the form User(Context) reads with Long.parseLong.
			prefHandler.saveSharedPrefProperty(1, String.valueOf(System.currentTimeMillis()));
			// A user without a card gets an empty element, which reads back as "anyType{}".
			String storedCard = login.getPropertyAsString("CardNumber");
			prefHandler.saveSharedPrefProperty(5, storedCard.compareTo("anyType{}") == 0 ? "" : storedCard);
			prefHandler.saveSharedPrefProperty(6, login.getPropertyAsString("IsManager"));
			prefHandler.saveSharedPrefProperty(10, shiftRequired ? "Y" : "N");
			prefHandler.saveSharedPrefProperty(121, login.getPropertyAsString("CurrencySymbol"));
		}
	}

	public boolean isLoginValid() {
		return loginValid;
	}

	public boolean isShiftRequired() {
		return shiftRequired;
	}

	public int getShiftStatus() {
		return shiftStatus;
	}

	public int fetchShiftStatus(Server server, String macId) throws Exception {
		// Updates shiftStatus as a side effect and returns the same value.
		return readShiftStatus(callServer(server, "GetShiftStatus", shiftParams(macId)));
	}

	/**
	 * Fetches the system figures (what the open shift should hold) and the net figures (what it
	 * took since it opened).
	 */
	public void getShiftDetails(Server server, String macId) throws Exception {
		SoapObject shift = callServer(server, "GetShiftDetails", shiftParams(macId));
		shiftAmount = shift.getPropertyAsString("SystemCash");
		shiftCards = shift.getPropertyAsString("SystemCard");
		shiftGameCard = shift.getPropertyAsString("SystemGameCard");
		netShiftAmount = shift.getPropertyAsString("NetCash");
		netShiftCards = shift.getPropertyAsString("NetCard");
		netShiftGameCard = shift.getPropertyAsString("NetGameCard");
	}

	public void openShift(Server server, String macId, String cash, String cards, String gameCard) throws Exception {
		// The reply's ShiftStatus decides shiftStatus, not the call itself, so a reply still
		// saying closed leaves it closed.
		readShiftStatus(callServer(server, "OpenShift", shiftParams(macId, cash, cards, gameCard)));
	}

	public void closeShift(Server server, String macId, String cash, String cards, String gameCard) throws Exception {
		readShiftStatus(callServer(server, "CloseShift", shiftParams(macId, cash, cards, gameCard)));
	}

	public String getShiftAmount() {
		return shiftAmount;
	}

	public String getShiftCards() {
		return shiftCards;
	}

	public String getShiftGameCard() {
		return shiftGameCard;
	}

	public String getNetShiftAmount() {
		return netShiftAmount;
	}

	public String getNetShiftCards() {
		return netShiftCards;
	}

	public String getNetShiftGameCard() {
		return netShiftGameCard;
	}

	private int readShiftStatus(SoapObject shift) {
		// Only the exact text "Open" counts as open; any other value, including a change of case,
		// gives SHIFT_CLOSED.
		shiftStatus = shift.getPropertyAsString("ShiftStatus").equals("Open") ? SHIFT_OPEN : SHIFT_CLOSED;
		return shiftStatus;
	}

	/**
	 * amounts, when given, are the cashier's cash, cards and game card entries.
	 */
	private ArrayList<NameValuePair> shiftParams(String macId, String... amounts) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// This object's loginId, which stays "" if a login was rejected.
		params.add(new BasicNameValuePair("loginId", loginId));
		params.add(new BasicNameValuePair("macAddress", macId));
		// Example: openShift passes three amounts, adding cashAmount, cardAmount and
		// gameCardAmount after loginId and macAddress; fetchShiftStatus passes none, so only those
		// first two are sent.
		for (int index = 0; index < amounts.length; index++)
			params.add(new BasicNameValuePair(SHIFT_AMOUNT_PARAMS[index], amounts[index]));
		return params;
	}

	private static SoapObject callServer(Server server, String operation, ArrayList<NameValuePair> params) throws Exception {
		// The SOAP action is a fixed prefix plus the operation name, so each operation used here
		// must match a server action of the same name.
		return ServerCallHandler.performServerWSCall(server, operation, "http://vendor.example/" + operation, params);
	}
}
