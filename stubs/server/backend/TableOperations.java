// Stand-in for the back-end's table status and availability, display groups and products operations.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GetTableStatus and CheckTableAvailability answer from the tables of the data file's
 * "facilities" (their status, customer and transaction as the order operations leave them);
 * GetDisplayGroups and GetFnBProductList from its "displayGroups" and "products". A product names
 * its modifiers and a combo its fixed products by ProductId; the answer carries those products'
 * own elements. Products with DisplayInPOS "N" (modifiers) are not listed on their own.
 */
final class TableOperations {
	private static final String[] TABLE_FIELDS = {"TableId", "TableName", "RowIndex", "ColumnIndex", "TableStatus",
			"CustomerName", "TrxId", "Remarks", "OrderId", "UserId"};
	private static final String[] PRODUCT_FIELDS = {"ProductId", "ProductName", "Description", "ProductType", "Price",
			"TaxPercentage", "ButtonColor", "TextColor", "DisplayGroupId", "DisplayGroup", "CategoryId", "CategoryName",
			"DisplayInPOS", "IsCardProduct", "ImageFileName"};

	private TableOperations() {
	}

	static void register(BackEnd backEnd) {
		backEnd.register("GetTableStatus", request -> {
			StringBuilder tables = new StringBuilder();
			for (JsonElement table : facility(backEnd, request.param("facilityId")).getAsJsonArray("tables")) {
				tables.append("<FacilityTableDTO>").append(fields(table.getAsJsonObject(), TABLE_FIELDS)).append("</FacilityTableDTO>");
			}
			return Xml.result("GetTableStatus", tables.toString());
		});
		backEnd.register("CheckTableAvailability", request -> Xml.result("CheckTableAvailability", "<KeyValueStruct>"
				+ Xml.el("Key", "TableStatus") + Xml.el("Value", table(backEnd, request.param("tableId")).get("TableStatus").getAsString())
				+ "</KeyValueStruct>"));
		backEnd.register("GetDisplayGroups", request -> {
			StringBuilder groups = new StringBuilder();
			for (JsonElement group : backEnd.data.getAsJsonArray("displayGroups")) {
				groups.append("<DisplayGroupDTO>").append(fields(group.getAsJsonObject(),
						"DisplayGroupId", "DisplayGroup", "ButtonColor", "TextColor", "ImageFileName")).append("</DisplayGroupDTO>");
			}
			return Xml.result("GetDisplayGroups", groups.toString());
		});
		backEnd.register("GetFnBProductList", request -> {
			StringBuilder products = new StringBuilder();
			for (JsonElement product : backEnd.data.getAsJsonArray("products")) {
				if (!product.getAsJsonObject().get("DisplayInPOS").getAsString().equals("N"))
					products.append("<ProductDTO>").append(product(backEnd, product.getAsJsonObject())).append("</ProductDTO>");
			}
			return Xml.result("GetFnBProductList", products.toString());
		});
	}

	private static JsonObject facility(BackEnd backEnd, String facilityId) throws Exception {
		for (JsonElement facility : backEnd.data.getAsJsonArray("facilities")) {
			if (facility.getAsJsonObject().get("FacilityId").getAsString().equals(facilityId))
				return facility.getAsJsonObject();
		}
		throw new Exception("Facility " + facilityId + " not found");
	}

	/** The table of that id, in any facility; the order operations occupy it. */
	static JsonObject table(BackEnd backEnd, String tableId) throws Exception {
		for (JsonElement facility : backEnd.data.getAsJsonArray("facilities")) {
			for (JsonElement table : facility.getAsJsonObject().getAsJsonArray("tables")) {
				if (table.getAsJsonObject().get("TableId").getAsString().equals(tableId))
					return table.getAsJsonObject();
			}
		}
		throw new Exception("Table " + tableId + " not found");
	}

	/** The catalogue's product of that id (modifiers included); the order operations price lines with it. */
	static JsonObject catalogueProduct(BackEnd backEnd, String productId) throws Exception {
		for (JsonElement product : backEnd.data.getAsJsonArray("products")) {
			if (product.getAsJsonObject().get("ProductId").getAsString().equals(productId))
				return product.getAsJsonObject();
		}
		throw new Exception("Product " + productId + " not found");
	}

	/** The named fields as elements, an absent one empty. */
	private static String fields(JsonObject object, String... names) {
		StringBuilder xml = new StringBuilder();
		for (String name : names) {
			xml.append(Xml.el(name, object.has(name) ? object.get(name).getAsString() : ""));
		}
		return xml.toString();
	}

	/** A product's elements; its modifier sets, a combo's fixed products and categories nest. */
	private static String product(BackEnd backEnd, JsonObject product) throws Exception {
		StringBuilder xml = new StringBuilder(fields(product, PRODUCT_FIELDS));
		if (product.has("ModifierSets")) {
			xml.append("<ModifierSets>");
			for (JsonElement set : product.getAsJsonArray("ModifierSets")) {
				xml.append("<ModifierSetDTO>").append(fields(set.getAsJsonObject(), "ModifierSetId", "ModifierSetName", "ShowInPOS",
						"MinQuantity", "MaxQuantity")).append("<Modifiers>");
				for (JsonElement modifierId : set.getAsJsonObject().getAsJsonArray("Modifiers")) {
					xml.append("<ProductDTO>").append(product(backEnd, catalogueProduct(backEnd, modifierId.getAsString()))).append("</ProductDTO>");
				}
				xml.append("</Modifiers></ModifierSetDTO>");
			}
			xml.append("</ModifierSets>");
		}
		if (product.has("ComboProducts")) {
			xml.append("<ComboProducts>");
			for (JsonElement item : product.getAsJsonArray("ComboProducts")) {
				JsonObject fields = item.getAsJsonObject();
				xml.append("<ProductDTO>").append(product(backEnd, catalogueProduct(backEnd, fields.get("ProductId").getAsString())))
						.append(Xml.el("Quantity", fields.get("Quantity").getAsString())).append("</ProductDTO>");
			}
			xml.append("</ComboProducts>");
		}
		if (product.has("ComboCategories")) {
			xml.append("<ComboCategories>");
			for (JsonElement category : product.getAsJsonArray("ComboCategories")) {
				xml.append("<ComboCategoryDTO>").append(fields(category.getAsJsonObject(), "CategoryId", "CategoryName", "Quantity"))
						.append("</ComboCategoryDTO>");
			}
			xml.append("</ComboCategories>");
		}
		return xml.toString();
	}
}
