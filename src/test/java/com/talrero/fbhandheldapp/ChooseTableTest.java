/*
 * Tests the table grid screen. Opening it from login fetches display groups, products and then
 * table statuses into preferences and a TableLayout of buttons. Taps open the order screens, and a
 * 20 s auto sync fetches the statuses again. Tests change what the back end serves through
 * table(), move the main looper's clock with idleFor to fire the sync, and then waitFor the
 * background fetch. Each status fetch shows a progress dialog, so counting shown dialogs counts
 * fetches.
 */
package com.talrero.fbhandheldapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.gson.JsonObject;
import com.talrero.facility.FacilityTable;
import com.talrero.parafaithhlibrary.product.ComboProduct;
import com.talrero.parafaithhlibrary.product.ProductList;
import com.talrero.parafaithhlibrary.product.ProductWithModifier;
import com.talrero.parafaithhlibrary.product.displaygroup.DisplayGroupList;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Choose table: the fetch chain from login, the grid, its taps and auto sync. */
public class ChooseTableTest extends AppTest {

	@Before
	public void loggedIn() throws Exception {
		setPref(0, "anna");
		// Key 94 picks the facility fetched (a 9 gives "Facility 9 not found"). Keys 95 and 96
		// hold the values the fetch stores back, so only the test that sets them to "2" meets the
		// layout-changed path.
		setPref(94, "1");
		setPref(95, "3");
		setPref(96, "3");
	}

	private static ActivityController<ChooseTableActivity> build(String caller) {
		Intent intent = new Intent(app(), ChooseTableActivity.class).putExtra("caller", caller);
		return Robolectric.buildActivity(ChooseTableActivity.class, intent);
	}

	private static ChooseTableActivity open() {
		return build("LoginActivity").setup().get();
	}

	private static Button cell(ChooseTableActivity activity, int row, int column) {
		// Rows exist only once the fetch returns, so a missing row or column gives null for
		// waitFor to retry on.
		TableRow tableRow = (TableRow) ((TableLayout) activity.findViewById(R.id.facilityTablesLyt)).getChildAt(row);
		return tableRow == null ? null : (Button) tableRow.getChildAt(column);
	}

	/** Waits for the grid: table T1 at row 0, column 0 enabled. */
	private static ChooseTableActivity openGrid() throws Exception {
		ChooseTableActivity activity = open();
		waitFor(() -> cell(activity, 0, 0) != null && cell(activity, 0, 0).isEnabled());
		return activity;
	}

	/** Table index (facility 1) of the data file. */
	private static JsonObject table(int index) {
		// This is the live data the back end serves, so a property added here is what the next
		// fetch returns; the @Before reset restores it for the next test.
		return backEnd.data.getAsJsonArray("facilities").get(0).getAsJsonObject().getAsJsonArray("tables").get(index).getAsJsonObject();
	}

	private static boolean drawn(Button cell, int drawable) {
		Drawable expected = cell.getResources().getDrawable(drawable);
		// Drawables loaded from the same resource share one ConstantState, so comparing the states
		// by identity tells which drawable the button was given.
		return cell.getBackground().getConstantState() == expected.getConstantState();
	}

	@Test
	public void loginFetchesGroupsProductsAndTablesIntoTheGrid() throws Exception {
		// Table index 1 is the button at row 0, column 1, which must turn red.
		table(1).addProperty("TableStatus", "Occupied");
		ChooseTableActivity activity = openGrid();

		assertEquals("T1", cell(activity, 0, 0).getText().toString());
		assertTrue(drawn(cell(activity, 0, 0), R.drawable.green_button));
		assertTrue(cell(activity, 0, 1).isEnabled());
		assertTrue(drawn(cell(activity, 0, 1), R.drawable.red_button));
		// Row 1, column 1 is a grid slot with no table: disabled and blank.
		assertFalse(cell(activity, 1, 1).isEnabled());
		assertEquals("", cell(activity, 1, 1).getText().toString());

		// Keys 124 and 107 hold the JSON the chain stored. Parsing it back checks a display group
		// colour, a product's price and modifier limits, a combo's items and quantities, and
		// category 2's products.
		assertEquals("255,204,0", new DisplayGroupList(pref(124)).get(0).getButtonColor());
		ProductList products = new ProductList(pref(107));
		ProductWithModifier burger = (ProductWithModifier) products.getProductById(1);
		assertEquals("8.00", burger.getProductPrice());
		assertEquals(1, burger.getModifierSetList().get(0).getMinSelectableModsCount());
		assertEquals(2, burger.getModifierSetList().get(1).getMaxSelectableModsCount());
		ComboProduct meal = (ComboProduct) products.getProductById(10);
		assertEquals(4, meal.getComboProducts().get(0).getProductId());
		assertEquals(2, meal.getComboSelectionList().get(0).getPurchasableQuantity());
		assertEquals(2, products.getCategoryProducts(2).size());
	}

	@Test
	public void tapsAndLongPressesOpenTheTableScreens() throws Exception {
		table(1).addProperty("TableStatus", "Occupied");
		ChooseTableActivity activity = openGrid();

		cell(activity, 0, 0).performClick();
		Intent vacant = nextStarted();
		assertEquals(OrderInformationActivity.class.getName(), vacant.getComponent().getClassName());
		assertEquals("T1", ((FacilityTable) vacant.getSerializableExtra("facilityTable")).getTableName());
		// Opening a vacant table copies the logged-in user from key 0 to key 99.
		assertEquals("anna", pref(99));

		cell(activity, 0, 1).performClick();
		assertEquals(OrderSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());

		cell(activity, 0, 1).performLongClick();
		// A long press on an occupied table offers a list, and item 0 opens the order view.
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals(ViewOrderActivity.class.getName(), nextStarted().getComponent().getClassName());

		cell(activity, 0, 0).performLongClick();
		assertEquals("Sorry. Selected table is vacant...", dialogMessage());
	}

	@Test
	public void aChangedLayoutRebuildsTheGrid() throws Exception {
		// Keys 95 and 96 hold "2" while the fetch brings "3" for both. The grid is rebuilt (T6 at
		// row 2, column 1), the layout-changed alert shows, and the new values are stored.
		setPref(95, "2");
		setPref(96, "2");
		ChooseTableActivity activity = openGrid();
		waitFor(() -> cell(activity, 2, 1) != null && cell(activity, 2, 1).isEnabled());
		assertEquals("T6", cell(activity, 2, 1).getText().toString());
		assertEquals(activity.getString(R.string.facilityLayoutChangedCaption), shadowOf(latestDialog()).getTitle().toString());
		assertEquals("3", pref(95));
		assertEquals("3", pref(96));
	}

	@Test
	public void autoSyncShowsATableTakenSince() throws Exception {
		ChooseTableActivity activity = openGrid();
		table(2).addProperty("TableStatus", "Occupied");
		// Moving the looper clock 20 s fires the next auto sync; its fetch runs in the background,
		// so waitFor watches for the red background.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor(() -> drawn(cell(activity, 0, 2), R.drawable.red_button));
	}

	@Test
	public void refreshKeepsOneAutoSyncChain() throws Exception {
		ChooseTableActivity activity = openGrid();
		click(activity, R.id.refreshFacilityTableLyt);
		waitFor(() -> activity.findViewById(R.id.refreshFacilityTableLyt).isEnabled());
		// Each table status fetch shows its progress dialog.
		for (int period = 0; period < 3; period++) {
			int shown = ShadowDialog.getShownDialogs().size();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
			waitFor(() -> activity.findViewById(R.id.refreshFacilityTableLyt).isEnabled());
			// Exactly one new dialog each period; a second chain left by the refresh would show
			// two.
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		}
	}

	@Test
	public void anUntouchedScreenStopsAutoSyncAfterTheCancelDelay() throws Exception {
		ActivityController<ChooseTableActivity> controller = build("LoginActivity");
		// Set by reflection before setup, so the activity has the 2500 ms delay when its lifecycle
		// runs.
		Field cancelDelay = ChooseTableActivity.class.getDeclaredField("autoSyncCancelDelay");
		cancelDelay.setAccessible(true);
		cancelDelay.setLong(controller.get(), 2500);
		ChooseTableActivity activity = controller.setup().get();
		waitFor(() -> cell(activity, 0, 0) != null && cell(activity, 0, 0).isEnabled());
		// A 20 s auto-sync period each real second: the countdown (real time) ends between the 2nd and 3rd.
		long start = System.currentTimeMillis();
		int[] fetches = new int[5];
		for (int period = 0; period < fetches.length; period++) {
			// Sleeps until 1, 2, 3, 4 and 5 s after start, each time firing one period. With the
			// 2.5 s countdown the first two fetch and the last three don't: {1, 1, 0, 0, 0}.
			Thread.sleep(Math.max(0, start + (period + 1) * 1000L - System.currentTimeMillis()));
			int shown = ShadowDialog.getShownDialogs().size();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
			waitFor(() -> activity.findViewById(R.id.refreshFacilityTableLyt).isEnabled());
			fetches[period] = ShadowDialog.getShownDialogs().size() - shown;
		}
		assertArrayEquals(new int[] {1, 1, 0, 0, 0}, fetches);
	}

	@Test
	public void pausingDuringAFetchReleasesTheScreenAndResumingRestartsAutoSync() throws Exception {
		ActivityController<ChooseTableActivity> controller = build("LoginActivity").setup();
		ChooseTableActivity activity = controller.get();
		waitFor(() -> cell(activity, 0, 0) != null && cell(activity, 0, 0).isEnabled());
		click(activity, R.id.refreshFacilityTableLyt);
		// Stopping while the refresh fetch runs must still re-enable refresh and dismiss the
		// progress dialog when the fetch ends.
		controller.pause().stop();
		waitFor(() -> activity.findViewById(R.id.refreshFacilityTableLyt).isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// After the restart, a table taken since must turn red within one period, which shows auto
		// sync runs again.
		controller.restart().start().resume();
		table(2).addProperty("TableStatus", "Occupied");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor(() -> drawn(cell(activity, 0, 2), R.drawable.red_button));
	}

	@Test
	public void aFailedTableFetchCanBeRefreshed() throws Exception {
		setPref(94, "9");
		ChooseTableActivity activity = build("ConfirmOrderActivity").setup().get();
		waitForDialog("Facility 9 not found");
		assertTrue(activity.findViewById(R.id.refreshFacilityTableLyt).isEnabled());
		setPref(94, "1");
		// After the failure refresh stays enabled, so correcting key 94 and one click bring the
		// grid back.
		click(activity, R.id.refreshFacilityTableLyt);
		waitFor(() -> cell(activity, 0, 0).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.facilityTablesLyt).getVisibility());
	}

	@Test
	public void aFailedFetchAlertsAndStopsTheChain() throws Exception {
		backEnd.stop();
		// Null makes the next test's @Before start a fresh back end.
		backEnd = null;
		ChooseTableActivity activity = open();
		waitForDialog("Display group fetch failed");
		assertEquals(activity.getString(R.string.displayGroupFetchFailedCaption), shadowOf(latestDialog()).getTitle().toString());
		// The chain stops at its first fetch: no display groups or products are stored and no row
		// is built.
		assertEquals("", pref(124));
		assertEquals("", pref(107));
		assertEquals(0, ((TableLayout) activity.findViewById(R.id.facilityTablesLyt)).getChildCount());
	}
}
