/*
 * Opens the confirm screen with an order passed as order selection does, as the PRODUCTS and
 * COMBOS strings from getGsonString. It then checks rows, totals, delete, back, clear and a save
 * the back end refuses. The last test needs no screen: it builds an order with a modified product
 * and a combo and checks the line numbers and links the list gives.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.talrero.facility.FacilityTable;
import com.talrero.parafaithhlibrary.product.LinkedPurchaseProductStruct;
import com.talrero.parafaithhlibrary.product.PurchasedFnBComboProduct;
import com.talrero.parafaithhlibrary.product.PurchasedFnBProductList;
import com.talrero.parafaithhlibrary.product.PurchasedProduct;
import com.talrero.parafaithhlibrary.product.PurchasedProductWithModifier;
import com.talrero.parafaithhlibrary.product.category.PurchasedComboCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasedModifierSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Confirm order: totals, delete, back, clear, a refused save, and the line links sent with an order. */
public class ConfirmOrderTest extends OrderAppTest {
	private static final int ORDER = R.id.orderTableInConfirmOrder;

	/** A product as order selection builds it, with one modifier per id given. */
	private static PurchasedProductWithModifier product(int id, String name, int quantity, double price, int... modifierIds) {
		// One PurchasedModifierSet per id, each holding one modifier product with the same
		// quantity; with no ids the product gets null rather than an empty list.
		ArrayList<PurchasedModifierSet> modifiers = new ArrayList<>();
		for (int modifierId : modifierIds)
			modifiers.add(new PurchasedModifierSet("Set", "1", "Y", new PurchasedProduct(modifierId, "Mod" + modifierId, "", "MANUAL", quantity, "", null, "N", false)));
		return new PurchasedProductWithModifier(id, name, "", "MANUAL", 1, "Food", null, quantity, price, 10, price * 10,
				modifiers.isEmpty() ? null : modifiers);
	}

	private static ConfirmOrderActivity openConfirm(PurchasedFnBProductList order) {
		String[] lines = order.getGsonString();
		FacilityTable table = new FacilityTable(1, "T1", 0, 0, "Vacant", "Ann", "", "", "", -1);
		return open(ConfirmOrderActivity.class, new Intent(app(), ConfirmOrderActivity.class).putExtra("PRODUCTS", lines[0])
				.putExtra("COMBOS", lines[1]).putExtra("facilityTable", table).putExtra("caller", "OrderSelectionActivity"));
	}

	@Test
	public void deleteRecomputesBackKeepsTheLinesAndClearAsks() throws Exception {
		PurchasedFnBProductList order = new PurchasedFnBProductList();
		order.add(product(2, "Fries", 2, 3));
		order.add(product(1, "Burger", 1, 8, 20));
		ConfirmOrderActivity confirm = openConfirm(order);
		// Rows read as name, quantity, price, a tenth of the amount and the line total. 2 × 3.0 =
		// 6.0 plus 0.6 gives 6.6, and 8.0 plus 0.8 gives 8.8. The modifier row, marked with an
		// arrow, follows Burger at zero, and 6.6 + 8.8 = 15.4.
		assertEquals(Arrays.asList("Fries|2|$ 3.0|$ 0.6|$ 6.6", "Burger|1|$ 8.0|$ 0.8|$ 8.8", "->Mod20|1|$ 0.0|$ 0.0|$ 0.0"), rows(confirm, ORDER));
		assertEquals("$ 15.4", text(confirm, R.id.grandTotalEntryField));
		tick(confirm, ORDER, 1);
		click(confirm, R.id.deleteCheckedItemInConfirmOrder);
		// Burger and its modifier row remain, so the total falls to 8.8.
		assertEquals(2, rows(confirm, ORDER).size());
		assertEquals("$ 8.8", text(confirm, R.id.grandTotalEntryField));

		click(confirm, R.id.goToOrderSelectionFromConfirmOrder);
		fetchCatalogue();
		// Back passes the remaining lines, so order selection shows only Burger and its modifier.
		OrderSelectionActivity selection = open(OrderSelectionActivity.class, nextStarted());
		assertEquals(Arrays.asList("Burger|$ 8.0|1", "->Mod20|$ 0.0|1"), rows(selection, R.id.OrderTableInOrderSelection));

		click(confirm, R.id.clearTrxAndGoToChooseTable);
		assertEquals(confirm.getString(R.string.allLinesWillBeDeletedMessage), dialogMessage());
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ChooseTableActivity.class.getName(), waitForIntent().getComponent().getClassName());
	}

	@Test
	public void aSaveTheServerRefusesAlerts() throws Exception {
		// Table 0 of facility 1 is T1, the table this order is for; marking it occupied makes the
		// back end refuse the save.
		backEnd.data.getAsJsonArray("facilities").get(0).getAsJsonObject().getAsJsonArray("tables").get(0).getAsJsonObject()
				.addProperty("TableStatus", "Occupied");
		PurchasedFnBProductList order = new PurchasedFnBProductList();
		order.add(product(2, "Fries", 1, 3));
		ConfirmOrderActivity confirm = openConfirm(order);
		click(confirm, R.id.createOrder);
		waitForDialog("Exception :Table T1 is not vacant");
		// After the refusal the button is enabled again, so the order can be sent again.
		assertTrue(confirm.findViewById(R.id.createOrder).isEnabled());
	}

	@Test
	public void modifiersLinkToTheirProductAndComboItemsToTheirCombo() {
		ArrayList<PurchasedComboCategory> sides = new ArrayList<>();
		sides.add(new PurchasedComboCategory(2, "Sides", 2, 1, new ArrayList<>(Arrays.asList(product(2, "Fries", 1, 0, 22)))));
		PurchasedFnBProductList order = new PurchasedFnBProductList();
		order.add(product(1, "Burger", 1, 8, 20, 22));
		order.add(new PurchasedFnBComboProduct(10, "Burger Meal", "", "COMBO", 3, "Combos", 1, 9, 10, 0.9,
				new ArrayList<>(Arrays.asList(product(4, "Cola", 1, 0))), sides));
		List<String> lines = new ArrayList<>();
		for (LinkedPurchaseProductStruct line : order.getLinkedPurchaseProductList(-1, ""))
			lines.add(line.getPurchaseLineId() + ":" + line.getProductId() + "<-" + line.getLinkLineId());
		assertEquals(Arrays.asList("0:1<--1", "1:20<-0", "2:22<-0", "3:10<--1", "4:4<-3", "5:2<-3", "6:22<-5"), lines);
	}
}
