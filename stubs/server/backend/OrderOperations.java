// Stand-in for the back-end's order creation, additions and transaction details operations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * CreateOrder makes a transaction for a vacant table and occupies the table with it; AddToOrder
 * appends lines to a transaction; GetTransactionDetails gives its lines and grand total. The
 * transactions are the data's "transactions". Each ordered line is priced from the catalogue
 * ("products"): its Price, and TaxPercentage of price times quantity as tax; lines hanging from a
 * combo come with the combo and cost 0. Line ids run from 1 in transaction order; a line's
 * ParentLineId is the id of the line it links to, -1 for a main line.
 */
final class OrderOperations {
	private static final String[] LINE_FIELDS = {"LineId", "ParentLineId", "ProductId", "ProductName", "ProductType",
			"Quantity", "Price", "Tax", "Amount"};

	private OrderOperations() {
	}

	static void register(BackEnd backEnd) {
		backEnd.register("CreateOrder", request -> {
			JsonObject table = TableOperations.table(backEnd, request.param("tableId"));
			if (!table.get("TableStatus").getAsString().equals("Vacant"))
				throw new Exception("Table " + table.get("TableName").getAsString() + " is not vacant");
			int userId = userId(backEnd, request.param("loginId"));
			JsonArray transactions = backEnd.data.getAsJsonArray("transactions");
			JsonObject transaction = new JsonObject();
			String trxId = String.valueOf(transactions.size() + 1);
			transaction.addProperty("TrxId", trxId);
			for (String param : new String[] {"posIdentifier", "loginId", "tableId", "waiterName", "customerName", "cardNumber", "remarks"})
				transaction.addProperty(param, request.param(param));
			transaction.add("Lines", new JsonArray());
			addLines(backEnd, transaction, request);
			transactions.add(transaction);
			table.addProperty("TableStatus", "Occupied");
			table.addProperty("TrxId", trxId);
			table.addProperty("CustomerName", request.param("customerName"));
			table.addProperty("Remarks", request.param("remarks"));
			table.addProperty("UserId", String.valueOf(userId));
			return Xml.el("CreateOrderResult", trxId);
		});
		backEnd.register("AddToOrder", request -> {
			JsonObject transaction = transaction(backEnd, request.param("transactionId"));
			addLines(backEnd, transaction, request);
			return Xml.el("AddToOrderResult", transaction.get("TrxId").getAsString());
		});
		backEnd.register("GetTransactionDetails", request -> {
			JsonObject transaction = transaction(backEnd, request.param("trxId"));
			BigDecimal grandTotal = BigDecimal.ZERO;
			StringBuilder lines = new StringBuilder("<TransactionLines>");
			for (JsonElement element : transaction.getAsJsonArray("Lines")) {
				JsonObject line = element.getAsJsonObject();
				lines.append("<TransactionLineDTO>");
				for (String field : LINE_FIELDS)
					lines.append(Xml.el(field, line.get(field).getAsString()));
				lines.append("</TransactionLineDTO>");
				grandTotal = grandTotal.add(line.get("Amount").getAsBigDecimal());
			}
			lines.append("</TransactionLines>");
			return Xml.result("GetTransactionDetails", Xml.el("TrxId", transaction.get("TrxId").getAsString())
					+ Xml.el("GrandTotal", grandTotal.toPlainString()) + lines);
		});
	}

	/**
	 * Prices the orderedProducts' LinkedPurchaseProductStruct elements and appends them to the
	 * transaction; nothing is added when one of them names an unknown product or line.
	 */
	private static void addLines(BackEnd backEnd, JsonObject transaction, Request request) throws Exception {
		JsonArray lines = transaction.getAsJsonArray("Lines");
		List<Element> ordered = Request.children(request.element("orderedProducts"), "LinkedPurchaseProductStruct");
		if (ordered.isEmpty())
			throw new Exception("No products ordered");
		Map<String, JsonObject> byPurchaseLineId = new HashMap<>();
		List<JsonObject> newLines = new ArrayList<>();
		for (Element item : ordered) {
			JsonObject product = TableOperations.catalogueProduct(backEnd, Request.text(item, "ProductId"));
			JsonObject line = new JsonObject();
			line.addProperty("LineId", String.valueOf(lines.size() + newLines.size() + 1));
			line.addProperty("ParentLineId", "-1");
			boolean inCombo = false;
			if (Integer.parseInt(Request.text(item, "LinkLineId")) >= 0) {
				JsonObject parent = byPurchaseLineId.get(Request.text(item, "LinkLineId"));
				if (parent == null)
					throw new Exception("Line " + Request.text(item, "PurchaseLineId") + " links to unknown line " + Request.text(item, "LinkLineId"));
				line.addProperty("ParentLineId", parent.get("LineId").getAsString());
				inCombo = parent.get("ProductType").getAsString().equals("COMBO");
			}
			BigDecimal quantity = new BigDecimal(Request.text(item, "ProductQuantity"));
			BigDecimal price = inCombo ? BigDecimal.ZERO : product.get("Price").getAsBigDecimal();
			BigDecimal tax = price.multiply(quantity).multiply(product.get("TaxPercentage").getAsBigDecimal())
					.divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
			line.addProperty("ProductId", product.get("ProductId").getAsString());
			line.addProperty("ProductName", product.get("ProductName").getAsString());
			line.addProperty("ProductType", product.get("ProductType").getAsString());
			line.addProperty("Quantity", quantity.toPlainString());
			line.addProperty("Price", price.toPlainString());
			line.addProperty("Tax", tax.toPlainString());
			line.addProperty("Amount", price.multiply(quantity).add(tax).toPlainString());
			byPurchaseLineId.put(Request.text(item, "PurchaseLineId"), line);
			newLines.add(line);
		}
		for (JsonObject line : newLines)
			lines.add(line);
	}

	private static JsonObject transaction(BackEnd backEnd, String trxId) throws Exception {
		for (JsonElement transaction : backEnd.data.getAsJsonArray("transactions")) {
			if (transaction.getAsJsonObject().get("TrxId").getAsString().equals(trxId))
				return transaction.getAsJsonObject();
		}
		throw new Exception("Transaction " + trxId + " not found");
	}

	/** The back-end's number of a login: its place (from 1) among the data's users. */
	private static int userId(BackEnd backEnd, String loginId) throws Exception {
		JsonArray users = backEnd.data.getAsJsonArray("users");
		for (int index = 0; index < users.size(); index++) {
			if (users.get(index).getAsJsonObject().get("LoginId").getAsString().equals(loginId))
				return index + 1;
		}
		throw new Exception("Unknown login id " + loginId);
	}
}
