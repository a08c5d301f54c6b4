/*
 * Shows the order currently placed at one table: the table, customer and transaction ids come from
 * the FacilityTable in the "facilityTable" intent extra. onCreate starts
 * FetchTableOrderDetailsTask with the login id, transaction id and user id. That task loads a
 * TransactionDetails from the server on a background thread and stores it in the shared
 * transactionDetails field. On the main thread, onPostExecute passes the status string to
 * handleOrderDetailsOfTable, which rebuilds the on-screen order table only when the status is
 * exactly "OK". Otherwise it shows the status as an error alert.
 */
package com.talrero.fbhandheldapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.facility.FacilityTable;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.TalreroProgressDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.product.LinkedPurchasedProducts;
import com.talrero.parafaithhlibrary.transaction.TransactionDetails;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Activity to display the current orders of this table.
 * This activity would have the customerName info at the top,
 * a table display item,qty,rate and tax and total amount of all the products
 * purchased for this order.
 * <p/>
 * The table, customer name and trxId are taken from the FacilityTable
 * passed in the intent extra "facilityTable".
 */
public class ViewOrderActivity extends FoundationActivity {
    /**
     * Supplies stored values by numeric key: key 0 for the login id sent to the server, key 121
     * for the currency prefix.
     */
    private PreferencesHandler preferencesHandler;
    /**
     * Read once in onCreate; when absent, no fetch task is started and only an alert is shown.
     */
    private FacilityTable facilityTableInfo = null;
    /**
     * Starts empty, so any amount formatted before it is read would begin with just a space.
     */
    private String currencySymbol = "";
    /*
    Object to all the order details.
     */
    TransactionDetails transactionDetails = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vieworder);
        // Set process-wide before the task opens any server connection, so every HTTP connection
        // afterwards is made without keep-alive.
        System.setProperty("http.keepAlive", "false");

        try {
            Context applicationContext = getApplicationContext();
            preferencesHandler = new PreferencesHandler(applicationContext);

            facilityTableInfo = (FacilityTable)
                    getIntent().getSerializableExtra("facilityTable");
            // The throw skips the fetch and the header text, and the catch below turns the message
            // into the "Screen Load - Failed" alert.
            if (facilityTableInfo == null) {
                throw new Exception("No parameters passes. Unable to fetch order details");
            }
            String loginId = preferencesHandler
                    .getSharedPreferenceValue(0);

            // AsyncTask parameters are all strings, so the ids are converted here and parsed back
            // with Integer.parseInt in doInBackground.
            String userId = String.valueOf(facilityTableInfo.getUserId());
            String trxId = String.valueOf(facilityTableInfo.getTrxId());
            FetchTableOrderDetailsTask fetchTableOrderDetailsTask = new
                    FetchTableOrderDetailsTask();
            // execute returns at once; the lines below still run while the order is being fetched.
            fetchTableOrderDetailsTask.execute(
                    loginId, trxId, userId);

            String tableName = facilityTableInfo.getTableName();
            String customerName = facilityTableInfo.getCustomerName();
            TextView tableInfoField =
                    (TextView) findViewById(R.id.table_customerInfoFieldInViewOrder);
            // For table "T4" and customer "Guest" this gives "Table: T4     Customer: Guest", with
            // five spaces between the parts.
            String tableInfo = "Table: " + tableName + "     " + "Customer: " + customerName;
            tableInfoField.setText(tableInfo);

            // Read after the task starts but still in time: onPostExecute runs on the main thread,
            // so it cannot run before onCreate returns, and every row is formatted with this
            // symbol.
            currencySymbol = preferencesHandler
                    .getSharedPreferenceValue(121);


        } catch (Exception e) {
            // Prefixing "" turns a null exception message into the text "null" instead of passing
            // null to the dialog.
            String screenLoadFailedMsg = "" + e.getMessage();
            TalreroAlertDialog screenLoadFailed = new TalreroAlertDialog
                    (ViewOrderActivity.this, "Screen Load - Failed", screenLoadFailedMsg);
            screenLoadFailed.show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the order table, adds a gray header row, then lists each main product, each of its
     * sub products prefixed "->", and each sub product's modifiers prefixed "-->". It finally
     * writes the rounded grand total. It runs only from handleOrderDetailsOfTable after an "OK"
     * status, so transactionDetails has been assigned by then.
     */
    public void createOrderTableLayout() {
        /*
        Start - Table header - A Row
         */
        TableLayout orderTableLayout = (TableLayout) findViewById(R.id.orderTableInViewOrder);

        /*
        Remove everything and create the order table again.
         */
        orderTableLayout.removeAllViews();

        TableRow tableRowHeaderLayout;
        TableRow.LayoutParams tableRowHeaderLayoutParams;
        tableRowHeaderLayoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        tableRowHeaderLayout = new TableRow(this);
        tableRowHeaderLayout.setBackgroundColor(Color.GRAY);
        tableRowHeaderLayout.setLayoutParams(tableRowHeaderLayoutParams);
        TextView headerTextView = null;
        headerTextView = createHeaderTextViewObject("Item");
        headerTextView.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.viewOrder_oTable_ItemName_width));
        tableRowHeaderLayout.addView(headerTextView);

        headerTextView = createHeaderTextViewObject("Qty");
        headerTextView.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.viewOrder_oTable_ItemQty_width));
        tableRowHeaderLayout.addView(headerTextView);

        headerTextView = createHeaderTextViewObject("Price");
        headerTextView.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.viewOrder_oTable_ItemPrice_width));
        tableRowHeaderLayout.addView(headerTextView);

        headerTextView = createHeaderTextViewObject("Tax");
        headerTextView.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.viewOrder_oTable_ItemTax_width));
        tableRowHeaderLayout.addView(headerTextView);

        headerTextView = createHeaderTextViewObject("Amt");
        headerTextView.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.viewOrder_oTable_ItemTotalAmount_width));
        tableRowHeaderLayout.addView(headerTextView);

        // The header takes index 0, so addRow's child-count index starts at 1 for the first
        // product row.
        orderTableLayout.addView(tableRowHeaderLayout, 0);
        /*
        End - Table Header - A Row.
         */


      /*
        Iterate through all the orders and add it to the table.

        First find the main products. Add only these items to the table.
        */
        if (transactionDetails != null) {
            // Rows are added depth-first, so every child appears directly below its parent in the
            // table.
            ArrayList<LinkedPurchasedProducts> products = transactionDetails.getAllMainProducts();
            for (int pIterator = 0; pIterator < products.size(); pIterator++) {
                LinkedPurchasedProducts product = products.get(pIterator);
                addRow(product, "");

                //now that the main product has been added, add all the sub procuts and level2 products of this
                // main product.
                //get the linenumber of this main product so that you can find its child products.
                int productLineId = product.getLineId();
                ArrayList<LinkedPurchasedProducts> sProducts = transactionDetails
                        .getSubProductList(productLineId);
                // A null sub product or modifier list is treated as having no children.
                for (int sPIterator = 0; sProducts != null && sPIterator < sProducts.size();
                     sPIterator++) {
                    LinkedPurchasedProducts sProduct = sProducts.get(sPIterator);
                    addRow(sProduct, "->");

                    int subProductLineId = sProduct.getLineId();
                    ArrayList<LinkedPurchasedProducts> mProducts =
                            transactionDetails.getModifierProductList(subProductLineId);
                    for (int mPIterator = 0; mProducts != null && mPIterator < mProducts.size();
                         mPIterator++) {
                        LinkedPurchasedProducts mProduct = mProducts.get(mPIterator);
                        addRow(mProduct, "-->");
                    }
                }
            }

        }

        // set the grand total information
        EditText grandTotalEntryField =
                (EditText) findViewById(R.id.viewOrderGrandTotalEntryField);
        // A grand total of 12.345 becomes 12.35 and shows as "<symbol> 12.35"; a whole total of
        // 12.0 shows as "12.0", because doubleValue drops the scale.
        grandTotalEntryField.setText(currencySymbol + " " +
                String.valueOf(round(transactionDetails.getGrandTotal(), 2)));
    }

    /**
     * Going through Double.toString rounds the printed decimal rather than the binary value. For
     * example, 2.675 is held as 2.67499…, yet it rounds HALF_UP to 2.68. Trailing zeros are lost
     * in the returned double, so 3.10 returns 3.1.
     */
    private Double round(Double value, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Opens ChooseTableActivity and tags the intent with this activity's name as "caller"; this
     * activity is not finished here.
     */
    public void handleBackButtonClick(View view) {
        Intent intent = new Intent(this, ChooseTableActivity.class);
        intent.putExtra("caller", "ViewOrderActivity");
        startActivity(intent);
    }

    /**
     * Maps depth 1 to "->" and 2 to "-->"; 0 and every other value give an empty prefix.
     */
    private String getLevel(int productLevel) {
        String level = "";
        switch (productLevel) {
            case 1:
                level = "->";
                break;
            case 2:
                level = "-->";
                break;
            default:
                break;
        }
        return level;
    }

    /**
     * Give the product, identify its level and give the "", "->" or "-->" in front
     * of it.
     * This is for display purpose only.
     */
    private String getLevel(LinkedPurchasedProducts product) {
        String lineLevel = null;
        //level 0 --> main product, no prefix
        //level 1 --> "->" before product name
        //level 2 --> "-->" before product name
        if (product.getParentLineId() < 0) {
            lineLevel = getLevel(0);
        } else {
            int parentProductLineIndex = product.getParentLineId();
            LinkedPurchasedProducts parentProduct =
                    transactionDetails.getTransactionLine(parentProductLineIndex - 1);
            if (parentProduct.getParentLineId() < 0) {
                lineLevel = getLevel(1);
            } else {
                lineLevel = getLevel(2);
            }
        }
        return lineLevel;

    }

    /**
     * Unlike createOrderTableLayout, which passes the prefix for each nesting level, this works
     * the prefix out from the product's own parent links.
     */
    private void addProductToOrderTable(LinkedPurchasedProducts product) {
        addRow(product, getLevel(product));
    }


    /*
    Add a row to the order table list.
     */
    private int addRow(LinkedPurchasedProducts product, String level) {
        TableLayout orderTableLayout = (TableLayout) findViewById(R.id.orderTableInViewOrder);

        // The current child count is both the new row's id and its insert index, so the row is
        // appended at the end and its id equals its position, header included.
        int rowCount = orderTableLayout.getChildCount();
        TableRow tableRow = new TableRow(this);
        tableRow.setId(rowCount);
        tableRow.setBackgroundColor(Color.GRAY);

        tableRow.setGravity(Gravity.CENTER);
       /*
        Table Row layout parameters
         */
        TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tableRowLayoutParams.setMargins(2, 2, 2, 2);
        tableRow.setLayoutParams(tableRowLayoutParams);

        /*
        Creating all the textfields that would come
        under the columns of itemnames,qty,tax,price etc
         */
        TextView selectedItemName = new TextView(this);
        selectedItemName.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemName_width));
        selectedItemName.setText(level +
                product.getProductName());

        TextView selectedItemQty = new TextView(this);
        selectedItemQty.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemQty_width));
        selectedItemQty.setText(String.valueOf(product.getProductQuantity()));

        TextView selectedItemPrice = new TextView(this);
        selectedItemPrice.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemPrice_width));
        // The price is shown as the raw double, while tax and total below are rounded to two
        // places.
        selectedItemPrice.setText(currencySymbol + " " +
                String.valueOf(product.getProductPurchasePrice()));


        TextView selectedItemTax = new TextView(this);
        selectedItemTax.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemTax_width));
        // Both tax and total pass through round, which unboxes the Double.
        Double taxAmount = product.getProductPurchaseTax();
        selectedItemTax.setText(currencySymbol + " " +
                String.valueOf(round(taxAmount, 2)));

        TextView selectedItemTotalAmt = new TextView(this);
        selectedItemTotalAmt.setWidth(getResources()
                .getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemTotalAmount_width));
        Double amount = product.getProductTotalAmount();
        selectedItemTotalAmt.setText(currencySymbol + " " +
                String.valueOf(round(amount, 2)));

        /*
        Start - Cells(Text field) to add the table row
         */
        /*
        Item
         */
        TextView v = applyEffectsToView(selectedItemName);
        // Set after applyEffectsToView, because that call centers the text; reversing the order
        // would center the item name too.
        v.setGravity(Gravity.LEFT);
        tableRow.addView(v);

        tableRow.addView(applyEffectsToView(selectedItemQty));

        /*
        Price
         */
        tableRow.addView(applyEffectsToView(selectedItemPrice));

        /*
        Tax
         */
        tableRow.addView(applyEffectsToView(selectedItemTax));

        /*
        Total Amount
         */
        tableRow.addView(applyEffectsToView(selectedItemTotalAmt));

       /*
        End - Cells(Text field) to add the table row
         */


        tableRow.setTag(product);


        // Adding each table Row to the order table.
        orderTableLayout.addView(tableRow, rowCount);
        // Returns the row's position, which is also its view id.
        return rowCount;
    }

    /**
     * MATCH_PARENT makes each cell fill its slot, and the 1px margin lets the row's gray
     * background show between white cells as grid lines.
     */
    private TextView applyEffectsToView(TextView view) {

        TableRow.LayoutParams rowElementsLytParam;
        rowElementsLytParam = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rowElementsLytParam.setMargins(1, 1, 1, 1);
        view.setLayoutParams(rowElementsLytParam);

        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15);
        view.setPadding(10, 5, 10, 5);
        return view;

    }

    /**
     * Builds one bold header cell; the 2px margins let the gray header row show around each cell.
     */
    private TextView createHeaderTextViewObject(String textToDisplay) {
        TextView textViewField = new TextView(this);

        TableRow.LayoutParams params = new TableRow.LayoutParams();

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

    /**
     * doInBackground returns either "OK" or the exception text, never null; any non-"OK" string is
     * rethrown so it reaches the same alert as a failure while building the table.
     */
    private void handleOrderDetailsOfTable(String status) {
        try {
            if (status.compareTo("OK") != 0) {
                throw new Exception(status);
            }
            createOrderTableLayout();
        } catch (Exception e) {
            String displayOrdersFailedMsg = "Exception: " + e.getMessage();
            TalreroAlertDialog createOrderTableFailed = new TalreroAlertDialog
                    (ViewOrderActivity.this, "Display Orders - Failed", displayOrdersFailedMsg);
            createOrderTableFailed.show();
        }
    }

    /**
     * Runs on the activity's main thread before and after the fetch, and on a worker thread for
     * the fetch itself. It writes the enclosing activity's transactionDetails field.
     */
    private class FetchTableOrderDetailsTask extends AsyncTask<String, String, String> {
        private TalreroProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before doInBackground starts and dismissed in
            // onPostExecute, so it covers the whole fetch.
            progressDialog = new TalreroProgressDialog(ViewOrderActivity.this, "Order details " +
                    "fetch in progress..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "OK" only when the network check, both id parses and the TransactionDetails
            // construction all succeed.
            String status = "OK";
            String loginId = params[0];
            String trxId = params[1];
            String userId = params[2];
            try {

                // Checked first so an offline device gets the resource message instead of a
                // connection error.
                if (!Utilities.isNetworkAvailable(ViewOrderActivity.this)) {
                    throw new Exception(getResources().getString(R.string.networkUnavailableMsg));
                }

                // Written from the worker thread; it is read on the main thread only after
                // onPostExecute runs, once this method has returned. A non-numeric id makes
                // parseInt throw, and that is reported through the status.
                transactionDetails = new TransactionDetails(new Server(ViewOrderActivity.this), loginId,
                        Integer.parseInt(trxId), Integer.parseInt(userId));

            } catch (Exception e) {
                // A null message becomes the status "null", which still fails the "OK" check.
                status = "" + e.getMessage();
            }
            return status;
        }

        @Override
        public void onPostExecute(String status) {
            // The spinner is removed before the table or error alert appears, so neither is left
            // under it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handleOrderDetailsOfTable(status);
        }
    }


}
