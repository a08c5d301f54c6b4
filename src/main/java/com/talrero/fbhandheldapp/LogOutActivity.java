/*
 * Ends the user's session, or sends a user who needs shifts to the shift screen instead. onCreate
 * decides from the "caller" extra and the user's shift requirement. A request from
 * FoundationActivity's menu by a shift-required user goes to ShiftActivity; anything else starts
 * LogoutAsyncTask with the stored login id and the device MAC address. The task calls the
 * PerformLogout web service and returns "Valid" or an error text, which handleLogoutResponse
 * shows; on "Valid" it also clears the stored login preferences.
 */
package com.talrero.fbhandheldapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogOutActivity extends FoundationActivity {

	DeviceEnvironment deviceEnvironment;
	PreferencesHandler prefHandler;
	User loggedInUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		setContentView(R.layout.logoutscreen);
		try {
			loggedInUser = new User(context);
			prefHandler = new PreferencesHandler(context);
			deviceEnvironment = new DeviceEnvironment(LogOutActivity.this);

			boolean activityRequiresLogout;
			Bundle bundle = this.getIntent().getExtras();
			// If the intent carries no extras, this call throws and control goes to the catch
			// block, which shows the logout failure alert.
			String activityInvoked = bundle.getString("caller");
			// Example: caller "FoundationActivity" with a shift-required user gives false and
			// opens ShiftActivity, while a null caller or any other string gives true and performs
			// the logout.
			if (activityInvoked != null
					&& activityInvoked.compareTo("FoundationActivity") == 0
					&& loggedInUser.isShiftRequired())
				activityRequiresLogout = false;
			else
				activityRequiresLogout = true;

			if (activityRequiresLogout == false) {
				Intent shiftIntent = new Intent();
				shiftIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				shiftIntent.putExtra("Caller", "Logout");
				shiftIntent.setClassName("com.talrero.fbhandheldapp",
						"com.talrero.fbhandheldapp.ShiftActivity");
				startActivity(shiftIntent);
			}

			if (activityRequiresLogout) {

				// preference 0: login id
				String loginID = prefHandler
						.getSharedPreferenceValue(0);
				String macAddress = deviceEnvironment.getMacId();
				LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask();
				// The argument order must match doInBackground, which reads params[0] as the login
				// id and params[1] as the MAC address.
				logoutAsyncTask.execute(loginID, macAddress);
			}
		} catch (Exception exp) {
			String LogoutFailedCaption = this.getResources().getString(
					R.string.LogoutProcessCaption);
			String LogoutFailedMessage = "Exception : " + exp.getMessage();
			TalreroAlertDialog logoutFailedAlertDBox = new TalreroAlertDialog(
					LogOutActivity.this, LogoutFailedCaption,
					LogoutFailedMessage);
			logoutFailedAlertDBox.show();
		}
	}

	public void handleLogoutResponse(String ServerResponse) {
		TextView statusText = (TextView) findViewById(R.id.logoutStatusLine1);
		// Only the exact string "Valid" counts as success; network or exception texts are shown as
		// the status line instead.
		if (ServerResponse.compareTo("Valid") == 0) {
			try {
				// clear the stored login preferences 0, 6 and 1
				prefHandler.saveSharedPrefProperty(0, "");
				prefHandler.saveSharedPrefProperty(6, "");
				prefHandler.saveSharedPrefProperty(1, "");
			} catch (Exception e) {
				String LogoutFailedCaption = this.getResources().getString(
						R.string.LogoutProcessCaption);

				StringBuilder logoutFailedMessageBuilder = new StringBuilder();
				logoutFailedMessageBuilder.append(this.getResources()
						.getString(R.string.LogoutProcessMsg));
				logoutFailedMessageBuilder.append(e.getMessage());

				TalreroAlertDialog logoutscreenDBox = new TalreroAlertDialog(
						LogOutActivity.this, LogoutFailedCaption,
						logoutFailedMessageBuilder.toString());
				logoutscreenDBox.show();
			}
			// This runs after the try block, so the status reads success even when clearing a
			// preference failed and the alert was shown.
			statusText.setText("Successfully logged out");
		} else
			statusText.setText(ServerResponse);
	}

	@Override
	public void onBackPressed() {
		// instantiate custom dialog
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(
				LogOutActivity.this,
				getResources().getString(R.string.BackButtonCaption),
				getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}

	class LogoutAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Starts as "Valid" and stays that way whenever the web call returns without throwing,
			// because the call's return value is discarded.
			String serverResponse = "Valid";

			String loginID = params[0];
			String macAddress = params[1];
			try {
				if (Utilities.isNetworkAvailable(LogOutActivity.this)) {
					ArrayList<NameValuePair> parameterList = new ArrayList<NameValuePair>();
					parameterList.add(new BasicNameValuePair("loginId", loginID));
					parameterList.add(new BasicNameValuePair("macAddress",
							macAddress));
					ServerCallHandler.performServerWSCall(
							new Server(LogOutActivity.this), "PerformLogout",
							"http://semnox.com/PerformLogout", parameterList);
				} else
					serverResponse = getResources().getString(
							R.string.networkUnavailableMsg);
			} catch (Exception e) {

				// The "Exception :" prefix means this text can never equal "Valid", so
				// handleLogoutResponse always treats it as a failure.
				serverResponse = "Exception :" + e.getMessage();
			}

			return serverResponse;
		}

		@Override
		public void onPostExecute(String result) {
			// Runs on the UI thread, so handleLogoutResponse can update the status TextView
			// directly.
			handleLogoutResponse(result);
		}

	}
}
