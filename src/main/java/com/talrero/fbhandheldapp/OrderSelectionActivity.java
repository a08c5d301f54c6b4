/*
 * Builds a table's food-and-beverage order on a handheld screen. Display groups and the product
 * catalog are read as stored strings from preferences. The groups fill a side list, and tapping
 * one fills a searchable product grid. Tapping a product starts background tasks that hold a
 * worker thread, polling a flag every 100 ms, while an age check, a modifier pop-up or a combo
 * category pop-up waits for the user; each dialog callback clears the flag. Finished purchases go
 * into purchasedFnBProductList and the order table, where each row's index is its line id and a
 * child line stores its parent's row index. Next passes the order as two Gson strings to the
 * confirm screen, which can hand them back.
 */
package com.talrero.fbhandheldapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.facility.FacilityTable;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PicassoImageCache;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.product.ComboProduct;
import com.talrero.parafaithhlibrary.product.ComboProductWithModifier;
import com.talrero.parafaithhlibrary.product.Product;
import com.talrero.parafaithhlibrary.product.ProductList;
import com.talrero.parafaithhlibrary.product.ProductWithModifier;
import com.talrero.parafaithhlibrary.product.PurchasedFnBComboProduct;
import com.talrero.parafaithhlibrary.product.PurchasedFnBProductList;
import com.talrero.parafaithhlibrary.product.PurchasedProduct;
import com.talrero.parafaithhlibrary.product.PurchasedProductWithModifier;
import com.talrero.parafaithhlibrary.product.PurchasedProductWithModifierSets;
import com.talrero.parafaithhlibrary.product.category.ComboProductCategory;
import com.talrero.parafaithhlibrary.product.category.ProductCategory;
import com.talrero.parafaithhlibrary.product.category.PurchasedComboCategory;
import com.talrero.parafaithhlibrary.product.displaygroup.DisplayGroupDTO;
import com.talrero.parafaithhlibrary.product.displaygroup.DisplayGroupList;
import com.talrero.parafaithhlibrary.product.modifier.PurchasableModifierSet;
import com.talrero.parafaithhlibrary.product.modifier.PurchasedModifierSet;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Most fields are shared between the UI thread and the waiting background tasks: the pop-up
 * builders fill the view and dialog fields, and the dialog callbacks read them back. Only one
 * category or modifier pop-up is open at a time, so a single set of these fields is enough.
 */
public class OrderSelectionActivity extends FoundationActivity {
    private DisplayGroupList displayGroupsList;
    private PicassoImageCache picassoImageCache;
    private ProductList productList;
    private PurchasedFnBProductList purchasedFnBProductList;
    /**
     * Stays -1 until a display group is tapped. The search listener looks up the selected group
     * with this position, so a search only works after a group has been picked.
     */
    private int selectedDisplayGroupPosition = -1;
    /**
     * Holds the group row painted black, so the next tap can paint it dark gray again before it
     * highlights the new row.
     */
    private LinearLayout selectedDisplayGroupView = null;
    private PreferencesHandler preferencesHandler;
    /**
     * Kept after create() so the invalid-selection alert can show the same modifier dialog again
     * with its checkboxes unchanged.
     */
    AlertDialog modifierSetSelectorObject;
    /**
     * Kept so the quantity-check alerts can show the same category dialog again with the typed
     * quantities intact, or dismiss it once the choice is accepted.
     */
    AlertDialog categoryProductsAlertObject;
    private FacilityTable facilityTableInfo = null;
    RelativeLayout productLayout;
    RelativeLayout mSetLayout;
    RelativeLayout.LayoutParams qtyViewParams;
    ScrollView modifiertSelectorMainLayoutScrollView;
    LinearLayout modifiertSelectorMainLayout;
    LinearLayout alertMainLayout;
    /**
     * Maps each category product to the quantity typed for it. showCategoryPopUp replaces it with
     * a fresh map, DialogueQtyTextWatcher adds and removes entries, and the category OK handler
     * sums and reads it.
     */
    HashMap<ProductWithModifier, Integer> selectedComboProductsList;
    /**
     * Filled from preferences in onCreate and put in front of each price in the order table. The
     * product grid uses Utilities.getLocalCurrencySymbol() instead.
     */
    private String currencySymbol = "";
    int totalSelectedCategoryProducts = 0;
    /**
     * Base for the generated view ids in the modifier pop-up. Set i's header gets mSetIndex * (i +
     * 1), and its checkboxes get that id plus 1, 2 and so on. Set 0 uses 100000 and 100001.., set
     * 1 uses 200000 and 200001... The ids stay unique as long as a set has fewer than 100000
     * modifiers.
     */
    int mSetIndex = 100000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderselectionscreen);
        // Any failure below, such as empty setup data or missing table details, is caught at the
        // end and shown as an alert. The activity stays open with whatever had already been built.
        try {
            // Sets the standard Java networking property so HTTP connections in this process are
            // not kept alive for reuse.
            System.setProperty("http.keepAlive", "false");
            Context applicationContext = getApplicationContext();
            preferencesHandler = new PreferencesHandler(applicationContext);
            /*Get Display Group in JSON Format from Preferences */
            String displayGroupsString = preferencesHandler.getSharedPreferenceValue(124);
            // An empty preference string stops the load before any parsing, because the catch
            // below turns the exception into the screen-load alert.
            if(displayGroupsString.compareTo("") == 0) {
                throw new Exception("Display Group list empty, please check setups..");
            }
            else {
                /* Converting Display Group String to ArrayList. */
                displayGroupsList = new DisplayGroupList(displayGroupsString);
            }
            /*Get Products in JSON Format from Preferences */
            String productsString = preferencesHandler.getSharedPreferenceValue(107);
            if(productsString.compareTo("") == 0) {
                throw new Exception("Product list empty, please check setups..");
            }
            else {
                /* Converting Products String to ProductList format. */
                productList= new ProductList(productsString);
            }
            // Read once here and used by addRow for every price cell in the order table.
            currencySymbol = preferencesHandler.getSharedPreferenceValue(121);

            /*Got control back from Previous Activity */
            Bundle activityParameters = getIntent().getExtras();
            // Read before the extras check. With no extras at all this is also null, so the table
            // check below throws and the load-failed alert is shown.
            facilityTableInfo = (FacilityTable)getIntent().getSerializableExtra("facilityTable");
            // Without extras the order list stays null and neither the group list nor the order
            // table is populated. handleNextButtonClick guards against that null list.
            if(activityParameters != null) {
                /*Check pending products list if last activity is Orderconfirm Activity.*/
                if(activityParameters.getString("caller").compareTo("ConfirmOrderActivity") ==0) {
                    String products = activityParameters.getString("PRODUCTS");
                    String combos = activityParameters.getString("COMBOS");
                    purchasedFnBProductList = new PurchasedFnBProductList(products, combos);
                }
                else {
                    /*Otherwise the Order List starts empty.*/
                    purchasedFnBProductList = new PurchasedFnBProductList();
                }
                // Created before populateDisplayGroup because both adapters' getView methods load
                // images through it.
                picassoImageCache = new PicassoImageCache(this);
                populateDisplayGroup();
                // Draws the header and replays any restored lines through updateOrderTable, so a
                // returning order appears at once.
                createOrderTableLayout();
            }

            if(facilityTableInfo != null) {
                String tableName = facilityTableInfo.getTableName();
                String customerName = facilityTableInfo.getCustomerName();
                TextView tableInfoField = findViewById(R.id.table_customer_InfoField);
                String tableInfo = "Table: " + tableName + "    " + "Customer: " + customerName;
                tableInfoField.setText(tableInfo);
            }
            else {
                throw new Exception("No parameters passed. Unable to fetch Table details");
            }
        }
        catch (Exception e) {
            // Joining with "" turns a null exception message into the text "null", so the dialog
            // always gets a string.
            String message = "" + e.getMessage();
            TalreroAlertDialog screenLoadFailedAlert = new TalreroAlertDialog(OrderSelectionActivity.this, "Screen Load - Failed", message);
            screenLoadFailedAlert.show();
        }
    }

    /* Function to populate Display Group buttons in Display Group List */
    private void populateDisplayGroup() {
        /*Fetching List View from Products Activity Screen */
        ListView displayGroupListView = findViewById(R.id.displayGroupListView);

        /* Setting adapter to the ListView */
        ArrayAdapter<DisplayGroupDTO> displayGroupAdapter = new ArrayAdapter<DisplayGroupDTO>
                (this, R.layout.displaygroupitem, R.id.displayGroupListItem, displayGroupsList.getDisplayGroupList()) {
            @Override
            public View getView(int position, View view, ViewGroup group) {
                // A new row view is inflated on every call and the recycled view is not used. Each
                // row therefore comes back dark gray, and only a click paints it black.
                final DisplayGroupDTO selectedDisplayGrp = displayGroupsList.get(position);
                LayoutInflater inflater = getLayoutInflater();
                final View convertView = inflater.inflate(R.layout.displaygroupitem, null, true);

                TextView buttonItem = convertView.findViewById(R.id.displayGroupListItem);
                convertView.setBackgroundResource(android.R.color.darker_gray);

                //if character greater than 50, truncate the string.
                String displayGroupName = (selectedDisplayGrp.getDisplayGroup().length() > 50) ? selectedDisplayGrp.getDisplayGroup().substring(0, 50) : selectedDisplayGrp.getDisplayGroup();
                buttonItem.setText(displayGroupName);

                /* Set the properties of Display Group Buttons */
                setTextViewStyle(buttonItem, selectedDisplayGrp.getButtonColor(), selectedDisplayGrp.getTextColor());
                try {
                    // Read on each getView call. If the preference read throws, the empty catch
                    // below leaves the row without an image.
                    String imageDirPath = preferencesHandler.getSharedPreferenceValue(84);
                    if (selectedDisplayGrp.getImageFileName().compareTo("") != 0 && imageDirPath.compareTo("") != 0) {
                        // A slash is added only when the path has no slash anywhere. "host"
                        // becomes "host/", while "host/img" is used as is and the file name is
                        // joined straight after it.
                        imageDirPath = (!imageDirPath.contains("/")) ? imageDirPath + "/" : imageDirPath;
                        String url = "http://" + imageDirPath + selectedDisplayGrp.getImageFileName();
                        picassoImageCache.loadImage(buttonItem, url, false);
                    }
                }
                catch (PreferencesHandler.SavePreferencesException ex) {

                }
                return convertView;
            }
        };
        displayGroupListView.setAdapter(displayGroupAdapter);
        displayGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Repaints the previous selection first, so only the tapped row stays black.
                if (selectedDisplayGroupView != null) {
                    selectedDisplayGroupView.setBackgroundResource(android.R.color.darker_gray);
                }
                selectedDisplayGroupView = (LinearLayout) view;
                selectedDisplayGroupPosition = position;
                selectedDisplayGroupView.setBackgroundResource(android.R.color.black);
                final DisplayGroupDTO selectedDisplayGroup = (DisplayGroupDTO) parent.getItemAtPosition(position);
                // Clears any old query so the new group's products are shown unfiltered.
                clearSearchViewFocus((SearchView)findViewById(R.id.productsSearchButton));
                setProductsToGridView(productList.getDisplayGroupProducts(selectedDisplayGroup.getId()));
            }
        });
    }

    /**
     * Colors are "r,g,b" decimal strings. "255,0,0" gives red. An empty string, fewer than three
     * parts or a part that doesn't parse lands in the default branch or the catch: the resource
     * background and black text.
     */
    private void setTextViewStyle(TextView button, String bgColor, String txtColor) {
        try {
            if (bgColor.compareTo("") != 0) {
                String[] colorCodes;
                colorCodes = bgColor.split(",");
                button.setBackgroundColor(Color.rgb(Integer.parseInt(colorCodes[0].trim()), Integer.parseInt(colorCodes[1].trim()), Integer.parseInt(colorCodes[2].trim())));
            } else {
                button.setBackgroundColor(getResources().getColor(R.color.OrderSelection_displayGroup_background_color));
            }
        }
        catch (Exception e) {
            button.setBackgroundColor(getResources().getColor(R.color.OrderSelection_displayGroup_background_color));
        }
        try {
            if (txtColor.compareTo("") != 0) {
                String[] colorCodes;
                colorCodes = txtColor.split(",");
                button.setTextColor(Color.rgb(Integer.parseInt(colorCodes[0]), Integer.parseInt(colorCodes[1]), Integer.parseInt(colorCodes[2])));
            } else {
                button.setTextColor(Color.BLACK);
            }
        }
        catch (Exception e) {
            button.setTextColor(Color.BLACK);
        }
    }

    /**
     * Called on each group tap and on each search keystroke. Every call builds a new adapter over
     * the given list and registers the search listeners again.
     */
    private void setProductsToGridView(final ArrayList<Product> productsList) {
        //Fetch the View which you want to perform listener action
        final GridView productsGridView = findViewById(R.id.productsGrid);
        final SearchView productSearchButton = findViewById(R.id.productsSearchButton);
        productSearchButton.setIconifiedByDefault(false);
        productsGridView.removeAllViewsInLayout();
        /*If grid layout container is hidden then click Up button to show */
        LinearLayout productsGridLayout = findViewById(R.id.productsGridLayoutWrapper);
        // If the grid was collapsed, this clicks the toggle button so resizeLayout shows it again
        // before it is filled.
        if(productsGridLayout.getVisibility() == View.GONE) {
            Button resizeOrderTableButton = (Button)findViewById(R.id.resizeOrderTableButton);
            resizeOrderTableButton.performClick();
        }
        // Looks up the framework's internal ids for the SearchView's text field and close button
        // so this code can color the text and replace the close action.
        final int searchTextFieldId = productSearchButton.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextField =  productSearchButton.findViewById(searchTextFieldId);
        searchTextField.setTextColor(Color.BLACK);
        productSearchButton.setVisibility(View.VISIBLE);
        final int searchCloseButtonId = productSearchButton.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) productSearchButton.findViewById(searchCloseButtonId);
        // The close button clears the query and drops focus, which hides the keyboard, instead of
        // running the SearchView's own close handling.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchViewFocus(productSearchButton);
            }
        });
        productSearchButton.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Filtering always starts from the selected group's full product list and never from
            // the products shown now. Deleting characters therefore widens the result again.
            @Override
            public boolean onQueryTextChange(String newText) {
                // filter the shown products by the search text
                String searchString = productSearchButton.getQuery().toString().toLowerCase();
                /* Fetching the Selected ListItem */
                ListView displayGroupListView = findViewById(R.id.displayGroupListView);
                final DisplayGroupDTO displayGroupSelected = (DisplayGroupDTO) displayGroupListView.getItemAtPosition(selectedDisplayGroupPosition);
                final ArrayList<Product> groupProducts = productList.getDisplayGroupProducts(displayGroupSelected.getId());
                // Matching is a case-insensitive substring test on the names of the selected
                // display group's products, so a shorter text widens the grid again.
                if (searchString.compareTo("") != 0) {
                    ArrayList<Product> matchingProducts = new ArrayList<>();
                    for (int pLIterator = 0; pLIterator < groupProducts.size(); pLIterator++) {
                        final Product product = groupProducts.get(pLIterator);
                        final String productName = product.getProductName().toLowerCase();
                        if (productName.contains(searchString)) {
                            matchingProducts.add(product);
                        }
                    }
                    // Example: with Coffee, Cola and Tea in the group, "co" keeps Coffee and Cola,
                    // and an empty query shows all three.
                    setProductsToGridView(matchingProducts);
                }
                else {
                    setProductsToGridView(groupProducts);
                }
                return false;
            }
        });

        /*Preparing ArrayAdapter to bind the Product GridView */
        ArrayAdapter<Product> productListAdapter = new ArrayAdapter<Product>
                (this, R.layout.productlistitem, productsList) {
            @Override
            public View getView(int position, View view, ViewGroup group) {
                // Recycles the grid cell when GridView passes one back and inflates only for new
                // cells.
                if(view == null) {
                    LayoutInflater inflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflator.inflate(R.layout.productlistitem, null);
                }
                final Button listViewButtonItem = view.findViewById(R.id.productListItem);
                final Product productItem = productsList.get(position);
                String currencySymbol  = Utilities.getLocalCurrencySymbol();
                //if character greater than 65, truncate the string.
                String productName = (productItem.getProductName().length() > 65) ? productItem.getProductName().substring(0,65) : productItem.getProductName();
                String buttonText = productName + "\n" + currencySymbol + productItem.getProductPrice();
                Spannable spannableText = new SpannableString(buttonText);
                // Enlarges everything before the last newline to 1.2 times the size. Because the
                // price line comes after the only newline added here, the name is enlarged and the
                // price keeps its normal size.
                spannableText.setSpan(new RelativeSizeSpan(1.2f), 0, buttonText.lastIndexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The product is stored on the button so the click handler gets the row's product
                // from the clicked view, not from the adapter position.
                listViewButtonItem.setTag(productItem);
                listViewButtonItem.setText(spannableText);
                listViewButtonItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View viewItem) {
                        try {
                            Product selectedProduct = (Product) viewItem.getTag();
                            // A ProductWithModifier goes through the modifier flow with quantity 1
                            // and no caller task. A ComboProduct goes through the combo flow. A
                            // product of any other type does nothing when tapped.
                            if (selectedProduct instanceof ProductWithModifier) {
                                ProcessProductWithModifierTask processProductWithModifierTask = new ProcessProductWithModifierTask();
                                processProductWithModifierTask.execute(1, selectedProduct, null);
                            } else if (selectedProduct instanceof ComboProduct) {
                                ProcessComboTask processComboTask = new ProcessComboTask();
                                processComboTask.execute(1, selectedProduct);
                            }
                        }
                        catch(Exception e) {
                            TalreroAlertDialog productConversionFailed = new TalreroAlertDialog(OrderSelectionActivity.this,"Product Selection Failed","Exception: " + e.getMessage());
                            productConversionFailed.show();
                        }
                    }
                });
               // Same color parsing and defaults as setTextViewStyle, applied to the grid button.
               setButtonStyle(listViewButtonItem, productItem.getButtonColor(), productItem.getTextColor());
                try {
                    String imageDirPath = preferencesHandler.getSharedPreferenceValue(84);
                    if (productItem.getProductImageFileName().compareTo("") != 0 && imageDirPath.compareTo("") != 0) {
                        imageDirPath = (!imageDirPath.contains("/")) ? imageDirPath + "/" : imageDirPath;
                        String url = "http://" + imageDirPath + productItem.getProductImageFileName();
                        picassoImageCache.loadImage(listViewButtonItem, url, false);
                    }
                }
                catch (PreferencesHandler.SavePreferencesException ex) {

                }
                return view;
            }
        };
        productsGridView.setAdapter(productListAdapter);
    }

    /**
     * The false flag empties the query without submitting it.
     */
    private void clearSearchViewFocus(final SearchView searchView) {
        searchView.setQuery("", false);
        //Hide keyboard
        searchView.clearFocus();
    }

    /* Function to set button styles */
    private void setButtonStyle(Button button, String bgColor, String txtColor) {
        try {
            if (bgColor.compareTo("") != 0) {
                String[] colorCodes;
                colorCodes = bgColor.split(",");
                button.setBackgroundColor(Color.rgb(Integer.parseInt(colorCodes[0].trim()), Integer.parseInt(colorCodes[1].trim()), Integer.parseInt(colorCodes[2].trim())));
            } else {
                button.setBackgroundColor(getResources().getColor(R.color.OrderSelection_displayGroup_background_color));
            }
        }
        catch (Exception e) {
            button.setBackgroundColor(getResources().getColor(R.color.OrderSelection_displayGroup_background_color));
        }
        try {
            if (txtColor.compareTo("") != 0) {
                String[] colorCodes;
                colorCodes = txtColor.split(",");
                button.setTextColor(Color.rgb(Integer.parseInt(colorCodes[0]), Integer.parseInt(colorCodes[1]), Integer.parseInt(colorCodes[2])));
            } else {
                button.setTextColor(Color.BLACK);
            }
        }
        catch (Exception e) {
            button.setTextColor(Color.BLACK);
        }
    }

    /* Function to dynamically create Order Table Header */
    private void createOrderTableLayout() {
        // Rebuilds the whole table: removes every row, adds the header at index 0 and replays the
        // order list. Because addRow uses the row count as the line id, every rebuild renumbers
        // line ids and parent links to the current row positions. Code that removes or replaces
        // lines calls this method so that QtyFocusChangeListener's parent-row lookup stays
        // correct.
        TableLayout orderTableLayout = (TableLayout) findViewById(R.id.OrderTableInOrderSelection);
        orderTableLayout.removeAllViews();
        TableRow.LayoutParams tableRowHeaderLayoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TableRow tableHeaderRow = new TableRow(this);
        tableHeaderRow.setBackgroundColor(Color.GRAY);
        tableHeaderRow.setLayoutParams(tableRowHeaderLayoutParams);

        /* Creating header for Order Table */
        TextView headerTextView = createHeaderTextViewObject("X");
        // Header widths use the same dimension resources as the cells in addRow, so the columns
        // line up.
        headerTextView.setWidth(getResources().getDimensionPixelSize(R.dimen.oSelection_oTable_delBtn_width));
        tableHeaderRow.addView(headerTextView);

        headerTextView = createHeaderTextViewObject("Item");
        headerTextView.setWidth(getResources().getDimensionPixelSize(R.dimen.oSelection_oTable_ItemName_width));
        tableHeaderRow.addView(headerTextView);

        headerTextView = createHeaderTextViewObject("Price");
        headerTextView.setWidth(getResources().getDimensionPixelSize(R.dimen.oSelection_oTable_ItemPrice_width));
        tableHeaderRow.addView(headerTextView);

        headerTextView = createHeaderTextViewObject("Qty");
        headerTextView.setWidth(getResources().getDimensionPixelSize(R.dimen.oSelection_oTable_ItemQty_width));
        tableHeaderRow.addView(headerTextView);

        /*Adding the header Row to Order Table*/
        orderTableLayout.addView(tableHeaderRow, 0);

        //Add pending orders to refreshed table.
        updateOrderTable();
    }

    /* Function to Generate TextView Cell for Order Table Header */
    private TextView createHeaderTextViewObject(String textToDisplay) {
        TextView textViewField = new TextView(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // The 2-pixel margins let the row's gray background show between cells as grid lines.
        params.setMargins(2, 2, 2, 2);
        textViewField.setLayoutParams(params);
        textViewField.setBackgroundColor(Color.WHITE);
        textViewField.setText(textToDisplay);
        textViewField.setTextColor(Color.BLACK);
        textViewField.setGravity(Gravity.CENTER);
        textViewField.setTypeface(null, Typeface.BOLD);
        textViewField.setPadding(10, 5, 10, 5);
        textViewField.setTextSize(15);
        return textViewField;
    }

    /* Function to apply effects for Order Table Row Items */
    private TextView applyEffectsToView(TextView viewField) {
        TableRow.LayoutParams rowElementsLytParam = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // The 1-pixel margins show the gray row background as thin lines between order cells.
        rowElementsLytParam.setMargins(1, 1, 1, 1);
        viewField.setLayoutParams(rowElementsLytParam);
        viewField.setBackgroundColor(Color.WHITE);
        viewField.setTextColor(Color.BLACK);
        viewField.setGravity(Gravity.CENTER);
        viewField.setTextSize(15);
        viewField.setPadding(10, 5, 10, 5);
        return viewField;
    }

    /* Handle action of "Next" Button */
    public void handleNextButtonClick(View view) {
        try {
            /* Checking for atleast one product in the order list. */
            if (purchasedFnBProductList == null || purchasedFnBProductList.size() == 0) {
                throw new Exception("No products in order. Unable to proceed..");
            }
            /* Moving to OrderConfirm Activity */
            callConfirmOrderActivity();
        } catch(Exception e) {
            TalreroAlertDialog handleNextFailed = new TalreroAlertDialog(OrderSelectionActivity.this,"Move To Confirm Order - Failed",e.getMessage());
            handleNextFailed.show();
        }
    }

    /* Function to delete selected order line items */
    public void handleDeleteButtonClick(View view) {
        /*Fetch the selected Order Line from TableLayout */
        TableLayout orderTableLayout = (TableLayout) findViewById(R.id.OrderTableInOrderSelection);
        /*flag for Row Deleted */
        boolean isRowDeleted = false;
        try {
            /* Iterating all rows & column in the TableLayout */
            for (int rIterator = 1; rIterator < orderTableLayout.getChildCount(); rIterator++) {
                TableRow row = (TableRow) orderTableLayout.getChildAt(rIterator);
                View rowView = row.getChildAt(0);
                if (rowView instanceof CheckBox && ((CheckBox) rowView).isChecked()) {
                    String removableLineGuid = (String) ((CheckBox) rowView).getTag();
                    // Only the list entry is removed here. The rows stay on screen until the
                    // rebuild below.
                    purchasedFnBProductList.removeProduct(removableLineGuid);
                    isRowDeleted = true;
                }
            }
            /* If selected Item was deleted from Order List,then re-create Order Layout to preserve the table lines. */
            if(isRowDeleted) {
                // The rebuild removes the deleted rows and gives the remaining lines new row-based
                // line ids.
                createOrderTableLayout();
            }
        }
        catch(Exception e) {
            String message = "" + e.getMessage();
            TalreroAlertDialog deleteFailedAlert = new TalreroAlertDialog(OrderSelectionActivity.this, "Product Delete - Failed", message);
            deleteFailedAlert.show();
        }
    }

    /* Handle action of "Cancel Button" */
    public void handleCancelButtonClick(View view) {
        TableLayout orderTableLayout = (TableLayout) findViewById(R.id.OrderTableInOrderSelection);
        // A child count of 1 means only the header row is present, so there is nothing to lose and
        // no confirmation is asked.
        int rowsInTable = orderTableLayout.getChildCount();
        /* For empty order line, move directly to Choose Table Screen. */
        if(rowsInTable > 1) {
            TalreroAlertDialog confirmMoveToChooseTableAlertDBox = new TalreroAlertDialog(this, getResources().getString(R.string.allLinesWillBeDeletedCaption), getResources().getString(R.string.allLinesWillBeDeletedMessage));
            confirmMoveToChooseTableAlertDBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the table chooser with the caller tag after the user confirms.
                    moveToChooseTable();
                }
            });
            confirmMoveToChooseTableAlertDBox.setNegativeButton("No",null);
            confirmMoveToChooseTableAlertDBox.show();
        }
        else {
            moveToChooseTable();
        }
    }

    private void moveToChooseTable() {
        Intent intent = new Intent(this, ChooseTableActivity.class);
        intent.putExtra("caller", "OrderSelectionActivity");
        startActivity(intent);
    }

    /* Handle action of "Combo Category" */
    private void showCategoryPopUp(final int categoryPermittedQty, final String categoryName, final ArrayList<ProductWithModifier> existingProductsList, final ProcessComboTask callerTask) {
        // A new map for each category, so quantities from an earlier category are not counted
        // again.
        selectedComboProductsList = new HashMap<>();
        qtyViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        alertMainLayout = new LinearLayout(OrderSelectionActivity.this);
        alertMainLayout.setOrientation(LinearLayout.VERTICAL);
        // This method runs on ProcessComboTask's worker thread, so the rows and dialog are built
        // inside runOnUiThread while the task waits for setPurchasedCategoryProducts.
        runOnUiThread(new Runnable() {
            public void run() {
                for (int ePIterator = 0; ePIterator < existingProductsList.size(); ePIterator++) {
                    productLayout = new RelativeLayout(OrderSelectionActivity.this);
                    productLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    Button productName = new Button(OrderSelectionActivity.this);
                    productName.setClickable(false);
                    productName.setText(existingProductsList.get(ePIterator).getProductName());
                    // The name gets id i + 1 so the quantity field can be placed RIGHT_OF it. Each
                    // row has its own RelativeLayout, so the rule finds the button in that row
                    // only.
                    productName.setId(ePIterator + 1);
                    productName.setWidth(getResources().getDimensionPixelSize(R.dimen.ProductActivity_categoryPopUp_productName_width));
                    productLayout.addView(productName);
                    final EditText qtyEntryField = new EditText(OrderSelectionActivity.this);
                    // At most four digits, so a single entry is capped at 9999.
                    qtyEntryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                    // The tag tells DialogueQtyTextWatcher which product this field's quantity
                    // belongs to.
                    qtyEntryField.setTag(existingProductsList.get(ePIterator));
                    qtyEntryField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    qtyEntryField.setGravity(Gravity.CENTER);
                    /*Each quantity field needs its own layout params to stay right of its own product name*/
                    qtyViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    qtyViewParams.addRule(RelativeLayout.RIGHT_OF, productName.getId());
                    qtyEntryField.addTextChangedListener(new DialogueQtyTextWatcher(qtyEntryField));
                    qtyEntryField.setLayoutParams(qtyViewParams);
                    productLayout.addView(qtyEntryField);
                    alertMainLayout.addView(productLayout, ePIterator);
                }

                AlertDialog.Builder categoryProductsAlertDBox = new AlertDialog.Builder(OrderSelectionActivity.this);
                // Not cancelable, so only OK or Cancel can release the waiting task.
                categoryProductsAlertDBox.setCancelable(false);
                categoryProductsAlertDBox.setTitle(categoryName);
                categoryProductsAlertDBox.setView(alertMainLayout);
                categoryProductsAlertDBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Totals all typed quantities. Example: limit 3 with 2 and 1
                                // entered gives 3, which equals the limit and takes the final
                                // branch.
                                totalSelectedCategoryProducts = 0;
                                Iterator ComboProductsListIterator = selectedComboProductsList.entrySet().iterator();
                                while(ComboProductsListIterator.hasNext()) {
                                    Map.Entry pair = (Map.Entry)ComboProductsListIterator.next();
                                    totalSelectedCategoryProducts += Integer.parseInt(pair.getValue().toString());
                                }
                                // Nothing entered: the task gets a null list and 0, and the
                                // category is kept with no products.
                                if (totalSelectedCategoryProducts == 0) {
                                    callerTask.setPurchasedCategoryProducts(null, totalSelectedCategoryProducts);
                                } else if (totalSelectedCategoryProducts > categoryPermittedQty) {
                                    String caption = getResources().getString(R.string.qtyCheckCaption);
                                    String messageTemplate = getResources().getString(R.string.maxCategorySelectionMessage);
                                    String message = String.format(messageTemplate, categoryPermittedQty);
                                    TalreroAlertDialog invalidQtyAlert = new TalreroAlertDialog(OrderSelectionActivity.this, caption, message);
                                    invalidQtyAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            categoryProductsAlertObject.show();
                                        }
                                    });
                                    invalidQtyAlert.show();
                                } else if (totalSelectedCategoryProducts < categoryPermittedQty) {
                                    String caption = getResources().getString(R.string.qtyCheckCaption);
                                    String message = getResources().getString(R.string.qtyLessThanReqQtyMessage);
                                    TalreroAlertDialog invalidQtyAlert = new TalreroAlertDialog(OrderSelectionActivity.this, caption, message);
                                    invalidQtyAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ArrayList<PurchasedProductWithModifierSets> purchasedComboProducts = new ArrayList<>();
                                            for (ProductWithModifier productWithModifier : selectedComboProductsList.keySet()) {
                                                int productId  = productWithModifier.getProductId();
                                                String productName  = productWithModifier.getProductName();
                                                String productDescription  = productWithModifier.getProductDescription();
                                                String productType = productWithModifier.getProductType();
                                                String displayGroup  = productWithModifier.getDisplayGroup();
                                                int categoryId  = productWithModifier.getCategoryId();
                                                String categoryName  = productWithModifier.getCategoryName();
                                                ProductCategory category = new ProductCategory(categoryId, categoryName);
                                                String displayInPos  = productWithModifier.getDisplayInPos();
                                                boolean cardProduct  = productWithModifier.isCardProduct();
                                                ArrayList<PurchasableModifierSet> modifierSetList  = productWithModifier.getModifierSetList();
                                                // Each product's typed quantity goes into its
                                                // purchased entry. SelectModifiersTask later uses it
                                                // as the quantity for that product's modifier
                                                // pop-up.
                                                int quantity  = selectedComboProductsList.get(productWithModifier);
                                                purchasedComboProducts.add(new PurchasedProductWithModifierSets(productId, productName, productDescription, productType, displayGroup
                                                        , category ,displayInPos, cardProduct, modifierSetList, quantity));
                                            }
                                            callerTask.setPurchasedCategoryProducts(purchasedComboProducts, totalSelectedCategoryProducts);
                                            categoryProductsAlertObject.dismiss();
                                        }
                                    });
                                    invalidQtyAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            categoryProductsAlertObject.show();
                                        }
                                    });
                                    invalidQtyAlert.show();
                                } else {
                                    ArrayList<PurchasedProductWithModifierSets> purchasedComboProducts = new ArrayList<>();
                                    for (ProductWithModifier productWithModifier : selectedComboProductsList.keySet()) {
                                        int productId  = productWithModifier.getProductId();
                                        String productName  = productWithModifier.getProductName();
                                        String productDescription  = productWithModifier.getProductDescription();
                                        String productType = productWithModifier.getProductType();
                                        String displayGroup  = productWithModifier.getDisplayGroup();
                                        int categoryId  = productWithModifier.getCategoryId();
                                        String categoryName  = productWithModifier.getCategoryName();
                                        ProductCategory category = new ProductCategory(categoryId, categoryName);
                                        String displayInPos  = productWithModifier.getDisplayInPos();
                                        boolean cardProduct  = productWithModifier.isCardProduct();
                                        ArrayList<PurchasableModifierSet> modifierSetList  = productWithModifier.getModifierSetList();
                                        int quantity  = selectedComboProductsList.get(productWithModifier);
                                        purchasedComboProducts.add(new PurchasedProductWithModifierSets(productId, productName, productDescription, productType, displayGroup
                                                , category ,displayInPos, cardProduct, modifierSetList, quantity));
                                    }
                                    callerTask.setPurchasedCategoryProducts(purchasedComboProducts, totalSelectedCategoryProducts);
                                    categoryProductsAlertObject.dismiss();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel passes a null list and -1. ProcessComboTask stores the -1
                                // as the category's selected quantity and adds no products for it.
                                callerTask.setPurchasedCategoryProducts(null, -1);
                                dialog.dismiss();
                            }
                        });

                // Stored in a field so the nested quantity alerts can show it again or dismiss it.
                categoryProductsAlertObject = categoryProductsAlertDBox.create();
                categoryProductsAlertObject.show();
            }
        });
    }

    /* Fire Age Verification Popup for Purchasable Age */
    private void showAgeVerificationPopUp(final SelectModifiersTask callerTask) {
        // The cut-off date is today minus 21 years, formatted MM/dd/yyyy and shown in the message.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -21);
        SimpleDateFormat purchasableAgeFormatter = new SimpleDateFormat("MM/dd/yyyy");
        String purchasableAge = purchasableAgeFormatter.format(calendar.getTime());
        final TalreroAlertDialog ageVerificationAlertBox = new TalreroAlertDialog(this, getResources().getString(R.string.ageVerificationCaption), "");
        Button ageVerificationAlertMessageView = new Button(OrderSelectionActivity.this);
        ageVerificationAlertMessageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ageVerificationAlertMessageView.setGravity(Gravity.LEFT);
        String message = getResources().getString(R.string.ageVerificationMessage);
        // The message template gets the color value and the cut-off date. Html.fromHtml renders
        // the markup, so the template can color the date.
        ageVerificationAlertMessageView.setText(Html.fromHtml(String.format(message, Color.RED, purchasableAge)));
        ageVerificationAlertBox.setView(ageVerificationAlertMessageView);
        // Yes lets SelectModifiersTask go on. No makes it return null, so the product is not
        // added.
        ageVerificationAlertBox.setPositiveButton("Yes.Verified!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callerTask.setAgeVerificationResponse(true);
            }
        });
        ageVerificationAlertBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callerTask.setAgeVerificationResponse(false);
            }
        });
        // This method is called from a worker thread, so only the show() call is posted to the UI
        // thread, which owns dialogs.
        runOnUiThread(new Runnable() {
            public void run() {
                ageVerificationAlertBox.show();
            }
        });
    }

    /* Populate Custom Dynamic Modifier Pop-up to select Modifiers for Combo or Selected Product */
    private void showModifierPopUp(final ProductWithModifier selectedProductWithMod, final SelectModifiersTask callerTask, final int quantity) {
        // Each modifier set becomes a RelativeLayout whose child 0 is a header button tagged with
        // the set and whose child 1 is a RelativeLayout of checkboxes tagged with the modifier
        // products. The checkbox listener, the OK and Cancel handlers and getCheckedChildrens all
        // depend on this fixed layout.
        final ArrayList<PurchasableModifierSet> existingModifierSets = selectedProductWithMod.getModifierSetList();
        modifiertSelectorMainLayoutScrollView = new ScrollView(OrderSelectionActivity.this);
        modifiertSelectorMainLayoutScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        modifiertSelectorMainLayout = new LinearLayout(OrderSelectionActivity.this);
        modifiertSelectorMainLayout.setOrientation(LinearLayout.VERTICAL);
        modifiertSelectorMainLayoutScrollView.addView(modifiertSelectorMainLayout);
        // Runs on the UI thread while SelectModifiersTask waits for setSelectedModifierSet.
        runOnUiThread(new Runnable() {
            public void run() {
                for (int mSetIterator = 0; mSetIterator < existingModifierSets.size(); mSetIterator++) {
                    mSetLayout = new RelativeLayout(OrderSelectionActivity.this);
                    mSetLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    /*modifier Set Name as Header*/
                    final Button modifierSetHeadderField = new Button(OrderSelectionActivity.this);
                    modifierSetHeadderField.setClickable(false);
                    modifierSetHeadderField.setTypeface(null, Typeface.BOLD);
                    modifierSetHeadderField.setText(existingModifierSets.get(mSetIterator).getModifierSetName());
                    // Example: the second set (index 1) gets header id 200000 and checkbox ids
                    // 200001, 200002 and so on.
                    int modifierSetNameFieldId =  mSetIndex * (mSetIterator + 1);
                    modifierSetHeadderField.setId(modifierSetNameFieldId);
                    modifierSetHeadderField.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    modifierSetHeadderField.setTag(existingModifierSets.get(mSetIterator));
                    mSetLayout.addView(modifierSetHeadderField);

                    /*List of Modifiers under the Modifier Set */
                    ArrayList<Product> modifiers = existingModifierSets.get(mSetIterator).getModifierProductList();
                    RelativeLayout modifiersLayout = new RelativeLayout(OrderSelectionActivity.this);
                    RelativeLayout.LayoutParams modifiersLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Places the checkbox group under its own header through the header's
                    // generated id.
                    modifiersLayoutParams.addRule(RelativeLayout.BELOW, modifierSetNameFieldId);
                    modifiersLayout.setLayoutParams(modifiersLayoutParams);
                    int prevCheckBoxId = -1;
                    // A set with a null modifier list gets a header and an empty checkbox group.
                    // The OK check then counts zero selections for it.
                    for (int mIterator = 0; modifiers != null && mIterator < modifiers.size(); mIterator++) {
                        final CheckBox modifierSelectionBox = new CheckBox(OrderSelectionActivity.this);
                        modifierSelectionBox.setBackground(getResources().getDrawable(android.R.drawable.btn_default));
                        modifierSelectionBox.setBackgroundColor(modifierSetHeadderField.getDrawingCacheBackgroundColor());
                        RelativeLayout.LayoutParams modifierSelectionBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int currentCheckBoxId = (modifierSetNameFieldId) + (mIterator + 1);
                        modifierSelectionBox.setId(currentCheckBoxId);
                        // The first checkbox sits at the top of the group, and each later one is
                        // placed BELOW the one before it.
                        if(mIterator != 0) {
                            modifierSelectionBoxParams.addRule(RelativeLayout.BELOW, prevCheckBoxId);
                        }
                        modifierSelectionBox.setLayoutParams(modifierSelectionBoxParams);
                        modifierSelectionBox.setText(modifiers.get(mIterator).getProductName());
                        modifierSelectionBox.setTag(modifiers.get(mIterator));
                        modifiersLayout.addView(modifierSelectionBox, mIterator);
                        prevCheckBoxId = currentCheckBoxId;
                        modifierSelectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                CheckBox selectedModifierBox = (CheckBox)buttonView;
                                RelativeLayout checkBoxParent = (RelativeLayout) selectedModifierBox.getParent();
                                RelativeLayout modifierSetLayout = (RelativeLayout)checkBoxParent.getParent();
                                Button modifierSetHeadderButton = (Button)modifierSetLayout.getChildAt(0);
                                PurchasableModifierSet modifierSet = (PurchasableModifierSet)modifierSetHeadderButton.getTag();
                                // The maximum is enforced while boxes are ticked. Example: with a
                                // maximum of 2, ticking a third box gives a count of 3, so that
                                // box is unticked again and an alert is shown. The untick fires
                                // this listener once more with isChecked false, which does
                                // nothing.
                                if(isChecked && getCheckedChildCount(checkBoxParent) > modifierSet.getMaxSelectableModsCount()) {
                                    selectedModifierBox.setChecked(false);
                                    String caption = getResources().getString(R.string.modifierSelectionNotCaption);
                                    String messageTemplate = getResources().getString(R.string.maxModifiersNotSelectedMessage);
                                    String message = String.format(messageTemplate, modifierSet.getModifierSetName(), modifierSet.getMaxSelectableModsCount());
                                    TalreroAlertDialog invalidModsSelectedAlert = new TalreroAlertDialog(OrderSelectionActivity.this,caption,message);
                                    invalidModsSelectedAlert.show();
                                }
                            }
                        });
                    }
                    mSetLayout.addView(modifiersLayout);
                    modifiertSelectorMainLayout.addView(mSetLayout, mSetIterator);
                }

                AlertDialog.Builder modifierSetSelector = new AlertDialog.Builder(OrderSelectionActivity.this);
                modifierSetSelector.setCancelable(false);
                modifierSetSelector.setTitle(selectedProductWithMod.getProductName());
                modifierSetSelector.setView(modifiertSelectorMainLayoutScrollView);
                modifierSetSelector.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK checks every set against its minimum and maximum. The first set that
                        // fails shows an alert and returns without calling back, so the task keeps
                        // waiting. The alert's OK shows the same dialog again with its ticks kept.
                        boolean isMandatoryModPresent = false;
                        //Check whether all selection is proper
                        ArrayList<PurchasedModifierSet> selectedMSets = new ArrayList<>();
                        int mSetLytCount = modifiertSelectorMainLayout.getChildCount();
                        for(int mSLIterator = 0; mSLIterator < mSetLytCount; mSLIterator++) {
                            boolean isInvalidModsSelected = false;
                            String errorMessage = null;
                            RelativeLayout childMSetLayout = (RelativeLayout) modifiertSelectorMainLayout.getChildAt(mSLIterator);
                            RelativeLayout modifiersLayout = (RelativeLayout) childMSetLayout.getChildAt(1);
                            int selectedModsCount = getCheckedChildCount(modifiersLayout);
                            PurchasableModifierSet modifierSet = (PurchasableModifierSet)((Button)childMSetLayout.getChildAt(0)).getTag();
                            if(selectedModsCount < modifierSet.getMinSelectableModsCount()) {
                                isInvalidModsSelected = true;
                                String messageTemplate = getResources().getString(R.string.minModifiersNotSelectedMessage);
                                errorMessage = String.format(messageTemplate, modifierSet.getModifierSetName(), modifierSet.getMinSelectableModsCount(), selectedModsCount);
                            }
                            else if(selectedModsCount > modifierSet.getMaxSelectableModsCount()) {
                                isInvalidModsSelected = true;
                                String messageTemplate = getResources().getString(R.string.maxModifiersNotSelectedMessage);
                                errorMessage = String.format(messageTemplate, modifierSet.getModifierSetName(), modifierSet.getMaxSelectableModsCount());
                            }
                            if(!isInvalidModsSelected) {
                                // The mandatory flag is true when any set has a minimum above 0.
                                // Such a set has passed its minimum at this point, so the list of
                                // choices is not empty.
                                if(modifierSet.getMinSelectableModsCount() > 0)
                                    isMandatoryModPresent = true;
                                // Each checked modifier gets the product's quantity, so its line
                                // matches the product line it belongs to.
                                selectedMSets.addAll(getCheckedChildrens(modifiersLayout, quantity));
                            }
                            else {
                                TalreroAlertDialog invalidModsSelectedAlert = new TalreroAlertDialog(OrderSelectionActivity.this,getResources().getString(R.string.invalidModifierSelectedCaption),errorMessage);
                                invalidModsSelectedAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        modifierSetSelectorObject.show();
                                    }
                                });
                                invalidModsSelectedAlert.setCancelable(false);
                                invalidModsSelectedAlert.show();
                                return;
                            }
                        }
                        // An empty choice is sent as null. SelectModifiersTask still builds the
                        // product when no set was mandatory.
                        callerTask.setSelectedModifierSet((selectedMSets.size() > 0) ? selectedMSets : null, isMandatoryModPresent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel sends no modifiers. The flag says whether any set has a minimum above
                    // 0. When one does, SelectModifiersTask drops the product. When every set is
                    // optional, the product is added without modifiers.
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isMandatoryModPresent = false;
                        ArrayList<PurchasedModifierSet> selectedMSets = new ArrayList<>();
                        int mSetLytCount = modifiertSelectorMainLayout.getChildCount();
                        // The loop stops at the first set with a minimum above 0, because one is
                        // enough to set the flag.
                        for(int mSLIterator = 0; !isMandatoryModPresent && mSLIterator < mSetLytCount; mSLIterator++) {
                            RelativeLayout childMSetLayout = (RelativeLayout) modifiertSelectorMainLayout.getChildAt(mSLIterator);
                            PurchasableModifierSet modifierSet = (PurchasableModifierSet)((Button)childMSetLayout.getChildAt(0)).getTag();
                            if(modifierSet.getMinSelectableModsCount() > 0) {
                                isMandatoryModPresent = true;
                            }
                        }
                        callerTask.setSelectedModifierSet(null, isMandatoryModPresent);
                        dialog.dismiss();
                    }
                });
                modifierSetSelectorObject = modifierSetSelector.create();
                modifierSetSelectorObject.show();
            }
        });
    }

    /**
     * Every child of the given layout must be a CheckBox, because each one is cast before its
     * state is read.
     */
    private int getCheckedChildCount(RelativeLayout parentLayout) {
        int count = 0;
        for(int cIterator = 0; cIterator < parentLayout.getChildCount(); cIterator++) {
            CheckBox childCheckBox = (CheckBox)parentLayout.getChildAt(cIterator);
            if(childCheckBox.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each checked box becomes its own PurchasedModifierSet holding one purchased modifier, so two
     * boxes ticked in one set give two entries with the same set name and id.
     */
    private ArrayList<PurchasedModifierSet> getCheckedChildrens(RelativeLayout parentLayout, int quantity) {
        ArrayList<PurchasedModifierSet> selectedMods = new ArrayList<>();
        for(int cIterator = 0; cIterator < parentLayout.getChildCount(); cIterator++) {
            CheckBox childCheckBox = (CheckBox)parentLayout.getChildAt(cIterator);
            Product modifier = (Product)childCheckBox.getTag();
            RelativeLayout checkBoxParent = (RelativeLayout) childCheckBox.getParent();
            RelativeLayout modifierSetLayout = (RelativeLayout) checkBoxParent.getParent();
            Button modifierSetHeadderButton = (Button)modifierSetLayout.getChildAt(0);
            PurchasableModifierSet modifierSet = (PurchasableModifierSet)modifierSetHeadderButton.getTag();
            if(childCheckBox.isChecked()) {
                String modifierSetName = modifierSet.getModifierSetName();
                String modifierSetId = modifierSet.getModifierSetId();
                String modifierShowInPos = modifierSet.getModifierShowInPos();

                int productId = modifier.getProductId();
                String productName  = modifier.getProductName();
                String productDescription  = modifier.getProductDescription();
                String productType = modifier.getProductType();
                String displayGroup  = modifier.getDisplayGroup();
                int categoryId  = modifier.getCategoryId();
                String categoryName  = modifier.getCategoryName();
                ProductCategory category = new ProductCategory(categoryId, categoryName);
                String displayInPos  = modifier.getDisplayInPos();
                boolean cardProduct  = modifier.isCardProduct();
                // The modifier line copies the parent product's quantity, so a quantity of 3 with
                // one topping gives a topping line of 3.
                PurchasedProduct product = new PurchasedProduct(productId, productName, productDescription, productType, quantity, displayGroup
                        , category ,displayInPos, cardProduct);
                selectedMods.add(new PurchasedModifierSet(modifierSetName, modifierSetId, modifierShowInPos, product));
            }
        }
        return selectedMods;
    }

    /**
     * The product is added to the list only when the table gained a new line. When the quantity
     * was merged into an existing row, that row's tag is the list entry, so the list already holds
     * the new quantity.
     */
    private void addProductToOrder(PurchasedProduct product) {
        if (addProductToOrderTable(product)) {
            purchasedFnBProductList.add(product);
        }
    }

    /* Updating Order Table with selected products */
    private boolean addProductToOrderTable(PurchasedProduct product) {
        /*If order table container is hidden then click Down button to show */
        LinearLayout orderTableLayoutWrapper = findViewById(R.id.orderRelLytWrapper);
        // If the order table was collapsed, this clicks the toggle button so the new line is
        // visible.
        if(orderTableLayoutWrapper.getVisibility() == View.GONE) {
            Button resizeProductsLayoutButton = (Button)findViewById(R.id.resizeProductsLayoutButton);
            resizeProductsLayoutButton.performClick();
        }
        // The product must be a PurchasedProductWithModifier or a PurchasedFnBComboProduct.
        // Anything else is cast to the combo type.
        return product instanceof PurchasedProductWithModifier ? addProductWithModifierToOrderTable((PurchasedProductWithModifier)product)
                : addComboProductToOrderTable((PurchasedFnBComboProduct)product);
    }

    /* Updating Order Table with selected combos */
    private boolean addComboProductToOrderTable(PurchasedFnBComboProduct selectedComboProduct) {
        // A combo always gets a new line, which is never editable. Its line id is the row index
        // addRow returns, and that index becomes every child's parent id.
        selectedComboProduct.setParentLineId(-1);       /*no parent*/
        selectedComboProduct.setLineId(addRow(selectedComboProduct, 0, false));
        int parentComboLineId = selectedComboProduct.getLineId();
        ArrayList<PurchasedProductWithModifier> purchasedProducts = selectedComboProduct.getComboProducts();
        for(int ppIterator = 0; purchasedProducts != null && ppIterator < purchasedProducts.size(); ppIterator++) {
            PurchasedProductWithModifier comboProductWithModifier = purchasedProducts.get(ppIterator);
            comboProductWithModifier.setParentLineId(parentComboLineId);
            ArrayList<PurchasedModifierSet > modifierSetList = comboProductWithModifier.getModifierSetList();
            if(modifierSetList == null || modifierSetList.size() == 0) {
                // A combo item without modifiers gets an editable quantity. An item with modifiers
                // is fixed, because changing it would need its modifiers to change too.
                comboProductWithModifier.setLineId(addRow(comboProductWithModifier, 1, true));   /*Second line after combo*/
            }
            else {
                comboProductWithModifier.setLineId(addRow(comboProductWithModifier, 1, false));   /*Second line after combo*/
            }
            int parentProductLineId = comboProductWithModifier.getLineId();
            for(int mSetIterator = 0; modifierSetList != null && mSetIterator < modifierSetList.size(); mSetIterator++) {
                PurchasedProduct modifier = modifierSetList.get(mSetIterator).getSelectedModifier();
                // Example: combo on row 3, its item on row 4 with parent 3, and that item's
                // modifier on row 5 with parent 4.
                modifier.setParentLineId(parentProductLineId);
                modifier.setLineId(addRow(modifier, 2, false));
            }
        }
        ArrayList<PurchasedComboCategory> purchasedCategorySelections = selectedComboProduct.getComboCategoryProducts();
        for(int pcsIterator = 0; purchasedCategorySelections != null && pcsIterator < purchasedCategorySelections.size();
            pcsIterator++) {
            PurchasedComboCategory purchasedCategoryProduct = purchasedCategorySelections.get(pcsIterator);
            ArrayList<PurchasedProductWithModifier> categoryProducts = purchasedCategoryProduct.getComboCategorySelections();
            for(int pccIterator = 0; categoryProducts != null && pccIterator < categoryProducts.size(); pccIterator++) {
                PurchasedProductWithModifier purchasedCategoryProductItem = categoryProducts.get(pccIterator);
                // Category choices hang directly under the combo line, like the combo's fixed
                // items.
                purchasedCategoryProductItem.setParentLineId(parentComboLineId);
                ArrayList<PurchasedModifierSet> modifierSetList = purchasedCategoryProductItem.getModifierSetList();
                if (modifierSetList == null || modifierSetList.size() == 0) {
                    purchasedCategoryProductItem.setLineId(addRow(purchasedCategoryProductItem, 1, true));   /*Second line after combo*/
                } else {
                    purchasedCategoryProductItem.setLineId(addRow(purchasedCategoryProductItem, 1, false));   /*Second line after combo*/
                }
                int categoryProductParentLineId = purchasedCategoryProductItem.getLineId();
                for(int mSetIterator = 0; modifierSetList != null && mSetIterator < modifierSetList.size(); mSetIterator++) {
                    PurchasedProduct modifier = modifierSetList.get(mSetIterator).getSelectedModifier();
                    modifier.setParentLineId(categoryProductParentLineId);
                    modifier.setLineId(addRow(modifier, 2, false));
                }
            }
        }
        // Combos are never merged with existing lines, so the caller always appends them to the
        // list.
        return true;
    }

    /* Updating Order Table with a selected product and its modifiers */
    private boolean addProductWithModifierToOrderTable(PurchasedProductWithModifier selectedProduct) {
        boolean isProductAddedToTable = false;
        // A product with modifiers always gets its own fixed line and its modifiers as level-1
        // children, since two such lines may carry different choices.
        if(selectedProduct.getModifierSetList() != null && selectedProduct.getModifierSetList().size() > 0) {
            selectedProduct.setParentLineId(-1);       /*no parent*/
            selectedProduct.setLineId(addRow(selectedProduct, 0, false));
            int parentProductLineId = selectedProduct.getLineId();
            ArrayList<PurchasedModifierSet> modifierSetList = selectedProduct.getModifierSetList();
            for(int mSetIterator = 0; modifierSetList != null && mSetIterator < modifierSetList.size(); mSetIterator++) {
                PurchasedProduct modifier = modifierSetList.get(mSetIterator).getSelectedModifier();
                modifier.setParentLineId(parentProductLineId);
                modifier.setLineId(addRow(modifier, 1, false));
            }
            isProductAddedToTable = true;
        }
        else {
            /*Iterate over table. If any stand alone row is equal to this product, then update its qty.
             * Else, create new row.
             */
            boolean isQtyIncremented = false;
            TableLayout orderTableLayout = (TableLayout) findViewById(R.id.OrderTableInOrderSelection);
            // Starts after the header and stops after the first merge, so at most one existing
            // line grows.
            for (int tRowIterator = 1; !isQtyIncremented && tRowIterator < orderTableLayout.getChildCount(); tRowIterator++) {
                TableRow row = (TableRow)orderTableLayout.getChildAt(tRowIterator);
                Object rowObject = row.getTag();
                if(rowObject instanceof PurchasedProductWithModifier) {
                    PurchasedProductWithModifier rowProduct = (PurchasedProductWithModifier) rowObject;
                    // Only a stand-alone line of the same product id with a null modifier list and
                    // a non-null product type can absorb the new quantity.
                    if(rowProduct.getProductType() != null && rowProduct.getProductId() == selectedProduct.getProductId() && rowProduct.getModifierSetList() == null) {
                        // Skips combo items of the same id, so adding the product alone never
                        // changes a combo's contents.
                        if(rowProduct.getParentLineId() != -1)
                            continue;
                        // Example: a Tea line with quantity 2 plus a new Tea of quantity 1 becomes
                        // 3, and false is returned so no second line is added.
                        int updatedQuantity = rowProduct.getProductQuantity() + selectedProduct.getProductQuantity();
                        rowProduct.setProductQuantity(updatedQuantity);
                        // Child 3 is the quantity field, after the checkbox, name and price cells.
                        TextView qtyEntryField = (TextView) row.getChildAt(3);
                        qtyEntryField.setText(String.valueOf(rowProduct.getProductQuantity()));
                        isQtyIncremented = true;
                    }
                }
            }
            if(!isQtyIncremented) {
                selectedProduct.setParentLineId(-1);       /*no parent*/
                selectedProduct.setLineId(addRow(selectedProduct, 0, true));
                isProductAddedToTable = true;
            }
        }
        return isProductAddedToTable;
    }

    private int addRow(PurchasedProduct product, int productLevel, Boolean isQtyEditable) {
        // Levels 1 and 2 indent the name with an arrow prefix. Level 0 and any other level show
        // the plain name.
        String level = getLevel(productLevel);
        TableLayout orderTableLayout = (TableLayout) findViewById(R.id.OrderTableInOrderSelection);
        // The current row count is the index of the new row and is returned as its line id. With
        // only the header present, the first line gets 1. This holds because rows are only
        // appended and the table is rebuilt after removals.
        int rowCount = orderTableLayout.getChildCount();
        TableRow tableRow = new TableRow(this);
        tableRow.setId(rowCount);
        tableRow.setBackgroundColor(Color.GRAY);
        tableRow.setGravity(Gravity.CENTER);
        TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tableRowLayoutParams.setMargins(2, 2, 2, 2);
        tableRow.setLayoutParams(tableRowLayoutParams);
        TableRow.LayoutParams checkBoxParam = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        checkBoxParam.setMargins(0, 0, 0, 1);
        checkBoxParam.gravity = Gravity.CENTER;
        CheckBox deleteItemCheckBox = new CheckBox(this);
        deleteItemCheckBox.setLayoutParams(checkBoxParam);
        // The delete handler reads this guid from column 0 to remove the line from the order list.
        deleteItemCheckBox.setTag(product.getGuid());
        tableRow.addView(deleteItemCheckBox);
        TextView selectedItemName = new TextView(this);
        selectedItemName.setWidth(getResources().getDimensionPixelSize(R.dimen.oSelection_oTable_ItemName_width));
        selectedItemName.setText(level + product.getProductName());
        TextView selectedItemPrice = new TextView(this);
        selectedItemPrice.setWidth(getResources().getDimensionPixelSize(R.dimen.oSelection_oTable_ItemPrice_width));
        // Rounded half-up to two places and printed as a double, so 3.456 shows as 3.46 and 2.5
        // shows as 2.5.
        selectedItemPrice.setText(currencySymbol + " " + String.valueOf(round(product.getProductPurchasePrice(), 2)));
        EditText selectedItemQty = new EditText(this);
        selectedItemQty.setInputType(InputType.TYPE_CLASS_NUMBER);
        selectedItemQty.setWidth(getResources().getDimensionPixelSize(R.dimen.oSelection_oTable_ItemQty_width));
        selectedItemQty.setText(String.valueOf(product.getProductQuantity()));
        // An editable quantity field opens the quantity dialog when it gains focus. A fixed one
        // can't take focus, so it never opens the dialog.
        if(isQtyEditable) {
            selectedItemQty.setOnFocusChangeListener(new QtyFocusChangeListener());
        }
        else {
            selectedItemQty.setFocusable(false);
        }
        TextView itemNameView = applyEffectsToView(selectedItemName);
        // applyEffectsToView centers text, so the name is set back to left alignment afterwards.
        itemNameView.setGravity(Gravity.LEFT);
        tableRow.addView(itemNameView);
        tableRow.addView(applyEffectsToView(selectedItemPrice));
        tableRow.addView(applyEffectsToView(selectedItemQty));
        // The row keeps its product so the merge search, the quantity listener and the parent-row
        // lookups can reach it.
        tableRow.setTag(product);
        orderTableLayout.addView(tableRow, rowCount);
        return rowCount;
    }

    private String getLevel(int productLevel) {
        String level = "";
        // Only levels 1 and 2 have a prefix, so level 0 and any other level leave the name
        // unindented.
        switch (productLevel) {
            case 1:
                level = "->";
                break;
            case 2:
                level = "-->";
                break;
        }
        return level;
    }

    private void clearFocus(EditText qtyEntryField) {
        // Focus moves to the display group list so the same quantity field can regain focus later
        // and fire its listener again.
        qtyEntryField.clearFocus();
        ListView displayGroupListView = findViewById(R.id.displayGroupListView);
        displayGroupListView.requestFocus();
    }

    /* Function to call Order Confirm Activity */
    private void callConfirmOrderActivity() {
        // Entry 0 holds the products and entry 1 holds the combos. onCreate reads them back under
        // the same keys when the confirm screen returns here.
        String[] productGsonStrings = purchasedFnBProductList.getGsonString();
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra("PRODUCTS", productGsonStrings[0]);
        intent.putExtra("COMBOS", productGsonStrings[1]);
        intent.putExtra("facilityTable", facilityTableInfo);
        startActivity(intent);
    }

    /* Alternate toggling on click of "UP" Button */
    public void    resizeLayout(View view) {
        /*Fetch the Items Grid Layout, Order Table Layout and depending upon visibility, make it visible/ invisible */
        LinearLayout productsGridLayout = (LinearLayout) findViewById(R.id.productsGridLayoutWrapper);
        LinearLayout orderTableLayout = (LinearLayout) findViewById(R.id.orderRelLytWrapper);
        Button resizeOrderTableButton = (Button) findViewById(R.id.resizeOrderTableButton);
        Button resizeProductsLayoutButton = (Button) findViewById(R.id.resizeProductsLayoutButton);
        // Each button hides or shows the other pane and also the other button. While one pane is
        // collapsed, only the button that can restore it is visible, so both panes are never
        // hidden at once. Example: tapping the order-table button while the grid is visible hides
        // the grid and the products button and shows a down arrow.
        if (view.getId() == resizeOrderTableButton.getId()) {
            if (productsGridLayout.getVisibility() == View.VISIBLE) {
                productsGridLayout.setVisibility(View.GONE);
                resizeProductsLayoutButton.setVisibility(View.GONE);
                resizeOrderTableButton.setText(getResources().getString(R.string.downArrow));
            } else {
                productsGridLayout.setVisibility(View.VISIBLE);
                resizeProductsLayoutButton.setVisibility(View.VISIBLE);
                resizeOrderTableButton.setText(getResources().getString(R.string.upArrow));
            }
        } else if (view.getId() == resizeProductsLayoutButton.getId()) {
            if (orderTableLayout.getVisibility() == View.VISIBLE) {
                orderTableLayout.setVisibility(View.GONE);
                resizeOrderTableButton.setVisibility(View.GONE);
                resizeProductsLayoutButton.setText(getResources().getString(R.string.upArrow));
            } else {
                orderTableLayout.setVisibility(View.VISIBLE);
                resizeOrderTableButton.setVisibility(View.VISIBLE);
                resizeProductsLayoutButton.setText(getResources().getString(R.string.downArrow));
            }
        }
    }

    /* Function to round the decimal places for Price */
    private Double round(Double d, int decimalPlace) {
        // Going through Double.toString keeps the decimal digits as printed. The value 2.675
        // becomes "2.675" and rounds to 2.68, where the exact binary value would give 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /* Handling on pressing device back button. */
    @Override
    public void onBackPressed() {
        // The dialog is shown without calling super, so the back key never leaves this screen.
        TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(OrderSelectionActivity.this, getResources().getString(R.string.BackButtonCaption),
                getResources().getString(R.string.BackButtonMessage));
        backButtonDBox.show();
    }

    /*Return Main Product in Combo*/
    private ComboProductWithModifier getMainProductInCombo(ComboProduct product, int mainProductId) {
        ComboProductWithModifier actualProduct = null;
        ArrayList<ComboProductWithModifier> comboMainProducts = product.getComboProducts();
        // Searches only the combo's fixed items. A null result tells QtyFocusChangeListener that
        // the product came from one of the combo's categories.
        for(int cMPIterator = 0; comboMainProducts != null && cMPIterator < comboMainProducts.size(); cMPIterator++) {
            ComboProductWithModifier comboMainProduct = comboMainProducts.get(cMPIterator);
            if(comboMainProduct.getProductId() == mainProductId) {
                actualProduct = comboMainProduct;
                break;
            }
        }
        return actualProduct;
    }

    private ComboProduct getCombo(int comboProductId) {
        // The catalog entry for this id must be a ComboProduct, because it is cast without a
        // check.
        return (ComboProduct) productList.getProductById(comboProductId);
    }

    /** Return an extra purchasable product of quantity 1, built from the product list entry for the given id. */
    private PurchasedProduct getExtraProduct(int productId) {
        Product selectedProduct = productList.getProductById(productId);
        int selectedProductId = selectedProduct.getProductId();
        String productName  = selectedProduct.getProductName();
        String productDescription  = selectedProduct.getProductDescription();
        String productType = selectedProduct.getProductType();
        int displayGroupId  = selectedProduct.getDisplayGroupId();
        String displayGroup  = selectedProduct.getDisplayGroup();
        int categoryId  = selectedProduct.getCategoryId();
        String categoryName  = selectedProduct.getCategoryName();
        ProductCategory category = new ProductCategory(categoryId, categoryName);
        // The price is stored as a string and parsed here. A value that isn't numeric throws
        // NumberFormatException.
        double price = Double.parseDouble(selectedProduct.getProductPrice());
        double taxPercentage = selectedProduct.getTaxPercentage();
        double purchasePrice = Double.parseDouble(selectedProduct.getProductPrice());
        // Built with quantity 1 and no modifiers. Every caller sets the overflow quantity on it
        // afterwards.
        return new PurchasedProductWithModifier(selectedProductId, productName, productDescription, productType,
                displayGroupId, displayGroup, category, 1, price, taxPercentage, purchasePrice, null);
    }

    /** Return a combo component product, built from the product list entry for the given id, with the given purchasable quantity. */
    private ComboProductWithModifier getComboProductWithModifier(int productId, int purchasibleQuantity) {
        ProductWithModifier selectedProduct = (ProductWithModifier)productList.getProductById(productId);
        int selectedProductId = selectedProduct.getProductId();
        String productName  = selectedProduct.getProductName();
        String productDescription  = selectedProduct.getProductDescription();
        String productType = selectedProduct.getProductType();
        String productPrice = selectedProduct.getProductPrice();
        double taxPercentage = selectedProduct.getTaxPercentage();
        String buttonColor  = selectedProduct.getButtonColor();
        String textColor  = selectedProduct.getTextColor();
        int displayGroupId = selectedProduct.getDisplayGroupId();
        String displayGroup = selectedProduct.getDisplayGroup();
        int categoryId = selectedProduct.getCategoryId();
        String categoryName = selectedProduct.getCategoryName();
        ProductCategory category = new ProductCategory(categoryId, categoryName);
        String displayInPos = selectedProduct.getDisplayInPos();
        String productImageFileName = selectedProduct.getProductImageFileName();
        ArrayList<PurchasableModifierSet> modifierSetList = selectedProduct.getModifierSetList();
        // The card flag is always false for combo items built here. The given quantity is how many
        // this item may hold inside the combo.
        return new ComboProductWithModifier(selectedProductId, productName, productDescription, productType, productPrice
                , taxPercentage, buttonColor, textColor, displayGroupId, displayGroup, category, displayInPos
                , false, productImageFileName, modifierSetList, purchasibleQuantity);
    }

    /** Handle selected OrderLine Quantity Change/Deletion. This is Received as task call-back for UpdateProductTask */
    private void handleUpdateProductResponse(PurchasedProductWithModifier selectedActualProduct, PurchasedProductWithModifier updatableProduct, TableRow selectedViewRow, int selectedQty) {
        // The current quantity is read from the row's field, child 3, and not from the product
        // object.
        EditText qtyEntryField =  (EditText)selectedViewRow.getChildAt(3);
        int existingQty = Integer.parseInt(qtyEntryField.getText().toString());
        // A null modifier list on the new product means nothing was chosen, so only the existing
        // line's quantity changes. Otherwise the new product, built with the new quantity and
        // modifiers, takes the old entry's place in the list, and the table is rebuilt so its
        // modifier rows appear.
        if(selectedActualProduct.getModifierSetList() == null) {
            if (existingQty != selectedQty) {
                updatableProduct.setProductQuantity(selectedQty);
                qtyEntryField.setText(String.valueOf(selectedQty));
            }
        }
        else {
            selectedActualProduct.setProductQuantity(selectedQty);
            // The old entry is found with indexOf, so the row's tagged product must still be in
            // the list.
            int indexToUpdate = purchasedFnBProductList.indexOf(updatableProduct);
            purchasedFnBProductList.set(indexToUpdate, selectedActualProduct);
            createOrderTableLayout();
        }
    }

    /** Update Order table with all products */
    private void updateOrderTable() {
        // Calls addProductToOrderTable and not addProductToOrder, so replaying the list draws its
        // lines without adding the entries again.
        if (purchasedFnBProductList != null) {
            int noOfOrders = purchasedFnBProductList.size();
            for (int i = 0; i < noOfOrders; i++) {
                addProductToOrderTable(purchasedFnBProductList.get(i));
            }
        }
    }

    /** Handle selected OrderLine Quantity Change/Deletion. This is Received as task call-back for UpdateComboTask */
    private void handleUpdateComboProductResponse(PurchasedFnBComboProduct parentCombo, PurchasedProductWithModifier comboSelectedMainProduct
            , PurchasedProductWithModifier updatableProduct, TableRow selectedViewRow, PurchasedProductWithModifier extraProduct
            , int selectedQty, int permissibleProductQty) {
        // The existing quantity comes from the product object, while the field is updated only in
        // the branch without modifiers.
        EditText qtyEntryField =  (EditText)selectedViewRow.getChildAt(3);
        int existingQty = updatableProduct.getProductQuantity();
        if(comboSelectedMainProduct.getModifierSetList() == null) {
            if (selectedQty != existingQty) {
                // The combo item is capped at its allowed quantity. Example: allowed 2 and 5
                // entered gives a line of 2, and the extra product chosen for the other 3 is added
                // as its own order line.
                if (selectedQty <= permissibleProductQty) {
                    updatableProduct.setProductQuantity(selectedQty);
                    qtyEntryField.setText(String.valueOf(selectedQty));
                }
                if (selectedQty > permissibleProductQty) {
                    updatableProduct.setProductQuantity(permissibleProductQty);
                    qtyEntryField.setText(String.valueOf(permissibleProductQty));
                    addProductToOrder(extraProduct);
                }
            }
        }
        else {
            // With modifiers, the newly chosen item gets the capped quantity and takes the old
            // item's place in the combo. Any extra product goes straight into the list, and the
            // rebuild draws everything.
            if (selectedQty != existingQty) {
                if (selectedQty <= permissibleProductQty) {
                    comboSelectedMainProduct.setProductQuantity(selectedQty);
                } else if (selectedQty > permissibleProductQty) {
                    comboSelectedMainProduct.setProductQuantity(permissibleProductQty);
                }
            }
            /** Replace the old product with the newly selected product in the combo */
            parentCombo.getComboProducts().set(parentCombo.getComboProducts().indexOf(updatableProduct), comboSelectedMainProduct);
            if(extraProduct != null) {
                purchasedFnBProductList.add(extraProduct);
            }
            createOrderTableLayout();
        }
    }

    /** Handle selected OrderLine Quantity Change/Deletion. This call back is for UpdateComboTask */
    private void handleUpdateComboCategoryProductResponse(PurchasedFnBComboProduct product, PurchasedComboCategory categoryOfProduct, PurchasedProductWithModifier comboSelectedMainProduct
            , PurchasedProductWithModifier updatableProduct, TableRow selectedViewRow, PurchasedProductWithModifier extraProduct, int selectedQty) {
        EditText qtyEntryField =  (EditText)selectedViewRow.getChildAt(3);
        int existingQty = updatableProduct.getProductQuantity();
        // The limit applies to the whole category, not to one item. getSelectedQuantity is the
        // running total across the category's chosen items.
        int categoryPermissibleQty = categoryOfProduct.getPurchasableQuantity();
        int totalSelectedQty = categoryOfProduct.getSelectedQuantity();
        if(comboSelectedMainProduct.getModifierSetList() == null) {
            if (selectedQty != existingQty) {
                // Lowering a quantity always succeeds and lowers the category total by the same
                // amount. Example: 2 to 1 with a total of 3 gives a total of 2.
                if (selectedQty < existingQty) {
                    int diff = selectedQty - existingQty;
                    categoryOfProduct.setSelectedQuantity(totalSelectedQty + diff);
                    updatableProduct.setProductQuantity(selectedQty);
                    qtyEntryField.setText(String.valueOf(selectedQty));
                } else if (selectedQty > existingQty) {
                    int diff = selectedQty - existingQty;
                    int updatedTotalSelectedQty = diff + totalSelectedQty;
                    // Raising past the limit gives the item only the room that is left. Example:
                    // limit 3, total 3, item 1 to 3 gives diff 2 and new total 5, so the item
                    // stays 1 + (3 - 3) = 1, the total stays 3 and the extra product is added.
                    if (updatedTotalSelectedQty > categoryPermissibleQty) {
                        int productQty = updatableProduct.getProductQuantity() + (categoryPermissibleQty - totalSelectedQty);
                        updatableProduct.setProductQuantity(productQty);
                        qtyEntryField.setText(String.valueOf(productQty));
                        categoryOfProduct.setSelectedQuantity(categoryPermissibleQty);
                        addProductToOrder(extraProduct);
                    } else if (updatedTotalSelectedQty <= categoryPermissibleQty) {
                        updatableProduct.setProductQuantity(selectedQty);
                        qtyEntryField.setText(String.valueOf(selectedQty));
                        categoryOfProduct.setSelectedQuantity(updatedTotalSelectedQty);
                    }
                }
            }
        }
        else {
            if (selectedQty != existingQty) {
                if (selectedQty < existingQty) {
                    comboSelectedMainProduct.setProductQuantity(selectedQty);
                    int diff = selectedQty - existingQty;
                    categoryOfProduct.setSelectedQuantity(totalSelectedQty + diff);
                }
                else if (selectedQty > existingQty) {
                    int diff = selectedQty - existingQty;
                    int updatedTotalSelectedQty = diff + totalSelectedQty;
                    if (updatedTotalSelectedQty > categoryPermissibleQty) {
                        int productQty = updatableProduct.getProductQuantity() + (categoryPermissibleQty - totalSelectedQty);
                        comboSelectedMainProduct.setProductQuantity(productQty);
                        categoryOfProduct.setSelectedQuantity(categoryPermissibleQty);
                    } else if (updatedTotalSelectedQty <= categoryPermissibleQty) {
                        comboSelectedMainProduct.setProductQuantity(selectedQty);
                        categoryOfProduct.setSelectedQuantity(updatedTotalSelectedQty);
                    }
                }
            }
            // The chosen item takes the old one's place in the category's list, found with
            // indexOf, and the table is rebuilt to show its modifiers.
            categoryOfProduct.getComboCategorySelections().set(categoryOfProduct.getComboCategorySelections().indexOf(updatableProduct), comboSelectedMainProduct);
            if(extraProduct != null) {
                purchasedFnBProductList.add(extraProduct);
            }
            createOrderTableLayout();
        }
    }

    /*Listener for editable EditText(Qty) in Order Table*/
    private class QtyFocusChangeListener implements View.OnFocusChangeListener {
        /**
         * One listener per editable row. Its fields are filled when focus arrives and read by that
         * dialog's buttons.
         */
        PurchasedComboCategory productCategory;
        ComboProductWithModifier actualComboMainProduct;
        AlertDialog alertDialog;
        Boolean isComboMainProduct;
        int categoryIndexInCombo = 0;
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only gaining focus opens the dialog. Losing focus does nothing.
            if(hasFocus) {
                TableLayout orderTableLayout = (TableLayout)findViewById(R.id.OrderTableInOrderSelection);
                final EditText quantityEntryField = (EditText)view;
                final TableRow selectedViewRow = (TableRow) quantityEntryField.getParent();
                final int existingQty = Integer.parseInt(quantityEntryField.getText().toString());
                final EditText quantityValuePicker = new EditText(OrderSelectionActivity.this);
                quantityValuePicker.setGravity(Gravity.CENTER);
                quantityValuePicker.setInputType(InputType.TYPE_CLASS_NUMBER);
                quantityValuePicker.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                // The keyboard's Done key presses the dialog's OK button.
                quantityValuePicker.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if(actionId == EditorInfo.IME_ACTION_DONE) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        }
                        return false;
                    }
                });
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OrderSelectionActivity.this);
                alertDialogBuilder.setTitle("Enter Quantity");
                alertDialogBuilder.setView(quantityValuePicker);
                // Only PurchasedProductWithModifier lines get an editable quantity, so the cast
                // holds for rows that reach here.
                final PurchasedProductWithModifier product =  (PurchasedProductWithModifier)selectedViewRow.getTag();

                /**Stand-alone product*/
                if(product.getParentLineId() == -1) {
                    // The catalog entry shows whether the product offers modifier sets, even when
                    // this line was added without any.
                    final ProductWithModifier actualProduct = (ProductWithModifier)productList.getProductById(product.getProductId());
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    clearFocus(quantityEntryField);
                                    if(quantityValuePicker.getText().toString().compareTo("") != 0) {
                                        int selectedQty = Integer.parseInt(quantityValuePicker.getText().toString());
                                        // Empty input and 0 are ignored. Lines are removed only
                                        // through the delete checkboxes.
                                        if(selectedQty != 0) {
                                            // If the catalog product has modifier sets, the
                                            // modifier pop-up opens again for the new quantity
                                            // through UpdateProductTask. Otherwise only the
                                            // quantity changes.
                                            if(actualProduct.getModifierSetList() != null && actualProduct.getModifierSetList().size() > 0) {
                                                UpdateProductTask updateProductTask = new UpdateProductTask();
                                                updateProductTask.execute(product, actualProduct, selectedViewRow, selectedQty);
                                            }
                                            else {
                                                if(existingQty != selectedQty) {
                                                    product.setProductQuantity(selectedQty);
                                                    quantityEntryField.setText(String.valueOf(selectedQty));
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            clearFocus(quantityEntryField);
                                            dialog.cancel();
                                        }
                                    });
                }
                /**Combo child product*/
                else {
                    // A combo item with chosen modifiers can't be edited here, so focus is cleared
                    // and no dialog is shown.
                    if(product.getModifierSetList() != null && product.getModifierSetList().size() != 0) {
                        clearFocus(quantityEntryField);
                        return;
                    }
                    else {
                        int parentLineId = product.getParentLineId();
                        // The parent id is used as a row index, which holds because line ids are
                        // row indexes, renewed on each rebuild.
                        final TableRow parentRow = (TableRow) orderTableLayout.getChildAt(parentLineId);
                        final PurchasedFnBComboProduct parentCombo = (PurchasedFnBComboProduct) parentRow.getTag();
                        ComboProduct actualParentCombo = getCombo(parentCombo.getProductId());
                        actualComboMainProduct = getMainProductInCombo(actualParentCombo, product.getProductId());
                        // Not one of the combo's fixed items, so the combo's categories are
                        // searched for the product. The break ends only the inner loop, so later
                        // categories are still checked.
                        if (actualComboMainProduct == null) {
                            isComboMainProduct = false;
                            ArrayList<ComboProductCategory> comboCategories = actualParentCombo.getComboSelectionList();
                            for (int cIterator = 0; cIterator < comboCategories.size(); cIterator++) {
                                ComboProductCategory comboCategory = comboCategories.get(cIterator);
                                ArrayList<ProductWithModifier> categoryProducts = productList.getCategoryProducts(comboCategory.getCategoryId());
                                for (int cpIterator = 0; cpIterator < categoryProducts.size(); cpIterator++) {
                                    ProductWithModifier comboCategoryProduct = categoryProducts.get(cpIterator);
                                    if (product.getProductId() == comboCategoryProduct.getProductId()) {
                                        actualComboMainProduct = getComboProductWithModifier(comboCategoryProduct.getProductId(), comboCategory.getPurchasableQuantity());
                                        categoryIndexInCombo = cIterator;
                                        break;
                                    }
                                }
                            }
                            // The purchased categories are built in the same order as the combo's
                            // category list in ProcessComboTask, so the same index finds this
                            // product's category.
                            productCategory = parentCombo.getComboCategoryProducts().get(categoryIndexInCombo);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            clearFocus(quantityEntryField);
                                            if(quantityValuePicker.getText().toString().compareTo("") != 0) {
                                                int selectedQty = Integer.parseInt(quantityValuePicker.getText().toString());
                                                if(selectedQty != 0) {
                                                    // A non-null modifier list on the catalog item sends
                                                    // the change through UpdateComboTask so modifiers
                                                    // can be chosen for the new quantity.
                                                    if(actualComboMainProduct.getModifierSetList() != null) {
                                                        UpdateComboTask updateComboTask = new UpdateComboTask();
                                                        updateComboTask.execute(isComboMainProduct, parentCombo, productCategory, actualComboMainProduct, selectedViewRow, selectedQty);
                                                    }
                                                    else {
                                                        int categoryPermissibleQty = productCategory.getPurchasableQuantity();
                                                        int totalSelectedQty = productCategory.getSelectedQuantity();
                                                        // The same arithmetic as
                                                        // handleUpdateComboCategoryProductResponse, done
                                                        // here without a background task. Example: limit 3,
                                                        // total 3, item 2 to 4 gives new total 5, so the
                                                        // item stays 2 and an extra line of 2 is added.
                                                        if(selectedQty != existingQty) {
                                                            if (selectedQty < existingQty) {
                                                                int diff = selectedQty - existingQty;
                                                                productCategory.setSelectedQuantity(totalSelectedQty + diff);
                                                                product.setProductQuantity(selectedQty);
                                                                quantityEntryField.setText(String.valueOf(selectedQty));
                                                            } else if (selectedQty > existingQty) {
                                                                int diff = selectedQty - existingQty;
                                                                int updatedTotalSelectedQty = diff + totalSelectedQty;
                                                                if (updatedTotalSelectedQty > categoryPermissibleQty) {
                                                                    int productQty = product.getProductQuantity() + (categoryPermissibleQty - totalSelectedQty);
                                                                    product.setProductQuantity(productQty);
                                                                    quantityEntryField.setText(String.valueOf(productQty));
                                                                    productCategory.setSelectedQuantity(categoryPermissibleQty);
                                                                    PurchasedProduct extraProduct = getExtraProduct(product.getProductId());
                                                                    extraProduct.setProductQuantity(updatedTotalSelectedQty - categoryPermissibleQty);
                                                                    addProductToOrder(extraProduct);
                                                                } else if (updatedTotalSelectedQty <= categoryPermissibleQty) {
                                                                    product.setProductQuantity(selectedQty);
                                                                    quantityEntryField.setText(String.valueOf(selectedQty));
                                                                    productCategory.setSelectedQuantity(updatedTotalSelectedQty);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    clearFocus(quantityEntryField);
                                                    dialog.cancel();
                                                }
                                            });
                        }
                        else {
                            isComboMainProduct = true;
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            clearFocus(quantityEntryField);
                                            if(quantityValuePicker.getText().toString().compareTo("") != 0) {
                                                int selectedQty = Integer.parseInt(quantityValuePicker.getText().toString());
                                                if(selectedQty != 0) {
                                                    if(actualComboMainProduct.getModifierSetList() != null) {
                                                        UpdateComboTask updateComboTask = new UpdateComboTask();
                                                        updateComboTask.execute(isComboMainProduct, parentCombo, actualComboMainProduct, selectedViewRow, selectedQty);
                                                    }
                                                    else {
                                                        if(existingQty != selectedQty) {
                                                            // The fixed item's own limit applies. Example: limit
                                                            // 1 and 3 entered gives a line of 1 and an extra
                                                            // stand-alone line of 2.
                                                            int comboPermissibleQty = actualComboMainProduct.getPurchasableQuantity();
                                                            if (selectedQty <= comboPermissibleQty) {
                                                                product.setProductQuantity(selectedQty);
                                                                quantityEntryField.setText(String.valueOf(selectedQty));
                                                            }
                                                            if (selectedQty > comboPermissibleQty) {
                                                                product.setProductQuantity(comboPermissibleQty);
                                                                quantityEntryField.setText(String.valueOf(comboPermissibleQty));
                                                                PurchasedProduct extraProduct = getExtraProduct(product.getProductId());
                                                                extraProduct.setProductQuantity(selectedQty - comboPermissibleQty);
                                                                addProductToOrder(extraProduct);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    clearFocus(quantityEntryField);
                                                    dialog.cancel();
                                                }
                                            });
                        }
                    }
                }
                // The dialog is built after one of the branches above has set its buttons. The
                // early return leaves no dialog.
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /*Watcher for the quantity fields in the combo category pop-up*/
    private class DialogueQtyTextWatcher implements TextWatcher {
        int oldQuantity;
        private EditText mEditText;

        public DialogueQtyTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the value before each edit, with an empty field counted as 0.
            oldQuantity = (mEditText.getText().toString().compareTo("") == 0) ? 0 : Integer.parseInt(mEditText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            ProductWithModifier product = (ProductWithModifier) mEditText.getTag();
            try {
                int enteredQuantity = Integer.parseInt(mEditText.getText().toString());
                if (enteredQuantity == 0) {
                    mEditText.setText("");
                } else {
                    selectedComboProductsList.put(product, enteredQuantity);
                }
            } catch (NumberFormatException e) {
                /*Empty field removes the product from the selection*/
                selectedComboProductsList.remove(product);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /*UpdateComboTask - called on focus changed listener when qty was changed for a combo product (main or category) having modifiers*/
    private class UpdateComboTask extends AsyncTask<Object, String, Object> {
        /**
         * The Boolean flag is cleared by setSelectedProduct from ProcessProductWithModifierTask's
         * onPostExecute while doInBackground polls it every 100 ms.
         */
        UpdateComboTask updateComboTask;
        int existingQty;
        int selectedQty;
        ComboProductWithModifier actualProduct;
        PurchasedComboCategory categoryOfProduct;
        PurchasedProductWithModifier comboSelectedMainProduct = null;
        PurchasedProductWithModifier selectedActualProduct = null;
        PurchasedProductWithModifier updatableProduct;
        PurchasedProductWithModifier extraProduct = null;
        Boolean waitForProductSelection;
        TableRow selectedViewRow;
        EditText qtyEntryField;
        PurchasedFnBComboProduct parentCombo;
        int permissibleProductQty;
        Boolean isComboMainProduct;

        /**Called from 'ProcessProductWithModifierTask' task execution*/
        public void setSelectedProduct(PurchasedProduct product) {
            selectedActualProduct = (PurchasedProductWithModifier)product;
            waitForProductSelection = false;
        }

        @Override
        protected Object doInBackground(Object... params) {
            updateComboTask = this;
            isComboMainProduct = (Boolean) params[0];
            // The Boolean decides how the remaining parameters are read. Fixed items pass four
            // more values, and category items also pass their category.
            if(isComboMainProduct) {
                parentCombo = (PurchasedFnBComboProduct) params[1];
                actualProduct = (ComboProductWithModifier) params[2];
                selectedViewRow = (TableRow) params[3];
                selectedQty = (int) params[4];
                updatableProduct = (PurchasedProductWithModifier) selectedViewRow.getTag();
                qtyEntryField = (EditText) selectedViewRow.getChildAt(3);
                existingQty = Integer.parseInt(qtyEntryField.getText().toString());
                permissibleProductQty = actualProduct.getPurchasableQuantity();
                waitForProductSelection = true;
                // The modifier pop-up quantity is the new value capped at the limit, or the old
                // value when nothing changed. Example: limit 2, existing 1, selected 5 gives a
                // first pop-up for 2.
                if (selectedQty < existingQty) {
                    onProgressUpdate(String.valueOf(selectedQty));
                } else if (selectedQty > existingQty) {
                    if (selectedQty < permissibleProductQty) {
                        onProgressUpdate(String.valueOf(selectedQty));
                    } else
                        onProgressUpdate(String.valueOf(permissibleProductQty));
                } else
                    onProgressUpdate(String.valueOf(existingQty));
                // Waits for the first pop-up's result before deciding whether an extra product is
                // needed.
                while (waitForProductSelection) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                comboSelectedMainProduct = selectedActualProduct;
                // Above the limit, a second pop-up builds a stand-alone extra for the rest. In the
                // example, 5 - 2 = 3.
                if (selectedQty > permissibleProductQty) {
                    waitForProductSelection = true;
                    onProgressUpdate(String.valueOf((selectedQty - permissibleProductQty)));
                    while (waitForProductSelection) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    extraProduct = selectedActualProduct;
                }
            }
            else {
                parentCombo = (PurchasedFnBComboProduct) params[1];
                categoryOfProduct = (PurchasedComboCategory) params[2];
                actualProduct = (ComboProductWithModifier) params[3];
                selectedViewRow = (TableRow) params[4];
                selectedQty = (int) params[5];
                updatableProduct = (PurchasedProductWithModifier) selectedViewRow.getTag();
                qtyEntryField =  (EditText)selectedViewRow.getChildAt(3);
                existingQty = Integer.parseInt(qtyEntryField.getText().toString());
                // For a category item the limit is the category's, and the overflow below is
                // measured against the category's running total.
                permissibleProductQty = categoryOfProduct.getPurchasableQuantity();
                int totalSelectedQty = categoryOfProduct.getSelectedQuantity();
                waitForProductSelection = true;
                if(selectedQty < existingQty) {
                    onProgressUpdate(String.valueOf(selectedQty));
                }
                else if(selectedQty > existingQty) {
                    if (selectedQty < permissibleProductQty) {
                        onProgressUpdate(String.valueOf(selectedQty));
                    } else
                        onProgressUpdate(String.valueOf(permissibleProductQty));
                } else onProgressUpdate(String.valueOf(existingQty));
                while(waitForProductSelection) {
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException e) {}
                }
                comboSelectedMainProduct = selectedActualProduct;
                if(selectedQty > existingQty) {
                    int diff = selectedQty - existingQty;
                    int updatedTotalSelectedQty = diff + totalSelectedQty;
                    // Example: limit 3, total 3, item 1 to 2 gives new total 4, so a second pop-up
                    // builds an extra for 1.
                    if(updatedTotalSelectedQty > permissibleProductQty) {
                        waitForProductSelection = true;
                        onProgressUpdate(String.valueOf((updatedTotalSelectedQty - permissibleProductQty)));
                        while(waitForProductSelection) {
                            try {
                                Thread.sleep(100);
                            } catch(InterruptedException e) {}
                        }
                        extraProduct = selectedActualProduct;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            int quantity = 1;
            // An empty value falls back to quantity 1.
            if (values[0].compareTo("") != 0) {
                quantity = Integer.parseInt(values[0]);
            }
            if(actualProduct instanceof ComboProductWithModifier) {
                ProcessProductWithModifierTask processProductWithModifierTask = new ProcessProductWithModifierTask();
                // Started on the thread pool because this task's own thread is blocked in its
                // polling loop.
                processProductWithModifierTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quantity, actualProduct, this);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only the last selection is checked here. A null means the last pop-up was cancelled,
            // and nothing changes.
            if(selectedActualProduct != null) {
                try {
                    if(isComboMainProduct) {
                        handleUpdateComboProductResponse(parentCombo, comboSelectedMainProduct, updatableProduct,
                                selectedViewRow, extraProduct, selectedQty, permissibleProductQty);
                    }
                    else {
                        handleUpdateComboCategoryProductResponse(parentCombo, categoryOfProduct, comboSelectedMainProduct, updatableProduct,
                                selectedViewRow, extraProduct, selectedQty);
                    }
                }
                catch (Exception ex) {
                    String message = "" + ex.getMessage();
                    TalreroAlertDialog comboProductQtyUpdateFailed = new TalreroAlertDialog(OrderSelectionActivity.this, "Combo Product Quantity Update - Failed", message);
                    comboProductQtyUpdateFailed.show();
                }
            }
        }
    }

    /*UpdateProductTask - called on focus changed listener when qty was changed for a stand-alone product having modifiers*/
    private class UpdateProductTask extends AsyncTask<Object, String, Object> {
        UpdateProductTask updateProductTask;
        int selectedQty;
        PurchasedProductWithModifier selectedActualProduct;
        Boolean waitForProductSelection;
        PurchasedProductWithModifier updatableProduct;
        ProductWithModifier actualProduct;
        TableRow selectedViewRow;

        /**Called from 'ProcessProductWithModifierTask' task execution*/
        public void setSelectedProduct(PurchasedProductWithModifier selectedActualProduct) {
            this.selectedActualProduct = selectedActualProduct;
            waitForProductSelection = false;
        }

        @Override
        protected Object doInBackground(Object... params) {
            updateProductTask = this;
            updatableProduct =  (PurchasedProductWithModifier)params[0];
            actualProduct = (ProductWithModifier)params[1];
            selectedViewRow = (TableRow)params[2];
            selectedQty = (int)params[3];
            waitForProductSelection = true;
            // Starts one modifier pop-up for the entered quantity through onProgressUpdate, then
            // waits for setSelectedProduct.
            onProgressUpdate("");
            while(waitForProductSelection) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            ProcessProductWithModifierTask processProductWithModifierTask = new ProcessProductWithModifierTask();
            // The pop-up task reports back to this task through its third parameter, and this task
            // hands the result to handleUpdateProductResponse.
            processProductWithModifierTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedQty, actualProduct, this);
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null result means the pop-up was cancelled, the age check failed or a mandatory
            // set was left empty, so the line stays as it was.
            if(selectedActualProduct != null) {
                try {
                    handleUpdateProductResponse(selectedActualProduct, updatableProduct, selectedViewRow, selectedQty);
                } catch (Exception ex) {
                    String message = "" + ex.getMessage();
                    TalreroAlertDialog productQtyUpdateFailed = new TalreroAlertDialog(OrderSelectionActivity.this, "Product Quantity Update - Failed", message);
                    productQtyUpdateFailed.show();
                }
            }
        }
    }

    private class ProcessProductWithModifierTask extends AsyncTask<Object, String, String> {

        /**
         * Cleared by setSelectedProducts, which SelectModifiersTask calls from its onPostExecute.
         */
        boolean waitForProductProcessing;
        ArrayList<PurchasedProductWithModifier> selectedProductsList;
        AsyncTask callerTask = null;

        public void setSelectedProducts(ArrayList<PurchasedProductWithModifier> list) {
            selectedProductsList = list;
            waitForProductProcessing = false;
        }

        @Override
        protected String doInBackground(Object... params) {
            // A null caller means the tap came from the product grid, so the result is added to
            // the order here. Otherwise it goes back to the update task.
            if(params[2] != null) {
                if (params[2] instanceof UpdateProductTask) {
                    callerTask = (UpdateProductTask) params[2];
                } else if (params[2] instanceof UpdateComboTask) {
                    callerTask = (UpdateComboTask) params[2];
                }
            }
            SelectModifiersTask selectModifiersTask = new SelectModifiersTask();
            // This must run on THREAD_POOL_EXECUTOR because this task blocks until
            // SelectModifiersTask calls setSelectedProducts. On the serial executor the child
            // could never start. The flag is raised first, so an early answer still ends the loop.
            waitForProductProcessing = true;
            selectModifiersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params[0], params[1], this);
            while (waitForProductProcessing) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (callerTask != null) {
                if(callerTask instanceof UpdateProductTask) {
                    ((UpdateProductTask)callerTask).setSelectedProduct((selectedProductsList != null) ? selectedProductsList.get(0) : null);
                }
                else if(callerTask instanceof UpdateComboTask) {
                    ((UpdateComboTask)callerTask).setSelectedProduct((selectedProductsList != null) ? selectedProductsList.get(0) : null);
                }
            } else {
                // From the grid, each returned product is added through addProductToOrder, which
                // may merge it into an existing line.
                if(selectedProductsList != null) {
                    for(int i = 0; i < selectedProductsList.size(); i++) {
                        addProductToOrder(selectedProductsList.get(i));
                    }
                }
            }
        }
    }

    /** Async Task for processing products/combos/combo-products with Modifiers/Combo categories having Modifiers */
    private class ProcessComboTask extends AsyncTask<Object, String, ArrayList<PurchasedFnBComboProduct>> {
        /**
         * Filled by the callbacks from SelectModifiersTask and the category pop-up, then read
         * after each polling loop ends.
         */
        ArrayList<PurchasedProductWithModifier> purchasedProducts = null;
        boolean waitForProductProcessing, waitForCategorySelection;
        ArrayList<PurchasedProductWithModifierSets> purchasedCategoryProducts = null;
        int totalSelectedQty = 0;

        public void setPurchasedCategoryProducts(ArrayList<PurchasedProductWithModifierSets> list, int selectedProductsCount) {
            purchasedCategoryProducts = list;
            totalSelectedQty = selectedProductsCount;
            waitForCategorySelection = false;
        }

        public void setSelectedProducts(ArrayList<PurchasedProductWithModifier> list) {
            purchasedProducts = list;
              waitForProductProcessing = false;
        }

        @Override
        protected ArrayList<PurchasedFnBComboProduct> doInBackground(Object... params) {
            ArrayList<PurchasedFnBComboProduct> finalSelectedProducts = new ArrayList<>();
            // The combo quantity is 1 when tapped from the grid.
            int quantity = Integer.parseInt(params[0].toString());
            ArrayList<ComboProductWithModifier> comboProductsList = null;
            ArrayList<ComboProductCategory> productCategoriesList = null;
            /**Extract all combo child products and all combo category products*/
            if(((ComboProduct)params[1]).getComboProducts() != null) {
                comboProductsList = new ArrayList<ComboProductWithModifier>();
                comboProductsList.addAll(((ComboProduct)params[1]).getComboProducts());
            }
            if(((ComboProduct)params[1]).getComboSelectionList() != null) {
                productCategoriesList = new ArrayList<ComboProductCategory>();
                productCategoriesList.addAll(((ComboProduct) params[1]).getComboSelectionList());
            }
            ArrayList<PurchasedProductWithModifier> purchasedProductsList = null;
            if (comboProductsList != null) {
                purchasedProductsList = new ArrayList<PurchasedProductWithModifier>();
                for (int ppIterator = 0; ppIterator < comboProductsList.size(); ppIterator++) {
                    SelectModifiersTask selectModifiersTask = new SelectModifiersTask();
                    // This must run on THREAD_POOL_EXECUTOR. This task was started with execute(),
                    // and it blocks below until the child reports back; the flag is raised first.
                    waitForProductProcessing = true;
                    // Each fixed item goes through its own age check and modifier pop-up with its
                    // purchasable quantity. A null result drops only that item.
                    selectModifiersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, comboProductsList.get(ppIterator).getPurchasableQuantity(), comboProductsList.get(ppIterator), this);
                    while(waitForProductProcessing) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {}
                    }
                    if(purchasedProducts != null) {
                        purchasedProductsList.addAll(purchasedProducts);
                    }
                }
            }
            /**Go through all category appearing in combo*/
            ArrayList<PurchasedComboCategory> finalPurchasedComboCategory = null;
            if(productCategoriesList != null) {
                finalPurchasedComboCategory = new ArrayList<>();
                for (int cIterator = 0; cIterator < productCategoriesList.size(); cIterator++) {
                    ArrayList<PurchasedProductWithModifier> finalPurchasedCategoryProducts = new ArrayList<>();
                    ComboProductCategory category = productCategoriesList.get(cIterator);
                    // Reset for each category, because the category pop-up's callback replaces
                    // both this list and totalSelectedQty.
                    purchasedCategoryProducts = new ArrayList<PurchasedProductWithModifierSets>();
                    ArrayList<ProductWithModifier> categoryProducts = productList.getCategoryProducts(category.getCategoryId());
                    totalSelectedQty = 0;
                    // A category with no catalog products gets no pop-up and is recorded with no
                    // choices and a total of 0.
                    if (categoryProducts != null) {
                        waitForCategorySelection = true;
                        showCategoryPopUp(category.getPurchasableQuantity(), category.getCategoryName(), categoryProducts, this);
                        while (waitForCategorySelection) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                        for(int pcpIterator = 0; purchasedCategoryProducts != null && pcpIterator < purchasedCategoryProducts.size(); pcpIterator++) {
                            PurchasedProductWithModifierSets purchasedCategoryProduct = purchasedCategoryProducts.get(pcpIterator);
                            SelectModifiersTask selectModifiersTask = new SelectModifiersTask();
                            waitForProductProcessing = true;
                            // Each chosen category product gets its own modifier pop-up at its
                            // typed quantity.
                            selectModifiersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, purchasedCategoryProduct.getQuantity(), purchasedCategoryProduct, this);
                            while (waitForProductProcessing) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                            }
                            if(purchasedProducts != null) {
                                finalPurchasedCategoryProducts.addAll(purchasedProducts);
                            }
                        }
                    }
                    // The stored total is the pop-up's sum, 0 when nothing was entered, or -1
                    // after Cancel. Later quantity edits start from this value.
                    finalPurchasedComboCategory.add(new PurchasedComboCategory(category.getCategoryId(), category.getCategoryName(), category.getPurchasableQuantity()
                            , totalSelectedQty, finalPurchasedCategoryProducts));
                }
            }
            ComboProduct selectedCombo = (ComboProduct) params[1];
            // The combo is built even when pop-ups were cancelled; the missing parts are just
            // absent. Its tax amount is the parsed price times getTaxPercentage().
            finalSelectedProducts.add(new PurchasedFnBComboProduct(selectedCombo.getProductId(), selectedCombo.getProductName(), selectedCombo.getProductDescription(), selectedCombo.getProductType()
                    , selectedCombo.getDisplayGroupId(), selectedCombo.getDisplayGroup(), quantity
                    , Double.parseDouble(selectedCombo.getProductPrice()), selectedCombo.getTaxPercentage(), (Double.parseDouble(selectedCombo.getProductPrice()) * selectedCombo.getTaxPercentage())
                    , purchasedProductsList, finalPurchasedComboCategory));
            return finalSelectedProducts;
        }

        @Override
        protected void onPostExecute(ArrayList<PurchasedFnBComboProduct> products) {
            /** Add selected combos to Order */
            if(products != null) {
                for(int i = 0; i < products.size(); i++) {
                    // Each combo goes through addProductToOrder, which always appends it as new
                    // lines.
                    addProductToOrder(products.get(i));
                }
            }
        }
    }

    /** Async Task for processing single product/combo-product Modifiers */
    private class SelectModifiersTask extends AsyncTask<Object, String, ArrayList<PurchasedProductWithModifier>> {
        /**
         * The flags are cleared by setAgeVerificationResponse and setSelectedModifierSet, which
         * run on the UI thread while doInBackground polls them. isMandatoryModifierPresent stays
         * false when no modifier pop-up is shown.
         */
        boolean waitForModifierSelection, waitForAgeVerification, isValidAge, isMandatoryModifierPresent;
        ArrayList<PurchasedModifierSet> selectedModifierSetList = null;
        AsyncTask callerTask;

        public void setSelectedModifierSet(ArrayList<PurchasedModifierSet> selectedModifiers, boolean isMandatoryModPresent) {
            selectedModifierSetList = selectedModifiers;
            isMandatoryModifierPresent = isMandatoryModPresent;
            waitForModifierSelection = false;
        }

        public void setAgeVerificationResponse(boolean verificationResponse) {
            isValidAge = verificationResponse;
            waitForAgeVerification = false;
        }

        @Override
        protected ArrayList<PurchasedProductWithModifier> doInBackground(Object... params) {
            ArrayList<PurchasedProductWithModifier> finalSelectedProducts = new ArrayList<>();
            int quantity = Integer.parseInt(params[0].toString());
            ProductWithModifier selectedProduct = (ProductWithModifier) params[1];
            callerTask = (AsyncTask)params[2];
            // A product in the category named "Alcohol", in any letter case, must pass the age
            // pop-up before any modifiers are offered.
            if(selectedProduct.getCategoryName().compareToIgnoreCase("Alcohol") == 0) {
                /**Show age verification popup if product belongs to 'Alcohol' category*/
                waitForAgeVerification = true;
                showAgeVerificationPopUp(this);
                while(waitForAgeVerification) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {}
                }
                // A No answer ends the task with null, so no product is built.
                if(!isValidAge) {
                    return null;
                }
            }
            // A product with a null modifier list gets no pop-up and is built without modifiers.
            if(selectedProduct.getModifierSetList() != null) {
                waitForModifierSelection = true;
                showModifierPopUp(selectedProduct, this, quantity);
                while(waitForModifierSelection) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {}
                }
            }
            // Built when modifiers were chosen, or when no set demanded one. Example: Cancel on a
            // product whose sets are all optional still gives the product with no modifiers.
            if(selectedModifierSetList != null || !isMandatoryModifierPresent) {
                /** Build the purchased product with the selected modifier sets.
                 *  The quantity to purchase is passed in by the calling task.
                 * */
                int productId = selectedProduct.getProductId();
                String productName = selectedProduct.getProductName();
                String productDescription = selectedProduct.getProductDescription();
                String productType = selectedProduct.getProductType();
                int displayGroupId = selectedProduct.getDisplayGroupId();
                String displayGroup = selectedProduct.getDisplayGroup();
                int categoryId = selectedProduct.getCategoryId();
                String categoryName =  selectedProduct.getCategoryName();
                ProductCategory category = new ProductCategory(categoryId, categoryName);
                double price = Double.parseDouble(selectedProduct.getProductPrice());
                double taxPercentage = selectedProduct.getTaxPercentage();
                // The tax amount is the parsed price times getTaxPercentage(), for one unit and
                // not for the quantity.
                double taxAmount = (Double.parseDouble(selectedProduct.getProductPrice()) * selectedProduct.getTaxPercentage());
                finalSelectedProducts.add(new PurchasedProductWithModifier(productId, productName, productDescription, productType, displayGroupId
                        , displayGroup, category, quantity, price, taxPercentage, taxAmount, selectedModifierSetList));
            }
            // An empty result becomes null, which callers read as "nothing selected".
            return (finalSelectedProducts.size() == 0) ? null : finalSelectedProducts;
        }

        @Override
        protected void onPostExecute(ArrayList<PurchasedProductWithModifier> products) {
            /** Hand the selected products back to the calling task */
            if(callerTask instanceof ProcessProductWithModifierTask) {
                ((ProcessProductWithModifierTask) callerTask).setSelectedProducts(products);
            }
            else {
                ((ProcessComboTask) callerTask).setSelectedProducts(products);
            }
        }
    }
}
