/*
 * Checks View Order for an occupied T1 whose transaction id comes in the table extra. Lines show
 * one more "->" per level of parentage, money is rounded to two places, and the grand total is
 * taken from the Amount column. An unknown id shows the server's error.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.talrero.facility.FacilityTable;

import java.util.Arrays;

import org.junit.Test;

/** View order: a transaction's lines by level with the server's grand total, and a failed fetch. */
public class ViewOrderTest extends OrderAppTest {
	private static final int ORDER = R.id.orderTableInViewOrder;

	private static ViewOrderActivity openViewOrder(String trxId) {
		FacilityTable table = new FacilityTable(1, "T1", 0, 0, "Occupied", "Ann", trxId, "", "", 1);
		return open(ViewOrderActivity.class, new Intent(app(), ViewOrderActivity.class).putExtra("caller", "ChooseTableActivity")
				.putExtra("facilityTable", table));
	}

	/**
	 * Builds one line in the lenient JSON form JsonParser accepts, with single quotes;
	 * ParentLineId -1 marks a top-level line.
	 */
	private static String line(int id, int parent, String name, String price, String tax, String amount) {
		return "{LineId:'" + id + "',ParentLineId:'" + parent + "',ProductId:'0',ProductName:'" + name + "',ProductType:'MANUAL',Quantity:'1',"
				+ "Price:'" + price + "',Tax:'" + tax + "',Amount:'" + amount + "'}";
	}

	@Test
	public void linesShowByLevelWithTheGrandTotal() throws Exception {
		// Cheese's parent is Fries, whose parent is Burger Meal, so Cheese gets two arrows. Cola's
		// 0.125 tax shows as $ 0.13 and its 2.625 amount as $ 2.63, and 9.90 + 0 + 1.10 + 2.625 =
		// 13.625 gives $ 13.63.
		backEnd.data.getAsJsonArray("transactions").add(JsonParser.parseString("{TrxId:'1',Lines:[" + line(1, -1, "Burger Meal", "9.00", "0.90", "9.90")
				+ "," + line(2, 1, "Fries", "0", "0", "0") + "," + line(3, 2, "Cheese", "1.00", "0.10", "1.10")
				+ "," + line(4, -1, "Cola", "2.50", "0.125", "2.625") + "]}"));
		ViewOrderActivity view = openViewOrder("1");
		assertEquals("Table: T1     Customer: Ann", text(view, R.id.table_customerInfoFieldInViewOrder));
		waitForRows(view, ORDER, 4);
		assertEquals(Arrays.asList("Burger Meal|1|$ 9.0|$ 0.9|$ 9.9", "->Fries|1|$ 0.0|$ 0.0|$ 0.0", "-->Cheese|1|$ 1.0|$ 0.1|$ 1.1",
				"Cola|1|$ 2.5|$ 0.13|$ 2.63"), rows(view, ORDER));
		assertEquals("$ 13.63", text(view, R.id.viewOrderGrandTotalEntryField));
		click(view, R.id.goToOrderSelectionFromViewOrder);
		// The back button returns to the tables.
		assertEquals(ChooseTableActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void anUnknownTransactionAlerts() throws Exception {
		openViewOrder("9");
		// An id missing from the back end's transactions shows the server's message in a dialog.
		waitForDialog("Exception: Transaction 9 not found");
	}
}
