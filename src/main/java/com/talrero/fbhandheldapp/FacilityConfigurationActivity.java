/*
 * Lets the user pick a facility from the list the application server returns, and saves that
 * facility's id and grid bounds in shared preferences. onCreate checks that a server address
 * preference is set, then starts FetchFacilitiesTask. The task builds the facility list off the UI
 * thread and returns "OK" or an error message, and onPostExecute passes that string to
 * handleFacilities, which fills the spinner. Choosing a spinner item sets selectedFacility, and
 * the save button writes that facility's values. facilityList and selectedFacility are the state
 * these steps share, in that order.
 */
package com.talrero.fbhandheldapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrero.facility.Facility;
import com.talrero.facility.FacilityList;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.TalreroProgressDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.Utilities;

public class FacilityConfigurationActivity extends FoundationActivity {
	
	private PreferencesHandler preferenceHandler;		
	/**
	 * Stays null until the spinner reports a selection; handleSaveButtonClick treats null as
	 * "nothing chosen" and shows the invalid-facility alert instead of saving.
	 */
	private Facility selectedFacility = null;
	/**
	 * Assigned on the background thread by FetchFacilitiesTask and read by handleFacilities on the
	 * UI thread after the task finishes; it is only non-null after a fetch that did not throw.
	 */
	private FacilityList facilityList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facilityconfigscreen);
		// The "http.keepAlive" system property set to false turns off connection reuse for the
		// platform's HTTP client in this process.
		System.setProperty("http.keepAlive", "false");
		
		preferenceHandler = new PreferencesHandler (getApplicationContext());
		
		try
		{
			// preference 2: application server address
			String ipAddress = preferenceHandler.getSharedPreferenceValue(2);
			// An empty address means no server is configured, so the fetch is skipped and the
			// alert is the only thing shown.
			if (ipAddress.equals(""))
			{
				TalreroAlertDialog configAppAlertDBox =
						new TalreroAlertDialog(FacilityConfigurationActivity.this, getResources().getString(R.string.IpaddressUnavailableCaption), getResources().getString(R.string.IpaddressUnavailableMessage));
				configAppAlertDBox.show();					
			}
			else 
			{
				FetchFacilitiesTask fetchFacilitiesTask = new FetchFacilitiesTask();
				// execute() runs onPreExecute on the UI thread first, then doInBackground on a
				// worker thread, then onPostExecute back on the UI thread.
				fetchFacilitiesTask.execute();
			}
		}
		catch(PreferencesHandler.SavePreferencesException spe)
		{}
	}

	/**
	 * Receives the task's result string; anything other than exactly "OK" is thrown and caught
	 * below, so that text becomes the alert message unchanged.
	 */
	public void handleFacilities(String serverResponse)
	{
		try
		{
			if (serverResponse.compareTo("OK") != 0)
			{
				throw new Exception (serverResponse);				
			}
			else
			{
				// With an empty list the spinner gets no adapter and no message is shown, so
				// selectedFacility stays null and save reports an invalid facility.
				if (facilityList.size() > 0)
				{
					Spinner facilitySpinner = (Spinner) findViewById(R.id.facilitySpinner);					
					// ArrayAdapter shows each Facility in the spinner using its toString() text.
					ArrayAdapter<Facility> facilityAdapter = new ArrayAdapter<Facility>(this, android.R.layout.simple_spinner_item, facilityList.getFacilityList());
					facilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					facilitySpinner.setAdapter(facilityAdapter);
					
					//to handle touch events on dropdown
					
					facilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {								
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
							{					
								// Keeps the Facility object at the chosen position so save can
								// read its id and row and column bounds directly.
								selectedFacility = (Facility) parent.getItemAtPosition(pos);											
							}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}
					});
				}
			}
		}
		catch(Exception ex)
		{
			TalreroAlertDialog facilityFetchFailedAlert = new TalreroAlertDialog(FacilityConfigurationActivity.this, getResources().getString(R.string.facilityFailedCaption), ex.getMessage());
			facilityFetchFailedAlert.show();
		}
	}
	/**
	 * Starts LaunchActivity without clearing flags, so this screen stays on the back stack beneath
	 * it.
	 */
	public void handleExitButtonClick(View exitButton)
	{
		Intent launchScreenIntent = new Intent (FacilityConfigurationActivity.this, LaunchActivity.class);		
		startActivity (launchScreenIntent);
	}
	public void handleSaveButtonClick(View saveButton)
	{
		if (selectedFacility != null)
		{
			try
			{
				// preferences 94, 95, 96: facility id, max row index, max column index
				preferenceHandler.saveSharedPrefProperty(94, String.valueOf(selectedFacility.getFacilityId()));
				// The three saves run in sequence, and if one throws, the values already written
				// before it stay saved.
				preferenceHandler.saveSharedPrefProperty(95, String.valueOf(selectedFacility.getMaxRowIndex()));
				preferenceHandler.saveSharedPrefProperty(96, String.valueOf(selectedFacility.getMaxColumnIndex()));
				
				//Display Alert
				String strSaveSuccessCaption = this.getResources().getString(R.string.facilitySaveSuccessCaption);
				String strSaveSuccessMessage = this.getResources().getString(R.string.facilitySaveSuccessMessage);
				TalreroAlertDialog facilitySaveSuccessAlertDBox =
						new TalreroAlertDialog(FacilityConfigurationActivity.this, strSaveSuccessCaption, strSaveSuccessMessage);
				facilitySaveSuccessAlertDBox.show();
			}
			catch(PreferencesHandler.SavePreferencesException pfse)
			{
				String caption = this.getResources().getString(R.string.unableToSaveFacilityCaption);
				String message = "Exception" + pfse.getMessage();
				
				TalreroAlertDialog selectFacilityAlertDBox =
						new TalreroAlertDialog(FacilityConfigurationActivity.this, caption, message);
				selectFacilityAlertDBox.show();	
			}				
		}
		else
		{
			String caption = this.getResources().getString(R.string.invalidFacilityCaption);
			String message = this.getResources().getString(R.string.invalidFacilityMessage);
			
			TalreroAlertDialog selectFacilityAlertDBox =
					new TalreroAlertDialog(FacilityConfigurationActivity.this, caption, message);
			selectFacilityAlertDBox.show();			
	
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.facility_configuration, menu);
		return true;
	}
	/**
	 * Back is intercepted: the activity does not finish and only shows an alert, so the screen is
	 * left through the exit button.
	 */
	@Override
	  public void onBackPressed()
	  {
		  // instantiate custom dialog
		TalreroAlertDialog backButtonDBox =
		new TalreroAlertDialog(FacilityConfigurationActivity.this, getResources().getString(R.string.BackButtonCaption), getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	  }

	class FetchFacilitiesTask extends AsyncTask<String,String,String>
	{
		private TalreroProgressDialog progressDialog = null;      
		
		@Override
	    protected void onPreExecute() 
	    {						
			// Shown on the UI thread before the background work starts and dismissed in
			// onPostExecute.
			progressDialog = new TalreroProgressDialog(FacilityConfigurationActivity.this, "Facility fetch in progress..");
			progressDialog.show();			
	    }
	          
        @Override
        protected String doInBackground(String... params) 
        {
        	// Defaults to "OK"; any exception below replaces it with its message, which
        	// handleFacilities then shows as the failure text.
        	String serverResponse = "OK";
        	try 
        	{        		
        		if (Utilities.isNetworkAvailable(FacilityConfigurationActivity.this))
        		{
        			Server server = new Server(FacilityConfigurationActivity.this);
        			// The FacilityList constructor receives the Server here, on the worker thread;
        			// if it throws, facilityList keeps its previous value.
        			facilityList =  new FacilityList(server);
        		}
        		else
        		{
        			// Throwing sends the no-network case through the same catch, so the
        			// network-unavailable message becomes the task's result.
        			throw new Exception(getResources().getString(R.string.networkUnavailableMsg));
        		}
			}
        	catch (Exception e) 
        	{
				serverResponse = e.getMessage();
			}        	      	
            return serverResponse;
        }

        @Override
        public void onPostExecute(String result) 
        {
        	// Dismisses the dialog only if it is still showing, before the result is handled.
        	if (progressDialog != null && progressDialog.isShowing() == true) 
            {
				 progressDialog.dismiss();
			}
            handleFacilities(result);
        }
	}	
}
