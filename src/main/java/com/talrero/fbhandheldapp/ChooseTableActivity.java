package com.talrero.fbhandheldapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talrero.facility.FacilityTable;
import com.talrero.facility.FacilityTablesList;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.TalreroProgressDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.product.ProductList;
import com.talrero.parafaithhlibrary.product.displaygroup.DisplayGroupList;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseTableActivity extends FoundationActivity
{
    private Handler       autoSyncHandler;
    private Timer         screenInactiveTimer;
    private Runnable      autoSyncRunnable;
    /**
     * The most recently started status fetch, kept so a touch or teardown can cancel it.
     */
    private AsyncTask     currentRunningTask;
    private long          autoSyncDelay;
    private long          autoSyncCancelDelay;
    private boolean       isGridConstructed         = false;
    private boolean       isAutoSyncCancelled       = false;
    /**
     * While false, onUserInteraction does nothing. It is false during a fetch and after a failed
     * one.
     */
    private boolean        listenToUserInteraction   = true;
    private PreferencesHandler  preferencesHandler;
    private DeviceEnvironment deviceEnvironment;

    /**
     * Grid dimensions reported by the server on the last fetch.
     */
    int                 maxRowIndex         = 0;
    int                 maxColumnIndex      = 0;

    /**
     * Dimensions stored in preferences 95 and 96, which the current grid was built with.
     */
    int                 fMaxRowIndex        = 0;
    int                 fMaxColumnIndex     = 0;

    private FacilityTablesList facilityTableList;

    public ChooseTableActivity()
    {
        // Delays are in milliseconds. Table status is re-fetched 20 s after each refresh, and auto
        // sync stops after 120 s (2 minutes) without user interaction.
        autoSyncDelay       = 20000;
        autoSyncCancelDelay = 120000;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView(R.layout.choosetablescreen);

        try
        {
            /**
             * Fires a HTTP request to the server and closes the connection
             * after the response is received.
             */
            System.setProperty ("http.keepAlive", "false");

            preferencesHandler  = new PreferencesHandler(getApplicationContext());
            deviceEnvironment   = new DeviceEnvironment(getApplicationContext());

            /**
             * As part of Login process, this screen will be called externally
             * and the code has to fetch the products list with appropriate MAC address.
             */
            if( getIntent().getExtras().getString ("caller").equals("LoginActivity") || getIntent().getExtras().getString ("caller").equals("ShiftActivity"))
            {
                // Coming from login or shift, the screen fetches display groups, then products,
                // then table status, each step started from the previous one's result. Other
                // callers go straight to the table sync.
                DisplayGroupFetcher displayGroupFetcher   = new DisplayGroupFetcher();
                displayGroupFetcher.execute(deviceEnvironment.getMacId ());
            }
            else
                handleFacilityTableSync();
        }
        catch (Exception e)
        {
            // Also reached when the intent has no extras or no "caller" extra.
            TalreroAlertDialog screenLoadFailedAlert;
            screenLoadFailedAlert = new TalreroAlertDialog (ChooseTableActivity.this, "Screen Load - Failed", e.getMessage ()+"");
            screenLoadFailedAlert.show ();
        }
    }

    /**
     * <p>
     *     This method creates a RowXColumn layout to display the
     *     facility tables.
     * </p>
     *
     * @param rowCount Specifies the number of rows in facility
     * @param colCount Specifies the number of columns in facility
     * @return none
     */
    private void createTableLayout (int rowCount, int colCount)
    {
        // Declare a Layout width and height
        int                     layoutWidth         = 300;
        int                     layoutHeight        = 300;
        int                     tableMargin         = 3;

        android.widget.TableRow.
                LayoutParams   fTableRowParams    = new TableRow.LayoutParams(
                                                        TableRow.LayoutParams.WRAP_CONTENT,
                                                        TableRow.LayoutParams.WRAP_CONTENT);
        // Every cell is 300 x 300 px with a 3 px margin on each side, so each takes 306 px in both
        // directions. refreshTables reapplies the same size.
        android.widget.TableRow.
                LayoutParams   tButtonParams      = new TableRow.LayoutParams(layoutWidth, layoutHeight);
        tButtonParams.setMargins(tableMargin, tableMargin, tableMargin, tableMargin);

        // Append the table & rows to the layout
        TableLayout fTableLayout          = (TableLayout) findViewById(R.id.facilityTablesLyt);
        fTableLayout.setBackgroundColor   (Color.parseColor("#D8D8D8"));
        // Clears any earlier grid, so a rebuild with new dimensions does not append rows to the
        // old ones.
        fTableLayout.removeAllViews();

        for (int tRowIndex = 0; tRowIndex < rowCount; tRowIndex++)
        {
            // Create a new row for a table layout
            TableRow tRow   = new TableRow (this);
            tRow.setLayoutParams (fTableRowParams);
            tRow.setGravity      (Gravity.CENTER);

            for (int tColumnIndex = 0; tColumnIndex < colCount; tColumnIndex++)
            {
                Button tButton = new Button(this);

                // Set the layout params
                tButton.setLayoutParams (tButtonParams);

                // Set the button specific properties
                tButton.setText             ("");
                // Cells start blank and disabled. refreshTables enables only those holding a known
                // table, so empty grid positions stay this way.
                tButton.setEnabled          (false);
                tButton.setBackgroundColor  (Color.WHITE);
                tButton.setTextColor        (Color.BLACK);

                tRow.addView (tButton, tButtonParams);
            }

            // Append a row to the table layout
            fTableLayout.addView (tRow);
        }

        isGridConstructed = true;
    }

    /**
     * <p>
     *     This method stores the fetched display groups and starts
     *     fetching the products list.
     * </p>
     *
     * @param webServiceResponse  Specifies the response code obtained from service call
     * @param displayGroupList using instance of DisplayGroupList. Specifies
     *                                     the display groups list obtained from API
     * @return none
     */
    private void handleDisplayGroupLists(String webServiceResponse, DisplayGroupList displayGroupList)
    {
        try
        {
            // "OK" is the success marker; any other text is the error message from the fetch task.
            if (webServiceResponse.compareTo ("OK") != 0)
            {
                throw new Exception (webServiceResponse);
            }

            preferencesHandler.saveSharedPrefProperty (124,
                                                            displayGroupList.getGsonString());

            SimpleDateFormat dateFormat     = new SimpleDateFormat("yyyy-MM-dd");

            FnBProductsFetcher fnBProductsFetcher = new FnBProductsFetcher();
            // The arguments are positional. FnBProductsFetcher reads them as MAC address, card
            // number, login id and current date, in that order.
            fnBProductsFetcher.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR,
                                                        deviceEnvironment.getMacId(),
                                                        preferencesHandler.getSharedPreferenceValue(5),
                                                        preferencesHandler.getSharedPreferenceValue(0),
                                                        dateFormat.format(new Date()));
        }
        catch (Exception displayGroupFetchException)
        {
            try
            {
                // Cleared so a failed fetch does not leave an earlier list under key 124. A
                // failure to clear is ignored so the alert is still shown. The chain stops here,
                // and the table sync never starts.
                preferencesHandler.saveSharedPrefProperty (124, "");
            }
            catch (PreferencesHandler.SavePreferencesException e)
            {
            }

            String          failedCaption   = getResources().getString(R.string.displayGroupFetchFailedCaption);
            String          errorMessage    = displayGroupFetchException.getMessage() + "";
            TalreroAlertDialog displayGroupFetchFailed   = new TalreroAlertDialog(ChooseTableActivity.this, failedCaption, errorMessage);
            displayGroupFetchFailed.show();
        }
    }

    /*
     * This method is used to round the given value to the precision provided.
     */
    public Double round (Double value, int precision)
    {
        // Going through Double.toString makes BigDecimal see the shortest decimal form of the
        // double, not its exact binary value. So round(2.675, 2) gives 2.68, whereas new
        // BigDecimal(2.675) would round to 2.67. A null value throws on unboxing.
        BigDecimal              bigDecimalValue     = new BigDecimal(Double.toString(value));
        // A negative precision rounds to the left of the point; for example, round(1234.5, -2)
        // returns 1200.0.
        bigDecimalValue                             = bigDecimalValue.setScale(precision, BigDecimal.ROUND_HALF_UP);

        return bigDecimalValue.doubleValue();
    }

    /**
     * <p>
     *     This method stores the products obtained as part of
     *     FetchFnBProductList() and starts the facility table sync.
     * </p>
     *
     * @param response         Specifies the response code.
     * @param productList Specifies the list of products in display grouping
     * @return returns none
     */
    private void handleFnBProducts (String response, ProductList productList)
    {
        try
        {
            if (response.compareTo ("OK") != 0)
                throw new Exception (response);

            preferencesHandler.saveSharedPrefProperty (107, productList.getProductsGsonString());
            // The table sync starts only after the products are stored, which completes the chain:
            // display groups, then products, then tables.
            handleFacilityTableSync();
        }
        catch (Exception productListFetchException)
        {
            try
            {
                // Same handling for key 107. After a failure handleFacilityTableSync is not
                // called, so no grid is built.
                preferencesHandler.saveSharedPrefProperty (107, "");
            }
            catch (PreferencesHandler.SavePreferencesException e)
            {

            }

            String          captionText     = getResources().getString(R.string.productFetchFailedCaption);
            String          messageText     = productListFetchException.getMessage() + "";
            final TalreroAlertDialog productListFetchFailedAlert   = new TalreroAlertDialog (ChooseTableActivity.this, captionText, messageText);
            productListFetchFailedAlert.show();
        }
    }

    /**
     * <p>
     *     This method sets the facility table status and displays
     *     in the layout constructed by createTableLayout ()
     * </p>
     *
     * @param response  Specifies the response code obtained from service call
     * @return  none
     */
    private void handleFacilityTables (String response)
    {
        TableLayout         orderTableLayout    = (TableLayout) findViewById(R.id.facilityTablesLyt);

        try
        {
            if( response.compareTo ("OK") != 0 )
                throw new Exception (response);

            // A grid hidden by an earlier failed fetch is shown again.
            orderTableLayout.setVisibility (View.VISIBLE);

            maxRowIndex             = facilityTableList.getMaxRowIndexes ();
            maxColumnIndex          = facilityTableList.getMaxColumnIndexes ();

            // The stored dimensions are parsed on every fetch. A missing or non-numeric value
            // throws and is handled like a failed fetch.
            fMaxRowIndex            = Integer.parseInt (preferencesHandler.getSharedPreferenceValue
                                                            (95));
            fMaxColumnIndex         = Integer.parseInt (preferencesHandler.getSharedPreferenceValue
                                                            (96));

            // Preference keys 95 and 96 hold the dimensions the current grid was built with. A
            // match means the existing buttons can be reused and only their states need updating.
            if( (fMaxRowIndex == maxRowIndex) && (fMaxColumnIndex == maxColumnIndex) )
            {
                refreshTables (facilityTableList.getFacilityTablesList(), orderTableLayout);
            }
            else
            {
                // The grid dimensions changed, so the layout has to be rebuilt
                updateLayoutAndRefreshTables(maxRowIndex, maxColumnIndex, facilityTableList.getFacilityTablesList(), orderTableLayout);
            }
        }
        catch (Exception e)
        {
            TalreroAlertDialog tableDetailsFetchFailed;

            orderTableLayout.setVisibility (View.INVISIBLE);

            // Runs the task directly on this thread, not through the timer, so pending auto-sync
            // runs are removed at once and the failed fetch is not retried automatically.
            CancelAutoSyncTask cancelAutoSyncTask   = new CancelAutoSyncTask();
            cancelAutoSyncTask.run();

            // Stays false until a later refreshTables completes, so touches no longer cancel tasks
            // or restart auto sync after a failed fetch.
            listenToUserInteraction = false;

            // The refresh button, disabled by the fetch, is enabled again so the waiter can retry.
            findViewById(R.id.refreshFacilityTableLyt).setEnabled(true);

            tableDetailsFetchFailed     = new TalreroAlertDialog (ChooseTableActivity.this, getResources().getString(R.string.tableFetchFailedCaption), e.getMessage());
            if( !isFinishing() )
            {
                tableDetailsFetchFailed.show();
            }
        }
    }

    /**
     * <p>
     *     This method is used to display dialog window to the user
     *     and inform that the facility layout has been changed since
     *     the last fetch attempt. After displaying the dialog, this
     *     method creates the table grid based on the new parameters
     *     and display in UI after setting the facility meta data in
     *     the device.
     * </p>
     *
     * @param rowCount     Specifies the no of rows in the table layout
     *
     * @param colCount     Specifies the no of columns IN the table layout
     *
     * @param validTablesList   Specifies the list of valid tables in the facility
     *
     * @param facilityLayout    Specifies the table layout structure
     *
     * @return  none
     */
    private void updateLayoutAndRefreshTables (int rowCount, int colCount, ArrayList<FacilityTable> validTablesList, TableLayout facilityLayout)
    {
        AlertDialog.Builder     layoutChangedAlertDBox  = new AlertDialog.Builder(ChooseTableActivity.this);
        // Not cancellable by the user; it stays over the rebuilt grid until OK closes it.
        layoutChangedAlertDBox.setCancelable(false);
        layoutChangedAlertDBox.setTitle (getResources().getString(R.string.facilityLayoutChangedCaption));
        layoutChangedAlertDBox.setMessage (getResources().getString(R.string.facilityLayoutChangedMessage));
        layoutChangedAlertDBox.setPositiveButton ("OK", null);
        final AlertDialog       layoutChangedAlertObject= layoutChangedAlertDBox.create();
        layoutChangedAlertObject.show();

        // The grid must exist before refreshTables looks up its buttons by index.
        createTableLayout (rowCount, colCount);
        refreshTables (validTablesList, facilityLayout);

        // Saving the new dimensions makes the next fetch match, so it only refreshes. If saving
        // fails, the next fetch rebuilds the grid again.
        try
        {
            /**
             * Storing the grid dimensions of the facility
             */
            preferencesHandler.saveSharedPrefProperty (95,
                                      String.valueOf (rowCount));
            preferencesHandler.saveSharedPrefProperty (96,
                                      String.valueOf (colCount));
        }
        catch (PreferencesHandler.SavePreferencesException e)
        {

        }
    }

    /**
     * <p>
     *     This method is used to refresh and update the status
     *     of all facility tables in the view with appropriate color codes.
     * </p>
     *
     * @param validTablesList   Specifies the list of valid tables in the facility
     *
     * @param facilityLayout    Specifies the table layout structure
     *
     * @return  none
     */
    private void refreshTables (ArrayList<FacilityTable> validTablesList, TableLayout facilityLayout)
    {
        Button                                  gridTable       = null;
        int                                     layoutWidth     = 300;
        int                                     layoutHeight    = 300;
        int                                     tableMargin     = 3;
        android.widget.TableRow.
                LayoutParams    tButtonParams   = new TableRow.LayoutParams(layoutWidth, layoutHeight);
        tButtonParams.setMargins(tableMargin, tableMargin, tableMargin, tableMargin);

        for (int count = 0; count < validTablesList.size(); ++count)
        {
            FacilityTable  facilityTable       = validTablesList.get(count);
            // Every table's row and column index must fall inside the grid built by
            // createTableLayout. Otherwise getTableAt finds no button and this call throws.
            gridTable                           = getTableAt (facilityLayout, facilityTable.getRowIndex(), facilityTable.getColumnIndex());
            gridTable.setLayoutParams (tButtonParams);
            String tableName                    = facilityTable.getTableName();

            // Only "Vacant" and "Occupied" enable a button and attach its FacilityTable tag; any
            // other status leaves the button as it was.
            if( facilityTable.getTableStatus().equals("Vacant") )
            {
                gridTable.setEnabled(true);
                gridTable.setBackground(getResources().getDrawable (R.drawable.green_button));
                gridTable.setText(tableName);
                gridTable.setTag (facilityTable);
            }
            else if( facilityTable.getTableStatus().equals("Occupied") )
            {
                gridTable.setEnabled(true);
                gridTable.setBackground(getResources().getDrawable (R.drawable.red_button));
                gridTable.setText(tableName);
                gridTable.setTag (facilityTable);
            }

            // The handler reads the table from the button's tag at click time, so it acts on
            // whatever the latest refresh attached.
            gridTable.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Button              tableClicked    = (Button)view;
                    FacilityTable       tableInfo       = (FacilityTable) tableClicked.getTag();

                    if( tableInfo.getTableStatus().equals("Vacant") )
                    {
                        moveToScreen (tableInfo, OrderInformationActivity.class);
                    }
                    else if( tableInfo.getTableStatus().equals("Occupied") )
                    {
                        moveToScreen (tableInfo, OrderSelectionActivity.class);
                    }
                }
            });

            // The long-click handler returns true, which consumes the press, so the ordinary click
            // does not also navigate.
            gridTable.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    Button              tableClicked    = (Button)v;
                    final FacilityTable tableInfo       = (FacilityTable) tableClicked.getTag();
                    String[]            tableOptions    = new String[1];
                    tableOptions[0]                     = "View Order";

                    if( tableInfo.getTableStatus().equals("Vacant") )
                    {
                        TalreroAlertDialog     invalidTableDialogue;
                        invalidTableDialogue            = new TalreroAlertDialog (ChooseTableActivity.this, "Invalid Table - Selection", "Sorry. Selected table is vacant...");
                        invalidTableDialogue.show();
                    }
                    else if( tableInfo.getTableStatus().equals("Occupied") )
                    {
                        AlertDialog.Builder     menuOptionsAlert   = new AlertDialog.Builder(ChooseTableActivity.this);
                        menuOptionsAlert.setTitle("Select Option");
                        menuOptionsAlert.setItems(tableOptions, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Cases follow the order of tableOptions; index 0 is "View Order".
                                switch (which)
                                {
                                    case 0:
                                        moveToScreen (tableInfo, ViewOrderActivity.class);
                                        break;
                                }
                            }
                        });

                        menuOptionsAlert.show();
                    }

                    // Return
                    return true;
                }
            });
        }

        Button      refreshLayoutButton = (Button) findViewById(R.id.refreshFacilityTableLyt);
        refreshLayoutButton.setEnabled (true);
        setLayoutRefreshedTime();

        // Auto sync is a chain: each successful refresh schedules the next fetch autoSyncDelay (20
        // s) later. A failed fetch schedules nothing, because handleFacilityTables then never
        // reaches this method.
        initiateAutoSyncProcess ();

        listenToUserInteraction = true;
    }

    private void setLayoutRefreshedTime()
    {
        Date                    layoutRefreshTime   = new Date();
        // 12-hour clock with an AM/PM marker.
        SimpleDateFormat        sdf                 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
        String                  lastRefreshTime     = sdf.format(layoutRefreshTime);
        Button                  refreshLayoutButton = (Button) findViewById(R.id.refreshFacilityTableLyt);
        String                  layoutRefreshedTime = getResources().getString(R.string.Refresh) + ": " + lastRefreshTime;

        refreshLayoutButton.setText(layoutRefreshedTime);
    }

    /**
     * <p>
     *     This helper method will return the button instance available in
     *     particular index of the specified table layout.
     * </p>
     *
     * @param facilityLayout        Specifies the facility layout structure
     *
     * @param rIndex                Specifies the row index of particular tab
     *
     * @param cIndex                Specifies the column index of particular tab
     *
     * @return  returns button instance.
     */
    private Button getTableAt (TableLayout facilityLayout, int rIndex, int cIndex)
    {
        // The row index picks the TableRow and the column index picks the Button inside it. An
        // index outside the grid yields null.
        TableRow    row = (TableRow) facilityLayout.getChildAt (rIndex);
        return (Button) row.getChildAt (cIndex);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.choose_table, menu);
        return true;
    }

    private void moveToScreen (FacilityTable tableInfo, Class<?> toClass)
    {
        try
        {
            String      waiterName  = preferencesHandler.getSharedPreferenceValue (0);
            // The value of preference 0 is copied to preference 99 before the next screen opens.
            preferencesHandler.saveSharedPrefProperty (99, waiterName);

            Intent      orderNameEntryIntent    = new Intent (ChooseTableActivity.this, toClass);
            // The target screen receives "ChooseTableActivity" as caller and the tapped table as
            // the "facilityTable" extra.
            orderNameEntryIntent.putExtra("caller", "ChooseTableActivity");
            orderNameEntryIntent.putExtra("facilityTable", tableInfo);
            startActivity(orderNameEntryIntent);
        }
        catch (Exception e)
        {
            TalreroAlertDialog moveFailed;
            moveFailed      = new TalreroAlertDialog (ChooseTableActivity.this, "Navigate - Failed", e.getMessage () + "");
            moveFailed.show ();
        }
    }

    public void handleRefreshButtonClick(View view)
    {
        // Pushes the pending automatic sync back to autoSyncDelay (20 s) after this manual
        // refresh. autoSyncHandler is set only once refreshTables has run; before that the fetch
        // alone runs, and its success starts the chain.
        try
        {
            if (autoSyncHandler != null)
            {
                // Removing runnable task
                autoSyncHandler.removeCallbacks(autoSyncRunnable);

                // Posting a new task to execute after autoSyncDelay milliseconds
                autoSyncHandler.postDelayed(autoSyncRunnable, autoSyncDelay);
            }

            String facilityId = preferencesHandler.getSharedPreferenceValue(94);
            // Unlike the initial fetch, this uses execute(), which runs on AsyncTask's serial
            // executor.
            currentRunningTask = new FetchTableStatusTask().execute(facilityId);
        }
        catch(PreferencesHandler.SavePreferencesException e)
        {
            TalreroAlertDialog refreshFailedAlert = new TalreroAlertDialog(ChooseTableActivity.this, "Refresh - Failed", e.getMessage()+"");
            refreshFailedAlert.show();
        }
    }

    private void initiateAutoSyncProcess()
    {
        isAutoSyncCancelled = false;
        // What the previous handler still has pending (e.g. the refresh button's post) is dropped,
        // so a running chain is never scheduled twice.
        if (autoSyncHandler != null)
            autoSyncHandler.removeCallbacksAndMessages(null);
        // Created on the UI thread, so the runnable also runs there, where AsyncTask.execute must
        // be called.
        autoSyncHandler     = new Handler ();
        autoSyncRunnable    = new Runnable()
        {
            @Override
            public void run()
            {
                // If the facility id cannot be read, this run is skipped; since only refreshTables
                // reschedules, auto sync then stops.
                try
                {
                    String facilityId = preferencesHandler.getSharedPreferenceValue(94);
                    currentRunningTask = new FetchTableStatusTask().execute(facilityId);
                }
                catch (PreferencesHandler.SavePreferencesException e)
                {
                }
            }
        };

        autoSyncHandler.postDelayed(autoSyncRunnable, autoSyncDelay);

        // The 120 s inactivity countdown starts with the first auto sync; the chain's later runs
        // leave it running, and onUserInteraction restarts it.
        if (screenInactiveTimer == null)
            initiateCancellingSyncOnUserInactivity ();
    }

    private void initiateCancellingSyncOnUserInactivity ()
    {
        // Each Timer owns a thread. The previous one is cancelled before a new countdown
        // starts, so only one inactivity timer is live.
        if (screenInactiveTimer != null)
        {
            screenInactiveTimer.cancel();
        }

        screenInactiveTimer     = new Timer();
        // After 120 s with no interaction, CancelAutoSyncTask runs on the Timer's own thread, not
        // the UI thread.
        screenInactiveTimer.schedule(new CancelAutoSyncTask(), autoSyncCancelDelay);
    }

    /**
     * <p>
     *     This methods get called as a part of callback when user interaction
     *     happens in a screen. This method stops the running task, restarts the
     *     auto sync process if it was cancelled due to the inactive screen and
     *     re-initiates the cancel-on-user-inactivity service.
     * </p>
     *
     * @return  none
     */
    @Override
    public void onUserInteraction ()
    {
        // Stop listening to user interaction while the UI is not ready
        // E.g. while sync API is in progress which controls the button
        // enable/disable feature
        if( listenToUserInteraction )
        {
            stopRunningTask();

            // Re-starting your cancel-auto-sync service
            initiateCancellingSyncOnUserInactivity();

            // Auto sync is restarted only if the inactivity timeout cancelled it, so a chain that
            // is still running is not scheduled twice.
            if (isAutoSyncCancelled)
            {
                // Re-Starting your auto-sync service
                initiateAutoSyncProcess();
            }
        }
    }

    /**
     * <p>
     *     This method cancels the currently running background sync task
     * </p>
     */
    private void stopRunningTask()
    {
        // cancel(true) may interrupt the background thread. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so handleFacilityTables is not reached for it. The field is
        // reset to null so the check is skipped until a new task is stored.
        if ((currentRunningTask != null) && (!currentRunningTask.isCancelled()) )
        {
            currentRunningTask.cancel(true);
            currentRunningTask = null;
        }
    }

    /**
     * Called from onPause, onStop and onDestroy, so it can run several times in one teardown;
     * every step tolerates being repeated.
     */
    private void stopHandlers()
    {
        stopRunningTask();

        if (autoSyncHandler != null)
            autoSyncHandler.removeCallbacksAndMessages(null);

        if (screenInactiveTimer != null)
            screenInactiveTimer.cancel();
    }

    /**
     * <p>
     *     Stops the scheduled jobs when the activity is destroyed.
     * </p>
     */
    @Override
    public void onDestroy ()
    {
        stopHandlers ();
        super.onDestroy ();
    }

    @Override
    protected void onStop()
    {
        stopHandlers ();
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        stopHandlers ();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // What onPause stopped starts again once a grid has been refreshed: the inactivity
        // countdown and the auto-sync chain.
        if (autoSyncHandler != null)
        {
            initiateCancellingSyncOnUserInactivity ();
            initiateAutoSyncProcess ();
        }
    }

    @Override
    public void onBackPressed()
    {
        // There is no call to super, so Back never leaves this screen; it only shows the dialog.
        TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this,
                                                getResources().getString(R.string.BackButtonCaption),
                                                getResources().getString(R.string.BackButtonMessage));
        backButtonDBox.show();
    }

    private class CancelAutoSyncTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Read by onUserInteraction to decide whether auto sync must be started again.
            isAutoSyncCancelled = true;

            // A null token removes every pending callback and message on this handler, including a
            // sync posted by the refresh button.
            if (autoSyncHandler != null)
                autoSyncHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * <p>
     *     This async task fetches the table details from web service.
     * </p>
     */
    private class FetchTableStatusTask extends AsyncTask<String, String, String>
    {
        private TalreroProgressDialog       progressDialog  = null;

        @Override
        protected void onPreExecute ()
        {
            // A task cancelled before it starts leaves the refresh button and the interaction flag
            // untouched.
            if( !isCancelled() )
            {
                Button refreshButton = (Button) findViewById(R.id.refreshFacilityTableLyt);
                refreshButton.setEnabled(false);
                // Cleared until refreshTables completes, so touches during the fetch do not cancel
                // it or restart the timers. If the fetch fails, it stays cleared.
                listenToUserInteraction = false;

                // No dialog is created for a finishing activity, so progressDialog may stay null;
                // onPostExecute checks for that.
                if (!isFinishing())
                {
                    progressDialog = new TalreroProgressDialog(ChooseTableActivity.this, "Table details fetch in progress..");
                    progressDialog.show();
                }
            }
        }

        @Override
        protected String doInBackground (String... params)
        {
            String              facilityId  = params[0];
            String              response    = "OK";

            try
            {
                if (! Utilities.isNetworkAvailable (ChooseTableActivity.this))
                    throw new Exception (getResources().getString(R.string.networkUnavailableMsg));

                // Assigned on the background thread and read later on the UI thread, when
                // onPostExecute calls handleFacilityTables.
                facilityTableList    = new FacilityTablesList(new Server(ChooseTableActivity.this), facilityId);
            }
            catch(Exception e)
            {
                // Any string other than "OK" is passed on as the error message.
                response = e.getMessage ();
            }

            return response;
        }

        @Override
        public void onPostExecute (String response)
        {
            if( progressDialog != null  && progressDialog.isShowing() )
                progressDialog.dismiss();

            // The result of a cancelled task is dropped.
            if( !isCancelled() )
            {
                handleFacilityTables (response);
            }
        }

        @Override
        protected void onCancelled (String response)
        {
            // A fetch cancelled by a touch or teardown gets no onPostExecute, so its dialog and
            // the refresh button are released here.
            if( progressDialog != null  && progressDialog.isShowing() )
                progressDialog.dismiss();
            findViewById(R.id.refreshFacilityTableLyt).setEnabled(true);
        }
    }

    /**
     * <p>
     *     This async task helps to fetch the display group details
     *     using web service and handle the same accordingly.
     * </p>
     */
    private class DisplayGroupFetcher extends AsyncTask<String, String, String>
    {
        private TalreroProgressDialog       progressDialog;
        private DisplayGroupList             displayGroupList;

        /**
         * <p>
         *     This method makes appropriate back-end calls
         *     in order to fetch display group List.
         *
         * @param macAddresses specifies the configuration and security identifier
         *
         *
         * @return returns the status message of the fetch.
         */
        @Override
        protected String doInBackground (String... macAddresses)
        {
            String              status      = "OK";
            String              macAddress  = macAddresses[0];

            try
            {
                if (! Utilities.isNetworkAvailable (ChooseTableActivity.this))
                    throw new Exception (getResources().getString(R.string.networkUnavailableMsg));

                displayGroupList    = new DisplayGroupList (new Server(ChooseTableActivity.this), macAddress);
            }
            catch(Exception e)
            {
                status = e.getMessage ();
            }

            return status;
        }

        @Override
        protected void onPreExecute ()
        {
            progressDialog  = new TalreroProgressDialog(ChooseTableActivity.this, "Display group fetch in progress..");
            progressDialog.show();
        }

        @Override
        public void onPostExecute (String webServiceResponse)
        {
            // Always created in onPreExecute of this task, so no null check is needed here.
            if( progressDialog.isShowing() )
                progressDialog.dismiss();

            // displayGroupList is null when the fetch failed, but handleDisplayGroupLists reads it
            // only after an "OK" status.
            handleDisplayGroupLists(webServiceResponse, displayGroupList);
        }
    }

    /**
     * <p>
     *     This async task helps to fetch the products list corresponds
     *     to individual display group using web service and handle the
     *     same accordingly.
     * </p>
     */
    private class FnBProductsFetcher extends AsyncTask<String, String, String>
    {
        private TalreroProgressDialog       progressDialog;
        private ProductList                  productList;

        /**
         * <p>
         *     This method makes appropriate back-end calls
         *     in order to fetch products List.
         *
         * @param values specifies the configuration and security identifier,
         *               products caching configuration to be provided in proper order
         *               specified herein.
         *
         * @return returns the status message of the fetch.
         */
        @Override
        protected String doInBackground (String... values)
        {
            // This order must match the arguments passed in handleDisplayGroupLists: MAC id,
            // preference 5, preference 0, then the date as yyyy-MM-dd.
            String macAddress       = values[0];
            String cardNumber       = values[1];
            String loginId          = values[2];
            String currentDate      = values[3];

            String status           = "OK";

            try
            {
                if (! Utilities.isNetworkAvailable (ChooseTableActivity.this))
                    throw new Exception (getResources().getString(R.string.networkUnavailableMsg));

                productList         = new ProductList();
                productList.FetchFnBProductList (new Server(ChooseTableActivity.this), macAddress, cardNumber, loginId, currentDate);
            }
            catch(Exception e)
            {
                status = e.getMessage ();
            }

            return status;
        }

        @Override
        protected void onPreExecute ()
        {
            progressDialog = new TalreroProgressDialog(ChooseTableActivity.this, "Products fetch in progress..");
            progressDialog.show();
        }

        @Override
        public void onPostExecute (String webServiceResponse)
        {
            if( progressDialog.isShowing() )
                progressDialog.dismiss();

            handleFnBProducts(webServiceResponse, productList);
        }
    }

    /**
     * <p>
     *     This method builds the table grid of the configured facility
     *     and starts fetching the facility table status.
     *
     * @return none
     */
    public void handleFacilityTableSync ()
    {
        try
        {
            String facilityId           = preferencesHandler.getSharedPreferenceValue(94);

            // An empty facility id (preference 94) means no facility is configured; no grid is
            // built and no fetch starts.
            if (facilityId.compareTo ("") == 0)
            {
                String errMsg = getResources().getString(R.string.facilityNotConfiguredMessage);
                throw new Exception(errMsg);
            }

            // These locals shadow the fields of the same name, which keep their previous values
            // here. A missing or non-numeric stored dimension throws and ends in the alert below.
            int fMaxRowIndex            = Integer.parseInt (preferencesHandler.getSharedPreferenceValue(95));
            int fMaxColumnIndex         = Integer.parseInt (preferencesHandler.getSharedPreferenceValue(96));

            // Creating the layout of the table
            createTableLayout (fMaxRowIndex, fMaxColumnIndex);

            // The grid is built from the stored dimensions before the fetch, so
            // handleFacilityTables can compare the server's dimensions with what is already on
            // screen.
            FetchTableStatusTask fetchTableStatusTask   = new FetchTableStatusTask();
            // onPreExecute runs on this thread before executeOnExecutor returns, so the
            // interaction flag is already cleared by then. The task is kept so stopRunningTask can
            // cancel it.
            currentRunningTask  = fetchTableStatusTask.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, facilityId);
        }
        catch (Exception e)
        {
            TalreroAlertDialog tableDetailsFetchFailedAlert;
            tableDetailsFetchFailedAlert                        = new TalreroAlertDialog(ChooseTableActivity.this,
                                                                    "Table Layout Fetch - Failed",
                                                                    e.getMessage ()+"");
            tableDetailsFetchFailedAlert.show();
        }
    }
}
