/*
 * Drives a cashier's shift screen. On creation it shows the user name and current time, hides both
 * shift buttons, and starts a background fetch of the shift status keyed by the device's MAC id.
 * The fetch result ("OK" or an error message) reaches handleOpenShiftServerCall on the UI thread,
 * which shows either the close-shift or the open-shift layout. The open and close buttons read the
 * three entered amounts and start a save task whose result goes to handleSaveShiftServerCall,
 * which moves on to table selection or logout. Both tasks act on the shared loggedInUser, whose
 * shift status the UI handlers read afterwards to choose their branch.
 */
package com.talrero.fbhandheldapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShiftActivity extends FoundationActivity {
    PreferencesHandler prefHandler;
    DeviceEnvironment devEnvironment;
    /**
     * Shared by both background tasks and the UI-thread handlers; its reported shift status
     * decides which branch each handler takes.
     */
    User loggedInUser;
    String launcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shiftscreen);

        Context context = getApplicationContext();
        prefHandler = new PreferencesHandler(context);
        try {
            // When this throws, an alert is shown but devEnvironment stays null, so the later
            // getMacId calls end up in their own catch blocks.
            devEnvironment = new DeviceEnvironment(context);
        } catch (DeviceEnvironment.DeviceEnvironmentException e) {
            String shiftScreenSetupFailed = getResources().getString(R.string.ShiftScreenSetupCaption);
            String shiftScreenSetupFailedMessage = getResources().getString(R.string.CardDevEnvFailureMessage) + e.getMessage();
            TalreroAlertDialog shiftScreenDBox = new TalreroAlertDialog(this, shiftScreenSetupFailed, shiftScreenSetupFailedMessage);
            shiftScreenDBox.show();
        }
        loggedInUser = new User(context);

        TextView shiftScreenTextField = (TextView)findViewById(R.id.labelShiftStatus);
        shiftScreenTextField.setText("Fetching shift data");

        Button actionButton = (Button)findViewById(R.id.closeShiftButton);
        // Both buttons start hidden and only handleOpenShiftServerCall reveals one, so no shift
        // action can start before the fetch has returned.
        actionButton.setVisibility(View.GONE);
        actionButton = (Button)findViewById(R.id.openShiftButton);
        actionButton.setVisibility(View.GONE);

        shiftScreenTextField = (TextView)findViewById(R.id.labelLoginUserName);
        try {
            // Preference index 0 is what this screen shows as the login user name; any failure is
            // reported in an alert and setup continues.
            shiftScreenTextField.setText(prefHandler.getSharedPreferenceValue(0));
        }
        catch(Exception ex)
        {
            String shiftFetchMessage =  ex.getMessage();
            TalreroAlertDialog shiftDBox = new TalreroAlertDialog(ShiftActivity.this, "Shift Fetch", shiftFetchMessage);
            shiftDBox.show();
        }

        shiftScreenTextField = (TextView)findViewById(R.id.labelLoginTimeValue);
        // Formats the current moment with day, abbreviated month name, year and a 24-hour time.
        SimpleDateFormat currentDateTime = new SimpleDateFormat("dd/MMM/yyyy HH:mm");
        String currentDateTimeString = currentDateTime.format(new Date());
        shiftScreenTextField.setText(currentDateTimeString);



        try {
            FetchShiftDetailsTask shiftDetailsTask = new FetchShiftDetailsTask();
            // From Honeycomb on, the thread pool executor lets this task run alongside other
            // AsyncTasks rather than queuing behind them; older versions only offer plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                shiftDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, devEnvironment.getMacId());
            } else {
                shiftDetailsTask.execute(devEnvironment.getMacId());
            }
        } catch (Exception ex) {
            String shiftFetchFailed = getResources().getString(R.string.ShiftFetchCaption);
            String shiftFetchMessage = ex.getMessage();
            TalreroAlertDialog shiftDBox = new TalreroAlertDialog(ShiftActivity.this, shiftFetchFailed, shiftFetchMessage);
            shiftDBox.show();
        }
    }

    /**
     * Runs on the UI thread with the fetch task's result. Only the exact string "OK" counts as
     * success; any other value, such as an exception message or null, becomes the alert text
     * instead.
     */
    public void handleOpenShiftServerCall(String resultOfWSCall) {
        if (resultOfWSCall != null && resultOfWSCall.compareTo("OK") == 0) {
            // Relies on the status that the fetch task's server call left on loggedInUser.
            if (loggedInUser.getShiftStatus() == User.SHIFT_OPEN) {
                TextView shiftScreenTextField = (TextView)findViewById(R.id.labelSystemCashEntryField);
                shiftScreenTextField.setText(loggedInUser.getShiftAmount());
                shiftScreenTextField = (TextView)findViewById(R.id.labelSystemCardEntryField);
                shiftScreenTextField.setText(loggedInUser.getShiftCards());
                shiftScreenTextField = (TextView)findViewById(R.id.labelSystemGameCardEntryField);
                shiftScreenTextField.setText(loggedInUser.getShiftGameCard());

                shiftScreenTextField = (TextView)findViewById(R.id.labelNetCashEntryField);
                shiftScreenTextField.setText(loggedInUser.getNetShiftAmount());
                shiftScreenTextField = (TextView)findViewById(R.id.labelNetCardEntryField);
                shiftScreenTextField.setText(loggedInUser.getNetShiftCards());
                shiftScreenTextField = (TextView)findViewById(R.id.labelNetGameCardEntryField);
                shiftScreenTextField.setText(loggedInUser.getNetShiftGameCard());

                shiftScreenTextField = (TextView)findViewById(R.id.labelShiftStatus);
                // The label names the action now available, so an open shift shows "Close Shift".
                shiftScreenTextField.setText("Close Shift");

                Button actionButton = (Button)findViewById(R.id.openShiftButton);
                actionButton.setVisibility(View.GONE);
                actionButton = (Button)findViewById(R.id.closeShiftButton);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                TextView shiftScreenTextField = (TextView)findViewById(R.id.labelShiftStatus);
                shiftScreenTextField.setText("Open Shift");

                Button actionButton = (Button)findViewById(R.id.closeShiftButton);
                actionButton.setVisibility(View.GONE);
                actionButton = (Button)findViewById(R.id.openShiftButton);
                actionButton.setVisibility(View.VISIBLE);

                // Only the system fields are reset to "0" here; the net fields keep whatever text
                // they already had.
                shiftScreenTextField = (TextView)findViewById(R.id.labelSystemCashEntryField);
                shiftScreenTextField.setText("0");
                shiftScreenTextField = (TextView)findViewById(R.id.labelSystemCardEntryField);
                shiftScreenTextField.setText("0");
                shiftScreenTextField = (TextView)findViewById(R.id.labelSystemGameCardEntryField);
                shiftScreenTextField.setText("0");

            }
        } else {
            TalreroAlertDialog shiftDBox = new TalreroAlertDialog(ShiftActivity.this, "Shift Status", resultOfWSCall);
            shiftDBox.show();
        }
    }

    /**
     * Reads the three cashier entry fields as raw text and starts the save task. The five
     * arguments must stay in the order MAC id, action, cash, cards, game card, because
     * SaveShiftDetailsTask reads them by position.
     */
    private void processShiftData(View view, String shiftAction)
    {

        EditText shiftDetailsTextBox = (EditText) findViewById(R.id.cashierCashEntryField);
        String cashDetails = shiftDetailsTextBox.getText().toString();

        shiftDetailsTextBox = (EditText) findViewById(R.id.cashierCardEntryField);
        String cardDetails = shiftDetailsTextBox.getText().toString();

        shiftDetailsTextBox = (EditText) findViewById(R.id.cashierGameCardEntryField);
        String gameCardDetails = shiftDetailsTextBox.getText().toString();


        try {
            SaveShiftDetailsTask shiftDetailsTask = new SaveShiftDetailsTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // devEnvironment.getMacId() is evaluated before the task starts, so a failure
                // there is caught below and no task runs.
                shiftDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, devEnvironment.getMacId(), shiftAction, cashDetails, cardDetails, gameCardDetails);
            } else {
                shiftDetailsTask.execute(devEnvironment.getMacId(), shiftAction, cashDetails, cardDetails, gameCardDetails);
            }
        } catch (Exception ex) {
            TalreroAlertDialog shiftDBox = new TalreroAlertDialog(ShiftActivity.this, getResources().getString(R.string.ShiftSaveCaption), ex.getMessage());
            shiftDBox.show();
        }

    }

    /**
     * Runs on the UI thread after a save. On "OK" it branches on the shift status loggedInUser now
     * reports: an open shift goes to table selection, and anything else goes to logout. Every
     * other result is shown in an alert.
     */
    public void handleSaveShiftServerCall(String resultOfWSCall) {

        if (resultOfWSCall != null && resultOfWSCall.compareTo("OK") == 0) {
            if (loggedInUser.getShiftStatus() == User.SHIFT_OPEN) {
                Intent i = new Intent();
                i.putExtra("caller", "ShiftActivity");
                // The "caller" extra tells the next screen which activity started it.
                i.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.ChooseTableActivity");
                startActivity(i);
            } else {
                try {
                    Intent i = new Intent();
                    // If a LogOutActivity already exists in the task, the activities above it,
                    // including this one, are finished instead of a new copy being stacked on top.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("caller", "ShiftActivity");
                    i.setClassName("com.talrero.fbhandheldapp", "com.talrero.fbhandheldapp.LogOutActivity");
                    startActivity(i);
                } catch (Exception ex) {
                    TalreroAlertDialog shiftDBox = new TalreroAlertDialog(ShiftActivity.this, getResources().getString(R.string.ShiftStatusCaption), ex.getMessage());
                    shiftDBox.show();
                }
            }
        } else {
            TalreroAlertDialog saveShiftFailedAlert = new TalreroAlertDialog(ShiftActivity.this, getResources().getString(R.string.ShiftStatusCaption), resultOfWSCall);
            saveShiftFailedAlert.show();
        }



    }

    public void handleOpenShift(View view) {
        playButtonSound();
        // The string "Open" must match the comparison in SaveShiftDetailsTask exactly.
        processShiftData(view, "Open");
    }

    public void handleCloseShift(View view) {
        playButtonSound();
        // Any action string other than "Open" is treated as a close by SaveShiftDetailsTask.
        processShiftData(view, "Close");
    }
    /**
     * Takes the MAC id as params[0] and returns "OK" or the message of the first exception thrown.
     */
    private class FetchShiftDetailsTask extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params) {
            String result = "OK";
            String macId = params[0];
            try {
                // Each server call gets its own Server built from this activity.
                int shiftStatus = loggedInUser.fetchShiftStatus(new Server(ShiftActivity.this),macId);
                // Shift details are requested only for an open shift, so a closed shift costs a
                // single server call.
                if (shiftStatus == User.SHIFT_OPEN) {
                    loggedInUser.getShiftDetails(new Server(ShiftActivity.this), macId);
                }

            }
            catch (Exception ex)
            {
                // The message replaces "OK", so the handler takes its alert branch; a null message
                // takes that branch too.
                result = ex.getMessage();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which is why the handler can update views directly.
            handleOpenShiftServerCall(result);

        }
    }

    /**
     * Expects exactly five string parameters in the order that processShiftData passes them, and
     * returns "OK" or an exception message.
     */
    private class SaveShiftDetailsTask extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params) {
            String result = "OK";
            String macId = params[0];
            String shiftAction = params[1];
            String amount = params[2];
            String cards = params[3];
            String gameCard = params[4];
            try {

                // The match is exact and case-sensitive, so only "Open" opens a shift and every
                // other value closes it.
                if (shiftAction.compareTo("Open") == 0) {
                    loggedInUser.openShift(new Server(ShiftActivity.this),macId, amount, cards, gameCard);
                }
                else
                {
                    loggedInUser.closeShift(new Server(ShiftActivity.this),macId, amount, cards, gameCard);
                }
            }
            catch (Exception ex)
            {
                // A failed open or close yields the exception text, which
                // handleSaveShiftServerCall shows instead of navigating.
                result = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Navigation or the error alert happens on the UI thread once the server call has
            // finished.
            handleSaveShiftServerCall(result);
        }
    }
}
