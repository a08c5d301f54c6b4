/*
 * Exercises the rules of the order selection screen; each test opens T1 with the catalogue loaded
 * through openSelection. The rules covered are modifier sets bounded by a minimum and maximum, the
 * age check on alcohol, combo category allowances and quantity edits, search within a group, and
 * merging, deleting and leaving with lines in the order. Rows are compared as name, price and
 * quantity, and child lines carry a "->" prefix.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talrero.parafaithhlibrary.product.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Order selection: the modifier, age, combo and line rules. */
public class OrderSelectionTest extends OrderAppTest {
	/**
	 * The order table's id, used by every row assertion here.
	 */
	private static final int ORDER = R.id.OrderTableInOrderSelection;

	@Test
	public void modifierPopupKeepsEachSetBetweenItsMinimumAndMaximum() throws Exception {
		OrderSelectionActivity selection = openSelection();
		tap(selection, "Food", "Burger");
		// The first popup is cancelled; the four rows asserted at the end show it added no line.
		press(waitForTitle("Burger"), AlertDialog.BUTTON_NEGATIVE);
		tap(selection, "Food", "Burger");
		AlertDialog popup = waitForTitle("Burger");
		// Checkboxes in popup order: 0 and 1 belong to Patty, and 2 to 4 to the next set.
		List<CheckBox> modifiers = views(dialogView(), CheckBox.class);
		press(popup, AlertDialog.BUTTON_POSITIVE);
		// OK with nothing checked breaks Patty's minimum of 1. The popup is still showing once the
		// alert is dismissed.
		press(waitForDialog("Patty: at least 1 modifiers must be selected (0 selected)."), AlertDialog.BUTTON_POSITIVE);
		waitFor(popup::isShowing);
		modifiers.get(0).setChecked(true);
		// Checking 1 after 0 breaks Patty's maximum of 1, so the message appears and box 1 is
		// unchecked again.
		modifiers.get(1).setChecked(true);
		assertEquals("Patty: at most 1 modifiers can be selected.", dialogMessage());
		assertFalse(modifiers.get(1).isChecked());
		// Boxes 2 and 3 are accepted and 4 is refused, so that set allows two choices.
		for (int topping = 2; topping < 5; topping++)
			modifiers.get(topping).setChecked(true);
		assertFalse(modifiers.get(4).isChecked());
		press(popup, AlertDialog.BUTTON_POSITIVE);
		waitForRows(selection, ORDER, 4);
		assertEquals(Arrays.asList("Burger|$ 8.0|1", "->Beef|$ 0.0|1", "->Cheese|$ 0.0|1", "->Bacon|$ 0.0|1"), rows(selection, ORDER));
	}

	@Test
	public void alcoholNeedsTheAgeCheck() throws Exception {
		OrderSelectionActivity selection = openSelection();
		String caption = selection.getString(R.string.ageVerificationCaption);
		tap(selection, "Drinks", "Beer");
		// Refusing the age check adds nothing; only the confirmed second attempt adds Beer.
		press(waitForTitle(caption), AlertDialog.BUTTON_NEGATIVE);
		tap(selection, "Drinks", "Beer");
		press(waitForTitle(caption), AlertDialog.BUTTON_POSITIVE);
		waitForRows(selection, ORDER, 1);
		assertEquals(Arrays.asList("Beer|$ 5.0|1"), rows(selection, ORDER));
	}

	@Test
	public void comboCategoryAndQuantityEditsKeepToTheAllowance() throws Exception {
		OrderSelectionActivity selection = openSelection();
		tap(selection, "Combos", "Burger Meal");
		AlertDialog sides = waitForTitle("Sides");
		EditText fries = views(dialogView(), EditText.class).get(0);
		// Fries at 3 exceeds the Sides allowance of 2, so the alert appears and the popup stays
		// open.
		fries.setText("3");
		press(sides, AlertDialog.BUTTON_POSITIVE);
		press(waitForDialog("At most 2 items can be selected in this category."), AlertDialog.BUTTON_POSITIVE);
		waitFor(sides::isShowing);
		// Fries at 1 is accepted with a warning that it is below the required quantity. The combo
		// is then added as three rows: Burger Meal, ->Cola and ->Fries.
		fries.setText("1");
		press(sides, AlertDialog.BUTTON_POSITIVE);
		press(waitForDialog(selection.getString(R.string.qtyLessThanReqQtyMessage)), AlertDialog.BUTTON_POSITIVE);
		waitForRows(selection, ORDER, 3);

		// Table child 3 is the combo's Fries line (child 0 is the header), and row child 3 is its
		// quantity cell after the delete box, name and price. Focusing that cell opens the
		// quantity popup.
		View friesQuantity = ((TableRow) ((TableLayout) selection.findViewById(ORDER)).getChildAt(3)).getChildAt(3);
		friesQuantity.requestFocus();
		AlertDialog quantity = waitForTitle("Enter Quantity");
		((EditText) dialogView()).setText("4");
		press(quantity, AlertDialog.BUTTON_POSITIVE);
		// Asking for 4 keeps the combo's Fries at 2 and puts the other 2 on a separate plain Fries
		// line at $ 3.0, making four rows.
		waitForRows(selection, ORDER, 4);
		assertEquals(Arrays.asList("Burger Meal|$ 9.0|1", "->Cola|$ 0.0|1", "->Fries|$ 0.0|2", "Fries|$ 3.0|2"), rows(selection, ORDER));
	}

	@Test
	public void searchFiltersTheGroupsProductsByName() throws Exception {
		OrderSelectionActivity selection = openSelection();
		// An empty product name taps no product, so this only selects Food.
		tap(selection, "Food", "");
		SearchView search = selection.findViewById(R.id.productsSearchButton);
		// Search matches parts of names regardless of case. "RI" finds only Fries, "R" finds
		// Burger and Fries, and an empty query brings back all three Food products.
		search.setQuery("RI", false);
		assertEquals(Arrays.asList("Fries"), products(selection));
		search.setQuery("R", false);
		assertEquals(Arrays.asList("Burger", "Fries"), products(selection));
		search.setQuery("", false);
		assertEquals(Arrays.asList("Burger", "Fries", "Salad"), products(selection));
	}

	/**
	 * Names of the grid adapter's current items, in adapter order.
	 */
	private static List<String> products(OrderSelectionActivity selection) {
		GridView grid = selection.findViewById(R.id.productsGrid);
		List<String> names = new ArrayList<>();
		for (int position = 0; position < grid.getAdapter().getCount(); position++)
			names.add(((Product) grid.getAdapter().getItem(position)).getProductName());
		return names;
	}

	@Test
	public void linesMergeDeleteAndCancelAsks() throws Exception {
		OrderSelectionActivity selection = openSelection();
		// With no lines in the order, Next only shows a message.
		click(selection, R.id.goToOrderConfirmationFromOrderSelection);
		assertEquals("No products in order. Unable to proceed..", dialogMessage());
		tap(selection, "Food", "Fries");
		waitForRows(selection, ORDER, 1);
		// A second tap of the same product raises the existing line's quantity to 2 instead of
		// adding a row.
		tap(selection, "Food", "Fries");
		waitFor(() -> rows(selection, ORDER).get(0).equals("Fries|$ 3.0|2"));

		// The resize button hides the order table and its own button; adding a line shows the
		// order table again.
		click(selection, R.id.resizeProductsLayoutButton);
		assertEquals(View.GONE, selection.findViewById(R.id.orderRelLytWrapper).getVisibility());
		assertEquals(View.GONE, selection.findViewById(R.id.resizeOrderTableButton).getVisibility());
		tap(selection, "Drinks", "Cola");
		waitForRows(selection, ORDER, 2);
		assertEquals(View.VISIBLE, selection.findViewById(R.id.orderRelLytWrapper).getVisibility());

		// Row 1 is Fries; ticking and deleting it leaves only Cola.
		tick(selection, ORDER, 1);
		click(selection, R.id.deleteCheckedItemInOrderSelection);
		assertEquals(Arrays.asList("Cola|$ 2.5|1"), rows(selection, ORDER));
		// Leaving with lines in the order asks first: nothing starts until the dialog's positive
		// button is pressed.
		click(selection, R.id.goToChooseTableFromOrderSelection);
		assertNull(nextStarted());
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ChooseTableActivity.class.getName(), waitForIntent().getComponent().getClassName());
	}
}
