/*
 * Shows the application settings screen. onCreate fills three spinners from the DeviceEnvironment
 * option lists and a set of text fields from numbered shared preferences, and
 * handleSaveAppConfigDetails writes the editable ones back. The manager flag in preference 6
 * controls access: unless it is Y, the card reader, function type and screen type spinners and the
 * customer code field are disabled, and the save handler skips every disabled control. Any
 * exception while loading or saving is shown in a "Preferences Exception" dialog rather than
 * ending the activity. The exit handler returns to LaunchActivity, and the back key only shows a
 * dialog.
 */
package com.talrero.fbhandheldapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

public class AppConfigurationActivity extends FoundationActivity
{

	/**
	 * Created in onCreate and reused by handleSaveAppConfigDetails to store the spinner
	 * selections.
	 */
	DeviceEnvironment devEnv;
	PreferencesHandler prefHandler;
	
	/**
	 * The version name and code of the installed package, read in onCreate only to fill the
	 * read-only version fields.
	 */
	private String VERSION;
	private int VERSION_CODE;
	/**
	 * True only when preference 6 equals Y exactly. It decides which controls are enabled, and
	 * through that which values the save handler writes.
	 */
	boolean isManager = false;
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        final Context context = getApplicationContext();
        setContentView(R.layout.appconfigscreen);
        
        prefHandler = new PreferencesHandler(context);
        
        try
        {
        	// getPackageInfo can throw NameNotFoundException. The outer catch then shows the
        	// alert, and every field set after this point stays unfilled.
        	VERSION = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        	VERSION_CODE = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        	devEnv = new DeviceEnvironment(context);
        	
        	// preference 6: manager flag
        	if(prefHandler.getSharedPreferenceValue(6).compareTo("Y")==0)
        		isManager = true;
        	Spinner list =(Spinner)findViewById(R.id.cardReaderTypeListBox);
        	        	
    		@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayAdapter cardReaderType_adapter =new ArrayAdapter(this,android.R.layout.simple_spinner_item,
    				DeviceEnvironment.cardReaderTypes);
    		cardReaderType_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		list.setAdapter(cardReaderType_adapter);
        	
    		// The stored card reader type is selected only if it is one of the listed options;
    		// otherwise the spinner keeps its first entry.
    		if(DeviceEnvironment.cardReaderTypes.contains(devEnv.getCardReaderType()))
    			list.setSelection(DeviceEnvironment.cardReaderTypes.indexOf(devEnv.getCardReaderType()));
    		
    		if(!isManager)
    			list.setEnabled(false);
    		
    		list =(Spinner)findViewById(R.id.functionalityTypeListBox);
    		

    		@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayAdapter fnBtype_adapter =new ArrayAdapter(this,android.R.layout.simple_spinner_item,
    				DeviceEnvironment.functionTypes);
    		fnBtype_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		list.setAdapter(fnBtype_adapter);
        	
    		if(DeviceEnvironment.functionTypes.contains(devEnv.getFunctionType()))
    			list.setSelection(DeviceEnvironment.functionTypes.indexOf(devEnv.getFunctionType()));
    		
    		if(!isManager)
    			list.setEnabled(false);

    		list = (Spinner)findViewById(R.id.screenTypeListBox);
    		
    		@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayAdapter screentype_adapter =new ArrayAdapter(this,android.R.layout.simple_spinner_item,
    				DeviceEnvironment.screenTypes);
    		screentype_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		list.setAdapter(screentype_adapter);
    		
    		// Unlike the other two spinners, the screen type is restored by position. A value of
    		// -1 leaves the default selection, and any other value is used directly as the index
    		// into DeviceEnvironment.screenTypes.
    		if(devEnv.getScreenType()!=-1)
    			list.setSelection(devEnv.getScreenType());
    		
    		if(!isManager)
    			list.setEnabled(false);
    		
        	EditText textBoxOnScreen;
        	
        	// Preference keys 2, 3, 4 and 84 are editable here, and the save handler writes them
        	// back under the same keys. Keys 0 and 6 and the version details are shown read-only.
        	textBoxOnScreen = (EditText) findViewById(R.id.ipAddressEntryField);
            textBoxOnScreen.setText(prefHandler.getSharedPreferenceValue(2));
            
            textBoxOnScreen = (EditText) findViewById(R.id.ipAddressMaskEntryField);
            textBoxOnScreen.setText(prefHandler.getSharedPreferenceValue(3));
            
            textBoxOnScreen = (EditText) findViewById(R.id.loginIdEntryField);
            textBoxOnScreen.setText(prefHandler.getSharedPreferenceValue(0));
            textBoxOnScreen.setEnabled(false);
            
            textBoxOnScreen = (EditText) findViewById(R.id.versionDetailsEntryField);
            textBoxOnScreen.setText(VERSION);
            textBoxOnScreen.setEnabled(false);

            textBoxOnScreen = (EditText) findViewById(R.id.versionCodeEntryField);
            textBoxOnScreen.setText(String.valueOf(VERSION_CODE));
            textBoxOnScreen.setEnabled(false);
            
            textBoxOnScreen = (EditText) findViewById(R.id.loginValidationEntryField);
            textBoxOnScreen.setText(prefHandler.getSharedPreferenceValue(4));
            
            textBoxOnScreen = (EditText) findViewById(R.id.isManagerEntryField);
            textBoxOnScreen.setText(prefHandler.getSharedPreferenceValue(6));
            textBoxOnScreen.setEnabled(false);
            
            textBoxOnScreen = (EditText) findViewById(R.id.customerCodeEntryField);
            textBoxOnScreen.setText(prefHandler.getSharedPreferenceValue(15));
            // Key 15 is editable only for managers, and the save handler writes it only while the
            // field is enabled.
            if(!isManager)
            	textBoxOnScreen.setEnabled(false);
            
            textBoxOnScreen = (EditText) findViewById(R.id.fnbImageDirPathEntryField);
            textBoxOnScreen.setText(prefHandler.getSharedPreferenceValue(84));
            
        }
        catch(Exception Ex)
        {
        	TalreroAlertDialog excepBox = new TalreroAlertDialog(this,
					"Preferences Exception",
					Ex.getMessage());
			excepBox.show();
        }        
    }
    
    public void handleSaveAppConfigDetails(View v)
    {
    	// Values are saved one at a time. If an exception occurs partway, the keys before it are
    	// already written, the later ones are untouched, and the success dialog is not shown.
    	playButtonSound();
    	try
    	{
    		EditText textBoxOnScreen;
	
    		textBoxOnScreen = (EditText) findViewById(R.id.ipAddressEntryField);
    		prefHandler.saveSharedPrefProperty(2, textBoxOnScreen.getText().toString());
	
    		textBoxOnScreen = (EditText) findViewById(R.id.ipAddressMaskEntryField);
    		prefHandler.saveSharedPrefProperty(3, textBoxOnScreen.getText().toString());

    		textBoxOnScreen = (EditText) findViewById(R.id.loginValidationEntryField);
    		prefHandler.saveSharedPrefProperty(4, textBoxOnScreen.getText().toString());
    		
    		Spinner cardTypeSpinner = (Spinner) findViewById(R.id.cardReaderTypeListBox);
    		// Skipping disabled controls is what stops non-managers from changing the card reader
    		// type, function type, customer code and screen type. For an enabled spinner, the
    		// selected item's text is passed to DeviceEnvironment to be stored.
    		if(cardTypeSpinner.isEnabled())
    		{
	    		String selection = cardTypeSpinner.getSelectedItem().toString();
	    		if(selection != null)
	    			devEnv.setCardReaderType(selection);
    		}
    		
    		Spinner functionTypeSpinner = (Spinner) findViewById(R.id.functionalityTypeListBox);
    		if(functionTypeSpinner.isEnabled())
    		{
	    		String selection = functionTypeSpinner.getSelectedItem().toString();
	    		if(selection != null)
	    			devEnv.setFunctionType(selection);
    		}
    		
    		textBoxOnScreen = (EditText) findViewById(R.id.customerCodeEntryField);
    		if(textBoxOnScreen.isEnabled())
    			prefHandler.saveSharedPrefProperty(15, textBoxOnScreen.getText().toString());

    		Spinner screenTypeSpinner = (Spinner) findViewById(R.id.screenTypeListBox);
    		if(screenTypeSpinner.isEnabled())
    		{
	    		// The screen type is saved from the selected text, while onCreate restores it by
	    		// position from getScreenType, so both depend on the same order of screenTypes.
	    		String selection = screenTypeSpinner.getSelectedItem().toString();
	    		if(selection != null)
	    			devEnv.setScreenType(selection);
    		}
    		
    		textBoxOnScreen = (EditText) findViewById(R.id.fnbImageDirPathEntryField);
    		prefHandler.saveSharedPrefProperty(84, textBoxOnScreen.getText().toString());
    		
    		TalreroAlertDialog appConfigSavedDBox = new TalreroAlertDialog(this,
					getResources().getString(R.string.AppConfigSaveCaption),
					getResources().getString(R.string.AppConfigSaveMessage));
			appConfigSavedDBox.show();
    		
    	}
    	catch(Exception Ex)
        {
        	TalreroAlertDialog excepBox = new TalreroAlertDialog(this,
					"Preferences Exception",
					Ex.getMessage());
			excepBox.show();
        }
    }

    public void handleExitAppConfigDetails(View v)
    {
    	playButtonSound();
    	Intent i = new Intent();
    	// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing LaunchActivity in the
    	// task, instead of stacking another copy on top of them.
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.LaunchActivity");
    	startActivity(i);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items, so the options menu has nothing in it.
		return true;
	}
	
	@Override 
    public void onBackPressed()
	{
		// super.onBackPressed is not called, so the back key only shows this dialog and does not
		// close the screen.
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this,
				getResources().getString(R.string.BackButtonCaption),
				getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}

}
