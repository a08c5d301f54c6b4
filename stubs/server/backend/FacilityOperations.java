package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the back-end's facility operation: GetFacilities lists the facilities of the data
 * file's "facilities" (their "tables" serve TableOperations). MaxRowIndex and MaxColIndex are the
 * grid's row and column counts, as the app stores and builds them.
 */
final class FacilityOperations {

	private FacilityOperations() {
	}

	static void register(BackEnd backEnd) {
		backEnd.register("GetFacilities", request -> {
			StringBuilder facilities = new StringBuilder();
			for (JsonElement facility : backEnd.data.getAsJsonArray("facilities")) {
				JsonObject fields = facility.getAsJsonObject();
				facilities.append("<FacilityDTO>");
				for (String name : new String[] {"FacilityId", "FacilityName", "MaxRowIndex", "MaxColIndex"}) {
					facilities.append(Xml.el(name, fields.get(name).getAsString()));
				}
				facilities.append("</FacilityDTO>");
			}
			return Xml.result("GetFacilities", facilities.toString());
		});
	}
}
