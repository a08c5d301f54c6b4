/*
 * Drives the startup screen of the handheld app. It shows network details, then runs a chain of
 * background checks, each handing a status string to a UI-thread handler that starts the next
 * step. The chain is server check (ServerValidityChecker, handleServerValidation), then device
 * check (POSValidityChecker, handleDeviceValidation), then version check (ApkUpdateChecker,
 * handleApkUpdateChecker), then shift check (ShiftStatusChecker, handleShiftCheck), ending in the
 * login, shift or table screen. When the stored server fails, a scan can probe last octets 255
 * down to 1 of the same subnet. Fields such as ipAddressOfServer and loggedInUser carry results
 * from one step to the next.
 */
package com.talrero.fbhandheldapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PointOfSale;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class LaunchActivity extends FoundationActivity {
		
	/**
	 * Version code and download path reported by the server, set by handleApkUpdateChecker; kept
	 * as fields because the dialog click listeners read them after that method has returned.
	 */
	String updatableVersionCode;
	String apkUrl;
	User loggedInUser;
	PreferencesHandler prefHandler;
	DeviceEnvironment devEnvironment;
	PointOfSale posDevice;
	TextView statusTextField;
	/**
	 * True only while a subnet scan runs; handleServerValidation uses it to decide whether a
	 * failed check moves on to the next address or stops and asks the user.
	 */
	private boolean wideOpenSearch = false;
	/**
	 * Last octet to probe next; searchNextIP uses it and then decrements it, so probes run 255,
	 * 254 and onward, and the scan ends after octet 1. Stopping does not reset it, so a restarted
	 * scan resumes at the next lower octet.
	 */
	private int currentIPAddrLastByte = 255;
	/**
	 * Starts as the address stored under preference key 2; a successful server check overwrites it
	 * with the address that answered, and its dotted prefix defines the subnet the scan walks.
	 */
	private String ipAddressOfServer;
	private String portNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.setProperty("http.keepAlive", "false"); // enforcing to close http connection after every call.
		
		Context context = getApplicationContext();
		setContentView(R.layout.launchscreen);
		
		prefHandler = new PreferencesHandler(context);
		TextView textFieldsOnScreen = (TextView) findViewById(R.id.statusLine2);
		try	{		
			//get device-level details
			devEnvironment = new DeviceEnvironment(context);
			textFieldsOnScreen.setText("Network: " + devEnvironment.getSSID() + " Status: " + devEnvironment.networkUserReadableStatus());
					
			textFieldsOnScreen = (TextView) findViewById(R.id.statusLine3);
			textFieldsOnScreen.setText( "IP Addr: " + devEnvironment.getIpAddress());
			
			textFieldsOnScreen = (TextView) findViewById(R.id.statusLine4);
			textFieldsOnScreen.setText( "Mac Id: " + devEnvironment.getMacId());
			
			textFieldsOnScreen = (TextView) findViewById(R.id.statusLine5);
			// All three buttons start disabled; only when an address is stored is login enabled
			// and the pending-update state checked, so with no stored address nothing can be
			// pressed.
			setButtonStatus(false, false, false);
			
			// stored server IP address
			ipAddressOfServer = prefHandler.getSharedPreferenceValue(2);
			if (ipAddressOfServer.compareTo("") == 0) {
				textFieldsOnScreen.setText("Server IP: Not available");
			}
			else {
				textFieldsOnScreen.setText("Server IP: " + ipAddressOfServer);	
				statusTextField =  (TextView) findViewById(R.id.statusLine6);
				statusTextField.setText(getResources().getString(R.string.LaunchServerCheckMsg));
				setButtonStatus(true, false, false);
				validateAPK();
			}
			
			//Read port number 
			portNumber = prefHandler.getSharedPreferenceValue(33);
			
		} catch (Exception ex) {
			// Any failure while reading device details ends up as the text of the server-address
			// line.
			textFieldsOnScreen.setText(ex.getMessage());	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.launch, menu);
		return true;
	}
	
	/**
	 * Sets login, start scan and stop in that order; every call sets all three, so each caller
	 * states the full button state.
	 */
	private void setButtonStatus(boolean loginButton, boolean startScanButton, boolean stopScanButton) {
		Button launchScreenButton = (Button) findViewById(R.id.launchLoginPage);
		launchScreenButton.setEnabled(loginButton);
		
		launchScreenButton = (Button) findViewById(R.id.startScan);
		launchScreenButton.setEnabled(startScanButton);
		
		launchScreenButton = (Button) findViewById(R.id.stop);
		launchScreenButton.setEnabled(stopScanButton);
	}
	
	/**
	 * On older platforms the task gets no arguments and builds its Server from the activity; on
	 * newer ones it gets the stored address and port on the thread pool, and only the address is
	 * read.
	 */
	@SuppressLint("NewApi")
	public void handleLogin(View view) {
		super.playButtonSound();
		statusTextField.setText("Server check initiated..");
		ServerValidityChecker serverCheck = new ServerValidityChecker();
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			 serverCheck.execute();
		}
		else {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				serverCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ipAddressOfServer, portNumber);
			}
		}
	}
	
	/**
	 * The flag is set before probing so that handleServerValidation chains each failed probe into
	 * the next address; only stop stays enabled.
	 */
	public void handleStartScan(View view) {
		super.playButtonSound();
		wideOpenSearch = true;
		setButtonStatus(false, false, true);
		searchNextIP();
		
		// dialog box after extracting values
		TalreroAlertDialog ipCheckDBox = new TalreroAlertDialog(this, 
		getResources().getString(R.string.ServerScanCaption), getResources().getString(R.string.ServerScanStartMsg));
		ipCheckDBox.show();  // dont need to evaluate the result
	}
	
	/**
	 * Clearing the flag does not cancel the probe in flight; if it then fails it takes the
	 * not-scanning branch and re-enables start scan.
	 */
	public void handleLaunchScreenStop(View view) {
		super.playButtonSound();
		wideOpenSearch = false;
		setButtonStatus(false, true, false);
		
		// dialog box after extracting values
		TalreroAlertDialog ipCheckDBox = new TalreroAlertDialog(this, 
		getResources().getString(R.string.ServerScanCaption), getResources().getString(R.string.ServerScanStopMsg));
		ipCheckDBox.show();  // dont need to evaluate the result
	}
	
	/**
	 * Calls the validation web service and returns a status that handleServerValidation matches
	 * exactly: "OK", "Network Offline", "Ping failure" or an error text.
	 */
	private class ServerValidityChecker extends AsyncTask<String, String, String> {
			
			@Override
			protected String doInBackground(String... args) {
				String statusMessage;
				try	{
					if(Utilities.isNetworkAvailable(LaunchActivity.this)) {			
						boolean ipFlag = true;
						Server server;
						if("sdk".equals(Build.PRODUCT)) {
					    	ipFlag = true; //hardcode to true if running on emulator
					    }
						// An explicit address argument, from a scan or handleLogin, takes
						// precedence over the server settings the Server reads from the activity.
						if(args.length == 0)
							server = new Server(LaunchActivity.this);
						else {
							server = new Server(args[0]);
						}
						if(ipFlag) {
							SoapObject statusMessageSO = ServerCallHandler.performServerWSCall(server,"ValidateWebService","http://vendor.example/ValidateWebService",null);
							// The status text sits in the first property of the first property of
							// the reply; on "OK" the answering address is kept for the device and
							// shift steps.
							SoapObject wsCallDetails = (SoapObject) statusMessageSO.getProperty(0);
							statusMessage = wsCallDetails.getProperty(0).toString();
							if(statusMessage.compareTo("OK") == 0) {
								ipAddressOfServer = server.getIpAddress();
							}
						}
						else {
							statusMessage = "Ping failure";
						}
					}
					else {	
						statusMessage = "Network Offline";
					}
				}
				catch (Exception ex) {
						// Connection failures land here, so any thrown error becomes a non-OK
						// status that drives the scan or the retry prompt.
						if (ex.getMessage() == null) {
							statusMessage = "Could not reach server, please check the network/server ip address";
						}
						else {
							statusMessage = "Could not reach server, please check the network/server ip address. " + ex.getMessage();
						}
				}
				return statusMessage;
			}
			
			@Override
			protected void onPostExecute(String status) {
				handleServerValidation(status);
			}
	}
	
	/**
	 * Branches on the exact status text. "OK" saves the address under key 2 and starts device
	 * validation; "Network Offline" skips the device check and continues as if the device were
	 * valid; any other result either asks the user to start a scan or, during a scan, probes the
	 * next lower octet.
	 */
	@SuppressLint("NewApi")
	private void handleServerValidation(String resultOfServerValidation) {
		statusTextField.setText("Server validation complete.." + ("" + resultOfServerValidation + ""));
		if(resultOfServerValidation.compareTo("OK") == 0) { 
			try {
				prefHandler.saveSharedPrefProperty(2, ipAddressOfServer);
				statusTextField.setText("Server found, verifying the device..");
				POSValidityChecker posValidityChecker = new POSValidityChecker();
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					 posValidityChecker.execute(ipAddressOfServer,portNumber);
				}
				else {
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						posValidityChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ipAddressOfServer, portNumber);
					}
				}
			}
			catch (Exception ex) {
				statusTextField.setText("Server error " + ("" + ex.getMessage() + ""));
			}
		}
		else if (resultOfServerValidation.compareTo("Network Offline")==0){
			statusTextField.setText("Network is offline, proceeding to login screen");
			handleDeviceValidation("VALID");
		}
		else if(wideOpenSearch == false){
			setButtonStatus(false, true, false);
			statusTextField.setText("Please initate the scan.. " + resultOfServerValidation);
		}
		
		else {
			// searchNextIP has already decremented the counter, so 0 here means octet 1 was the
			// last probe.
			if(currentIPAddrLastByte != 0) {
				searchNextIP();
			}
			else {
				statusTextField.setText("Scan has failed, please check server ip");
				setButtonStatus(false, false, false);
			}
		}
		
	}
	
	/**
	 * Verifies this device by its MAC id; any result other than IS_VALID becomes "POS not valid",
	 * except on the emulator (product "sdk"), where the device always passes. The address and port
	 * arguments are not read.
	 */
	private class POSValidityChecker extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... args) {
		
			String statusMessage;
			int posValidity;
			try	{	
				posDevice = new PointOfSale();
				posValidity = posDevice.verifyPOS(devEnvironment.getMacId(), new Server(LaunchActivity.this,10000,1));
				if(posValidity == PointOfSale.IS_VALID  || "sdk".equals(Build.PRODUCT))
					statusMessage = "VALID";
				else		
					statusMessage = "POS not valid";
			} catch (Exception ex) {
				// The exception text becomes the status, which handleDeviceValidation shows with
				// the MAC id because it is not "VALID".
				statusMessage = "" + ex.getMessage();	
			}
			return statusMessage;
		}
		
		@Override
		protected void onPostExecute(String status) {
			handleDeviceValidation(status);
		}
	}
	
	/**
	 * Only "VALID" moves on, starting the version check with the installed versionCode and
	 * direct-update flag "N" so the user is asked before any download; any other text is shown in
	 * a dialog and all buttons are disabled, ending the flow.
	 */
	@SuppressLint("NewApi")
	private void handleDeviceValidation(String resultOfDevValidation) { 
		if(resultOfDevValidation.compareTo("VALID") == 0) {
			statusTextField.setText("Device validated, checking APK version");
			try {
				String apkName = getResources().getString(R.string.apk_name);
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				int currentVersionCode = pInfo.versionCode;
				ApkUpdateChecker apkUpdateChecker = new ApkUpdateChecker();
				apkUpdateChecker.execute(apkName,devEnvironment.getMacId(),String.valueOf(currentVersionCode), "N");
			}
			catch (Exception ex) {
				String message = "Exception " + ex.getMessage();
				TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(this, "APK Validation - Failed", message);
				apkValidationFailedAlert.show();
			}
			
		}
		else {
			String caption = getResources().getString(R.string.DeviceValidationCaption);
			String message = resultOfDevValidation + " " + devEnvironment.getMacId();
			TalreroAlertDialog deviceValidationDBox = new TalreroAlertDialog(this, 
					caption, message);
			deviceValidationDBox.show();  // dont need to evaluate the result
			statusTextField.setText("Device validation failure..");
			setButtonStatus(false, false, false);
		}
	}
	
	/**
	 * Asks the GetApkInfo service about this app, passing APK name, MAC id and installed version
	 * code as named parameters. The fourth argument is the direct-update flag, kept in a field so
	 * onPostExecute can forward it. A null response means no call was made or it threw, and the
	 * dialog prepared in the background step explains which.
	 */
	private class ApkUpdateChecker extends AsyncTask<String, SoapObject, SoapObject> {
		TalreroAlertDialog asyncTaskAlertDBox;
		String directUpdate;
		
		@Override
		protected SoapObject doInBackground(String... args) {
			String apkName = args[0];
			String deviceMac = args[1];
			String currentVersionCode = args[2];
			directUpdate = args[3];
			SoapObject serverResponse = null;	
			try	{
				if(Utilities.isNetworkAvailable(LaunchActivity.this)) {
					ArrayList<NameValuePair> getApkInfoParams = new ArrayList<NameValuePair>();
					getApkInfoParams.add(new BasicNameValuePair("apkName", apkName));
					getApkInfoParams.add(new BasicNameValuePair("macAddress", deviceMac));
					getApkInfoParams.add(new BasicNameValuePair("version", currentVersionCode));
					serverResponse = ServerCallHandler.performServerWSCall(new Server(LaunchActivity.this), "GetApkInfo", "http://vendor.example/GetApkInfo", getApkInfoParams);
				}
				else {
					String caption = getResources().getString(R.string.networkUnavailableCaption);
					String message = getResources().getString(R.string.networkUnavailableMsg);
					asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, caption, message);
				}
				
			} catch (Exception ex) {
				String caption = getResources().getString(R.string.exceptionDuringServerCall);
				String message = "Exception : " + ex.getMessage();
				asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, caption, message);
			}
			return serverResponse;
		}
		
		@Override
		protected void onPostExecute(SoapObject response) {
			if(response == null) 
				asyncTaskAlertDBox.show();
			else {
				handleApkUpdateChecker(directUpdate, response);
			}
		}
	}
	

	/**
	 * Reads the reply as name/value pairs, picking out VersionCode and APKPath; ksoap2 renders an
	 * empty element as "anyType{}", which is mapped to an empty string. Both empty means nothing
	 * to update, so login continues. Flag "Y" starts the download at once; otherwise an update is
	 * offered only if the server version is higher than the installed one.
	 */
	private void handleApkUpdateChecker(String directUpdate, SoapObject response) {
		try {
			SoapObject apkInfo;
			for(int index = 0; index<response.getPropertyCount(); index++) {
				apkInfo = (SoapObject) response.getProperty(index);
				if(apkInfo.getPropertyAsString(0).compareTo("VersionCode")==0) {
					updatableVersionCode = apkInfo.getPropertyAsString(1).compareTo("anyType{}")==0?"":apkInfo.getPropertyAsString(1);
				}
				else if(apkInfo.getPropertyAsString(0).compareTo("APKPath")==0) {
					apkUrl = apkInfo.getPropertyAsString(1).compareTo("anyType{}")==0?"":apkInfo.getPropertyAsString(1);
				}
			}
			if(updatableVersionCode.compareTo("") == 0 && apkUrl.compareTo("") == 0) {
				proceedToLogin();
			}	
			else {
				if(directUpdate.compareTo("Y") == 0) {
					downloadUpdate(updatableVersionCode,apkUrl);
				}
				else {
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
					// compare update available apk version with current version. If application version less than update apk version
					// then trigger apk update else proceed to login
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					int currentVersionCode = pInfo.versionCode;
					// Example: server VersionCode "12" with installed versionCode 10 gives 12 >
					// 10, so the update is offered; "10" or lower goes straight to login.
					if(Integer.parseInt(updatableVersionCode) > currentVersionCode) {
						// The first time an update is seen, key 88 is set to "Y", 89 to today as
						// dd-MM-yyyy and 90 to the installed version, and the user may defer with
						// Remind Later; later launches find 88 set and use the stored day instead.
						if(prefHandler.getSharedPreferenceValue(88).compareTo("Y")!=0) {
							prefHandler.saveSharedPrefProperty(88, "Y");
							prefHandler.saveSharedPrefProperty(89, formatter.format(new Date()));
							prefHandler.saveSharedPrefProperty(90, String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
							TalreroAlertDialog updateAvailableAlert = new TalreroAlertDialog(this, "Update Available", "New Version of application is available");
							updateAvailableAlert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										downloadUpdate(updatableVersionCode,apkUrl);
								    }
							});
							updateAvailableAlert.setNegativeButton("Remind Later", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										proceedToLogin();
								    }
							});
							updateAvailableAlert.show();
						}
						else {
							Calendar apkUpdateReleasedDate = Calendar.getInstance();
							apkUpdateReleasedDate.setTime(formatter.parse(prefHandler.getSharedPreferenceValue(89)));
							Calendar currentDate = Calendar.getInstance();
							// Today is formatted and parsed back so both calendars sit at
							// midnight. after() is then true only from the day after the update
							// was first offered; from then on the dialog has only Download and
							// cannot be cancelled, while on the same day login proceeds.
							currentDate.setTime(formatter.parse(formatter.format(new Date())));
							if(currentDate.after(apkUpdateReleasedDate)) {
								TalreroAlertDialog mandatoryUpdateAlert = new TalreroAlertDialog(this, "APK Obsolete", "Please update");
								mandatoryUpdateAlert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											downloadUpdate(updatableVersionCode,apkUrl);
									    }
								});			
								mandatoryUpdateAlert.setCancelable(false);
								mandatoryUpdateAlert.show();
							}
							else	
								proceedToLogin();
						}
					}
					else
						proceedToLogin();
				}
			}
		}
		catch (Exception ex) {
			String message = "Exception : " + ex.getMessage();
			TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(this, "APK Validation - Failed", message);
			apkValidationFailedAlert.show();
		}

	}
	
	/**
	 * Runs the same version check as startup but with flag "Y", so whatever version and path the
	 * server returns is downloaded without comparing versions.
	 */
	public void handleDownloadUpdatedApk(View view) {
		try {
			String apkName = getResources().getString(R.string.apk_name);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int currentVersionCode = pInfo.versionCode;
			
			ApkUpdateChecker apkUpdateChecker = new ApkUpdateChecker();
			apkUpdateChecker.execute(apkName,devEnvironment.getMacId(),String.valueOf(currentVersionCode), "Y");
		}
		catch (Exception ex) {
			String message = "Exception " + ex.getMessage();
			TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(this, "APK Validation - Failed", message);
			apkValidationFailedAlert.show();
		}
	}
	
	/**
	 * Passes the version and URL to UpdateAPKActivity as extras; this activity is not finished.
	 */
	private void downloadUpdate(String updatableVersionCode, String updateUrl) {
			Intent intent = new Intent(LaunchActivity.this, UpdateAPKActivity.class);
			intent.putExtra("updatableAppVersionCode",updatableVersionCode);
			intent.putExtra("updatableAppUrl",updateUrl);
			startActivity(intent);
	}
	
	/**
	 * If an update was offered earlier (key 88 is "Y") and the installed versionCode is now above
	 * the one recorded in key 90, the update counts as installed and all three keys are cleared;
	 * otherwise the update indicator is shown. Failures such as an unparsable key 90 are shown in
	 * a dialog rather than thrown.
	 */
	private void validateAPK() throws PreferencesHandler.SavePreferencesException, PackageManager.NameNotFoundException {
		try {
			String isAPKUpdateAvailable = prefHandler.getSharedPreferenceValue(88);
			if(isAPKUpdateAvailable.compareTo("Y") == 0) {
				int apkVersionDuringUpdateRelease = Integer.parseInt(prefHandler.getSharedPreferenceValue(90));
				int currentApkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				if(apkVersionDuringUpdateRelease < currentApkVersion) {
					prefHandler.saveSharedPrefProperty(88, "N");
					prefHandler.saveSharedPrefProperty(89, "");
					prefHandler.saveSharedPrefProperty(90, "");
				}
				else {
					Button updateApplicationIndicator = (Button) findViewById(R.id.updateApplicationIndicator);
					updateApplicationIndicator.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception ex) {
			TalreroAlertDialog apkValidationFailedAlert;
			apkValidationFailedAlert = new TalreroAlertDialog(this, "APK Validation - Failed", "Exception " + ex.getMessage());
			apkValidationFailedAlert.show();
		}
	}
	
	/**
	 * With a valid stored login the shift status is fetched before choosing a screen; otherwise
	 * the login screen is started by explicit class name.
	 */
	private void proceedToLogin() {
		statusTextField.setText("APK validated, proceed to login..");	
		loggedInUser = new User(getApplicationContext());
		if (loggedInUser.isLoginValid()) {
			ShiftStatusChecker shiftStatusCheck = new ShiftStatusChecker();
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				shiftStatusCheck.execute(ipAddressOfServer,portNumber);
			}
			else {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					shiftStatusCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ipAddressOfServer, portNumber);
				}
			}
		}
		else { 
			Intent intent = new Intent();
			intent.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.LoginActivity");
			startActivity(intent);		
		}
	}
	
	/**
	 * Fetches the shift status for loggedInUser by MAC id, so proceedToLogin must have set that
	 * user first. Returns "OK" unless the network is offline or the call throws.
	 */
	private class ShiftStatusChecker extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... args) {
		
			String statusMessage = "OK";
			String serverIp = args[0];
			String serverPort = args[1];
			try	{
				if(Utilities.isNetworkAvailable(LaunchActivity.this)) {
					loggedInUser.fetchShiftStatus(new Server(LaunchActivity.this),devEnvironment.getMacId());
				}
				else
					statusMessage = "Network Offline";
			} catch (Exception ex) {
				statusMessage = "Exception";
				// If the exception has no message, toString() on null throws and the status stays
				// "Exception".
				try {
					statusMessage = ex.getMessage().toString();
				}
				catch (NullPointerException e) {
					// do nothing
				}
			}
			return statusMessage;
		}
		
		@Override
		protected void onPostExecute(String status) {
			handleShiftCheck(status);
		}
	}	
	
	/**
	 * Only "OK" navigates. An unconfigured facility stops with a dialog, a required shift that is
	 * not open goes to the shift screen, and everything else opens table selection with the caller
	 * extra. Any other status is shown as it is.
	 */
	public void handleShiftCheck(String status) {
		
		if (status.compareTo("OK") == 0) {
			if(!devEnvironment.isFacilityConfigured()) {
				TalreroAlertDialog facilityNotConfiguredDialogBox = new TalreroAlertDialog(this, 
					getResources().getString(R.string.FacilityNotConfiguredCaption), getResources().getString(R.string.FacilityNotConfiguredMessage));
				facilityNotConfiguredDialogBox.show();  // dont need to evaluate the result
			}
			else if ((loggedInUser.isShiftRequired()) && (loggedInUser.getShiftStatus() != User.SHIFT_OPEN)) {
				//set intent, call shift activity
				Intent intent = new Intent();
				// CLEAR_TOP removes any activities above an existing instance of the target in the
				// task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.ShiftActivity");
				startActivity(intent);	
			}
			else {
				// Open Table Selection Screen
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("caller", "LaunchActivity");
				intent.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.ChooseTableActivity");
				startActivity(intent);	
			}
		}
		else {
			TalreroAlertDialog shiftCheckDBox = new TalreroAlertDialog(this, "Shift status check", status);
			shiftCheckDBox.show();  // dont need to evaluate the result
		}
	}

	/**
	 * Builds the next candidate from the dotted prefix of ipAddressOfServer and the counter, then
	 * checks it. Example: w.x.y.20 gives prefix "w.x.y." and first candidate w.x.y.255, leaving
	 * the counter at 254. A success replaces ipAddressOfServer only with an address of the same
	 * prefix, so the subnet never changes during a scan.
	 */
	@SuppressLint("NewApi")
	private void searchNextIP() {
		String ipPrefix = ipAddressOfServer.substring(0, ipAddressOfServer.lastIndexOf(".") + 1);
		String nextIPAddress = ipPrefix + String.valueOf(currentIPAddrLastByte);
		currentIPAddrLastByte--;
		statusTextField.setText("Checking ip " + ("" + nextIPAddress + ""));
		ServerValidityChecker serverCheck = new ServerValidityChecker();
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			 serverCheck.execute(nextIPAddress);
		}
		else {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				serverCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nextIPAddress);
			}
		}
	}

}
