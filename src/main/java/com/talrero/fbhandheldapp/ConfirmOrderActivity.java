/*
 * Shows the food-and-beverage order passed in from the order-selection screen as a table with
 * per-line price, tax and amount plus a grand total, and sends that order to a SOAP web service.
 * handleConfirmOrderDisplay reads the products, combos and table from the intent, then
 * createOrderTableLayout rebuilds the whole table from purchasedFnBProductList through
 * addProductToOrderTable and addRow, which also sum orderGrandTotal. purchasedFnBProductList is
 * the shared state: delete removes checked lines from it and redraws, and go-back turns it back
 * into strings for the previous screen. Saving starts CreateOrderTask for a table whose status is
 * "Vacant" or AddToOrderTask for one that is "Occupied". Each task makes its server call off the
 * UI thread and reports the result in onPostExecute.
 */
package com.talrero.fbhandheldapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.facility.FacilityTable;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.TalreroProgressDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.product.LinkedPurchaseProductStruct;
import com.talrero.parafaithhlibrary.product.Product;
import com.talrero.parafaithhlibrary.product.PurchasedFnBComboProduct;
import com.talrero.parafaithhlibrary.product.PurchasedFnBProductList;
import com.talrero.parafaithhlibrary.product.PurchasedProduct;
import com.talrero.parafaithhlibrary.product.PurchasedProductWithModifier;
import com.talrero.parafaithhlibrary.product.category.PurchasedComboCategory;
import com.talrero.parafaithhlibrary.product.modifier.PurchasedModifierSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class ConfirmOrderActivity extends FoundationActivity {

	private PreferencesHandler preferencesHandler;
	private DeviceEnvironment deviceEnvironment;
	
	/**
	 * The order being confirmed. The table rows, delete, save and go-back all read or change this
	 * one list.
	 */
	private PurchasedFnBProductList purchasedFnBProductList;
	/**
	 * Table read from the "facilityTable" extra. Its status picks the save task, and the object is
	 * handed back unchanged on go-back.
	 */
	private FacilityTable facilityTableInfo = null;
	/**
	 * Prefix for every money value on screen. It stays empty until handleConfirmOrderDisplay reads
	 * it, so rows must not be built before then.
	 */
	private String currencySymbol = "";
	/**
	 * Running sum of the amounts of all rows drawn so far. createOrderTableLayout sets it to zero
	 * and addRow adds to it.
	 */
	private double orderGrandTotal = 0d;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmorderscreen);
        try
        {
        	// Setting this system property turns off HTTP connection reuse for the whole process,
        	// and it is set before any server call can run.
        	System.setProperty("http.keepAlive", "false");
        	preferencesHandler = new PreferencesHandler(getApplicationContext());
        	deviceEnvironment   = new DeviceEnvironment(getApplicationContext());
        	// Any exception here, such as missing extras, leaves the screen as far as it got and
        	// reports the message in a dialog.
        	handleConfirmOrderDisplay();
        }
        catch (Exception exception)
        {
        	// Prepending "" makes a null message show as the text "null" rather than failing.
        	String exceptionMessage = ""+(exception.getMessage());
        	TalreroAlertDialog screenLoadFailedAlert = new TalreroAlertDialog(this, "Screen Load - Failed", exceptionMessage);
    		screenLoadFailedAlert.show();
        }
	}
			
	private void handleConfirmOrderDisplay() throws Exception
	{
		Bundle activityParameters = getIntent().getExtras();
		// No extras means nothing to confirm, so an exception is thrown and onCreate shows it.
		if (activityParameters == null)
			throw new Exception("No details passed from Order selection");
		
		String products = activityParameters.getString("PRODUCTS");
		String combos = activityParameters.getString("COMBOS");
		// The "PRODUCTS" and "COMBOS" keys match the ones handleGoBackButtonClick writes, so the
		// list survives a round trip between the two screens.
		purchasedFnBProductList = new PurchasedFnBProductList(products, combos);
		
		facilityTableInfo = (FacilityTable) getIntent().getSerializableExtra("facilityTable");
		// The table is required because the header text and the whole save path read from it.
		if (facilityTableInfo == null)
			throw new Exception("No parameters passed. Unable to fetch table details");
		
		String tableName = facilityTableInfo.getTableName();
		String customerName = facilityTableInfo.getCustomerName();
		TextView tableInfoField = (TextView)findViewById(R.id.table_customerInfoFieldInConfirmOrder);
    	String tableInfo = "Table: "+tableName+"    "+"Customer: "+customerName;
    	tableInfoField.setText(tableInfo);
    	
    	// Currency symbol preference
    	currencySymbol = preferencesHandler.getSharedPreferenceValue(121);
    	// Runs after currencySymbol is set, because every row prints that symbol.
    	createOrderTableLayout();
	}
	
	/**
	 * enableButtons is unboxed by setEnabled, so a null argument would throw.
	 */
	private void confirmOrderButtonStatus(Boolean enableButtons)
	{
		Button goBackButton = (Button)findViewById(R.id.goToOrderSelectionFromConfirmOrder);
		goBackButton.setEnabled(enableButtons);
		Button clearTrxButton = (Button)findViewById(R.id.clearTrxAndGoToChooseTable);
		clearTrxButton.setEnabled(enableButtons);
		Button deleteButton = (Button)findViewById(R.id.deleteCheckedItemInConfirmOrder);
		deleteButton.setEnabled(enableButtons);
		Button saveOrderButton = (Button)findViewById(R.id.createOrder);
		saveOrderButton.setEnabled(enableButtons);
	}
	
	/**
	 * Wraps each line from getLinkedPurchaseProductList as a property named
	 * "LinkedPurchaseProductStruct" inside one "orderedProducts" object in the server's namespace,
	 * keeping list order. Both tasks pass cardId as -1 when the preference is empty.
	 */
	private SoapObject getOrderedProducts(Server server, Integer cardId, String cardNumber)
	{
		SoapObject orderedProducts = new SoapObject(server.getWsdlTargetNamespace(), "orderedProducts");
		
		ArrayList<LinkedPurchaseProductStruct> purchasedProductsList = purchasedFnBProductList.getLinkedPurchaseProductList(cardId, cardNumber);
		for (int iterator = 0; iterator < purchasedProductsList.size(); iterator++)
		{
			orderedProducts.addProperty("LinkedPurchaseProductStruct", purchasedProductsList.get(iterator));
		}
		
		return orderedProducts;
	}
	
	private void createOrderTableLayout()
	{
		TableLayout orderTable = (TableLayout) findViewById(R.id.orderTableInConfirmOrder);
		// Clears every row, header included, so a redraw after a delete does not duplicate lines.
		orderTable.removeAllViews();
		
		TableRow.LayoutParams tableRowPrms = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		TableRow headerRow = new TableRow(this);
		headerRow.setBackgroundColor(Color.GRAY);
		headerRow.setLayoutParams(tableRowPrms);
		// Header widths use the same dimension resources as the cells in addRow, so the columns
		// line up. The "X" column sits above each row's delete checkbox.
		TextView textView = createHeaderTextViewObject("X");
		textView.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_delBtn_width));
		headerRow.addView(textView);

		textView = createHeaderTextViewObject("Item");
		textView.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemName_width));
		headerRow.addView(textView);
		
		textView = createHeaderTextViewObject("Qty");
		textView.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemQty_width));
		headerRow.addView(textView);
		
		textView = createHeaderTextViewObject("Price");
		textView.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemPrice_width));
		headerRow.addView(textView);
		
		textView = createHeaderTextViewObject("Tax");
		textView.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemTax_width));
		headerRow.addView(textView);
		
		textView = createHeaderTextViewObject("Amt");
		textView.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemTotalAmount_width));
		headerRow.addView(textView);
		
		// The header is placed at index 0, so addRow's child-count index starts product rows at 1.
		orderTable.addView(headerRow,0);
		
		// Must be zeroed before rows are added, because addRow adds to it. Without this, each
		// redraw after a delete would add the old total on top.
		orderGrandTotal = 0.0;
		if(purchasedFnBProductList!=null)
		{
			int noOfOrders = purchasedFnBProductList.size();
			if(noOfOrders>0)
			{
				for(int oIterator = 0; oIterator<purchasedFnBProductList.size();oIterator++)
				{
					addProductToOrderTable(purchasedFnBProductList.get(oIterator),true);
				}
			}
		}
		
		// Example: rows with amounts 11.0 and 5.5 give 16.5, shown as the symbol, a space and
		// "16.5". String.valueOf of a double does not pad to two decimals.
		EditText grandTotalField = (EditText)findViewById(R.id.grandTotalEntryField);
		grandTotalField.setText( currencySymbol+" "+
								 (String.valueOf(round(orderGrandTotal,2))) );
	}
	
	/**
	 * Adds one product and all its nested lines, using an indent level. A plain product is level 0
	 * and its selected modifiers are level 1. A combo is level 0, its fixed products and category
	 * picks are level 1, and their modifiers are level 2. The isTopLevelProduct argument is not
	 * read.
	 */
	private void addProductToOrderTable(Product xProduct, Boolean isTopLevelProduct)
	{
		if(xProduct instanceof PurchasedProductWithModifier)
		{
			PurchasedProductWithModifier selectedProduct = (PurchasedProductWithModifier)xProduct;
			
			// Both branches add the product row at level 0. The else branch then adds one level-1
			// row per modifier set, showing that set's selected modifier.
			if(selectedProduct.getModifierSetList() == null)
			{
				addRow(selectedProduct,0);
			}
			else
			{
				addRow(selectedProduct,0);
				
				ArrayList<PurchasedModifierSet> modifierSetList = selectedProduct.getModifierSetList();
				for(int mSetIterator = 0;modifierSetList!=null && mSetIterator< modifierSetList.size();mSetIterator++)
				{
					PurchasedProduct modifier = (modifierSetList.get(mSetIterator)).getSelectedModifier();			
					addRow(modifier,1);
				}	
			}
			
		}
		else
		{
			// Any product that is not a PurchasedProductWithModifier is cast to a combo here.
			PurchasedFnBComboProduct comboProduct  = (PurchasedFnBComboProduct) xProduct;
			addRow(comboProduct,0);
			
			ArrayList<PurchasedProductWithModifier> purchasedProducts  	= comboProduct.getComboProducts();
			ArrayList<PurchasedComboCategory>  purchasedCategorySelections   	= comboProduct.getComboCategoryProducts();
			
			// The null checks in the loop conditions skip lists that are absent, so an empty combo
			// shows only its own row.
			for(int ppIterator = 0; purchasedProducts!=null && ppIterator < purchasedProducts.size();ppIterator++)
			{
				PurchasedProductWithModifier comboProductWithModifier = purchasedProducts.get(ppIterator);
				addRow(comboProductWithModifier,1);
				
				ArrayList<PurchasedModifierSet> modifierSetList = comboProductWithModifier.getModifierSetList();
				for(int mSetIterator=0;modifierSetList!=null && mSetIterator < modifierSetList.size();mSetIterator++)
				{
					PurchasedProduct modifier = (modifierSetList.get(mSetIterator)).getSelectedModifier();
					addRow(modifier,2);
				}
			}
			
			// Category picks are drawn after the fixed combo products, so their rows come later
			// under the same combo.
			for(int pcsIterator=0; purchasedCategorySelections!=null && pcsIterator < purchasedCategorySelections.size();pcsIterator++)
			{
				PurchasedComboCategory purchasedCategoryProduct = purchasedCategorySelections.get(pcsIterator);
				
				ArrayList<PurchasedProductWithModifier> categoryProducts = purchasedCategoryProduct.getComboCategorySelections(); 
				
				for(int pccIterator=0;categoryProducts!=null && pccIterator < categoryProducts.size();pccIterator++)
				{
					PurchasedProductWithModifier purchasedCategoryProductItem = categoryProducts.get(pccIterator);
					addRow(purchasedCategoryProductItem,1);
					
					ArrayList<PurchasedModifierSet> modifierSetList = purchasedCategoryProductItem.getModifierSetList();
					for(int mSetIterator=0;modifierSetList!=null && mSetIterator < modifierSetList.size();mSetIterator++)
					{
						PurchasedProduct modifier = (modifierSetList.get(mSetIterator)).getSelectedModifier();
						addRow(modifier,2);
					}
				}
			}
		}
	}
	
	/**
	 * Builds one row: a delete checkbox, then name, quantity, price, tax and amount cells. It
	 * appends the row at the current end of the table and returns its index. It also adds the
	 * row's amount to orderGrandTotal, so callers must go through createOrderTableLayout, which
	 * resets that total.
	 */
	private int addRow(PurchasedProduct xProduct, int productLevel)
	{
		String level = getLevel(productLevel);
		
		TableLayout orderTable = (TableLayout)findViewById(R.id.orderTableInConfirmOrder); 
		// With the header at index 0, the first product row gets 1. That index becomes both the
		// row id and its position.
		int rowCount = orderTable.getChildCount(); //Get current number of rows in the table
		
		TableRow tblRow = new TableRow(this);
		tblRow.setId(rowCount);
		tblRow.setBackgroundColor(Color.GRAY);
		tblRow.setGravity(Gravity.CENTER);
		TableRow.LayoutParams tableRowPrms = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		tableRowPrms.setMargins(2, 2, 2, 2);
		
		tblRow.setLayoutParams(tableRowPrms);
		
		TableRow.LayoutParams rowElementsLytParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT);
		rowElementsLytParam.gravity = Gravity.CENTER;
		rowElementsLytParam.setMargins(0, 0, 0, 1);
		
		CheckBox deleteItemCheckBox = new CheckBox(this);
		deleteItemCheckBox.setLayoutParams(rowElementsLytParam);
		// The checkbox carries the line's guid. handleDeleteButtonClick reads this tag to remove
		// the matching line from purchasedFnBProductList.
		deleteItemCheckBox.setTag(xProduct.getGuid());
		tblRow.addView(deleteItemCheckBox);

		TextView selectedItemName = new TextView(this);
		selectedItemName.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemName_width));
		// getLevel supplies the arrow prefix, so nested lines read as indented under their parent.
		selectedItemName.setText(level+xProduct.getProductName());
		
		TextView selectedItemQty = new TextView(this);
		selectedItemQty.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemQty_width));
		selectedItemQty.setText( String.valueOf(xProduct.getProductQuantity()) );
		
		TextView selectedItemPrice = new TextView(this);
		selectedItemPrice.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemPrice_width));
		selectedItemPrice.setText( currencySymbol+" "
								  +String.valueOf(round(xProduct.getProductPurchasePrice(), 2)));
		
		TextView selectedItemTax = new TextView(this);
		selectedItemTax.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemTax_width));
		// Tax is a percentage of the unit price times quantity. Example: tax 10, price 5.0, qty 2
		// gives (10/100 × 5.0) × 2 = 1.0.
		Double taxAmount = ((xProduct.getProductPurchaseTax()/100.0)*(xProduct.getProductPurchasePrice()))
														 *(xProduct.getProductQuantity());
		selectedItemTax.setText( currencySymbol+" "
								 +String.valueOf(round(taxAmount, 2)));
		
		TextView selectedItemTotalAmt = new TextView(this);
		selectedItemTotalAmt.setWidth(getResources().getDimensionPixelSize(R.dimen.confirmOrder_oTable_ItemTotalAmount_width));
		// Line total is quantity × price plus tax. Continuing the example: 2 × 5.0 + 1.0 = 11.0.
		Double amount =  ((xProduct.getProductQuantity() * xProduct.getProductPurchasePrice()))
										 				 +(taxAmount);
		selectedItemTotalAmt.setText( currencySymbol+" "
									  +String.valueOf(round(amount,2)));

		// The unrounded amount is added here, so the grand total is rounded once when shown, not
		// as a sum of rounded cells.
		orderGrandTotal += amount;
		
		selectedItemName = applyEffectsToView(selectedItemName);
		// The name cell is left-aligned after applyEffectsToView, because that method sets centre
		// gravity.
		selectedItemName.setGravity(Gravity.LEFT);
		tblRow.addView(selectedItemName);
		tblRow.addView(applyEffectsToView(selectedItemQty));
		tblRow.addView(applyEffectsToView(selectedItemPrice));
		tblRow.addView(applyEffectsToView(selectedItemTax));
		tblRow.addView(applyEffectsToView(selectedItemTotalAmt));
			
		// The row tag holds the product object itself, while the checkbox tag holds only its guid.
		tblRow.setTag(xProduct);
		orderTable.addView(tblRow, rowCount);
			
		return rowCount; 
	
	}
	
	/**
	 * Maps nesting depth to a text prefix: 0 gives "", 1 gives "->" and 2 gives "-->". Any other
	 * value falls through the switch and also gives "".
	 */
	private String getLevel(int productLevel)
	{
		String level = "";
		switch(productLevel)
		{
			case 0:
				break;
			case 1:
				level ="->";
				break;
			case 2:
				level = "-->";
				break;
		}
		return level;
	}
	
	/**
	 * Rounds half-up to the given decimals. Going through Double.toString keeps the decimal digits
	 * as printed, so 2.345 becomes "2.345" and rounds to 2.35. Building the BigDecimal from the
	 * raw binary double could give 2.34 instead.
	 */
	private Double round(Double value, int decimalPlace)
	{
		BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
	}
	
	/**
	 * Styles a header cell as bold black text on white with a 2-pixel margin. The gray row
	 * background then shows through as grid lines.
	 */
	private TextView createHeaderTextViewObject(String textToDisplay) {
		TextView textViewField = new TextView(this);
	    TableRow.LayoutParams lPrms = new TableRow.LayoutParams();
	    lPrms.setMargins(2,2,2,2);
	    textViewField.setLayoutParams(lPrms);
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
	 * Changes the given view in place and returns the same instance, so it can be used inline
	 * inside addView.
	 */
	private TextView applyEffectsToView(TextView view) {
		
		TableRow.LayoutParams rowElementsLytParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT);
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
	 * Scans every row and removes each checked line from purchasedFnBProductList by its guid. It
	 * then redraws the table once, only if at least one line was removed. The table itself is
	 * never edited directly; the redraw from the list also recomputes the grand total.
	 */
	public void handleDeleteButtonClick(View view) 
	{ 
	  TableLayout orderTable = (TableLayout)findViewById(R.id.orderTableInConfirmOrder); 
	  boolean isRowDeleted = false;
	  try
	  {
		  for(int rIterator=0; rIterator<orderTable.getChildCount(); rIterator++)
		  {
			   TableRow row = (TableRow) orderTable.getChildAt(rIterator); 
			   // The header row's first child is a TextView, so the instanceof check skips it and
			   // only product rows are considered.
			   View rowElement = row.getChildAt(0);
	                
			   if(rowElement instanceof CheckBox)
			   {
				   CheckBox checkBox = (CheckBox) rowElement;
				   if(checkBox.isChecked())
				   {
					   String removableLineGuid = (String)checkBox.getTag();
					   purchasedFnBProductList.removeProduct(removableLineGuid);
					   isRowDeleted = true;
				   }
			   }
		  }
		  if(isRowDeleted)
		  {
			  createOrderTableLayout();
		  }
	  }
	  catch (Exception exception)
	  {
	  	String exceptionMessage = ""+(exception.getMessage());
	  	TalreroAlertDialog deleteFailedAlert = new TalreroAlertDialog(this, "Product Delete - Failed", exceptionMessage);
	  	deleteFailedAlert.show(); 	  	
	  }
	}
	
	/**
	 * With lines present, the user must confirm before leaving for table selection. With an empty
	 * order it leaves at once. Either way the current lines are not put into the intent.
	 */
	public void handleClearTrxButtonClick(View view)
	{
		if(purchasedFnBProductList.size()>0)
		{
			TalreroAlertDialog clearLinesConfirmationAlertDBox = new TalreroAlertDialog(this , 
					getResources().getString(R.string.allLinesWillBeDeletedCaption) , 
					getResources().getString(R.string.allLinesWillBeDeletedMessage));
			
			clearLinesConfirmationAlertDBox.setPositiveButton("Yes" , new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(ConfirmOrderActivity.this , ChooseTableActivity.class);
					// Each outgoing intent marks "caller" as this activity for the screen being
					// started.
					intent.putExtra("caller", "ConfirmOrderActivity");
					startActivity(intent);
				}
			});

			clearLinesConfirmationAlertDBox.setNegativeButton("No", null);
			clearLinesConfirmationAlertDBox.show();
		}
		else
		{
			Intent intent = new Intent(ConfirmOrderActivity.this , ChooseTableActivity.class);
			intent.putExtra("caller", "ConfirmOrderActivity");
			startActivity(intent);
		}
		
	}
	
	/**
	 * Hands the current, possibly trimmed, order back to order selection. getGsonString's element
	 * 0 goes under "PRODUCTS" and element 1 under "COMBOS", the same keys
	 * handleConfirmOrderDisplay reads.
	 */
	public void handleGoBackButtonClick(View view)
	{
		Intent intent = new Intent(ConfirmOrderActivity.this , OrderSelectionActivity.class); 
		String[] selectedProducts = purchasedFnBProductList.getGsonString();
		intent.putExtra("PRODUCTS", selectedProducts[0]);
		intent.putExtra("COMBOS", selectedProducts[1]);
		intent.putExtra("facilityTable", facilityTableInfo);
		intent.putExtra("caller", "ConfirmOrderActivity");
		startActivity(intent);
	}
	
	/**
	 * Validates the order, disables the buttons and starts the save task that matches the table
	 * status. Results arrive later in that task's onPostExecute, not in this method.
	 */
	public void handleSaveButtonClick(View view)
    {
        try
        {
        	// An empty order goes to the catch below, which re-enables the buttons and shows the
        	// message.
        	if(purchasedFnBProductList == null || purchasedFnBProductList.size() == 0)
        		throw new Exception("No products in order. Unable to save order");

        	// All four buttons stay disabled until the started task's onPostExecute runs, so a
        	// second save cannot be started meanwhile. A failure here enables them again.
        	confirmOrderButtonStatus(false);
        	String tableStatus = facilityTableInfo.getTableStatus();
        	// The status string must match exactly, with the same case, to pick a path.
        	if(tableStatus.equals("Vacant"))
        	{
        		String tabletMac  = deviceEnvironment.getMacId();
    			String loginId    = preferencesHandler.getSharedPreferenceValue(0);
    			String tableId    = String.valueOf(facilityTableInfo.getTableId());
    			String tableName  = facilityTableInfo.getTableName();
    			String custName   = facilityTableInfo.getCustomerName();
    			String remarks    = facilityTableInfo.getOrderRemarks();
    			String waiterName = preferencesHandler.getSharedPreferenceValue(99);
    			String cardNo     = preferencesHandler.getSharedPreferenceValue(101);
    			String cardId     = preferencesHandler.getSharedPreferenceValue(106);
        		// The execute argument order must match the indices read in
        		// CreateOrderTask.doInBackground: mac, login, table id, table name, waiter,
        		// customer, card number, remarks, card id.
        		CreateOrderTask createOrderTask = new CreateOrderTask();
        		createOrderTask.execute(tabletMac, loginId, tableId, tableName, waiterName,
        								custName, cardNo, remarks, cardId);
        	}
        	else if(tableStatus.equals("Occupied"))
        	{
        		String tabletMac  = deviceEnvironment.getMacId();
    			String loginId    = preferencesHandler.getSharedPreferenceValue(0);
    			String trxId    = facilityTableInfo.getTrxId();
    			String cardNo     = preferencesHandler.getSharedPreferenceValue(101);
    			String cardId     = preferencesHandler.getSharedPreferenceValue(106);
        		// AddToOrderTask reads its arguments by position as mac, login, transaction id,
        		// card id, card number. Note that card id comes before card number here, the
        		// reverse of the order used for CreateOrderTask.
        		AddToOrderTask addToOrderTask = new AddToOrderTask();
        		addToOrderTask.execute(tabletMac, loginId, trxId, cardId, cardNo);
        	}
        }
        catch (Exception exception)
        {
        	String exceptionMessage = ""+(exception.getMessage());
        	// Re-enables the buttons disabled above, because no task will do so on this path.
        	confirmOrderButtonStatus(true);
        	TalreroAlertDialog orderSaveFailedAlert = new TalreroAlertDialog(this, "Save Order - Failed", exceptionMessage);
    		orderSaveFailedAlert.show();
        }
    }
	
	/**
	 * Creates a new order for a vacant table. It shows a progress dialog, calls "CreateOrder" in
	 * the background and passes the returned transaction id to handleCreateOrderResponse. A null
	 * result means failure, and asyncTaskAlertDBox holds the error to show.
	 */
	private class CreateOrderTask extends AsyncTask<Object,String,String>
	{
		private TalreroProgressDialog progressDialog;
		private TalreroAlertDialog asyncTaskAlertDBox;

		@Override
		protected void onPreExecute() 
		{
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// call.
			progressDialog = new TalreroProgressDialog(ConfirmOrderActivity.this,"Please wait...");			
			progressDialog.show();
		}			
		@Override
		protected String doInBackground(Object... params) 
		{
			// Casts each argument by its position in handleSaveButtonClick's execute call.
			String tabletMac  = (String)params[0];
			String loginId    = (String)params[1];
			String tableId    = (String)params[2];
			String tableName  = (String)params[3];
			String waiterName = (String)params[4];
			String custName   = (String)params[5];
			String cardNo     = (String)params[6];
			String remarks	  = (String)params[7];
			String cardId     = (String)params[8];
			
			String createOrderResponse = null;
			try 
			{		
				Server server = new Server(ConfirmOrderActivity.this,20000,1);
				
				LinkedHashMap<String,Object> complexPrms = new LinkedHashMap<String,Object>();
				// An empty LinkedPurchaseProductStruct is registered under the same name used for
				// each ordered line, and handed to performGenericComplexParamsWSCall as the
				// complex-parameter map.
				complexPrms.put("LinkedPurchaseProductStruct",new LinkedPurchaseProductStruct());
				
				// A LinkedHashMap keeps insertion order, so the parameters reach the call in
				// exactly the order they are put here.
				LinkedHashMap<String,Object> primitivePrms = new LinkedHashMap<String, Object>();
				primitivePrms.put("posIdentifier",  tabletMac);
				primitivePrms.put("loginId", 		loginId);
				primitivePrms.put("tableId", 		tableId);
				primitivePrms.put("tableNumber", 	tableName);
				primitivePrms.put("waiterName", 	waiterName);
				primitivePrms.put("customerName", 	custName);									
				primitivePrms.put("cardNumber",		cardNo);
				primitivePrms.put("remarks", 		remarks);
				// An empty card id becomes -1. A non-numeric one throws NumberFormatException,
				// which the catch below turns into an error dialog.
				primitivePrms.put("orderedProducts",  
						          getOrderedProducts(server, (cardId.equals("")? -1:Integer.parseInt(cardId)), cardNo));
				
				// Without a network the call is skipped. The response stays null and a
				// network-unavailable dialog is prepared, to be shown later on the UI thread.
				if(Utilities.isNetworkAvailable(ConfirmOrderActivity.this))
    			{
					SoapObject resObj = ServerCallHandler
							   			.performGenericComplexParamsWSCall(
										server, "CreateOrder", "http://vendor.example/CreateOrder", 
										primitivePrms, complexPrms);
					
					// The "CreateOrderResult" text is the transaction id that
					// handleCreateOrderResponse displays.
					createOrderResponse = (resObj.getPrimitivePropertyAsString("CreateOrderResult"));
    			}
    			else
    			{
    				String networkUnavailableCaption = 
    						getResources().getString(R.string.networkUnavailableCaption);
    				String networkUnavailableMsg = 
    						getResources().getString(R.string.networkUnavailableMsg);
    				asyncTaskAlertDBox = new TalreroAlertDialog(	ConfirmOrderActivity.this, 
										 						networkUnavailableCaption, 
										 						networkUnavailableMsg);
    			}   			
			}
			catch (Exception exception)
        	{
        		String excptnCaption = getResources().getString(R.string.exceptionDuringServerCall);
        		// Any failure during the call, such as a timeout, a fault or a parse error, is
        		// reduced to its message for the dialog.
        		String excptnMsg = "Exception :"+(exception.getMessage());
        		asyncTaskAlertDBox = new TalreroAlertDialog(ConfirmOrderActivity.this, excptnCaption , excptnMsg);
        	}
			return createOrderResponse;
		}
		
		@Override
		public void onPostExecute(String createOrderResponse)
		{
			// Runs on the UI thread, so the dialogs and buttons can be touched here.
			if(progressDialog.isShowing())
    		{
    				progressDialog.dismiss();
    		}
    		// Buttons are re-enabled before any result or error is shown, whether the call
    		// succeeded or not.
    		confirmOrderButtonStatus(true);
        	if(createOrderResponse!=null)
        	{
        		handleCreateOrderResponse(createOrderResponse);
        	}
        	else
        	{
        		asyncTaskAlertDBox.show();
        	}
		}
	}	
	
	/**
	 * Shows the new transaction id in a dialog that cannot be cancelled. Tapping OK is the only
	 * way out, and it returns to table selection.
	 */
	private void handleCreateOrderResponse(String createOrderResponse)
	{		
		String orderCreatedCaption = getResources().getString(R.string.orderCreatedCaption);
		String orderCreatedMessage = "Transaction Id is "+createOrderResponse;
        TalreroAlertDialog orderCreatedAlertDBox = new TalreroAlertDialog(	this, 
        																	orderCreatedCaption, 
        																	orderCreatedMessage);
        orderCreatedAlertDBox.setCancelable(false);
        orderCreatedAlertDBox.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(ConfirmOrderActivity.this, ChooseTableActivity.class);
				intent.putExtra("caller", "ConfirmOrderActivity");
				startActivity(intent);
			}
        });
        orderCreatedAlertDBox.show();
	}
	
	/**
	 * Adds lines to the open transaction of an occupied table. It follows the same pattern as
	 * CreateOrderTask but calls "AddToOrder" with the table's transaction id. On success it hands
	 * the result to handleAddToOrderResponse; otherwise it shows asyncTaskAlertDBox.
	 */
	private class AddToOrderTask extends AsyncTask<Object,String,String>
	{
		private TalreroProgressDialog progressDialog;
		private TalreroAlertDialog asyncTaskAlertDBox;

		@Override
		protected void onPreExecute() 
		{
			progressDialog = new TalreroProgressDialog(ConfirmOrderActivity.this,"Please wait...");			
			progressDialog.show();
		}			
		@Override
		protected String doInBackground(Object... params) 
		{
			String tabletMac  = (String)params[0];
			String loginId    = (String)params[1];
			// The transaction id comes from the table's getTrxId in handleSaveButtonClick.
			String trxId  = (String)params[2];
			String cardId     = (String)params[3];
			String cardNo     = (String)params[4];
			
			String addToOrderResponse = null;
			try 
			{		
				Server server = new Server(ConfirmOrderActivity.this,20000,1);
				
				LinkedHashMap<String,Object> complexPrms = new LinkedHashMap<String,Object>();
				complexPrms.put("LinkedPurchaseProductStruct",new LinkedPurchaseProductStruct());
				
				LinkedHashMap<String,Object> primitivePrms = new LinkedHashMap<String, Object>();
				primitivePrms.put("posIdentifier",  tabletMac);
				primitivePrms.put("loginId", 		loginId);
				// Only mac, login and transaction id travel as primitives here, because the table
				// and customer details already belong to the existing transaction.
				primitivePrms.put("transactionId",  trxId);								
				primitivePrms.put("orderedProducts",  
						          getOrderedProducts(server, (cardId.equals("")? -1:Integer.parseInt(cardId)), cardNo));
				
				if(Utilities.isNetworkAvailable(ConfirmOrderActivity.this))
    			{
					SoapObject resObj = ServerCallHandler
							   			.performGenericComplexParamsWSCall(
										server, "AddToOrder", "http://vendor.example/AddToOrder", 
										primitivePrms, complexPrms);
					
					// The "AddToOrderResult" text is shown after "Items added to Transaction Id:"
					// in handleAddToOrderResponse.
					addToOrderResponse = (resObj.getPrimitivePropertyAsString("AddToOrderResult"));
    			}
    			else
    			{
    				String networkUnavailableCaption = 
    						getResources().getString(R.string.networkUnavailableCaption);
    				String networkUnavailableMsg = 
    						getResources().getString(R.string.networkUnavailableMsg);
    				asyncTaskAlertDBox = new TalreroAlertDialog(	ConfirmOrderActivity.this, 
										 						networkUnavailableCaption, 
										 						networkUnavailableMsg);
    			}   			
			}
			catch (Exception exception)
        	{
        		String excptnCaption = getResources().getString(R.string.exceptionDuringServerCall);
        		String excptnMsg = "Exception :"+(exception.getMessage());
        		asyncTaskAlertDBox = new TalreroAlertDialog(ConfirmOrderActivity.this, excptnCaption , excptnMsg);
        	}
			return addToOrderResponse;
		}
		
		@Override
		public void onPostExecute(String addToOrderResponse)
		{
			if(progressDialog.isShowing())
    		{
    				progressDialog.dismiss();
    		}
    		// As in CreateOrderTask, the buttons come back on before the outcome is shown.
    		confirmOrderButtonStatus(true);
        	if(addToOrderResponse!=null)
        	{
        		handleAddToOrderResponse(addToOrderResponse);
        	}
        	else
        	{
        		asyncTaskAlertDBox.show();
        	}
		}
	}	
	
	/**
	 * Confirms the addition in a dialog that cannot be cancelled, and OK leads back to table
	 * selection.
	 */
	private void handleAddToOrderResponse(String addToOrderResponse)
	{		
		String itemsAddedToCaption = getResources().getString(R.string.orderAddedCaption);
		String itemsAddedToMessage = "Items added to Transaction Id: "+addToOrderResponse;
        TalreroAlertDialog itemsAddedAlertDBox = new TalreroAlertDialog(	this, 
        																	itemsAddedToCaption, 
        																	itemsAddedToMessage);
        itemsAddedAlertDBox.setCancelable(false);
        itemsAddedAlertDBox.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(ConfirmOrderActivity.this, ChooseTableActivity.class);
				intent.putExtra("caller", "ConfirmOrderActivity");
				startActivity(intent);
			}
        });
        itemsAddedAlertDBox.show();
	}
	
	/**
	 * Replaces the default back behaviour: pressing back only shows a dialog and does not call
	 * super, so this screen stays open. Leaving it goes through the on-screen buttons instead.
	 */
	@Override
	public void onBackPressed()
	{
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this, 
													getResources().getString(R.string.BackButtonCaption),
													getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}
}
