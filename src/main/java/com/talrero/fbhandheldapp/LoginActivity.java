package com.talrero.fbhandheldapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.talrero.parafaithhlibrary.card.CardReader;
import com.talrero.parafaithhlibrary.card.HFI2CCardReaderWriter;
import com.talrero.parafaithhlibrary.card.HFNFCCardReader;
import com.talrero.parafaithhlibrary.card.LFESWCardReader;
import com.talrero.parafaithhlibrary.card.LFWedgeCardReader;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.lang.reflect.Method;

/*
 * Login screen - accepts user id / password or card number.
 * If the login is valid, launches the shift screen when a shift has to be opened, otherwise the choose table screen.
 * AsyncTask pattern has been used to do the validation of user logging to make application not to slow down due to an http request.
 * Network verification is done by calling Utilities.isNetworkAvailable().
*
*/
public class LoginActivity extends FoundationActivity
{
	DeviceEnvironment devEnvironment;
	User loggedInUser; 
	CardReader cardReader;	
	PreferencesHandler prefHandler;
	private String ipAddressOfServer;
	private String portNumber;
	
	//Card reader
	private static NfcAdapter mAdapter;
	/**
	 * The NFC fields are static, so they are shared by every instance of this activity and are set
	 * only when the reader is HFNFC.
	 */
	private static PendingIntent mPendingIntent;
	private static IntentFilter[] mFilters;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		// Disables persistent HTTP connections for the whole process, so each request opens a new
		// connection.
		System.setProperty("http.keepAlive", "false");
		
		Context appContext = this.getApplicationContext();
		setContentView(R.layout.loginscreen);
		prefHandler = new PreferencesHandler(appContext);

		try
		{						
			devEnvironment = new DeviceEnvironment(appContext);
			ipAddressOfServer = prefHandler.getSharedPreferenceValue(2);
			portNumber = prefHandler.getSharedPreferenceValue(33);
			// An invalid reader type only shows a message. Login by id and password still works.
			if(devEnvironment.isCardReaderTypeValid())
			{
				if(devEnvironment.isCardReaderLFWedge())
					cardReader = new LFWedgeCardReader();
				else if(devEnvironment.isCardReaderLFESW())
					cardReader = new LFESWCardReader();
				else if(devEnvironment.isCardReaderHFNFC())
				{	
					cardReader = new HFNFCCardReader();		
					//It is required to setup HFNFC card reader with intent etc.
					setupIntent();
				}
				else if(devEnvironment.isCardReaderHFI2C())
					cardReader = new HFI2CCardReaderWriter();
				else
				{
					//Card reader type is not supported by this app.
					String cardReaderFailedCaption = getResources().getString(R.string.CardReaderStartupCaption);
					String msg = getResources().getString(R.string.CardReaderStartupMsg);
					TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this, cardReaderFailedCaption, msg); 
					cardReaderValidationDBox.show();					
					// cardReader stays null on this path, so onResume, onPause and
					// handleLoginScreenClear skip card search, and the rest of onCreate is not
					// run.
					return;
				}
								
				//Register method to be called when card number is retrieved
				try 
				{			    			
					@SuppressWarnings("rawtypes")
	    			Class[] cardNumRetrieveMethodParamTypes = {String.class};	    			    			
	    			// getMethod finds only a public method with this exact name and a single
	    			// String parameter. Renaming or changing handleCardNumber makes this throw
	    			// NoSuchMethodException, which the outer catch in onCreate swallows, so no
	    			// card reading starts.
	    			Method cardNumberRetrieved = LoginActivity.class.getMethod("handleCardNumber", cardNumRetrieveMethodParamTypes);
	    			cardReader.setCardNumberRetrievedMethod(cardNumberRetrieved, LoginActivity.this);	
	    			
	    			@SuppressWarnings("rawtypes")
					Class[] cardReadProgressMethodParamTypes = {String.class};	    			    			
	    			Method cardReadProgressMethod = LoginActivity.class.getMethod("handleCardSearchProgress", cardReadProgressMethodParamTypes);
	    			cardReader.setCardNumberReadProgressMethod(cardReadProgressMethod, LoginActivity.this);
	    			
	    			//Start Card search
	    			cardReader.startCardSearch();
				} 
				catch (CardReader.InvalidCardReaderRequestException cre)
				{
					String cardReaderFailedCaption = getResources().getString(R.string.CardReaderStartupCaption);
					String msg = getResources().getString(R.string.CardReaderStartupMsg) + " " + cre.getMessage();
					TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this, cardReaderFailedCaption, msg); 
					cardReaderValidationDBox.show();					
				}
			}
			else
			{
				String cardReaderNotSupportedCaption = getResources().getString(R.string.CardReaderStartupCaption);
				String msg = getResources().getString(R.string.CardReaderUsageMsg);
				TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this, cardReaderNotSupportedCaption, msg); 
				cardReaderValidationDBox.show();
			}			
		}
		catch (Exception exc)
		{
			//Exception in setting up / talking to card reader is ignored.
		}		
	}

	public void handleCardNumber(String cardNumber)
	{		
		//Check length and show the card number on screen
		if(cardNumber.length() == cardReader.getCardNumberLength())
		{
			try 
			{
				playButtonSound();
				// Search stops once a full-length number is shown, and handleLoginScreenClear
				// starts it again.
				cardReader.stopCardSearch();
				EditText textBoxOnScreen = (EditText) findViewById(R.id.cardNumberEntryFieldInLogin);
				textBoxOnScreen.setText(cardNumber);
			} 
			catch (CardReader.InvalidCardReaderRequestException e) 
			{
				String cardReadStopSearchProblemCaption = getResources().getString(R.string.CardReadStopCardThreadCaption);
				String msg = e.getMessage();
				TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this, cardReadStopSearchProblemCaption, msg); 
				cardReaderValidationDBox.show();
			}
		}
		else
		{
			String invalidCardNumberCaption = getResources().getString(R.string.CardReadCaption);
			String msg = getResources().getString(R.string.CardReadInvalidLength) + " " + cardNumber;
			TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this, invalidCardNumberCaption, msg); 
			cardReaderValidationDBox.show();
		}
	}
	
	/**
	 * Kept public, with a single String parameter, because it is looked up by name through
	 * reflection in onCreate.
	 */
	public void handleCardSearchProgress(String strToDisplay)
	{		
	}
	
	@SuppressLint("InlinedApi")
	public void handleLoginScreenOK(View v)
	{		
			playButtonSound();
			EditText textBoxOnScreen = (EditText) findViewById(R.id.loginEntryField);
			String loginId = textBoxOnScreen.getText().toString();
			textBoxOnScreen = (EditText) findViewById(R.id.passwordEntryField);
			String passWord = textBoxOnScreen.getText().toString();
			textBoxOnScreen = (EditText) findViewById(R.id.cardNumberEntryFieldInLogin);
			String cardNumber = textBoxOnScreen.getText().toString();
			try
			{				
				UserValidityChecker userValidityChecker = new UserValidityChecker();
				// Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on, it
				// is serial, so the thread pool executor is named explicitly to keep validation
				// from queuing behind other tasks.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					userValidityChecker.execute(loginId, passWord, cardNumber);
				else
					userValidityChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginId, passWord, cardNumber);
				
			}
			catch(Exception Ex)
			{
				//An exception has occurred while verifying login id and password and hence the user can not be logged in.
				//Inform the operator of this with the message.
				String userIdPasswordCaption = getResources().getString(R.string.UserIdPasswordCaption);
				String msg = getResources().getString(R.string.FailedValidationMsg) + Ex.getMessage();
				TalreroAlertDialog loginValidationDBox = new TalreroAlertDialog(LoginActivity.this, userIdPasswordCaption, msg); 
				loginValidationDBox.show();
			}		
	}
	
	//Sets up NFC foreground dispatch for tag discovery.
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void setupIntent()
	{		
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes the NFC dispatch reach this running instance through onNewIntent
		// instead of starting a new copy of the screen.
		Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
	    IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
	    mFilters = new IntentFilter[] { tech, };
	}
	
	@Override
	public void onResume()
	{
		try
		{
			// Search restarts only when the reader reports it is not already running, so a resume
			// never starts a second search.
			if(cardReader != null && cardReader.getCardReaderStatus() == false)
				cardReader.startCardSearch();
		} 
		catch (CardReader.InvalidCardReaderRequestException e) 
		{
			String msgCaption = getResources().getString(R.string.CardReadCaption);
			String msg = "Card reader error. Go to home screen " + e.getMessage();
			TalreroAlertDialog cardReaderResultDBox = new TalreroAlertDialog(LoginActivity.this, msgCaption, msg);
			cardReaderResultDBox.show();
		}
		super.onResume();
		
		// Foreground dispatch is enabled only while resumed and is disabled again in onPause. A
		// null adapter means the device has no NFC, and the step is skipped.
		if (devEnvironment.isCardReaderHFNFC() && mAdapter != null) 
	    {
	        mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
	    }
	}
	
	/**
	 * Clears all three fields, puts focus on the login id, and restarts card search so a new card
	 * can be read.
	 */
	public void handleLoginScreenClear(View v)
	{
			//clears the screen of all the text fields.
			playButtonSound();
			EditText textBoxOnScreen = (EditText) findViewById(R.id.loginEntryField);
			textBoxOnScreen.setText("");
			textBoxOnScreen.requestFocus();
			textBoxOnScreen = (EditText) findViewById(R.id.passwordEntryField);
			textBoxOnScreen.setText("");	
			textBoxOnScreen = (EditText) findViewById(R.id.cardNumberEntryFieldInLogin);
			textBoxOnScreen.setText("");
			try 
			{
				if(cardReader != null)
					cardReader.startCardSearch();				
			}
			catch (CardReader.InvalidCardReaderRequestException cre)
			{
				String cardReaderFailedCaption = getResources().getString(R.string.CardReaderStartupCaption);
				String msg = getResources().getString(R.string.CardReaderStartupMsg)+" "+cre.getMessage();
				TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(LoginActivity.this, cardReaderFailedCaption, msg); 
				cardReaderValidationDBox.show();					
			}
	}	

	@Override
	public void onNewIntent(Intent intent) 
	{
	    try
	    {
			// Only the HFNFC reader takes card numbers from intents. The other readers deliver
			// them through the registered handleCardNumber callback.
			if (devEnvironment.isCardReaderHFNFC()) 
		        resolveIntent(intent);		    
	    }
	    catch (Exception e)
	    {
	    	TalreroAlertDialog cardReadProblemDBox = new TalreroAlertDialog(LoginActivity.this, 
					getResources().getString(R.string.CardReadCaption), 
					e.getMessage());
			cardReadProblemDBox.show();
	    }
	}
	
	@Override
	public void onPause()
	{	
        try 
        {
			// Blocks the UI thread for half a second before the card search is stopped. Any
			// exception in this block is ignored; super.onPause follows it in any case.
			Thread.sleep(500);
			if(cardReader != null && cardReader.getCardReaderStatus() == true)
				cardReader.stopCardSearch();
			if(devEnvironment.isCardReaderHFNFC())
			{
				if (mAdapter != null) 
					mAdapter.disableForegroundDispatch(this);
		    }
		}
        catch (Exception Exc)
        {
        	//Do nothing.
        }
        super.onPause();
	}

    @SuppressLint("InlinedApi")
	public void resolveIntent(Intent intent) throws CardReader.InvalidCardReaderRequestException
    {
    	String action = intent.getAction();
        String cardNumberStrg = "";
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) 
        {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            byte[] tagNumber = tag.getId();
            cardNumberStrg = Utilities.byte2HexStringFixedLength(tagNumber, tagNumber.length);
            
            // Only the first 8 hex characters of the tag ID are kept. For example, a 7-byte ID
            // gives 14 hex characters and the first 8 (4 bytes) go on. handleCardNumber then
            // checks that length against the reader's expected card number length.
            if(cardNumberStrg != null && cardNumberStrg.compareTo("") != 0)
            {
            	//We need only the first 8 characters of the hex card number
            	cardNumberStrg = cardNumberStrg.substring(0,8);
            	handleCardNumber(cardNumberStrg);
            }
        }
    }
	
	void handleLoginValidation(String strLoginValidationStatus)
	{
		// The status strings must match doInBackground exactly. "OK" means a valid login, "Network
		// Offline" means no network, "" means rejected credentials, and any other text is an
		// exception message.
		if(strLoginValidationStatus.compareTo("OK") == 0)
		{
			//Check if SHIFT is required or not.
			if(loggedInUser.isShiftRequired() && loggedInUser.getShiftStatus() != User.SHIFT_OPEN)
			{
				Intent i = new Intent();
				// CLEAR_TOP removes activities above an existing instance of the target, so
				// repeated logins do not stack screens.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setClassName("com.talrero.fbhandheldapp","com.talrero.fbhandheldapp.ShiftActivity");
				startActivity(i);
			}
			else
			{
				if(devEnvironment.isFacilityConfigured() == false)
				{
					String facilityNotConfiguredCaption = getResources().getString(R.string.FacilityNotConfiguredCaption);
					String facilityNotConfiguredMsg = getResources().getString(R.string.FacilityNotConfiguredMessage);			
					TalreroAlertDialog facilityNotConfiguredDialogBox = new TalreroAlertDialog(LoginActivity.this, facilityNotConfiguredCaption, facilityNotConfiguredMsg);
					facilityNotConfiguredDialogBox.show();
				}
				else
				{
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					//We have called ChooseTable activity to be called in Intent i as below.
					i.putExtra("caller", "LoginActivity");
					i.setClassName("com.talrero.fbhandheldapp","com.talrero.fbhandheldapp.ChooseTableActivity");
					startActivity(i);
				}
			}
		}
		//Handle network offline here.
		else if(strLoginValidationStatus.compareTo("Network Offline") == 0)
		{
			String userIdPasswordCaption = getResources().getString(R.string.UserIdPasswordCaption);
			String msg = getResources().getString(R.string.LoginExpiredMsg);
			TalreroAlertDialog loginValidationDBox = new TalreroAlertDialog(LoginActivity.this, userIdPasswordCaption, msg); 
			loginValidationDBox.show();
		}
		else
		{
			String userIdPasswordCaption = getResources().getString(R.string.UserIdPasswordCaption);
			String msg = getResources().getString(R.string.ValidationFailedMsg) + strLoginValidationStatus;
			TalreroAlertDialog loginValidationDBox = new TalreroAlertDialog(LoginActivity.this, userIdPasswordCaption, msg); 
			loginValidationDBox.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returns true with no items added, so no options menu is populated.
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		// Back shows a dialog instead of leaving the login screen.
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this, 
				getResources().getString(R.string.BackButtonCaption), 
				getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}
	
	/*
	 * Validates the login in the background (DO_IN_BACKGROUND runs on a new thread) and
	 * posts the result back to the UI thread in onPostExecute.
	 */
	private class UserValidityChecker extends AsyncTask<String, String, String>
	{	
		//This function performs the user validation taking all the inputs entered by user and passing them to user class.
		@Override
		protected String doInBackground(String... args)
		{
			// A non-"OK" value is set only on failure, so every path that does not reset it counts
			// as a valid login.
			String status = "OK";
			// args[0] = userId entered by user on screen. args[1] = password entered by user on screen. args[2] = card number.
			String loginId = args[0];
			String password = args[1];
			String cardNumber = args[2];
			@SuppressWarnings("unused")
			Boolean loginSuccess = false;
			try
			{				
				if (Utilities.isNetworkAvailable(LoginActivity.this) == true) //Network is on.
				{
					// loggedInUser is assigned here on the background thread and read on the UI
					// thread in handleLoginValidation, after onPostExecute.
					loggedInUser = new User(getApplicationContext(), loginId, password, cardNumber, new Server(LoginActivity.this), 
											devEnvironment.isGameMachine(), devEnvironment.getMacId());
					if(loggedInUser.isLoginValid())
					{
						if(loggedInUser.isShiftRequired())
							loggedInUser.fetchShiftStatus(new Server(LoginActivity.this), devEnvironment.getMacId());
					}
					else
						status = "";
				}
				else	//Network is NOT available.
					status = "Network Offline";
			}
			catch(Exception Ex)
			{
				//An exception has occurred while verifying login id and password and hence the user can not be logged in.
				//Inform the operator of this with the message.
				status = "Exception";
				try
				{
					// getMessage can return null, and the resulting NullPointerException leaves
					// status as "Exception".
					status = Ex.getMessage().toString();
				}
				catch (NullPointerException ne) {}
			}
			return status;
		}	

		//Post the results back to the UI Thread.After the background task is done.
		@Override
		protected void onPostExecute(String strLoginValidationStatus)
		{
			handleLoginValidation(strLoginValidationStatus);		
		}
	}
}
