// Stand-in for the back-end's payment operations; see the class comment.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in for the back-end's payment operations: GetPaymentModeList answers, as children of its
 * response, the payment modes of the channel named by the paymentModeParams parameter
 * (its PaymentChannel), from the data's "paymentModes" in their stored order.
 */
final class PaymentOperations {
	private PaymentOperations() {
	}

	static void register(BackEnd backEnd) {
		backEnd.register("GetPaymentModeList", request -> {
			Element params = request.element("paymentModeParams");
			if (params == null)
				throw new Exception("paymentModeParams missing");
			String channel = Request.text(params, "PaymentChannel");
			StringBuilder modes = new StringBuilder();
			for (JsonElement mode : backEnd.data.getAsJsonArray("paymentModes")) {
				JsonObject fields = mode.getAsJsonObject();
				if (fields.get("channel").getAsString().equals(channel))
					modes.append("<PaymentModeDTO>").append(elements(fields)).append("</PaymentModeDTO>");
			}
			return modes.toString();
		});
	}

	/** The fields but "channel" as elements; an object field (PaymentGateway) holds its own. */
	private static String elements(JsonObject fields) {
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
			String name = field.getKey();
			if (name.equals("channel"))
				continue;
			if (field.getValue().isJsonObject())
				xml.append('<').append(name).append('>').append(elements(field.getValue().getAsJsonObject())).append("</").append(name).append('>');
			else
				xml.append(Xml.el(name, field.getValue().getAsString()));
		}
		return xml.toString();
	}
}
