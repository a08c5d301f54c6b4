// Stand-in for the back-end's login, shift, logout and card lookup operations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.function.Predicate;

/**
 * Users, customer cards, login sessions and shifts are the data's "users", "cards", "sessions" and
 * "shifts"; "currencySymbol" goes out with each login. A shift keeps the cashier's opening amounts
 * ("Opened") and what it has taken in since ("Takings"), each as Cash, Card and GameCard; its
 * system figures are opened + takings, its net figures the takings.
 */
final class UserOperations {

	private static final String[] FIGURES = { "Cash", "Card", "GameCard" };
	private static final String[] AMOUNT_PARAMS = { "cashAmount", "cardAmount", "gameCardAmount" };

	private UserOperations() {
	}

	static void register(BackEnd backEnd) {
		backEnd.register("ValidateLogin", request -> {
			String loginId = request.param("loginId");
			// A login id needs its password; without one, the card number alone names the user, and
			// an empty card number names none.
			String cardNumber = request.param("cardNumber");
			JsonObject user = loginId.isEmpty()
					? (cardNumber.isEmpty() ? null : find(backEnd.data.getAsJsonArray("users"), u -> is(u, "CardNumber", cardNumber)))
					: find(backEnd.data.getAsJsonArray("users"), u -> is(u, "LoginId", loginId) && is(u, "Password", request.param("password")));
			if (user == null)
				return Xml.result("ValidateLogin", "");
			JsonObject session = session(user.get("LoginId").getAsString(), request.param("macAddress"));
			if (!backEnd.data.getAsJsonArray("sessions").contains(session))
				backEnd.data.getAsJsonArray("sessions").add(session);
			StringBuilder login = new StringBuilder();
			for (String field : new String[] { "LoginId", "UserName", "IsManager", "ShiftRequired", "CardNumber" })
				login.append(Xml.el(field, user.get(field).getAsString()));
			login.append(Xml.el("CurrencySymbol", backEnd.data.get("currencySymbol").getAsString()));
			return Xml.result("ValidateLogin", login.toString());
		});
		backEnd.register("GetShiftStatus", request ->
				shiftStatus("GetShiftStatus", openShift(backEnd, request.param("loginId")) != null));
		backEnd.register("GetShiftDetails", request -> {
			JsonObject shift = requireOpenShift(backEnd, request.param("loginId"));
			StringBuilder figures = new StringBuilder();
			for (String figure : FIGURES) {
				BigDecimal takings = amount(shift, "Takings", figure);
				figures.append(Xml.el("System" + figure, amount(shift, "Opened", figure).add(takings).toPlainString()));
				figures.append(Xml.el("Net" + figure, takings.toPlainString()));
			}
			return Xml.result("GetShiftDetails", figures.toString());
		});
		backEnd.register("OpenShift", request -> {
			String loginId = request.param("loginId");
			requireUser(backEnd, loginId);
			if (openShift(backEnd, loginId) != null)
				throw new Exception("A shift is already open for " + loginId);
			JsonObject shift = new JsonObject();
			shift.addProperty("LoginId", loginId);
			shift.addProperty("MacAddress", request.param("macAddress"));
			shift.addProperty("Status", "Open");
			shift.add("Opened", amounts(request));
			JsonObject takings = new JsonObject();
			for (String figure : FIGURES)
				takings.addProperty(figure, "0");
			shift.add("Takings", takings);
			backEnd.data.getAsJsonArray("shifts").add(shift);
			return shiftStatus("OpenShift", true);
		});
		backEnd.register("CloseShift", request -> {
			JsonObject shift = requireOpenShift(backEnd, request.param("loginId"));
			shift.addProperty("Status", "Closed");
			shift.add("Counted", amounts(request));
			return shiftStatus("CloseShift", false);
		});
		backEnd.register("PerformLogout", request -> {
			String loginId = request.param("loginId");
			if (!backEnd.data.getAsJsonArray("sessions").remove(session(loginId, request.param("macAddress"))))
				throw new Exception("No login of " + loginId + " on this device");
			return Xml.result("PerformLogout", Xml.el("LogoutStatus", "OK"));
		});
		backEnd.register("GetCardDetails", request -> {
			requireUser(backEnd, request.param("userId"));
			JsonObject card = find(backEnd.data.getAsJsonArray("cards"), c -> is(c, "CardNumber", request.param("cardNumber")));
			if (card == null)
				return Xml.result("GetCardDetails", "");
			return Xml.result("GetCardDetails", Xml.el("CardId", card.get("CardId").getAsString())
					+ Xml.el("CustomerName", card.get("CustomerName").getAsString()));
		});
	}

	private static JsonObject find(JsonArray list, Predicate<JsonObject> match) {
		for (JsonElement element : list) {
			if (match.test(element.getAsJsonObject()))
				return element.getAsJsonObject();
		}
		return null;
	}

	private static void requireUser(BackEnd backEnd, String loginId) throws Exception {
		if (find(backEnd.data.getAsJsonArray("users"), u -> is(u, "LoginId", loginId)) == null)
			throw new Exception("Unknown login id " + loginId);
	}

	private static boolean is(JsonObject object, String field, String value) {
		return object.get(field).getAsString().equals(value);
	}

	private static JsonObject session(String loginId, String macAddress) {
		JsonObject session = new JsonObject();
		session.addProperty("LoginId", loginId);
		session.addProperty("MacAddress", macAddress);
		return session;
	}

	private static JsonObject openShift(BackEnd backEnd, String loginId) {
		return find(backEnd.data.getAsJsonArray("shifts"), s -> is(s, "LoginId", loginId) && is(s, "Status", "Open"));
	}

	private static JsonObject requireOpenShift(BackEnd backEnd, String loginId) throws Exception {
		JsonObject shift = openShift(backEnd, loginId);
		if (shift == null)
			throw new Exception("No open shift for " + loginId);
		return shift;
	}

	private static String shiftStatus(String operation, boolean open) {
		return Xml.result(operation, Xml.el("ShiftStatus", open ? "Open" : "Closed"));
	}

	private static BigDecimal amount(JsonObject shift, String part, String figure) {
		return new BigDecimal(shift.getAsJsonObject(part).get(figure).getAsString());
	}

	/**
	 * The cashier's three entries; an empty entry counts as 0, one that is not a number fails the call.
	 */
	private static JsonObject amounts(Request request) {
		JsonObject amounts = new JsonObject();
		for (int index = 0; index < FIGURES.length; index++) {
			String entry = request.param(AMOUNT_PARAMS[index]);
			amounts.addProperty(FIGURES[index], new BigDecimal(entry.isEmpty() ? "0" : entry).toPlainString());
		}
		return amounts;
	}
}
