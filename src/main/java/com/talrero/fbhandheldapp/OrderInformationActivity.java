/*
 * Collects the order details for one table before ordering starts. onCreate picks a card reader
 * from the device environment, registers reflective callbacks on it and fills the table and waiter
 * fields from the intent extra and preferences. A card number from the reader, an NFC intent or
 * the typed field goes to FetchCardDetailsAsyncTask, whose result handleCardDetailsResponse writes
 * into the card and customer fields. The OK button checks which fields are filled, then
 * ConfirmTableAvailabilityTask asks the server for the table status: a vacant table opens
 * OrderSelectionActivity, and an occupied one returns to ChooseTableActivity. The two Boolean
 * flags and the card field's tag carry state between the UI handlers and the background tasks.
 */
package com.talrero.fbhandheldapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrero.facility.FacilityTable;
import com.talrero.parafaithhlibrary.card.CardReader;
import com.talrero.parafaithhlibrary.card.HFI2CCardReaderWriter;
import com.talrero.parafaithhlibrary.card.HFNFCCardReader;
import com.talrero.parafaithhlibrary.card.LFESWCardReader;
import com.talrero.parafaithhlibrary.card.LFWedgeCardReader;
import com.talrero.parafaithhlibrary.card.ReadOnlyCard;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class OrderInformationActivity extends FoundationActivity {	
	/**
	 * Chosen in onCreate; stays null when the reader type is not valid, so the lifecycle methods
	 * check for null before using it.
	 */
	CardReader cardReader;
	DeviceEnvironment devEnvironment;
	PreferencesHandler preferencesHandler;
	/**
	 * Set when OK is pressed with a typed card that has not been fetched; a later successful fetch
	 * then clicks the save button itself and skips the no-name alert.
	 */
	Boolean validateCardAndConfirmReservation = false;
	/**
	 * True once the server returned a card id other than "-1"; cleared when the card field gains
	 * focus or the card proves invalid.
	 */
	Boolean isCardDetailsFetched = false;
	/**
	 * Assigned on the background thread in FetchCardDetailsAsyncTask and read on the UI thread in
	 * handleCardDetailsResponse; it is only assigned when the reader is not write capable.
	 */
	private ReadOnlyCard card;
	/**
	 * Taken from the intent extra; the customer name and remarks are written into it before it is
	 * forwarded to OrderSelectionActivity.
	 */
	private FacilityTable facilityTableInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderinfoscreen);
		// Turns off persistent HTTP connections for the whole process, which affects every later
		// server call.
		System.setProperty("http.keepAlive", "false");

		Context applicationContext = this.getApplicationContext();

		preferencesHandler = new PreferencesHandler(applicationContext);

		// Any exception in this block, including a reflection lookup failure, lands in the empty
		// outer catch, so the screen still loads without a working reader.
		try {
			devEnvironment = new DeviceEnvironment(applicationContext);
			// Types are tested in a fixed order and the first match wins; only the NFC reader also
			// needs setupIntent for foreground dispatch. A valid but unmatched type shows a dialog
			// and returns, which skips the table fields and the focus listener below.
			if (devEnvironment.isCardReaderTypeValid()) {
				if (devEnvironment.isCardReaderLFWedge()) {
					cardReader = new LFWedgeCardReader();
				} else if (devEnvironment.isCardReaderLFESW()) {
					cardReader = new LFESWCardReader();
				} else if (devEnvironment.isCardReaderHFNFC()) {
					cardReader = new HFNFCCardReader();
					setupIntent();
				} else if (devEnvironment.isCardReaderHFI2C()) {
					cardReader = new HFI2CCardReaderWriter();
				} else {
					String cardReaderValidationCaption = this.getResources().getString(
							R.string.CardReaderStartupCaption);
					String cardReaderValidationMsg = this.getResources().getString(
							R.string.CardReaderStartupMsg);

					TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
							this, cardReaderValidationCaption, cardReaderValidationMsg);
					cardReaderValidationDBox.show();
					return;
				}

				try {

					// retrieve card number read method
					Class[] cardNumberParameterTypes = new Class[1];
					cardNumberParameterTypes[0] = String.class;
					// The callbacks are looked up by name, so handleCardNumber and
					// handleCardSearchProgress must stay public, keep these names and take exactly
					// one String; otherwise getMethod throws and the reader is never started.
					Method cardNumberHandler = OrderInformationActivity.class.getMethod("handleCardNumber",
							cardNumberParameterTypes);
					cardReader.setCardNumberRetrievedMethod(cardNumberHandler, this);

					// card search in-progress method
					Class[] cardSearchParameterTypes = new Class[1];
					cardSearchParameterTypes[0] = String.class;
					Method cardSearchHandler = OrderInformationActivity.class.getMethod(
							"handleCardSearchProgress", cardSearchParameterTypes);
					cardReader.setCardNumberReadProgressMethod(cardSearchHandler, this);

					// start card search
					cardReader.startCardSearch();
				} catch (CardReader.InvalidCardReaderRequestException e) {
					String cardReaderValidationCaption = this.getResources().getString(
							R.string.CardReaderStartupCaption);
					String cardReaderValidationMsg = this.getResources().getString(
							R.string.CardReaderStartupMsg)
							+ " " + e.getMessage();

					TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
							this, cardReaderValidationCaption, cardReaderValidationMsg);
					cardReaderValidationDBox.show();
				}

			} else {

				// Reader type is not valid: cardReader stays null and only the usage message is
				// shown.
				String cardReaderValidationCaption = this.getResources().getString(
						R.string.CardReaderStartupCaption);
				String cardReaderValidationMsg = this.getResources().getString(
						R.string.CardReaderUsageMsg);

				TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(this,
						cardReaderValidationCaption, cardReaderValidationMsg);
				cardReaderValidationDBox.show();
			}
		} catch (Exception e) {

		}

		try {
			// A missing extra throws, and the catch shows its message, leaving the table and
			// waiter fields empty.
			facilityTableInfo = (FacilityTable) getIntent().getSerializableExtra("facilityTable");
			if (facilityTableInfo == null)
				throw new Exception("No parameters passes. Unable to fetch order details");

			String tableId = String.valueOf(facilityTableInfo.getTableId());
			String tableName = facilityTableInfo.getTableName();
			// The value stored under preference key 0 is shown here as the waiter name and is also
			// sent as the user id in every card fetch.
			String waiterName = preferencesHandler.getSharedPreferenceValue(0);

			EditText tableNameEntryField = (EditText) findViewById(R.id.tableNameEntryField);
			tableNameEntryField.setText(tableName);
			// The tag holds the table id as a string, for example id 12 becomes "12";
			// handleOkButtonClick and handleConfirmTableAvailability read it back.
			tableNameEntryField.setTag(tableId);
			tableNameEntryField.setFocusable(false);

			EditText waiterNameEntryField = (EditText) findViewById(R.id.waiterNameEntryField);
			waiterNameEntryField.setText(waiterName);
			waiterNameEntryField.setFocusable(false);
		} catch (Exception e) {
			String screenLoadFailedMsg = ""+e.getMessage();

			TalreroAlertDialog screenLoadFailed = new TalreroAlertDialog(this,
					"Screen Load - Failed", screenLoadFailedMsg);
			screenLoadFailed.show();
		}

		EditText cardNoField = (EditText) findViewById(R.id.cardNoEntryField);
		// Lets leaving the card field start a lookup of a typed card number; see
		// CardNoFieldFocusChangeListener.
		cardNoField.setOnFocusChangeListener(new CardNoFieldFocusChangeListener());

	}

	/**
	 * Registered in onCreate as the reader's progress callback; the progress text is ignored.
	 */
	public void handleCardSearchProgress(String cardProgress) {
	}

	/**
	 * Receives card numbers from the reader callback and from resolveIntent. A number whose length
	 * matches the reader's expected length stops the search and starts a server fetch with the
	 * user id from preference key 0. Any other length shows the rejected number in a dialog, and
	 * the search keeps running.
	 */
	@SuppressLint("InlinedApi")
	public void handleCardNumber(String cardNumber) {

		// check if card number length is valid
		if (cardNumber.length() == cardReader.getCardNumberLength()) {

			// card number string length is valid.
			try {
				// Stopping first keeps a second read from arriving while the fetch is in progress;
				// onResume or a failed fetch restarts the search.
				cardReader.stopCardSearch();

				try {
					String userId =  preferencesHandler.getSharedPreferenceValue(0);

					FetchCardDetailsAsyncTask fetchCardDetailsAsyncTask = new FetchCardDetailsAsyncTask();
					String[] strgParams = { cardNumber, userId };
					// Fetch details from card number from server
					fetchCardDetailsAsyncTask.execute(strgParams);
					EditText cardNoField = (EditText) findViewById(R.id.cardNoEntryField);
					// Clearing focus fires the focus listener with hasFocus false; it starts a
					// fetch of its own only if the field already holds text and the name field is
					// empty.
					cardNoField.clearFocus();
				} catch (PreferencesHandler.SavePreferencesException e) {
					// Do nothing
				}
			} catch (CardReader.InvalidCardReaderRequestException e) {
				String stopCardSearchFailedCaption = this.getResources().getString(
						R.string.CardReadStopCardThreadCaption);
				String stopCardSearchFailedMsg = e.getMessage();

				TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(this,
						stopCardSearchFailedCaption, stopCardSearchFailedMsg);
				cardReaderValidationDBox.show();
			}

		} else {
			// card read is not successful
			String cardReadFailureCaption = this.getResources().getString(R.string.CardReadCaption);
			String cardReadFailureMessage = this.getResources().getString(
					R.string.CardReadInvalidLength)
					+ " " + cardNumber;

			// Failure - show invalid card length message
			TalreroAlertDialog cardReadFailureMsgBox = new TalreroAlertDialog(this,
					cardReadFailureCaption, cardReadFailureMessage);
			cardReadFailureMsgBox.show();
		}

	}

	/**
	 * Static, so these are shared by every instance of the activity; only setupIntent sets them.
	 * The adapter is null on a device without NFC, hence the null checks in onResume and onPause.
	 */
	private static NfcAdapter mAdapter;
	private static PendingIntent mPendingIntent;
	private static IntentFilter[] mFilters;

	/**
	 * Prepares foreground dispatch. The pending intent reopens this activity with SINGLE_TOP, so a
	 * tapped tag arrives in onNewIntent instead of starting a new instance, and the filter accepts
	 * only ACTION_TAG_DISCOVERED.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void setupIntent() {
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		mPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

		mFilters = new IntentFilter[] { filter, };
	}

	/**
	 * Restarts the search whenever a reader exists and reports it is not running, for example
	 * after onPause or a successful read stopped it. Foreground dispatch is enabled only after
	 * super.onResume.
	 */
	@Override
	public void onResume() {

		try {
			if (cardReader != null && cardReader.getCardReaderStatus() != true) {
				cardReader.startCardSearch();
			}
		} catch (CardReader.InvalidCardReaderRequestException e) {
			// card reader could not be started
			String cardReadFailureCaption = this.getResources().getString(R.string.CardReadCaption);
			String cardReadFailureMessage = "Card reader error. Go to home screen " + e.getMessage();
			// Failure - show card reader error message
			TalreroAlertDialog cardReadFailureMsgBox = new TalreroAlertDialog(
					OrderInformationActivity.this, cardReadFailureCaption, cardReadFailureMessage);
			cardReadFailureMsgBox.show();
		}

		super.onResume();

		if (devEnvironment.isCardReaderHFNFC() && mAdapter != null)
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
	}

	/**
	 * Only NFC readers handle new intents; any exception from resolveIntent is shown with its
	 * message in a card read dialog.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		try {
			if (devEnvironment.isCardReaderHFNFC())
				resolveIntent(intent);
		} catch (Exception ex) {
			// card read is not successful
			String cardReadFailureCaption = this.getResources().getString(R.string.CardReadCaption);
			String cardReadFailureMessage = ex.getMessage();
			// Failure - show error message
			TalreroAlertDialog cardReadFailureMsgBox = new TalreroAlertDialog(this,
					cardReadFailureCaption, cardReadFailureMessage);
			cardReadFailureMsgBox.show();

		}
	}

	/**
	 * Waits half a second, stops a running reader and disables foreground dispatch for NFC;
	 * exceptions are ignored so super.onPause always runs.
	 */
	@Override
	public void onPause() {
		try {
			Thread.sleep(500);
			// Stop card read thread
			if (cardReader != null && cardReader.getCardReaderStatus()) {
				cardReader.stopCardSearch();
			}

			if (devEnvironment.isCardReaderHFNFC() && mAdapter != null)
				mAdapter.disableForegroundDispatch(this);

		} catch (Exception e) {

		}
		super.onPause();
	}

	/**
	 * Turns a discovered tag into a card number: its id bytes become a hex string, and an empty or
	 * null string is dropped.
	 */
	@SuppressLint("InlinedApi")
	public void resolveIntent(Intent intent) throws CardReader.InvalidCardReaderRequestException {
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] tagNumber = tag.getId();

			// Initialize Card Number String for NFC HF Cards
			String cardNumberStrg = Utilities.byte2HexStringFixedLength(tagNumber,
					tagNumber.length);

			if (cardNumberStrg == null || cardNumberStrg.compareTo("") == 0)
				return;

			// The value passed on is always eight characters long, so the length check in
			// handleCardNumber passes only when the reader expects a length of 8.
			String result = cardNumberStrg.substring(0, 8);

			handleCardNumber(result);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_information, menu);
		return true;
	}

	public void handleCancelButtonClick(View view) {
		goBackToChooseTable();
	}

	/**
	 * Starts the table chooser with a caller marker; this activity is not finished here.
	 */
	private void goBackToChooseTable() {
		Intent intent = new Intent(OrderInformationActivity.this, ChooseTableActivity.class);
		intent.putExtra("caller", "OrderInformationActivity");
		startActivity(intent);
	}

	/**
	 * Since && binds tighter than ||, the table check runs when both fields are empty, when a
	 * typed card has been fetched, or when nothing is fetched and a name is typed. Example: card
	 * "1234", name "", not fetched goes to the fetch branch; card "1234", name "Ann", not fetched
	 * goes straight to the table check. An empty card with a typed name after a fetch matches
	 * neither branch.
	 */
	public void handleOkButtonClick(View view) {

		EditText customerNameEntryField = (EditText) findViewById(R.id.customerNameEntryField);
		EditText cardNoEntryField = (EditText) findViewById(R.id.cardNoEntryField);

		if ((cardNoEntryField.getText().toString().equals(""))
				&& (customerNameEntryField.getText().toString().equals(""))
				// Above two require no validation
				|| ((cardNoEntryField.getText().toString().equals("") == false) && isCardDetailsFetched == true)
				// Card is entered and the customer name is fetched
				|| (isCardDetailsFetched == false && !customerNameEntryField.getText().toString()
						.equals(""))){
			// customer name is entered and didnt opt for card registration
			EditText editTextOnScreen = (EditText) findViewById(R.id.tableNameEntryField);
			// Table id written into the tag by onCreate.
			String tableId = editTextOnScreen.getTag().toString();

			ConfirmTableAvailabilityTask confirmTableReservationTask = new ConfirmTableAvailabilityTask();
			String[] strgParams = { tableId };
			confirmTableReservationTask.execute(strgParams);
		} else if (cardNoEntryField.getText().toString().equals("") != true
				&& isCardDetailsFetched != true) {
			// After the fetch, handleCardDetailsResponse sees this flag and clicks the save
			// button, so this method runs again with isCardDetailsFetched true.
			validateCardAndConfirmReservation = true;

			try {
				String userId = preferencesHandler.getSharedPreferenceValue(0);
				String cardNumber = cardNoEntryField.getText().toString();
				FetchCardDetailsAsyncTask fetchCardDetailsAsyncTask = new FetchCardDetailsAsyncTask();
				String[] strgParams = { cardNumber, userId };
				// Fetch details from card number from server
				fetchCardDetailsAsyncTask.execute(strgParams);
			} catch (PreferencesHandler.SavePreferencesException e) {
				// do nothing
			}
		}

	}

	/**
	 * Runs on the UI thread after a card fetch. A status other than "OK", or any exception such as
	 * one from reading card, ends in the catch, which restarts the card search and shows the
	 * message. The card id is checked before the name: "-1" marks an invalid card, an empty name
	 * keeps the name field blank, and any other name is filled in.
	 */
	private void handleCardDetailsResponse(String responseStatus, String cardNumber) {
		try {
			// check if card is read successfully from server
			if (responseStatus.compareTo("OK") != 0) {
				throw new Exception(responseStatus);
			}

			String cardId = card.getCardId();

			String customerName = card.getCustomerName();

			// The invalid-card path clears both flags and does not restart the card search here;
			// onResume restarts it when the screen returns.
			if (cardId.equals("-1")) {
				// invalid card Id. Create message and display
				isCardDetailsFetched = false;

				if (validateCardAndConfirmReservation) {
					validateCardAndConfirmReservation = false;
				}

				String invalidCardNumberMessageCaption = this.getResources().getString(
						R.string.tappedInvalidCardCaption);
				String invalidCardNumberMessage = this.getResources().getString(
						R.string.tappedInvalidCardMsg);

				TalreroAlertDialog invalidCardAlertDBox = new TalreroAlertDialog(this,
						invalidCardNumberMessageCaption, invalidCardNumberMessage);
				invalidCardAlertDBox.show();
			} else if (customerName != null && customerName.compareTo("") == 0) {
				// customer name is blank. Create message and display
				isCardDetailsFetched = true;

				// The no-name alert is skipped during an automatic confirmation; the card id goes
				// into the card field's tag for handleConfirmTableAvailability, and the name field
				// is locked.
				if (validateCardAndConfirmReservation != true) {
					String noCustomerNameAlertCaption = this.getResources().getString(
							R.string.customerNameNotRegToCardCaption);
					String noCustomerNameAlertMessage = this.getResources().getString(
							R.string.customerNameNotRegToCardMessage);

					TalreroAlertDialog noCustomerNameAlertDBox = new TalreroAlertDialog(this,
							noCustomerNameAlertCaption, noCustomerNameAlertMessage);
					noCustomerNameAlertDBox.show();
				}

				((EditText) findViewById(R.id.cardNoEntryField)).setText(cardNumber);
				((EditText) findViewById(R.id.cardNoEntryField)).setTag(cardId);
				((EditText) findViewById(R.id.customerNameEntryField)).setEnabled(false);
				((Button) findViewById(R.id.saveOrderInformation)).requestFocus();
				((EditText) findViewById(R.id.customerNameEntryField)).setText("");

				// Clicks save so its handler runs again now that isCardDetailsFetched is true.
				if (validateCardAndConfirmReservation) {
					((Button) findViewById(R.id.saveOrderInformation)).performClick();
				}
			} else {
				// customer details fetched successfully
				isCardDetailsFetched = true;

				((EditText) findViewById(R.id.cardNoEntryField)).setText(cardNumber);
				((EditText) findViewById(R.id.cardNoEntryField)).setTag(cardId);
				((EditText) findViewById(R.id.customerNameEntryField)).setEnabled(false);
				((Button) findViewById(R.id.saveOrderInformation)).requestFocus();
				((EditText) findViewById(R.id.customerNameEntryField))
						.setText(customerName);

				// Same automatic confirmation as in the blank-name branch.
				if (validateCardAndConfirmReservation) {
					((Button) findViewById(R.id.saveOrderInformation)).performClick();
				}
			}
		} catch (Exception e) {
			// error while fetching card details from server. Create error
			// message and display
			try {
				// Resumes reading after the failure, since handleCardNumber stopped the search
				// before the fetch.
				cardReader.startCardSearch();
			} catch (CardReader.InvalidCardReaderRequestException e1) {

			}

			// Prefixing with "" turns a null message into "null" instead of throwing.
			String detailsFetchFailedMsg = ""+e.getMessage();

			TalreroAlertDialog detailsFetchFailed = new TalreroAlertDialog(this,
					"Customer Details Fetch - Failed", detailsFetchFailedMsg);
			detailsFetchFailed.show();
		}
	}

	/**
	 * Expects a KeyValueStruct whose Key is "TableStatus". "Vacant" gathers the screen fields and
	 * moves on to order selection; "Occupied" shows a non-cancelable dialog whose OK returns to
	 * the table chooser. Any other value does nothing, and a status other than "OK" is shown as an
	 * error.
	 */
	private void handleConfirmTableAvailability(String responseStatus, SoapObject tableStatusResponse) {
		try {
			// check if table status is fetched successfully from server
			if (responseStatus.compareTo("OK") != 0) {
				throw new Exception(responseStatus);
			}

			SoapObject responseElement = (SoapObject) tableStatusResponse.getProperty("KeyValueStruct");

			String key = responseElement.getPropertyAsString("Key");
			String value = responseElement.getPropertyAsString("Value");
			if (key.equals("TableStatus") && value.equals("Vacant")) {
				EditText editTextOnScreen = (EditText) findViewById(R.id.tableNameEntryField);
				String tableId = editTextOnScreen.getTag().toString();
				String tableName = editTextOnScreen.getText().toString();

				editTextOnScreen = (EditText) findViewById(R.id.waiterNameEntryField);
				String waiterName = editTextOnScreen.getText().toString();

				editTextOnScreen = (EditText) findViewById(R.id.customerNameEntryField);
				String customerName = editTextOnScreen.getText().toString();

				editTextOnScreen = (EditText) findViewById(R.id.cardNoEntryField);
				String cardNo = editTextOnScreen.getText().toString();

				// With no card fetched, the tag is unset and "-1", the same value the server uses
				// for an invalid card, is stored instead.
				String cardId;
				Object cardNoTag = editTextOnScreen.getTag();
				if (cardNoTag != null)
					cardId = cardNoTag.toString();
				else
					cardId = "-1";

				editTextOnScreen = (EditText) findViewById(R.id.remarksEntryField);
				String remarks = editTextOnScreen.getText().toString();

				Intent intent = new Intent(OrderInformationActivity.this,
						OrderSelectionActivity.class);
				intent.putExtra("caller", "OrderInformationActivity");

				facilityTableInfo.setCustomerName(customerName);
				facilityTableInfo.setOrderRemarks(remarks);
				intent.putExtra("facilityTable", facilityTableInfo);

				// The card number and card id are stored in preferences under these keys for the
				// following screens.
				preferencesHandler.saveSharedPrefProperty(101, cardNo);
				preferencesHandler.saveSharedPrefProperty(106, cardId);

				// Start order selection activity
				startActivity(intent);
			} else if (key.equals("TableStatus") && value.equals("Occupied")) {
				String tableOccupiedCaption = this.getResources().getString(
						R.string.tableOccupiedCaption);
				String tableOccupiedMessage = this.getResources().getString(
						R.string.tableOccupiedMessage);

				TalreroAlertDialog tableOccupiedAlertDBox = new TalreroAlertDialog(this,
						tableOccupiedCaption, tableOccupiedMessage);
				// Not cancelable, so leaving the dialog requires pressing OK, which returns to the
				// table chooser.
				tableOccupiedAlertDBox.setCancelable(false);
				tableOccupiedAlertDBox.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goBackToChooseTable();
							}
						});
				tableOccupiedAlertDBox.show();

			}

		} catch (Exception e) {
			// error while verifying table status
			String fetchTableStatusFailedMsg = ""+e.getMessage();
			TalreroAlertDialog fetchTableStatusFailed = new TalreroAlertDialog(this,
					"Fetch Table Status - Failed", fetchTableStatusFailedMsg);
			fetchTableStatusFailed.show();
		}
	}


	/**
	 * Gaining focus discards any earlier result: the card text is cleared, the fetched flag reset
	 * and the name field re-enabled and cleared. Losing focus with card text present and an empty
	 * name locks the name field and fetches that card, for example typing "1234" and tapping
	 * elsewhere.
	 */
	private class CardNoFieldFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText cardNoEntryField = (EditText) findViewById(R.id.cardNoEntryField);
			EditText customerNameEntryField = (EditText) findViewById(R.id.customerNameEntryField);

			if (v.getId() == cardNoEntryField.getId() && hasFocus) {
				cardNoEntryField.setText("");
				isCardDetailsFetched = false;
				customerNameEntryField.setEnabled(true);
				customerNameEntryField.setText("");
			} 
			else if (v.getId() == cardNoEntryField.getId() && hasFocus != true
					&& cardNoEntryField.getText().toString().equals("") != true
					&& customerNameEntryField.getText().toString().equals("")) {
				customerNameEntryField.setEnabled(false);
				try {
					String userId = preferencesHandler.getSharedPreferenceValue(0);
					String cardNumber = cardNoEntryField.getText().toString();

					FetchCardDetailsAsyncTask fetchCardDetailsAsyncTask = new FetchCardDetailsAsyncTask();
					String[] strgParams = { cardNumber, userId };
					// Fetch details from card number from server
					fetchCardDetailsAsyncTask.execute(strgParams);
				} catch (PreferencesHandler.SavePreferencesException e) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Re-query the card details from server based on user entered card number
	 * 
	 */
	private class FetchCardDetailsAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * Saved in doInBackground so onPostExecute can hand it to handleCardDetailsResponse.
		 */
		String cardNumber;

		/**
		 * Parameters are the card number then the user id. The status stays "OK" unless the
		 * network check or the card construction throws, in which case the exception message
		 * becomes the status.
		 */
		protected String doInBackground(String... strgParams) {

			String responseStatus = "OK";
			cardNumber = strgParams[0];
			String userId = strgParams[1];

			try {
				// check if network connectivity is available or not
				if (Utilities.isNetworkAvailable(OrderInformationActivity.this) == false) {
					// If no connectivity, create proper message and
					// display
					throw new Exception(OrderInformationActivity.this.getResources().getString(
							R.string.networkUnavailableMsg));
				}

				// The card is built on the worker thread from a Server, the user id and the card
				// number; for write-capable readers the card field is left as it was.
				if (devEnvironment.isCardReaderWriteCapable() == false) {
					card = new ReadOnlyCard(
							new Server(OrderInformationActivity.this), userId, cardNumber);
				}

			} catch (Exception ex) {
				// Error occurred while fetching customer card detail.
				// Extract and display error message
				responseStatus = "" + ex.getMessage();
			}

			// The status, not the card, is returned; the card reaches the UI thread through the
			// shared field.
			return responseStatus;
		}

		/**
		 * Runs on the UI thread after doInBackground.
		 */
		public void onPostExecute(String responseStatus) {
			handleCardDetailsResponse(responseStatus, cardNumber);
		}
	}

	/**
	 * super is not called, so Back does not leave this screen by itself; it only shows the dialog.
	 */
	@Override
	public void onBackPressed() {
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this, this.getResources()
				.getString(R.string.BackButtonCaption),
				this.getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}


	private class ConfirmTableAvailabilityTask extends AsyncTask<String, String, String> {
		/**
		 * Written on the worker thread and read in onPostExecute; it stays null when the call
		 * fails, but then the status is not "OK" and the handler throws before reading it.
		 */
		private SoapObject confTableReservationResponse;

		/**
		 * Takes the table id as the only parameter and returns "OK" or the failure message.
		 */
		protected String doInBackground(String... strgParams) {

			String responseStatus = "OK";
			String tableId = strgParams[0];

			// Add parameters
			ArrayList<NameValuePair> confirmTableReservationParams = new ArrayList<NameValuePair>();
			// The table id is the only parameter sent to the web service.
			confirmTableReservationParams.add(new BasicNameValuePair("tableId", tableId));

			try {
				// check if network connectivity is available or not
				if (Utilities.isNetworkAvailable(OrderInformationActivity.this) == false) {
					// If no connectivity, create proper message and
					// display
					throw new Exception(OrderInformationActivity.this.getResources().getString(
							R.string.networkUnavailableMsg));
				}

				// The CheckTableAvailability web service call returns the SOAP response that
				// handleConfirmTableAvailability parses.
				confTableReservationResponse = ServerCallHandler.performServerWSCall(
						new Server(OrderInformationActivity.this),
						"CheckTableAvailability",
						"http://ws-vendor.example/CheckTableAvailability",
						confirmTableReservationParams);

			} catch (Exception ex) {
				// error while checking table availability
				responseStatus = "" + ex.getMessage();
			}
			return responseStatus;
		}

		@Override
		public void onPostExecute(String responseStatus) {
			// Runs on the UI thread with the status and the response saved by doInBackground.
			handleConfirmTableAvailability(responseStatus, confTableReservationResponse);
		}
	}
}
