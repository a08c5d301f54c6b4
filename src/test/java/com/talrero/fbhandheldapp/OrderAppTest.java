/*
 * Base class shared by the order-screen tests. Before each test it stores anna under key 0 and "$"
 * under key 121. Its static helpers build screens, load the catalogue into preferences, tap groups
 * and products, wait for dialogs, screens and row counts, and read order tables back as text. A
 * typical test calls openSelection, then tap, then waitForRows or waitForTitle, and compares rows
 * with expected strings. Every read follows a waitFor on the condition it depends on.
 */
package com.talrero.fbhandheldapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.facility.FacilityTable;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.product.Product;
import com.talrero.parafaithhlibrary.product.ProductList;
import com.talrero.parafaithhlibrary.product.displaygroup.DisplayGroupDTO;
import com.talrero.parafaithhlibrary.product.displaygroup.DisplayGroupList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Helpers of the order screens' tests: the catalogue, the product grid, the popups and the order tables. */
public abstract class OrderAppTest extends AppTest {

	@Before
	public void loggedIn() throws Exception {
		setPref(0, "anna");
		setPref(121, "$");
	}

	/** Stores display groups and products as the tables screen does after login. */
	protected static void fetchCatalogue() throws Exception {
		// Both lists are fetched through a Server built on the app context. Key 124 receives the
		// display groups' JSON and key 107 the products', so openSelection calls this before
		// building the screen.
		Server server = new Server(app());
		setPref(124, new DisplayGroupList(server, "").getGsonString());
		ProductList products = new ProductList();
		products.FetchFnBProductList(server, "", "", "anna", "");
		setPref(107, products.getProductsGsonString());
	}

	/**
	 * Robolectric's setup runs create, start, resume and visible, so the screen's creation logic
	 * has finished when this returns.
	 */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Order selection for table T1 as the tables screen opens it. */
	protected static OrderSelectionActivity openSelection() throws Exception {
		fetchCatalogue();
		// A vacant table T1 with customer Ann; the other constructor values are passed as they
		// stand.
		FacilityTable table = new FacilityTable(1, "T1", 0, 0, "Vacant", "Ann", "", "", "", -1);
		return open(OrderSelectionActivity.class, new Intent(app(), OrderSelectionActivity.class)
				.putExtra("caller", "ChooseTableActivity").putExtra("facilityTable", table));
	}

	/** Taps the display group, then the product of that name in the grid. */
	protected static void tap(OrderSelectionActivity activity, String group, String product) {
		// Every group whose name matches is clicked through performItemClick, using a row view
		// built on demand by getView. The click therefore does not depend on the list having laid
		// out its children, and the grid is read only after it.
		ListView groups = activity.findViewById(R.id.displayGroupListView);
		for (int position = 0; position < groups.getAdapter().getCount(); position++) {
			if (((DisplayGroupDTO) groups.getAdapter().getItem(position)).getDisplayGroup().equals(group))
				groups.performItemClick(groups.getAdapter().getView(position, null, groups), position, position);
		}
		GridView grid = activity.findViewById(R.id.productsGrid);
		for (int position = 0; position < grid.getAdapter().getCount(); position++) {
			// The click goes to the productListItem child of a freshly built cell. A name that
			// matches no product taps nothing, which searchFiltersTheGroupsProductsByName relies
			// on when it passes "".
			if (((Product) grid.getAdapter().getItem(position)).getProductName().equals(product))
				grid.getAdapter().getView(position, null, grid).findViewById(R.id.productListItem).performClick();
		}
	}

	/** Waits for a shown dialog with that title. */
	protected static AlertDialog waitForTitle(String title) throws InterruptedException {
		// latestDialog is read afresh on every poll, so a newer dialog replaces an older one.
		// String.valueOf turns a null title into "null", which never equals a real title.
		waitFor(() -> latestDialog() != null && latestDialog().isShowing() && title.equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
		return latestDialog();
	}

	/**
	 * button is one of AlertDialog's BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL;
	 * performClick runs its listener as a tap would.
	 */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
	}

	/** The views of that type under root, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first: the root itself, then each child's subtree in child order.
		if (type.isInstance(root))
			found.add(type.cast(root));
		// The instanceof test guards the cast, so a root that is not a ViewGroup ends the loop at
		// once.
		for (int index = 0; root instanceof ViewGroup && index < ((ViewGroup) root).getChildCount(); index++)
			found.addAll(views(((ViewGroup) root).getChildAt(index), type));
		return found;
	}

	/** The custom view of the latest dialog. */
	protected static View dialogView() {
		// The view given to the dialog through setView; the modifier, combo and quantity popups
		// are read through it.
		return shadowOf(latestDialog()).getView();
	}

	/** The order table's rows after the header, each as its cells' texts joined by "|" (a checkbox left out). */
	protected static List<String> rows(Activity activity, int tableId) {
		TableLayout table = activity.findViewById(tableId);
		List<String> rows = new ArrayList<>();
		// Child 0 is the header row and is skipped.
		for (int index = 1; index < table.getChildCount(); index++) {
			StringBuilder row = new StringBuilder();
			for (TextView cell : views(table.getChildAt(index), TextView.class)) {
				// CheckBox is a TextView, so views returns the delete boxes too and they are
				// filtered out here. For example, cells Fries, $ 3.0 and 1 give "Fries|$ 3.0|1".
				if (!(cell instanceof CheckBox))
					row.append(row.length() == 0 ? "" : "|").append(cell.getText());
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/** Waits until the order table has that many rows after the header. */
	protected static void waitForRows(Activity activity, int tableId, int count) throws InterruptedException {
		// count + 1 because the header is child 0; four order lines mean five children.
		waitFor(() -> ((TableLayout) activity.findViewById(tableId)).getChildCount() == count + 1);
	}

	/** Ticks the delete box of the row (from 1, after the header). */
	protected static void tick(Activity activity, int tableId, int row) {
		((CheckBox) ((TableRow) ((TableLayout) activity.findViewById(tableId)).getChildAt(row)).getChildAt(0)).setChecked(true);
	}

	/** Waits for the next started screen and returns its intent. */
	protected static Intent waitForIntent() throws InterruptedException {
		// A one-element array lets the lambda keep the intent it polled, since captured locals
		// must be effectively final. The intent that satisfied the condition is the one returned.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}
}
