/*
 * Shows the switches of one room, loaded from the local database, and controls them by sending
 * HTTP POST requests through Volley to the room's device. onCreate loads CurrentRoom and
 * sSwitchList for the home and room ids and binds them to the list. onResume registers the
 * connection receiver and starts a main-thread Handler loop; every 5 seconds it polls switch
 * status and, while SYNCDEVICE is set, also asks the device for its configuration. onPause undoes
 * both. Network replies, connection-type callbacks and router-IP callbacks all update the shared
 * CurrentRoom, the adapter and the database rows, and onBackPressed returns the updated room to
 * the caller.
 */
package com.teldario.moonlight;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for list rows and views, and as the ConnectionReceiver callback target,
 * so every UI and broadcast event lands in a method of this class.
 */
public class SwitchActivity extends AppCompatActivity  implements View.OnClickListener,View.OnLongClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,ConnectionReceiver.ConnectionReceiverInterface {

     public static final String TAG = "SwitchActivity";

    /**
     * Intent extra keys for the home and room ids; onCreate reads them, and the rename flow
     * forwards them to EditSwitchNameActivity.
     */
    public static final String EXTRA_SELECTED_HOME_ID="selected_home_id";
    public static final String EXTRA_SELECTED_ROOM_ID="selected_room_id";

    /**
     * Extra naming the launching screen; the value "AddRoomActivity" turns off the device sync in
     * onCreate and again in every onResume.
     */
    public static final String ACTIVITY="ActivityName";


    /**
     * Key under which CurrentRoom is handed to child activities and returned to the caller from
     * onBackPressed.
     */
    public static final String CLICKEDROOM= "currentclickedroom";

    /**
     * Set by HideChangeWifiNameAndPassword and ShowChangeWifiNameAndPassword, each of which then
     * calls invalidateOptionsMenu so the menu is prepared again.
     */
    boolean ChangeWifiMenu=true;

    /**
     * Static, so the ids outlive this instance: if a later launch lacks an extra, the id from the
     * previous launch is kept rather than reset to -1.
     */
    private static int HomeId =-1;
    private static int RoomId = -1;



    /**
     * sSwitchList backs sAdapter, so a row position indexes both the same way; SendToServer relies
     * on this when it updates the adapter item and the database row for one position.
     */
    public ArrayList<SwitchClass> sSwitchList ;
    public RoomClass CurrentRoom ;
    ListView ListViewSwitch;
    private DBSwitch sDBSwitch;
    private DBRoom sDBRoom;
    SwitchListAdapter sAdapter;
    /**
     * The single dialog tracked by ShowAlert; HideAlert dismisses it before a new one is shown and
     * again in onPause.
     */
    AlertDialog AlertDialog;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause; it reports
     * connection changes and router IPs back through the callback methods at the end of this
     * class.
     */
    private ConnectionReceiver recvConnType;

    /**
     * Captured in onPrepareOptionsMenu; DeviceOnLine and DeviceOffLine only swap its icon.
     */
    MenuItem OnLineOrOffLine;

    /**
     * While true, every poll first sends the /ConfiguredDevice request. A "Failed" reply or a
     * matching "Success" clears it, and onResume sets it again unless the screen was opened from
     * AddRoomActivity.
     */
    boolean SYNCDEVICE = true;
    String CalledActivityName = null;
    //-------------------------------------------
    // Get All switches thread
    //-------------------------------------------
    private Handler UpdateSwitches_handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_switch);
        // The receiver is built before the extras are read because the Wi-Fi check below needs it.
        recvConnType =  new ConnectionReceiver(getApplicationContext(),this);

        initViews();
        sDBSwitch = new DBSwitch(this);
        sDBRoom = new DBRoom(this);

        Intent intent = getIntent();


        // Each extra is read only when present; an absent one leaves the static id as it was.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_SELECTED_HOME_ID)) {
                HomeId = intent.getIntExtra(EXTRA_SELECTED_HOME_ID, -1);
            }
            if (intent.hasExtra(EXTRA_SELECTED_ROOM_ID)) {
                RoomId = intent.getIntExtra(EXTRA_SELECTED_ROOM_ID, -1);
            }
            if (intent.hasExtra(ACTIVITY)) {
                CalledActivityName = intent.getStringExtra(ACTIVITY);
                if(CalledActivityName != null)
                {
                    // compareTo returning 0 means an exact match with "AddRoomActivity".
                    if(CalledActivityName.compareTo("AddRoomActivity")==0)
                    {
                        // this is first time device is connecting with the APP. so dont Sync device.
                        SYNCDEVICE = false;
                        Log.d(TAG, "onCreate: sync device false because first time device is configured.............");
                    }
                }

            }
        }

        // The room and its switches are loaded only when both ids are known; otherwise CurrentRoom
        // stays null and each poll returns early on its null check.
        if (HomeId != -1 && RoomId != -1)
        {
            sSwitchList = sDBSwitch.getAllSwitchesOfHomeAndRoom(HomeId, RoomId);
            CurrentRoom = sDBRoom.getRoomDetailsByHomeIdAndRoomId(HomeId, RoomId);

            setTitle(CurrentRoom.GetRoomName());

            //refresh the routerid, router name and password if the phone is not connected to the device's own wifi.
           if (recvConnType.IsConnectedToWifi() && recvConnType.GetConnectedWifiBssid().compareToIgnoreCase(CurrentRoom.GetDeviceBSSID())!=0)
           {
               recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());
           }

            CallSwitchAdapter();
        }
        //Check for Location Permission.
        RequestLocationPermission();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initViews() {
        // The list dispatches clicks to this activity, which branches on the id of the view it is
        // given.
        ListViewSwitch= (ListView) findViewById(R.id.SwitchList);
        ListViewSwitch.setOnItemClickListener(this);
        ListViewSwitch.setOnItemLongClickListener(this);
    }

    /**
     * Reloads the switches and the room from the database after any child activity returns, so a
     * rename, settings change or password change is shown. For a Timer result with RESULT_OK, the
     * room carried in the returned data then replaces the one just loaded.
     */
    @Override
    protected void onActivityResult( int requestCode, int result, Intent data) {
        Log.d(TAG, "onActivityResult: ******************************");

        if (HomeId != -1 && RoomId !=-1) {
            sSwitchList = sDBSwitch.getAllSwitchesOfHomeAndRoom(HomeId, RoomId);
            CurrentRoom = sDBRoom.getRoomDetailsByHomeIdAndRoomId(HomeId, RoomId);
            CallSwitchAdapter();
        }

        if(requestCode==Timer.CALL_TIMER) { // returning from Timer
            if(result == RESULT_OK){
                if (data.hasExtra("clicked_room"))
                {
                    CurrentRoom = (RoomClass)data.getSerializableExtra("clicked_room");
                }
                data.putExtra("clicked_room",CurrentRoom);

            } else {
                Log.d(TAG, "onActivityResult: result code failed...");
            }
        }

    }

    /**
     * Builds a fresh adapter on each call. A null or empty list leaves the previous adapter, if
     * any, in place.
     */
    public synchronized void CallSwitchAdapter()
    {
        if (sSwitchList != null && !sSwitchList.isEmpty()) {
            sAdapter = new SwitchListAdapter(this, R.layout.customswitchlistview, sSwitchList);
            ListViewSwitch.setAdapter(sAdapter);
        }


    }

//----------------------------------------

    @Override
    public void onClick(View v) {


    }

    /**
     * Returning false leaves long presses unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }



    /**
     * Asks for coarse and fine location through Dexter. A toast confirms when all are granted, and
     * the settings dialog opens when any was permanently denied.
     */
    private void RequestLocationPermission()
    {
        Dexter.withActivity(SwitchActivity.this)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION
                        )
                .withListener(new MultiplePermissionsListener() {
                    // Both checks run independently, so a report can trigger neither, either or
                    // both branches.
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted

                        if (report.areAllPermissionsGranted())
                        {
                            Toast.makeText(getApplicationContext(), "All permissions are granted!", Toast.LENGTH_SHORT).show();
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied())
                        {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    // The request simply continues without showing any rationale.
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                    {

                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error)
                    {
                        Toast.makeText(getApplicationContext(), "Permission Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog()
    {
        //Create the new TextView
        TextView tv = new TextView(getApplicationContext());
        // A custom title view gives the dialog a colored header; the same styling is repeated in
        // both ShowAlert methods.
        tv.setText("NEED PERMISSION");
        tv.setPadding(20, 30, 20, 30);
        tv.setTextSize(20F);
        tv.setBackgroundColor(Color.CYAN);
        tv.setTextColor(Color.BLUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(SwitchActivity.this);

        // Setting Dialog Title
        builder.setCustomTitle(tv);
        // Setting Dialog Message
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");

        // On pressing Settings button
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog is closed before leaving for the settings screen.
                dialog.cancel();
                openSettings();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        builder.show();
    }

    // navigating user to app settings
    private void openSettings()
    {
        // Opens the system details page for this package. Request code 101 is not checked, but the
        // unconditional reload in onActivityResult still runs on return.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    //----------------
    // Switch Values
    //----------------

    /* *
     *   OnItemClick Method for List-of-Switch elements
     */
      @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The row's switch comes from the adapter, which shares positions with sSwitchList.
        SwitchClass sc = sAdapter.getItem(position);
        String CurrentIp ;
        String CurrentPort ;
        String UserName ;
        String UserPasswd ;
        String SwitchActualNameSendToServer ;
        boolean Value =false ;
        Intent intent= null;
        switch(view.getId())
        {

            // Toggle: a stored value of 1 sends 0 and any other value sends 1. For example, a
            // switch stored as 0 gives Value=false and sends 1. The local value changes only when
            // the device replies "Success".
            case R.id.SwitchButton:
            {

               try {

                    Log.d(TAG, "onItemClick: toggle button clicked.");
                    // decide to convert to true or false from int
                    if (sAdapter.getItem(position).GetswitchValue() == 1) {
                        Value = true;
                        Log.d(TAG, "onItemClick: toggle button  ON.");
                    } else {
                        Value = false;
                        Log.d(TAG, "onItemClick: toggle button OFF.");
                    }

                    // Address and credentials come from CurrentRoom as it is at click time.
                    CurrentIp = CurrentRoom.GetCurrentIp();
                    CurrentPort = CurrentRoom.GetCurrentPort();
                    UserName = CurrentRoom.GetUserId();
                    UserPasswd = CurrentRoom.GetUserPasswd();
                    // switch actual name to send in server
                    SwitchActualNameSendToServer = sc.GetSwitchActualName();

                    // send the toggled value
                    SendToServer(this, view, position, CurrentIp, CurrentPort, UserName, UserPasswd,
                            SwitchActualNameSendToServer, (Value) ? (0) : (1));
               }catch (Exception e){
                   e.printStackTrace();
               }
            }
            break;

            // Opens the timer screen with the room and switch; its result is handled in the
            // Timer.CALL_TIMER branch of onActivityResult.
            case R.id.AlramimageButton:

                try {
                    intent = new Intent(this, Timer.class);
                    intent.putExtra("clicked_room", CurrentRoom);
                    intent.putExtra("clicked_switch", sc);
                    startActivityForResult(intent, Timer.CALL_TIMER);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            break;
            // These ids deliberately fall through to an empty branch, so clicks on them do
            // nothing.
            case R.id.SwitchSeekBar:
            case R.id.SwitchTextview:
            case R.id.SwitchTextview1:

            break;
            default:
                Log.d(TAG, "onItemClick: unknown switch clicked");
            break;
        }
    }

    /**
     * Returns true on every path, consuming the long press so it is not also handled as a plain
     * click.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            SwitchClass sc = sAdapter.getItem(position);

            switch (view.getId()) {
                case R.id.SwitchSeekBar:
                case R.id.SwitchButton:

                case R.id.SwitchTextview1:

                break;

                // Only a long press whose view id is SwitchTextview opens the rename screen.
                case R.id.SwitchTextview:

                try {


                    Intent intent = new Intent(this, EditSwitchNameActivity.class);
                    intent.putExtra(EXTRA_SELECTED_HOME_ID, HomeId);
                    intent.putExtra(EXTRA_SELECTED_ROOM_ID, RoomId);
                    // The switch id is passed as position + 1, e.g. the third row (position 2) is
                    // sent as 3.
                    intent.putExtra("selected_switch_id", (position + 1));
                    intent.putExtra("SwitchName", sc.GetSwitchUserDefineName());
                    // On return, onActivityResult reloads the list from the database so the new
                    // name shows.
                    startActivityForResult(intent, EditSwitchNameActivity.CHANGESWITCHNAME);
                    Log.d(TAG, "onItemLongClick: ");
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
                default:
                    Log.d(TAG, "onItemLongClick: unknown switch clicked");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Setting the flag and invalidating the menu makes Android call onPrepareOptionsMenu again.
     */
    public void HideChangeWifiNameAndPassword()
    {
        ChangeWifiMenu = true;
        invalidateOptionsMenu();
        Log.d(TAG, "HideChangeWifiNameAndPassword: ***********************************");
    }
    public void ShowChangeWifiNameAndPassword(){
        ChangeWifiMenu = false;
        invalidateOptionsMenu();
        Log.d(TAG, "ShowChangeWifiNameAndPassword: ***************************************");
    }


    /**
     * Three menu resources are merged into one menu, in this order.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.liveoroffline,menu);
        menuInflater.inflate(R.menu.changepassword,menu);
        menuInflater.inflate(R.menu.settingmenu,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Keeping the item lets later network replies switch its online/offline icon.
        OnLineOrOffLine = menu.findItem(R.id.liveorofflineMenu).setVisible(true);
        menu.findItem(R.id.SettingMenu).setVisible(true);
        menu.findItem(R.id.ChangePasswordMenu).setVisible(true);


        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Reuses the launching intent as the result and attaches CurrentRoom, so the caller receives
     * any mode, router or sync changes made here.
     */
    @Override
    public void onBackPressed() {
       Intent it = getIntent();
       it.putExtra(CLICKEDROOM,CurrentRoom);
       setResult(RESULT_OK,it);
       super.onBackPressed();
    }

    /**
     * Home acts as back. Each other item starts a child activity for a result, so returning from
     * any of them triggers the reload in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id)
        {
            // Returns at once, so super is not called for the Up button.
            case android.R.id.home :
                onBackPressed();
                return true;

            case R.id.ChangePasswordMenu: {
                Intent intent = new Intent(this, ChangeLoginPassword.class);
                intent.putExtra(CLICKEDROOM,CurrentRoom);
                startActivityForResult(intent, ChangeLoginPassword.RETURNFROMCHANGELOGINPASSWORDACTIVITY);

            }
            break;
            case R.id.SettingMenu: {
                GoToSettings();
            }
            break;
            case R.id.liveorofflineMenu: {
                Intent intent = new Intent(this, RouterConfigActivity.class);
                intent.putExtra(CLICKEDROOM,CurrentRoom);
                startActivityForResult(intent, RouterConfigActivity.RETURNFROMROUTERCONFIGACTIVITY);
            }
            break;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the settings menu item and by the positive button of ShowAlert when its code is 1.
     */
    private void GoToSettings()
    {
        Intent intent = new Intent(this,SettingsActivity.class);
        intent.putExtra(CLICKEDROOM,CurrentRoom);
        startActivityForResult(intent,SettingsActivity.RETURNFROMSETTINGSACTIVITY);
    }

     /**
      * Called from network callbacks; it only changes the icon of the captured menu item.
      */
     private void DeviceOnLine()
     {
         OnLineOrOffLine.setIcon(R.drawable.deviceonline);
     }
     private void DeviceOffLine()
     {
         OnLineOrOffLine.setIcon(R.drawable.deviceoffline);
     }



    @Override
    protected void onDestroy() {
        // The database helpers are closed only here, matching their creation in onCreate.
        super.onDestroy();
        sDBSwitch.close();
        sDBRoom.close();
        Log.d(TAG, "onDestroy: SwitchActivity************* ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: SwitchActivity***************");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: SwitchActivity*******************");

    }
    /**
     * Registers the receiver, recomputes SYNCDEVICE and starts polling. This mirrors onPause, so
     * polling runs only while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();


        Log.d(TAG, "onResume:SwitchActivity ************************");

        // Registration pairs with UnRegisterReceiver in onPause.
        recvConnType.RegisterReceiver();

        // Every resume recomputes the flag, so a sync that finished or failed earlier is attempted
        // again, unless the screen came from AddRoomActivity.
        if(CalledActivityName != null && CalledActivityName.compareTo("AddRoomActivity")==0)
        {
            // this is first time device is connecting with the APP. so dont Sync device.
            SYNCDEVICE = false;
            Log.d(TAG, "onCreate: sync device false because first time device is configured.............");
        }
        else
        {
            SYNCDEVICE = true;
        }

        // start polling the switch status of this room
        StartThread();

    }


    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause:SwitchActivity *************************");

        // Unregistering first stops connection callbacks while the screen is hidden; the alert is
        // dismissed and pending polls are removed after it.
        recvConnType.UnRegisterReceiver();
        HideAlert();
        StopThread();
    }


    /**
     * A PositiveButton value above 0 adds a button labelled positiveText. A value of 1 makes that
     * button open SettingsActivity, and any other positive value only closes the dialog.
     */
    private void ShowAlert(String title,String message,int PositiveButton,String positiveText)
    {
        //Create the new TextView
        TextView tv = new TextView(getApplicationContext());
        tv.setText(title);
        tv.setPadding(20, 30, 20, 30);
        tv.setTextSize(20F);
        tv.setBackgroundColor(Color.CYAN);
        tv.setTextColor(Color.BLUE);

        // Dismisses any tracked dialog so at most one alert from this activity is showing.
        HideAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(SwitchActivity.this);
        builder.setCustomTitle(tv);
        builder.setMessage(message);
        if ( PositiveButton > 0)
        {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (PositiveButton == 1)
                    {
                        GoToSettings();
                    }

                }
            });
        }

        // The created dialog is stored so HideAlert can dismiss it later.
        AlertDialog = builder.create();
        AlertDialog.show();
    }

    /**
     * Variant with no buttons; the user closes it with back or an outside tap, or HideAlert closes
     * it.
     */
    private void ShowAlert(String title,String message)
    {
        //Create the new TextView
        TextView tv = new TextView(getApplicationContext());
        tv.setText(title);
        tv.setPadding(20, 30, 20, 30);
        tv.setTextSize(20F);
        tv.setBackgroundColor(Color.CYAN);
        tv.setTextColor(Color.BLUE);

        HideAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(SwitchActivity.this);
        builder.setCustomTitle(tv);
        builder.setMessage(message);
        AlertDialog = builder.create();
        AlertDialog.show();
    }

    /**
     * The field is not cleared, so later calls dismiss the same, already dismissed dialog again.
     */
    private void HideAlert()
    {
        if(AlertDialog != null)
        {
            AlertDialog.dismiss();
        }
    }
//---------------------------
// SEND TO SERVER
//---------------------------

    public void  SendToServer( Context context,View view,int position, String Ip, String Port, String UserName, String UserPasswd,String SwitchName,int Value) {


        // Captured for use inside the anonymous Volley listeners.
        final SwitchActivity activity = this;

        String url = "http://" + Ip + ":" + Port + "/action";

        // PREPARE REQUEST
        JSONObject postparams = new JSONObject();

        // Switch_Status is sent as a string, e.g. 1 becomes "1". A JSONException here is only
        // logged, and the request is still sent with whatever fields were added.
        try {
            postparams.put("UserId", UserName);
            postparams.put("UserPasswd", UserPasswd);
            postparams.put("Switch_Name", SwitchName);
            postparams.put("Switch_Status", Integer.toString(Value));

            Log.d(TAG, "SendToServer /action: " + url);

        } catch (JSONException e) {
            Log.d(TAG, "SendToServer /action: " + e);
        }

        // Because a body is given, this Volley constructor issues a POST. The listener runs on the
        // main thread, so it can touch the views and the adapter.
        JsonObjectRequest jsonreq = new JsonObjectRequest(url, postparams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String serverresponse;
                try {
                    // A missing "Response" key throws JSONException, which the catch at the end of
                    // this listener only logs.
                    serverresponse = response.getString("Response");
                    Log.i(TAG, "SendToServer()" + serverresponse);
                    if (serverresponse.compareTo("Failed") == 0) {
                        String error = response.getString("Error");

                        if (error != null) {

                            Log.i(TAG, "Response Error:" + error);

                            // An invalid password gets an alert whose button (code 1) opens
                            // SettingsActivity; other errors get a plain alert.
                            if (error.equals("Invalid Password")) {
                                activity.ShowAlert("Error : ", error, 1, "Change UserPassword");
                            } else {
                                activity.ShowAlert("Error : ", error);
                                // "Device OffLine" is also reflected in the menu icon after the
                                // alert is shown.
                                if (error.compareTo("Device OffLine") == 0)
                                {
                                    activity.DeviceOffLine();
                                }
                            }
                        }
                    } else if (serverresponse.compareTo("Success") == 0) {
                        // Updates the adapter row and the stored status for the row position
                        // captured at click time. Any exception, e.g. a null adapter, is printed
                        // and leaves the database unchanged.
                        try {

                           if (activity.sAdapter != null) {
                                activity.sAdapter.getItem(position).SetswitchValue(Value);
                                activity.sAdapter.notifyDataSetChanged();
                            }
                            activity.sDBSwitch.WriteSwitchStatus(activity.sSwitchList.get(position).SwitchId, activity.sSwitchList.get(position).HomeId, activity.sSwitchList.get(position).RoomId, Value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any reply other than "Failed" or "Success" only logs and shows a toast.
                        Log.i(TAG, "Wrong Response");
                        Toast.makeText(getApplicationContext(), "Invalid Response", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "Exception 93***********************");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts only show a toast; the switch keeps its old value.
                VolleyLog.e("Error : ", error.getMessage());
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });

        // A 20 s timeout with 2 retries. With Volley's default backoff multiplier of 1, the
        // timeout doubles each retry: 20 s, 40 s, then 80 s.
        jsonreq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),2,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsonreq);
    }

    //---------------------------------------
    // SEND TO SERVER FOR ALL SWITCH STATUS
    //---------------------------------------
        StringRequest GetAllSwitchStatus;
    /**
     * Asks the device for every switch's status and copies the values into the adapter rows by
     * actual name. It is called from the polling loop.
     */
    public void SendToServer_GetAllSwitchStatus()
    {
        SwitchActivity activity =  this;

         // Returns without a request when no room was loaded, e.g. when the ids were missing in
         // onCreate.
         if (CurrentRoom == null)
        {
            Log.d(TAG, "CRITICAL : -> SendToServer_GetAllSwitchStatus: CurrentRoom is NULL");
            return ;
        }

        String Ip = CurrentRoom.GetCurrentIp();
        String Port = CurrentRoom.GetCurrentPort();
        String UserName = CurrentRoom.GetUserId();
        String UserPasswd = CurrentRoom.GetUserPasswd();
        // Same host as the toggle request, with the /SwitchUpdateStatus path.
        String url = "http://" + Ip + ":" + Port + "/SwitchUpdateStatus";

        JSONObject postparams = new JSONObject();

        try {
            postparams.put("UserId", UserName);
            postparams.put("UserPasswd", UserPasswd);
            Log.d(TAG, "SendToServer_GetAllSwitchStatus: rqst = " + url);

        } catch (JSONException e) {
            Log.d(TAG, "SendToServer_GetAllSwitchStatus: rqst = " + e);
        }

        // Request a JSONObject from the provided URL.
        JsonObjectRequest jsonReq = new JsonObjectRequest(url, postparams,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String serverrsponse;
                try {
                    serverrsponse = response.getString("Response");
                    Log.i(TAG, "SendToServer_GetAllSwitchStatus(): Resp = " + response.toString());
                    // On "Failed", the Error read throws if the key is absent, which skips
                    // DeviceOffLine and lands in the catch below.
                    if (serverrsponse.compareTo("Failed") == 0) {
                        response.getString("Error");
                            activity.DeviceOffLine();

                    } else if (serverrsponse.compareTo("Success") == 0) {

                            // A "Success" marks the device online before parsing the list.
                            activity.DeviceOnLine();

                            // Each entry carries Switch_Name and Switch_Status; entries are
                            // matched to rows, not to positions.
                            JSONArray switches  = response.getJSONArray("Total_Switches");
                            for (int i = 0; i < switches.length(); i++)
                            {
                                JSONObject json_obj = switches.getJSONObject(i);
                                String swname = json_obj.optString("Switch_Name");
                                int sSatus =  Integer.parseInt(json_obj.optString("Switch_Status"));
                                try {
                                    // Linear search by actual name; the first equal row gets the
                                    // value and the search stops. For example, with four rows and
                                    // a match at row 2, rows 0 to 2 are compared. Names with no
                                    // matching row are ignored.
                                    for (int k=0;k<activity.sAdapter.getCount();k++)
                                    {
                                        if ( swname.compareTo(activity.sAdapter.getItem(k).GetSwitchActualName())==0)
                                        {
                                            activity.sAdapter.getItem(k).SetswitchValue(sSatus);

                                            break;
                                        }
                                    }

                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                            // The list is redrawn once after all entries are applied. These polled
                            // values are not written to the database.
                            if (activity.sAdapter != null)
                            {
                                activity.sAdapter.notifyDataSetChanged();
                            }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "Exception 93***********************");
                }
            }

        }, new Response.ErrorListener() {
                  // Any network error or timeout marks the device offline in the menu icon.
                  public void onErrorResponse(VolleyError error) {
                      Log.i(TAG, "Error :" + error.toString());
                      activity.DeviceOffLine();
                  }
              }
           );

        // A 10 s timeout with 1 retry (10 s, then 20 s with the default multiplier), shorter than
        // the toggle request's.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(10000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsonReq);

    }

    //--------------------------------
    private  void SendToServer_SyncDevice()
    {

        // Captured for use inside the anonymous listeners.
        final SwitchActivity activity =  this;

        if (CurrentRoom == null)
        {
            Log.d(TAG, "CRITICAL : -> SendToServer_SyncDevice : CurrentRoom is NULL");
            return ;
        }
        String Ip = CurrentRoom.GetCurrentIp();
        String Port = CurrentRoom.GetCurrentPort();
        String UserName = CurrentRoom.GetUserId();
        String UserPasswd = CurrentRoom.GetUserPasswd();
        // Same host, /ConfiguredDevice path; the reply carries the device's Wi-Fi and router
        // configuration.
        String url = "http://" + Ip + ":" + Port + "/ConfiguredDevice";

        JSONObject postparams = new JSONObject();

        try {
            postparams.put("UserId", UserName);
            postparams.put("UserPasswd", UserPasswd);
            Log.d(TAG, "SendToServer_SyncDevice: " + url);
        } catch (JSONException e) {
            Log.d(TAG, "SendToServer_SyncDevice: " + e);
        }
        JsonObjectRequest jsonreq = new JsonObjectRequest(url, postparams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "SendToServer_SyncDevice ***********************");
                String serverresponse;
                try {
                    Log.d(TAG, "onResponse: " + response.optString("Response"));
                    serverresponse = response.getString("Response");
                    // On "Failed", the error is shown or marked, and then SYNCDEVICE is cleared,
                    // so no further sync is sent until the next onResume.
                    if (serverresponse.compareTo("Failed") == 0)
                    {
                        String error = response.getString("Error");
                        Log.i(TAG, "Response Error:*****************");

                        if (error != null)
                        {
                            if (error.equals("Invalid Password")) {
                                activity.ShowAlert("Error : ", error, 1, "Change UserPassword");
                            } else if(error.compareTo("Device OffLine") ==0) {
                               activity.DeviceOffLine();
                            }
                            else {
                                activity.ShowAlert("Error : ", error);
                            }
                        }
                        activity.SYNCDEVICE = false;
                    }
                    else if (serverresponse.compareTo("Success") == 0)
                    {
                        // Every one of these fields must be present; a missing one throws
                        // JSONException, and SYNCDEVICE stays true so the next poll tries again.
                        String UserId = response.getString("UserId");
                        String WifiApName = response.getString("WifiApName");
                        String WifiApPasswd = response.getString("WifiApPasswd");
                        String RouterName = response.getString("RouterName");
                        String RouterPasswd = response.getString("RouterPasswd");
                        String RouterId = response.getString("RouterId");
                        String DeviceBSSID = response.getString("DeviceBSSID");
                        String DeviceSTAId = response.getString("DeviceStationId");

                        Log.d(TAG, "onResponse: adding software version");
                        String SoftWareVersion = response.getString("SoftWareVersion");

                         Log.d(TAG, "onResponse: SoftWareVersion = " + SoftWareVersion);

                        Log.d(TAG, "onResponse: DeviceBSSID = " + DeviceBSSID);

                        // Must check if this SYNC is happening for the room device connected to
                        if (activity.CurrentRoom.GetUserId().compareToIgnoreCase(UserId) == 0)
                        {
                            // Persists first, then mirrors the same values into CurrentRoom so the
                            // title room returned by onBackPressed is current.
                            activity.sDBRoom.SaveRoomDetails(activity.CurrentRoom.GetHomeId(),
                                    activity.CurrentRoom.GetRoomId(), WifiApName,
                                    WifiApPasswd, RouterName,
                                    RouterPasswd, RouterId,SoftWareVersion,DeviceBSSID,DeviceSTAId);
                            // SAVE ALL THE DETAILS IN CURRENT ROOM
                            activity.CurrentRoom.SetWifiName(WifiApName);
                            activity.CurrentRoom.SetWifiPasswd(WifiApPasswd);
                            activity.CurrentRoom.SetRouterName(RouterName);
                            activity.CurrentRoom.SetRouterPasswd(RouterPasswd);
                            activity.CurrentRoom.SetRouterId(RouterId);
                            activity.CurrentRoom.SetSoftwareVersion(SoftWareVersion);
                            activity.CurrentRoom.SetDeviceBSSID(DeviceBSSID);
                            activity.CurrentRoom.SetDeviceSTAId(DeviceSTAId);

                            // Cleared only after the details are saved, so a successful sync runs
                            // once per resume.
                            activity.SYNCDEVICE = false;
                            Log.d(TAG, "onResponse: SendToServer_SyncDevice() Success.");
                        }
                        else
                        {
                            Log.d(TAG, "onResponse: CRITICAL : SYNCING FROM A WRONG DEVICE.");
                        }

                    }

                } catch (JSONException e) {
                    Log.i(TAG, "Exception 93***********************");
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            // Failures are only logged; SYNCDEVICE stays true, so the request is retried on the
            // next poll.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Error :" + error.toString());

            }
        });

        // A 10 s timeout with 1 retry, the same as the status poll.
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(10*1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsonreq);

    }

    //---------------
    // Thread
    //----------------
    public Runnable GetAllSwitches_Thread = new Runnable() { //for online offline device
        // Each tick queues the sync request (while SYNCDEVICE is set) and then the status request.
        // Volley sends them asynchronously, so this runnable does not wait for replies.
        @Override
        public void run() {
            try {
                Log.d(TAG, "Thread Running For GetAllSwitch Status*****************");
                if(SYNCDEVICE)
                {
                    SendToServer_SyncDevice();
                }
                SendToServer_GetAllSwitchStatus();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposted outside the try, so an exception in one tick does not end the loop; the
            // next tick comes 5000 ms later.
            UpdateSwitches_handler.postDelayed(this, 5000);      // poll every 5 seconds
        }
    };

    /**
     * The new Handler binds to the calling (main) thread's looper; a 0 delay runs the first poll
     * right away.
     */
    void StartThread ()
    {
        UpdateSwitches_handler = new Handler();
        UpdateSwitches_handler.postDelayed(GetAllSwitches_Thread,0);
        Log.d(TAG, "StartThread: UpdateSwitches thread started");
    }

    /**
     * Removes only pending posts of the runnable; requests already queued in Volley still deliver
     * their replies.
     */
    void StopThread()
    {
        if (UpdateSwitches_handler != null) {
            UpdateSwitches_handler.removeCallbacks(GetAllSwitches_Thread);
            Log.d(TAG, "StopThread: UpdateSwitches thread sotped");
        }
    }

//BroadCast Status CallBacks
//recvConnType objects will get the callback from the broadcast receiver events.


    @Override
    public void ReceiverCallBackConnectionType(int connectiontype) {

        // Derives the room's connection mode from the active network and stores it both in the
        // database and in CurrentRoom.
        Log.d(TAG, "WifiReceiverCallBack: Get the callback ");

        // On Wi-Fi, the connected BSSID picks the mode. Equal to the device BSSID means
        // standalone. Equal to the stored RouterId means router mode, followed by a router IP
        // request. Anything else means online mode, also followed by a router IP request.
        switch (connectiontype)
        {
            // NO NETWORK
            case ConnectionReceiver.TYPE_NOT_CONNECTED:
            {
                Log.d(TAG, "ReceiverCallBackConnectionType: ALL NETWORK IN YOUR MOBILE ARE DISABLED.");
            }
            break;

            //WIFI OPTION HERE
            case ConnectionReceiver.TYPE_WIFI:


                // Mode changes only when the receiver confirms a Wi-Fi connection; otherwise
                // nothing is stored.
                if (recvConnType.IsConnectedToWifi())
                {
                    String connected_bssid = recvConnType.GetConnectedWifiBssid();
                    Log.d(TAG, "ReceiverCallBackConnectionType: WifiBssid="+connected_bssid + "CurrentRoom.GetDeviceBSSID=" + CurrentRoom.GetDeviceBSSID());

                    // CONNECTED TO DEVICE STANDALONE MODE
                    if (connected_bssid.compareToIgnoreCase(CurrentRoom.GetDeviceBSSID())==0)
                    {
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to AP standalone mode.");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.STANDALONEMODE,CurrentRoom.GetHomeId() , CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.STANDALONEMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: save standalone mode ");
                    }

                    // CONNECTED TO ROUTER MODE
                    else if (
                            connected_bssid.equalsIgnoreCase(CurrentRoom.GetRouterId())
                            )
                    {
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the router");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ROUTERMODE,CurrentRoom.GetHomeId() , CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ROUTERMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved router mode");
                        // The reply arrives in GotRouterIpCallBack, which saves the router IP and
                        // details.
                        recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());
                    }

                    // CONNECTED TO GLOBAL INTERNET
                    else
                    {
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the Internet(Other wifi)");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE,CurrentRoom.GetHomeId() , CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                        recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());
                    }
                }

            break;
            //CELLULAR OPTION HERE
            case ConnectionReceiver.TYPE_MOBILE:

                // Mobile data always means online mode, and it is written only when a room is
                // loaded.
                if (CurrentRoom != null)
                {
                    sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE,CurrentRoom.GetHomeId() , CurrentRoom.GetRoomId());
                    CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                    Log.d(TAG, "ReceiverCallBackConnectionType: CONNECTED TO MOBILE DATA. saved ONLINEMODE *****");
                }

            break;
            default:
        }

    }

    //BroadCast Status CallBacks
    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> wifiscanlist) {

    }

    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo wifiInfo, String intentAction) {

    }


    //----------------------
    // BROADCAST CALL BACK
    //----------------------

    @Override
    public void GotRouterIpCallBack(String Ip, JSONObject response) {
        // A null IP or the "TIME_OUT" value ends the callback without changes; any other IP sets
        // router mode in memory and saves the router details.
        Log.d(TAG, "GotRouterIpCallBack: got a call back and IP addr is:" +  Ip);

        if(Ip == null)
        {
            Log.d(TAG, "GotRouterIpCallBack: ip is null"  );
            return;
        }

        if (Ip.compareTo("TIME_OUT") == 0 )
        {
            Log.d(TAG,"GotRouterIpCallBack: Thread TIME_OUT happened.");
            return ;
        }
        // Router mode
     CurrentRoom.SetMode(RoomClass.ROUTERMODE);
        // update routerid, routername, password and routerip of the current room

        SaveRouterDetailsInDB(Ip, response);
        Log.d(TAG, "GotRouterIpCallBack: RouterName=" + response.optString("RouterName") );
    }

    /**
     * Reads RouterName, RouterPasswd and RouterId from the broadcast reply. If any is missing, the
     * exception is caught before the database writes, so nothing is saved.
     */
    private void SaveRouterDetailsInDB(String Ip, JSONObject response)
    {
        Log.d(TAG, "SaveRouterDetailsInDB: Router details saved successfully.");

        try {

            String RouterName = response.getString("RouterName");
            String RouterPasswd = response.getString("RouterPasswd");
            String RouterId = response.getString("RouterId");

            // A RouterId that differs from the connected BSSID is only logged; the details are
            // still saved.
            if (RouterId.compareToIgnoreCase(recvConnType.GetConnectedWifiBssid())!= 0)
            {
                Log.d(TAG, "SaveRouterDetailsInDB: CRITICAL : connected wifi is not the router of the device***** impossible : Connected wifi BSSID:" + recvConnType.GetConnectedWifiBssid());
            }

            // The database is written first and CurrentRoom second, so both hold the same router
            // name, password, id and IP.
            sDBRoom.SaveRouterNameAndPassword(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),RouterName,RouterPasswd,RouterId );
            sDBRoom.SaveRouterIp(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),Ip);

            CurrentRoom.SetRouterName(RouterName);
            CurrentRoom.SetRouterPasswd(RouterPasswd);
            CurrentRoom.SetRouterId(RouterId);

            CurrentRoom.SetRouterIp(Ip);
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterName()="+CurrentRoom.GetRouterName() );
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterId()=" + CurrentRoom.GetRouterId());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterIp()=" + CurrentRoom.GetRouterIp());
        } catch (Exception e)
        {
            Log.d(TAG, "SaveRouterDetailsInDB: Error :"+e.toString());
        }

    }

    /**
     * Returns true only when the receiver reports Wi-Fi and mobile data connected at the same
     * time.
     */
    private boolean IsMultipleNetworkEnabled()
    {
        if (recvConnType.IsConnectedToWifi() && recvConnType.IsConnectedToMobileData())
        {
            Log.d(TAG, "IsMultipleNetworkEnabled:  => MULTIPLE NETWORK ARE ENABLED IN YOUR MOBILE. PLEASE SELECT ONE." );
            return  true;
        }
        return false;
    }


}
