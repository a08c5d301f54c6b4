/*
 * Walks one order end to end: tap T1 on the tables screen, give customer Ann in order information,
 * and choose a plain product, a product with modifiers and a combo. It then confirms and saves,
 * returns to add Coffee, and opens View Order from T1's long-press menu. Each screen change is
 * caught as an intent with waitForIntent and built with open, because Robolectric does not start
 * the next activity itself. Assertions cover the totals, T1's status and customer in the back end,
 * and every View Order line.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * From the tables screen: an order with a plain product, a product with modifiers and a combo is
 * saved on a vacant table, more items are added to it, and View Order shows every line.
 */
public class OrderFlowTest extends OrderAppTest {

	/**
	 * The table buttons appear asynchronously, so the wait holds until T1's button exists and is
	 * enabled; otherwise a click could be lost.
	 */
	private static ChooseTableActivity openTables() throws Exception {
		ChooseTableActivity tables = open(ChooseTableActivity.class,
				new Intent(app(), ChooseTableActivity.class).putExtra("caller", "LoginActivity"));
		waitFor(() -> table(tables) != null && table(tables).isEnabled());
		return tables;
	}

	/** T1's button (row 0, column 0). */
	private static Button table(ChooseTableActivity tables) {
		// Child 0 of the layout is the first row and its child 0 the first button; the row is null
		// until the screen has added it.
		TableRow row = (TableRow) ((TableLayout) tables.findViewById(R.id.facilityTablesLyt)).getChildAt(0);
		return row == null ? null : (Button) row.getChildAt(0);
	}

	/** Next on order selection, then Save on confirm order; returns the confirm screen. */
	private static ConfirmOrderActivity confirmAndSave(OrderSelectionActivity selection) throws Exception {
		// Next starts the confirm screen, which is built from the caught intent before Save is
		// tapped on it.
		click(selection, R.id.goToOrderConfirmationFromOrderSelection);
		ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, waitForIntent());
		click(confirm, R.id.createOrder);
		return confirm;
	}

	@Test
	public void orderIsSavedAddedToAndViewed() throws Exception {
		setPref(94, "1");
		setPref(95, "3");
		setPref(96, "3");
		// Key 84 is set to HOST plus /images/ before the selection screen is built; the group
		// background awaited below must become a loaded bitmap.
		setPref(84, HOST + "/images/");
		table(openTables()).performClick();
		OrderInformationActivity information = open(OrderInformationActivity.class, waitForIntent());
		((EditText) information.findViewById(R.id.customerNameEntryField)).setText("Ann");
		click(information, R.id.saveOrderInformation);
		OrderSelectionActivity selection = open(OrderSelectionActivity.class, waitForIntent());

		ListView groups = selection.findViewById(R.id.displayGroupListView);
		// Food is group 0. Its row view is built once, and its background is polled until a bitmap
		// arrives.
		android.view.View food = groups.getAdapter().getView(0, null, groups);
		// Picasso hands finished loads on after a 200 ms batch delay, which needs the clock to move.
		waitFor(() -> {
			// idleFor moves the paused main looper's clock forward 200 ms on every poll, which
			// runs the delayed hand-off.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return food.findViewById(R.id.displayGroupListItem).getBackground() instanceof BitmapDrawable;
		});

		tap(selection, "Food", "Fries");
		waitForRows(selection, R.id.OrderTableInOrderSelection, 1);
		tap(selection, "Food", "Burger");
		waitForTitle("Burger");
		// Checkboxes 0 and 2 are Beef and Cheese, as the lines asserted at the end show.
		List<CheckBox> modifiers = views(dialogView(), CheckBox.class);
		modifiers.get(0).setChecked(true);
		modifiers.get(2).setChecked(true);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// The row count climbs from 1 to 4 because Burger adds three rows: itself, ->Beef and
		// ->Cheese.
		waitForRows(selection, R.id.OrderTableInOrderSelection, 4);
		tap(selection, "Combos", "Burger Meal");
		waitForTitle("Sides");
		// The first quantity field in Sides is Fries; the 2 entered here becomes the ->Fries line
		// with quantity 2.
		views(dialogView(), EditText.class).get(0).setText("2");
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// Burger Meal adds three more rows (itself, ->Cola and ->Fries), which makes 7.
		waitForRows(selection, R.id.OrderTableInOrderSelection, 7);

		ConfirmOrderActivity confirm = confirmAndSave(selection);
		assertEquals("$ 22.0", text(confirm, R.id.grandTotalEntryField));
		// Saving a new order reports transaction 1, and OK leads back to the tables.
		press(waitForDialog("Transaction Id is 1"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ChooseTableActivity.class.getName(), waitForIntent().getComponent().getClassName());
		// T1 is the first table of the first facility in the back end's data.
		JsonObject t1 = backEnd.data.getAsJsonArray("facilities").get(0).getAsJsonObject().getAsJsonArray("tables").get(0).getAsJsonObject();
		assertEquals("Occupied", t1.get("TableStatus").getAsString());
		assertEquals("Ann", t1.get("CustomerName").getAsString());

		// The tables screen is rebuilt so it reads T1 again; after the tap, the selection table
		// starts empty, since one row is awaited after Coffee.
		ChooseTableActivity tables = openTables();
		table(tables).performClick();
		selection = open(OrderSelectionActivity.class, waitForIntent());
		tap(selection, "Drinks", "Coffee");
		waitForRows(selection, R.id.OrderTableInOrderSelection, 1);
		confirmAndSave(selection);
		// Saving onto an existing transaction reports the items as added to it.
		press(waitForDialog("Items added to Transaction Id: 1"), AlertDialog.BUTTON_POSITIVE);
		// The return to the tables is drained so that the next intent caught is View Order's.
		waitForIntent();

		table(tables).performLongClick();
		// The long press shows a list dialog, and item 0 leads to View Order.
		shadowOf(latestDialog()).clickOnItem(0);
		ViewOrderActivity view = open(ViewOrderActivity.class, waitForIntent());
		// Eight rows: the seven saved first plus Coffee.
		waitForRows(view, R.id.orderTableInViewOrder, 8);
		assertEquals(Arrays.asList("Fries|1|$ 3.0|$ 0.3|$ 3.3", "Burger|1|$ 8.0|$ 0.8|$ 8.8", "->Beef|1|$ 0.0|$ 0.0|$ 0.0",
				"->Cheese|1|$ 1.0|$ 0.1|$ 1.1", "Burger Meal|1|$ 9.0|$ 0.9|$ 9.9", "->Cola|1|$ 0.0|$ 0.0|$ 0.0",
				"->Fries|2|$ 0.0|$ 0.0|$ 0.0", "Coffee|1|$ 3.0|$ 0.15|$ 3.15"),
				rows(view, R.id.orderTableInViewOrder));
		// 26.25 is the sum of the last column: 3.3 + 8.8 + 0 + 1.1 + 9.9 + 0 + 0 + 3.15.
		assertEquals("$ 26.25", text(view, R.id.viewOrderGrandTotalEntryField));
	}
}
