/*
 * Lists the rooms of one home from DBRoom and keeps each row's connection icon in step with the
 * network state reported by ConnectionReceiver. onCreate reads the home id, loads the rooms and
 * builds a RoomListAdapter from the current connection type and BSSID. While the activity is
 * resumed, the receiver calls back with connection changes, scan results and router IPs. Those
 * callbacks save a mode or an IP for the last tapped room, kept in the static ClickedRoom. Taps
 * open SwitchActivity, long taps open an edit/delete dialog or WifiModeActivity, and
 * onActivityResult reloads the rooms from the database when those screens return.
 */
package com.teldario.moonlight;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own list click and long-click listener and its own
 * ConnectionReceiverInterface, so the receiver built in onCreate reports network events straight
 * back into the callback methods below.
 */
public class RoomActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConnectionReceiver.ConnectionReceiverInterface {
    //region Declaration
    public static final String ACTIVITYNAME = "RoomActivity";
    public static final String TAG = "RoomActivity";
    /**
     * The same key is read from the launching intent in onCreate and written into the intent that
     * opens SwitchActivity.
     */
    public static final String EXTRA_SELECTED_HOME_ID = "selected_home_id";
    /**
     * onActivityResult rebuilds the adapter for this code, for REQUEST_CODE_SWITCH and for the
     * literal 60 used when WifiModeActivity is started.
     */
    public static final int REQUEST_CODE_ADD_ROOM  = 30;
    public static final int REQUEST_CODE_SWITCH = 31;
    public   ArrayList<RoomClass> rRoomList;
    /**
     * Static, so the value outlives this activity instance; -1 means no home, and onCreate only
     * overwrites it when the extra is present, so a launch without the extra keeps the previous
     * home.
     */
    private static int HomeId = -1;
    RoomListAdapter rAdapter;
    ListView ListViewRoom;
    /**
     * Set by every item click and read by the receiver callbacks to decide which room gets its
     * mode or router IP saved; while it is null those callbacks skip all room updates.
     */
    static RoomClass ClickedRoom;
    /**
     * Holds the single dialog opened by ShowAlert, so HideAlert can dismiss it.
     */
    AlertDialog AlertDialog;
    TextView Hints;
    /**
     * Gates ReceiverCallBackWifiScan: scan results are acted on only while this is true, and every
     * handled scan sets it back to false.
     */
    boolean IsWifiButtonClicked =false;
    private DBRoom rDBRoom;
    private ConnectionReceiver recvConnType;
    //endregion

    //region AppCompatActivity override Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);

        // Created before anything asks for the connection type, because CallRoomAdapter reads the
        // type and BSSID from this receiver.
        recvConnType = new ConnectionReceiver(getApplicationContext(),this);
        initViews();

        // Kept open for the lifetime of the activity and closed in onDestroy.
        rDBRoom = new DBRoom(RoomActivity.this);
        Intent intent = getIntent();
        if(intent != null)
        {
            if (intent.hasExtra(EXTRA_SELECTED_HOME_ID)) {
                HomeId = intent.getIntExtra(EXTRA_SELECTED_HOME_ID, -1);
            }
            Log.d(TAG, "onCreate: HomeId="+HomeId);
        }


        // With no home id no rooms are loaded, so rRoomList stays null and no adapter is set.
        if(HomeId!= -1)
        {
            rRoomList = rDBRoom.getAllRoomsOfHome(HomeId);
            // A null or empty result hides the list and shows the add-room hint instead;
            // onActivityResult switches the views back once rooms exist.
            if(rRoomList!= null && rRoomList.isEmpty() == false)
            {
                // Built with the connection state at creation time, so the icons are right before
                // any broadcast arrives.
                CallRoomAdapter(recvConnType.GetConnectionType());
            }
            else
            {
                //Hide the list view and show the hint of adding a room
                ListViewRoom.setVisibility(View.GONE);
                Hints.setText(String.format(getResources().getString(R.string.AddRoomHints)));
                Hints.setVisibility(View.VISIBLE);
            }
        }

        // The Up arrow this enables comes back as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Android 6 and later only return Wi-Fi scan results to apps that hold location
        // permission, which is why the scan callback needs it.
        RequestLocationPermission();
    }
    private void initViews()
    {
        ListViewRoom = (ListView) findViewById(R.id.RoomList);
        Hints = (TextView)findViewById(R.id.Hints);
        ListViewRoom.setOnItemClickListener(this);
        ListViewRoom.setOnItemLongClickListener(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning screen, including the settings page (101), and ignores
        // resultCode; it always reloads the rooms from the database into a new list.
        rRoomList = rDBRoom.getAllRoomsOfHome(HomeId);
        // If the reload gives no rooms, the views are left exactly as they were.
        if(rRoomList!= null && rRoomList.isEmpty() == false)
        {
            // No adapter means the list was empty in onCreate, so the hint is swapped for the list
            // and a first adapter is built.
            if (rAdapter == null)
            {
                ListViewRoom.setVisibility(View.VISIBLE);
                Hints.setVisibility(View.GONE);
                CallRoomAdapter(recvConnType.GetConnectionType());
                Log.d(TAG, "onActivityResult: rAdapter is NULL ****************************");

            }
            else if(requestCode == REQUEST_CODE_ADD_ROOM  || requestCode == 60 || requestCode == REQUEST_CODE_SWITCH)
            {
               rAdapter.clear();
               CallRoomAdapter(recvConnType.GetConnectionType());
               Log.d(TAG, "onActivityResult: called from addroom activity******");
            }
            else //Room Adapter exists and the result came from another activity
            {
                // Any other request code, such as 101 from openSettings, only asks the current
                // adapter to redraw.
                rAdapter.notifyDataSetChanged();
                Log.d(TAG, "onActivityResult: rAdapter.notifyDataSetChanged() is called ***********");
            }
        }
    }
    /**
     * Chooses the BSSID to mark in the list: the connected access point's BSSID on Wi-Fi, null for
     * mobile data or no connection. It then replaces whatever adapter the list had; rRoomList must
     * already be loaded.
     */
    private void CallRoomAdapter(int Connectiontype)
    {
        String bssid;

        //1: Wifi connection
        if(Connectiontype == ConnectionReceiver.TYPE_WIFI)
        {
            bssid  = recvConnType.GetConnectedWifiBssid();
            Log.d(TAG, "CallRoomAdapter: bssid :"+bssid);
        }
        else
        {
            bssid  = null;
        }

        rAdapter = new RoomListAdapter(this, R.layout.customroomlistview, rRoomList, bssid,Connectiontype);
        ListViewRoom.setAdapter(rAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart:"+ACTIVITYNAME+ " ********************");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop:"+ACTIVITYNAME+" **********************");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume:"+ACTIVITYNAME+" ************************");

        //register broadcast receiver
        recvConnType.RegisterReceiver();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause:"+ACTIVITYNAME+" *************************");

        //unregister broadcast receiver
        recvConnType.UnRegisterReceiver();
        // Dismisses any dialog opened by ShowAlert, so it does not stay attached after the
        // activity is paused.
        HideAlert();
    }
    //endregion


    private void ShowAlert(String title, String msg) {
        // Closes the previous dialog first, so the field only ever tracks one open alert.
        HideAlert();
        TextView titleT = new TextView(getApplicationContext());
        titleT.setText(title);
        titleT.setPadding(20, 30, 20, 30);
        titleT.setTextSize(20F);
        titleT.setBackgroundColor(Color.CYAN);
        titleT.setTextColor(Color.BLUE);
        AlertDialog.Builder builder = new AlertDialog.Builder(RoomActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        AlertDialog = builder.create();
        AlertDialog.show();
    }

    private void HideAlert() {
        // The field stays null until ShowAlert has run once.
        if(AlertDialog != null)
        {
            AlertDialog.dismiss();
        }
    }

    private void RequestLocationPermission()
    {
        // Requests both location permissions in one Dexter check; onSameThread delivers the
        // listener callbacks on the calling (main) thread, so the dialogs and toasts below can
        // touch the UI.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // open the settings dialog if any permission is permanently denied
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                       // Continuing without showing a rationale makes the system permission prompt
                       // appear again straight away.
                       token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {

                        try {
                            // Failure to show the toast is only logged, so a permission error
                            // never ends the activity.
                            Toast.makeText(getApplicationContext(), "Permission Error occurred! ", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }).onSameThread().check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // The cyan/blue TextView replaces the dialog's standard title.
        TextView titleT = new TextView(getApplicationContext());
        titleT.setText("NEED PERMISSION");
        titleT.setPadding(20, 30, 20, 30);
        titleT.setTextSize(20F);
        titleT.setBackgroundColor(Color.CYAN);
        titleT.setTextColor(Color.BLUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(titleT);
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The dialog is cancelled before the settings screen is launched over it.
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI built from this app's package name makes the settings screen open this
        // app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // 101 matches none of the rebuild codes, so returning from settings takes the plain redraw
        // branch of onActivityResult.
        startActivityForResult(intent, 101);
    }

    @Override
    public void GotRouterIpCallBack(String ip, JSONObject jsonObject) {
        Log.d(TAG, "GotRouterIpCallBack: got a call back and IP addr is:"+ip);
        if(ip == null)
        {
            Log.d(TAG, "GotRouterIpCallBack: ip is null");
        }
        else if(ip.compareTo("TIME_OUT")==0)
        {
            Log.d(TAG, "GotRouterIpCallBack: Thread TIME_OUT Happened. ");
        }
        else
        {
            Log.d(TAG, "GotRouterIpCallBack: "+jsonObject.toString());
            // A separate DBRoom on the application context is opened for this one write and closed
            // right after, leaving rDBRoom untouched.
            DBRoom db = new DBRoom(getApplicationContext());
            db.SaveRouterIp(ClickedRoom.GetHomeId(),ClickedRoom.GetRoomId(),ip);
            db.close();
        }


    }
    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo wifiinfo, String intentAction) {
    }    


    @Override
    public void ReceiverCallBackConnectionType(int ConnectionType) {
        Log.d(TAG, "WifiReceiverCallBack: Get the callback in the room activity");

        //0: no connection, 1: Wifi, 2: mobile data
        switch (ConnectionType)
        {
            case ConnectionReceiver.TYPE_NOT_CONNECTED:
            {
                try {
                    Toast.makeText(getApplicationContext(), "NO CONNECTION", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Refresh the Room list and set all the flag to OFFline mode.
                if (rAdapter != null) {
                    // ConnType is a static on RoomListAdapter, so the value applies to every
                    // adapter instance, not only rAdapter.
                    RoomListAdapter.ConnType = ConnectionReceiver.TYPE_NOT_CONNECTED;
                    rAdapter.notifyDataSetChanged();
                }
            }
            break;

            case ConnectionReceiver.TYPE_WIFI:
            {
                try {
                    Toast.makeText(getApplicationContext(), "WIFI CONNECTION", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A mode is saved only for the last tapped room; before any tap, only the icons
                // change.
                if(ClickedRoom != null)
                {
                    //Check if connected to a Wifi
                    if(recvConnType.IsConnectedToWifi())
                    {
                        //compare the connected wifi bssid with the device and router ids
                        String bssid = recvConnType.GetConnectedWifiBssid();
                        // Order sets precedence. The room's own device BSSID is checked first
                        // (standalone), then its router id (router), and any other network counts
                        // as online. For example, a BSSID matching GetDeviceBSSID() in any letter
                        // case saves STANDALONEMODE, even if it also matches the router id.
                        if(bssid.compareToIgnoreCase(ClickedRoom.GetDeviceBSSID())==0)
                        {
                            Log.d(TAG, "ReceiverCallBackConnectionType: connected to AP standalone mode.");
                            //Save the room mode (standalone)
                            rDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.STANDALONEMODE,ClickedRoom.GetHomeId(),ClickedRoom.GetRoomId());
                            Log.d(TAG, "ReceiverCallBackConnectionType: save standalone mode ");

                        }
                        else if ((bssid.equalsIgnoreCase(ClickedRoom.GetRouterId())))
                        {
                            Log.d(TAG, "ReceiverCallBackConnectionType: connected to the router");
                            //Save the room mode (router)
                            rDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ROUTERMODE,ClickedRoom.GetHomeId(),ClickedRoom.GetRoomId());
                            Log.d(TAG, "ReceiverCallBackConnectionType: saved router mode");
                        }
                        else
                        {
                            Log.d(TAG, "ReceiverCallBackConnectionType: connected to the Internet(Other wifi)");
                            //Save the room mode (online)
                            rDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE,ClickedRoom.GetHomeId(),ClickedRoom.GetRoomId());
                            Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                        }

                    }

                }
                //change the image to the Wifi
                if (rAdapter != null) {
                    // The connected BSSID is stored along with the type, so each row can compare
                    // it against its own device or router.
                    RoomListAdapter.ConnType = ConnectionReceiver.TYPE_WIFI;
                    RoomListAdapter.ConnectedWifiBSSID = recvConnType.GetConnectedWifiBssid();
                    rAdapter.notifyDataSetChanged();
                }
            }
            break;

            case ConnectionReceiver.TYPE_MOBILE:
            {
                try {
                    Toast.makeText(getApplicationContext(), "MOBILE DATA CONNECTION", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // On mobile data the clicked room can only be reached online, so ONLINEMODE is
                // saved whatever mode it had before.
                if(ClickedRoom != null)
                {
                    //Save the room mode (online)
                    rDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE,ClickedRoom.GetHomeId(),ClickedRoom.GetRoomId());
                    Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                }
                //change the image to the Internet
                if (rAdapter != null) {
                    RoomListAdapter.ConnType = ConnectionReceiver.TYPE_MOBILE;
                    rAdapter.notifyDataSetChanged();
                }
            }break;
        }

    }

    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> scanResults) {

        // Index 2 of the stack trace is this method's own frame, so the log shows the current
        // source line.
        Log.d(TAG, "ReceiverCallBackWifiScan: line: "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        if(ClickedRoom == null || IsWifiButtonClicked == false)
        {
            return;
        }
        Log.d(TAG, "ReceiverCallBackWifiScan: line: "+Thread.currentThread().getStackTrace()[2].getLineNumber());
        // Check if the default wifi to connect available in the list
        for (int i = 0; i < scanResults.size(); ++i)
        {
            Log.d(TAG, "ReceiverCallBackWifiScan: line: "+Thread.currentThread().getStackTrace()[2].getLineNumber());
            if(scanResults.get(i).SSID.compareTo(ClickedRoom.GetWifiName())==0)
            {
                try {
                    Toast.makeText(getApplicationContext(), "wifi Ap found******", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // connect to that wifi
                boolean conexistssid = recvConnType.GetConnectedWifiSsid().compareTo(ClickedRoom.GetWifiName())==0;
                if(conexistssid == false)
                {
                    // Both the device and router entries are removed from the saved networks
                    // before the device's open network is joined.
                    recvConnType.RemoveWifiNetworkFromList(ClickedRoom.GetWifiName());
                    recvConnType.RemoveWifiNetworkFromList(ClickedRoom.GetRouterName());
                    recvConnType.WifiConnectOpenWifi(ClickedRoom.GetWifiName());
                }
                else
                {
                    Log.d(TAG, "ReceiverCallBackWifiScan: Already connected to same wifi ****");
                }
                //reset the Wifi button flag
                IsWifiButtonClicked =false;
                Log.d(TAG, "ReceiverCallBackWifiScan: line: "+Thread.currentThread().getStackTrace()[2].getLineNumber());

                return;
            }
        }
        // If the default wifi not available then check the router defined
        for (int i = 0; i < scanResults.size(); ++i)
        {
            // Second choice is the room's router, joined with the stored router password, not as
            // an open network.
            if(scanResults.get(i).SSID.compareTo(ClickedRoom.GetRouterName())==0)
            {
                try {
                    Toast.makeText(getApplicationContext(), "wifi Router found******", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // connect to that wifi
                boolean conexistssid = recvConnType.GetConnectedWifiSsid().compareTo(ClickedRoom.GetRouterName())==0;
                if(conexistssid == false)
                {
                    recvConnType.RemoveWifiNetworkFromList(ClickedRoom.GetRouterName());
                    recvConnType.WifiConnect(ClickedRoom.GetRouterName(),ClickedRoom.GetRouterPasswd());
                }
                else
                {
                    Log.d(TAG, "ReceiverCallBackWifiScan: Already connected to same wifi ****");
                }
                //reset the Wifi button flag
                IsWifiButtonClicked =false;
                Log.d(TAG, "ReceiverCallBackWifiScan: line: "+Thread.currentThread().getStackTrace()[2].getLineNumber());
                return;
            }
        }
        // When neither network is in the scan, the rows are redrawn with the currently connected
        // BSSID and the flag is cleared, so one scan answers each request.
        if (rAdapter != null) {
            RoomListAdapter.ConnType = ConnectionReceiver.TYPE_WIFI;
            RoomListAdapter.ConnectedWifiBSSID = recvConnType.GetConnectedWifiBssid();
            rAdapter.notifyDataSetChanged();
        }

        IsWifiButtonClicked =false;
    }

    @Override
    public void onClick(View v) {
    }

    //region onItemClick(AdapterView<?> parent, View view, int position,long rowId)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
        // ClickedRoom is replaced on any item click, whatever view id follows, so later receiver
        // callbacks act on this room even if SwitchActivity is not opened.
        ClickedRoom=rAdapter.getItem(position);

         Log.d(TAG, "onItemClick: position " + position);
         // The id of the clicked row view decides whether the room's switch screen opens.
         int ViewId = view.getId();

        // open the switch activity of the clicked room
        if (ViewId == R.id.RoomButton  || ViewId == R.id.RoomButton1 || ViewId == R.id.RoomImage || ViewId == R.id.WifiimageButton)
        {
            // The room is sent to SwitchActivity by home id and room id, plus the caller's
            // activity name.
            Intent fIntent = new Intent(this, SwitchActivity.class);
            fIntent.putExtra(EXTRA_SELECTED_HOME_ID,ClickedRoom.GetHomeId());
            fIntent.putExtra("selected_room_id",ClickedRoom.GetRoomId());
            fIntent.putExtra("ActivityName",RoomActivity.ACTIVITYNAME);
            startActivityForResult(fIntent,REQUEST_CODE_SWITCH);
            Log.d(TAG, "onItemClick: Homeid" +ClickedRoom.GetHomeId() + "Roomid" +ClickedRoom.GetRoomId());
        }
    }
    //endregion

    //region onItemLongClick: dialog to edit or delete the room
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Long clicks use a local room and leave the static ClickedRoom unchanged.
        RoomClass clickedRoom = rAdapter.getItem(position);
        int ViewId = view.getId();
        if(ViewId==R.id.RoomButton)
        {
            // The list position is passed along so a delete can remove the same entry from
            // rRoomList.
            DeleteOrEditRoomNamePupopDialog(clickedRoom,position);
        }
        else if(ViewId==R.id.WifiimageButton)
        {
            try
            {
                 Intent fIntent = new Intent(this, WifiModeActivity.class);
                 // Putting the room object in an extra means RoomClass is passed as a Serializable
                 // or Parcelable.
                 fIntent.putExtra("currentclickedroom",clickedRoom);
                 // Request code 60 is one of the codes onActivityResult answers by rebuilding the
                 // adapter.
                 startActivityForResult(fIntent,60);
             }catch (Exception ex)
             {
                 ex.printStackTrace();
             }

        }

        // Consumed, so the finger lifting afterwards is no ordinary item click.
        return true;
    }
    //endregion


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the DBRoom connection opened in onCreate.
        rDBRoom.close();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addmenu, menu);
        // The title is read from the database each time the menu is built, using the current
        // HomeId; the home returned by getHomeById is dereferenced directly.
        DBHome db =  new DBHome(this);
        setTitle(db.getHomeById(HomeId).GetHomeName());
        db.close();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.AddMenu:
                Intent fIntent = new Intent(this, AddRoomActivity.class);
                // The home id is handed to AddRoomActivity under the key "selected_room_id".
                fIntent.putExtra("selected_room_id",HomeId);
                startActivityForResult(fIntent, REQUEST_CODE_ADD_ROOM );
                break;

            case android.R.id.home:
                // This ID represents the Home or Up button.
                onBackPressed();
                return true;
        }
        // AddMenu breaks out of the switch, so super still handles the item afterwards and the
        // method returns its result.
        return super.onOptionsItemSelected(item);
    }

    //region OnItemLongClickListener
    private void DeleteOrEditRoomNamePupopDialog(final RoomClass clickedRoom,final int position)
    {
        // Edit, Delete and No dialog for one room, opened by a long click on the room button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleT = new TextView(getApplicationContext());
        titleT.setText(clickedRoom.GetRoomName());
        titleT.setPadding(20,30,20,30);
        titleT.setTextSize(20F);
        titleT.setBackgroundColor(Color.CYAN);
        titleT.setTextColor(Color.BLUE);
        builder.setCustomTitle(titleT);
        builder.setMessage("");
        builder.setPositiveButton("Edit", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                //Edit button pressed
                dialog.dismiss();
                // The first rename dialog opens without the duplicate warning.
                EditRoomNamePupopDialog(clickedRoom, position,false);

            }
        });
        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                //Delete button pressed
                if (rDBRoom !=null)
                {
                    // The database row is deleted first, then the same position is removed from
                    // rRoomList, and the adapter is given the list again before redrawing. The
                    // position must still point at this room.
                    rDBRoom.DeleteRoomByHomeIdAndRoomId(clickedRoom.GetHomeId(),clickedRoom.GetRoomId());
                    rRoomList.remove(position);
                    if(rAdapter != null)
                    {
                        rAdapter.setItems(rRoomList);
                        rAdapter.notifyDataSetChanged();
                    }
                }
                dialog.dismiss();

            }
        });
        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing

                dialog.dismiss();
            }
        });
        AlertDialog CustomAlertDialog = builder.create();
        CustomAlertDialog.show();

    }
    /**
     * DuplicateCheck only adds the "already exists" message; a rejected name closes this dialog
     * and opens a new one, starting again from the room's unchanged name.
     */
    private void EditRoomNamePupopDialog(final RoomClass clickedRoom, final int position,boolean DuplicateCheck)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView titleT = new TextView(getApplicationContext());
        titleT.setText("CHANGE ROOM NAME");
        titleT.setPadding(20,30,20,30);
        titleT.setTextSize(20F);
        titleT.setBackgroundColor(Color.CYAN);
        titleT.setTextColor(Color.BLUE);
        builder.setCustomTitle(titleT);
        if(DuplicateCheck)
            builder.setMessage("Room Name Already Exist!");
        final EditText Etext = new EditText(getApplicationContext());
        Etext.setPadding(10,0,10,0);
        Etext.setHeight(160);
        Etext.setTextSize(20F);
        Etext.setBackgroundColor(Color.WHITE);
        Etext.setText(clickedRoom.GetRoomName());
        Etext.setEnabled(true);
        builder.setView(Etext);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The name is matched exactly, case included, against every room of the home; the
                // edited room keeping its current name is no duplicate.
                if(!Etext.getText().toString().equals(clickedRoom.GetRoomName()) && CheckDuplicateRoomName(Etext.getText().toString()))
                {
                    dialog.dismiss();
                    // For example, with rooms "Kitchen" and "Hall", renaming Hall to "Kitchen"
                    // reopens the dialog with the warning, while "kitchen" is accepted because the
                    // match is case-sensitive.
                    EditRoomNamePupopDialog(clickedRoom, position,true);
                }
                else
                {
                    if(clickedRoom!= null)
                    {
                        // The new name is written to the database and then to the RoomClass
                        // object, so the redraw shows it without reloading the list.
                        rDBRoom.setRoomNameByHomeIdAndRoomId(Etext.getText().toString(),clickedRoom.GetHomeId(),clickedRoom.GetRoomId());
                    }
                    clickedRoom.SetRoomName(Etext.getText().toString());
                    if(rAdapter!=null)
                    {
                        rAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }

            }
        });
        builder.setNeutralButton("Cancle", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing

                dialog.dismiss();
            }
        });
        AlertDialog CustomAlertDialog = builder.create();
        CustomAlertDialog.show();
    }

    /**
     * Linear search of the loaded rooms using exact String.equals. A null list returns false, and
     * so does an empty one; for example, "Hall" matches only a room named exactly "Hall".
     */
    private boolean CheckDuplicateRoomName(String name)
    {
        if(rRoomList!= null)
        {
            for(int i=0;i<rRoomList.size();i++)
             {
                 if(rRoomList.get(i).GetRoomName().equals(name))
                 {
                     return true;
                 }
             }
        }
        return false;
    }
    //endregion
}
