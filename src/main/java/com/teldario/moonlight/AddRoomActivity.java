/*
 * Lets the user add a room to a home by identifying a device on the network and pushing the typed
 * credentials to it. The flow has two steps. Verify picks a connect mode from the current network
 * state: standalone when the connected Wi-Fi BSSID equals the user id, router after
 * GotRouterIpCallBack returns an address, and online over mobile data or on a broadcast timeout.
 * Connect then posts the user id and password to the address that mode selects. A success reply is
 * saved as a room with its switches before SwitchActivity opens. GetConnectMode and
 * RouterIpAddress carry state from Verify to Connect, and the connection receiver is registered
 * only between onResume and onPause.
 */
package com.teldario.moonlight;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class AddRoomActivity extends AppCompatActivity implements View.OnClickListener,TextWatcher,ConnectionReceiver.ConnectionReceiverInterface {
    public static final String ACTIVITYNAME = "AddRoomActivity";
    private static final String TAG = ACTIVITYNAME;
    /**
     * Static, so the value survives across instances of this activity. It is -1 until an intent
     * supplies EXTRA_SELECTED_HOME_ID, and an intent without that extra keeps whatever value was
     * set before.
     */
    private static int HomeId = -1;
    /**
     * Set from createRoom after a successful configuration and handed to SwitchActivity. It is
     * static like HomeId.
     */
    private static int RoomId = -1;
    public static final String EXTRA_SELECTED_HOME_ID = "selected_room_id";
    /**
     * Prefilled into the static IP and port fields. In standalone and router modes these constants
     * are also saved as the room's remote address.
     */
    public static final String ServerUri = "lamp-hub.example";
    public static final String ServerPort = "80";
    /**
     * Set only by GotRouterIpCallBack on a real address. It is the POST target in router mode and
     * is stored with the room in every mode, so in other modes it holds null or the value from an
     * earlier verify.
     */
    private String RouterIpAddress = null;
    AlertDialog AlertDialog;
    private DBRoom rDBRoom;
    /**
     * Snapshot of the rooms already saved for HomeId, loaded once in onCreate. Every
     * duplicate-name check compares against this list and not against the database.
     */
    private ArrayList<RoomClass> rRoomList;
    private TextView RoomNameTextViewObj;
    private TextView UserIdTextViewObj;
    private TextView UserPasswdTextViewObj;
    private TextView StaticIpTextViewObj;
    private EditText StaticIpEditTextObj;
    private TextView StaticPortTextViewObj;
    private EditText StaticPortEditTextObj;
    private TextView ShowError;
    private LinearLayout VerifyButtonLayout;
    private Button VerifyButtonObj;
    private Button ConnectButtonObj;
    private EditText RoomNameEditTextObj;
    private EditText UserIdEditTextObj;
    private EditText UserPasswdEditTextObj;
    private ConnectionReceiver recvConnType;
    /**
     * Mode chosen by the Verify step, one of the RoomClass mode constants. -1 means no mode has
     * been chosen yet, and Connect then sends nothing.
     */
    private int GetConnectMode = -1;
    /**
     * Holds the most recent progress dialog only. HideProgress dismisses this reference, so a
     * dialog replaced by a later ShowProgress is no longer reachable.
     */
    private ProgressDialog ProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room);
        // The activity itself is the callback target for connection type, router IP, scan and
        // Wi-Fi state events. Registration is paired with onResume and onPause.
        recvConnType = new ConnectionReceiver(getApplicationContext(),this);
        initViews();
        rDBRoom = new DBRoom(this);
        Intent GetIntent = getIntent();
        if(GetIntent!=null){
            if(GetIntent.hasExtra(EXTRA_SELECTED_HOME_ID)){
                HomeId = GetIntent.getIntExtra(EXTRA_SELECTED_HOME_ID,-1);
            }
            // The room list loads even when the intent lacks the extra; it is then queried for the
            // retained HomeId, which is -1 on first use.
            rRoomList = rDBRoom.getAllRoomsOfHome(HomeId);
        }
        // The permission result only produces a toast or a settings dialog. It does not enable or
        // block the Verify or Connect buttons.
        RequestLocationPermission();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void initViews(){
        RoomNameTextViewObj = findViewById(R.id.RoomNameTextView);
        RoomNameEditTextObj = findViewById(R.id.RoomNameEditText);
        UserIdTextViewObj = findViewById(R.id.UserIdTextView);
        UserIdEditTextObj = findViewById(R.id.UserIdEditText);
        UserPasswdTextViewObj = findViewById(R.id.UserPasswdTextView);
        UserPasswdEditTextObj = findViewById(R.id.UserPasswdEditText);
        ShowError = findViewById(R.id.ShowErrorTextView);
        VerifyButtonObj = findViewById(R.id.verify);
        StaticIpTextViewObj = findViewById(R.id.StaticIpTextView);
        StaticIpEditTextObj = findViewById(R.id.StaticIpEditText);
        StaticPortTextViewObj = findViewById(R.id.PortTextView);
        StaticPortEditTextObj = findViewById(R.id.PortEditText);
        ConnectButtonObj = findViewById(R.id.connect);
        VerifyButtonLayout = findViewById(R.id.FourthRow);

        // Initial state: the name, user id and password inputs and Verify are visible. The error
        // text, static IP/port fields and Connect stay hidden until Verify picks a mode.
        RoomNameTextViewObj.setVisibility(View.VISIBLE);
        RoomNameEditTextObj.setVisibility(View.VISIBLE);
        UserIdTextViewObj.setVisibility(View.VISIBLE);
        UserIdEditTextObj.setVisibility(View.VISIBLE);
        UserPasswdTextViewObj.setVisibility(View.VISIBLE);
        UserPasswdEditTextObj.setVisibility(View.VISIBLE);
        ShowError.setVisibility(View.GONE);
        VerifyButtonObj.setVisibility(View.VISIBLE);
        StaticIpTextViewObj.setVisibility(View.GONE);
        StaticIpEditTextObj.setVisibility(View.GONE);
        StaticPortTextViewObj.setVisibility(View.GONE);
        StaticPortEditTextObj.setVisibility(View.GONE);
        ConnectButtonObj.setVisibility(View.GONE);

        // One watcher serves four fields, and afterTextChanged tells them apart by the focused
        // view. The password field is not watched, so editing it does not reset the chosen mode.
        RoomNameEditTextObj.addTextChangedListener(this);
        UserIdEditTextObj.addTextChangedListener(this);
        VerifyButtonObj.setOnClickListener(this);
        ConnectButtonObj.setOnClickListener(this);
        StaticIpEditTextObj.addTextChangedListener(this);
        StaticPortEditTextObj.addTextChangedListener(this);

        // Online mode sends to these values unless the user edits the fields before pressing
        // Connect.
        StaticIpEditTextObj.setText(ServerUri);
        StaticPortEditTextObj.setText(ServerPort);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ****************************");
        // Starts connection callbacks; onPause unregisters them so the pair stays balanced.
        recvConnType.RegisterReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: *************************");
        recvConnType.UnRegisterReceiver();
        // Any open alert or progress dialog is dismissed so that neither stays attached to a
        // paused window.
        HideAlert();
        HideProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void GotRouterIpCallBack(String IpAddress,JSONObject Response){
        // A null address returns before HideProgress, so the Verifying dialog stays open.
        if(IpAddress == null) return;
        // "TIME_OUT" means no device answered the broadcast. The code falls back to online mode
        // and shows the editable IP and port fields.
        if(IpAddress.compareTo("TIME_OUT") == 0) {
            GetConnectMode = RoomClass.ONLINEMODE;
            ShowIpAndPortTextview();
            ShowConnectButton();
            HideVerifyButton();
        }
        else {
            // Any other value is the device's address on the router. The JSON reply is only
            // logged, and Connect will post to this address on port 80.
            RouterIpAddress = IpAddress;
            Log.d(TAG, "GotRouterIpCallBack: " + Response.toString());
            GetConnectMode = RoomClass.ROUTERMODE;
            HideIpAndPortTextview();
            HideVerifyButton();
            ShowConnectButton();
        }
        HideProgress();
    }

    @Override
    public void ReceiverCallBackConnectionType(int ConnectedTo){
        // A change to Wi-Fi or mobile data resets the form to the Verify step and clears the
        // error. Other types leave the screen as it is. GetConnectMode is not reset here.
        switch (ConnectedTo){
            case ConnectionReceiver.TYPE_WIFI:
                HideIpAndPortTextview();
                HideConnectButton();
                ShowVerifyButton();
                ShowError.setVisibility(View.GONE);
                ShowError.setText("");
                break;
            case ConnectionReceiver.TYPE_MOBILE:
                HideIpAndPortTextview();
                HideConnectButton();
                ShowVerifyButton();
                ShowError.setVisibility(View.GONE);
                ShowError.setText("");
                break;
            default:
                break;
        }
    }
    /**
     * Exact, case-sensitive comparison with no trimming, so "Hall " and "Hall" count as different
     * names. Returns false when the list is null or empty.
     */
    private boolean CheckDuplicateRoomName(String RoomName){
        boolean DuplicateFound = false;
        if(rRoomList != null){
            for(int i=0 ;i < rRoomList.size();i++){
                String GotRoomName = rRoomList.get(i).GetRoomName();
                if(GotRoomName.equals(RoomName)){
                    DuplicateFound = true;
                    break;
                }
            }
        }
        return DuplicateFound;
    }
    public void ClearText(){
        UserIdEditTextObj.getText().clear();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.verify:
                Log.d(TAG, "*************BSSID:"+recvConnType.GetConnectedWifiBssid());
                if(IsOkToVerify()){
                    // Proceed only when RoomName and UserId are filled and the room name is unique.
                    if(recvConnType.IsConnectedToWifi() && recvConnType.IsConnectedToMobileData()){
                        // Show error because this is not supported.
                        ShowError.setVisibility(View.VISIBLE);
                        ShowError.setText(String.format(getResources().getString(R.string.MultipleNetworkEnable)));
                        Log.d(TAG, "onClick: Morethan one network is selected in your device. Please select any one.");
                    }else if(recvConnType.IsConnectedToWifi()) {
                        // Standalone mode applies when the phone's connected Wi-Fi BSSID equals
                        // the typed user id, ignoring case. Otherwise the id and password are
                        // broadcast, and the outcome arrives later in GotRouterIpCallBack.
                        if (recvConnType.GetConnectedWifiBssid().compareToIgnoreCase(UserIdEditTextObj.getText().toString()) == 0) {
                            // Device is in standalone mode and is connected to the device manually
                            Log.d(TAG, "onClick: Verify clicked and device is in STANDALONE mode BSSID:"+recvConnType.GetConnectedWifiBssid());
                            GetConnectMode = RoomClass.STANDALONEMODE;
                            HideVerifyButton();
                            HideIpAndPortTextview();
                            ShowConnectButton();
                        } else {
                            recvConnType.RequestForIP_BroadcastMsg(UserIdEditTextObj.getText().toString(),UserPasswdEditTextObj.getText().toString());
                            // Not cancelable. Only GotRouterIpCallBack with a non-null address, or
                            // onPause, dismisses it.
                            ShowProgress("Verifying.","Please Wait...", false);
                        }
                    }else if(recvConnType.IsConnectedToMobileData()){
                        // Device is not connected to wifi. User clicked on verify
                        HideVerifyButton();
                        ShowIpAndPortTextview();
                        ShowConnectButton();
                        GetConnectMode = RoomClass.ONLINEMODE;
                    }else{
                        // Device user verified without connecting to any network or
                        // to station AP of device.
                        ShowError.setVisibility(View.VISIBLE);
                        ShowError.setText("");
                        ShowError.setText(String.format(getResources().getString(R.string.NoNetworkMsg)));
                    }
                }else {
                    // Show error if room name is same or nothing is entered in the field.
                    if(CheckDuplicateRoomName(RoomNameEditTextObj.getText().toString())){
                        ShowError.setVisibility(View.VISIBLE);
                        ShowError.setText(String.format(getResources().getString(R.string.DuplicateRoomName)));
                    } else{
                        ShowError.setVisibility(View.VISIBLE);
                        ShowError.setText(String.format(getResources().getString(R.string.FillUpAboveField)));
                    }
                }
                break;
            case R.id.connect:
                // Proceed only when RoomName and UserId are filled and the room name is unique.
                if(IsOkToVerify()){
                    // If IsOkToVerify fails, Connect shows nothing. Each mode sets the POST target
                    // and the remote address saved with the room: standalone posts to the device
                    // AP address on port 80; router posts to RouterIpAddress on port 80; online
                    // posts to the typed IP and port and also saves them as the remote address.
                    switch(GetConnectMode){
                        case RoomClass.STANDALONEMODE:
                            Log.d(TAG, "onClick: Request sent in STANDALONEMODE ");
                            SendToServer_ConfiguredDevice(this,HomeId,DBRoom.DEVICE_AP_IP,"80",
                                    UserIdEditTextObj.getText().toString(),UserPasswdEditTextObj.getText().toString(),
                                    RouterIpAddress, ServerUri, ServerPort,
                                    RoomClass.STANDALONEMODE);
                            break;
                        case RoomClass.ROUTERMODE:
                            Log.d(TAG, "onClick: Request sent in ROUTERMODE ");
                            SendToServer_ConfiguredDevice(this,HomeId,RouterIpAddress,"80",
                                    UserIdEditTextObj.getText().toString(),UserPasswdEditTextObj.getText().toString(),
                                    RouterIpAddress, ServerUri, ServerPort,
                                    RoomClass.ROUTERMODE);
                            break;
                        case RoomClass.ONLINEMODE:
                            Log.d(TAG, "onClick: Request sent in ONLINEMODE ");
                            if(!StaticIpPortEditTextIsEmpty()){
                                Log.d(TAG, "onClick: StaticIpPortEditTextIsEmpty Not Empty ");
                                SendToServer_ConfiguredDevice(this,HomeId,StaticIpEditTextObj.getText().toString(),StaticPortEditTextObj.getText().toString(),
                                        UserIdEditTextObj.getText().toString(),UserPasswdEditTextObj.getText().toString(),
                                        RouterIpAddress, StaticIpEditTextObj.getText().toString(), StaticPortEditTextObj.getText().toString(),
                                        RoomClass.ONLINEMODE);
                            } else{
                                ShowError.setVisibility(View.VISIBLE);
                                ShowError.setText(String.format(getResources().getString(R.string.PublicIpPortHints)));
                                Log.d(TAG, "onClick: StaticIpPortEditTextIsEmpty is Empty ");
                            }
                            break;
                        default:
                            Log.d(TAG, "onClick: UNKNOWN MODE Request does not send.");
                            break;
                    }
                }
                break;
        }
    }
    /**
     * The trimmed room name and user id must be non-empty, and the untrimmed name must not match a
     * saved room. The password may be empty.
     */
    private boolean IsOkToVerify(){
        return  ((RoomNameEditTextObj.getText().toString().trim().length() > 0 )&&
                 (UserIdEditTextObj.getText().toString().trim().length() > 0)&&
                 (!CheckDuplicateRoomName(RoomNameEditTextObj.getText().toString())));
    }
    private void ShowIpAndPortTextview(){
        StaticIpTextViewObj.setVisibility(View.VISIBLE);
        StaticIpEditTextObj.setVisibility(View.VISIBLE);
        StaticPortTextViewObj.setVisibility(View.VISIBLE);
        StaticPortEditTextObj.setVisibility(View.VISIBLE);
    }
    private void HideIpAndPortTextview(){
        StaticIpTextViewObj.setVisibility(View.GONE);
        StaticIpEditTextObj.setVisibility(View.GONE);
        StaticPortTextViewObj.setVisibility(View.GONE);
        StaticPortEditTextObj.setVisibility(View.GONE);
    }
    private void ShowConnectButton(){
        ConnectButtonObj.setVisibility(View.VISIBLE);
    }
    private void HideConnectButton(){
        ConnectButtonObj.setVisibility(View.GONE);
    }
    private void ShowVerifyButton(){
        VerifyButtonObj.setVisibility(View.VISIBLE);
        VerifyButtonLayout.setVisibility(View.VISIBLE);
    }
    private void HideVerifyButton(){
        VerifyButtonObj.setVisibility(View.GONE);
        VerifyButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true when either field is blank after trimming. It returns false only when both hold
     * text, and that is the only case in which online mode sends.
     */
    private boolean StaticIpPortEditTextIsEmpty(){
        boolean ShowHint = true;
        if((StaticPortEditTextObj.getText().toString().trim().length() > 0) &&
                (StaticIpEditTextObj.getText().toString().trim().length() > 0)){
            ShowHint = false;
            Log.d(TAG, "StaticIpPortEditTextIsEmpty: Is Not Empty");
            return  ShowHint;
        }
        Log.d(TAG, "StaticIpPortEditTextIsEmpty: Is Empty");
        return ShowHint;
    }

    /**
     * Builds a new dialog with a styled title view on every call. It does not dismiss any dialog
     * that is still open.
     */
    private void ShowProgress(String Title, String Message, boolean Cancelable){
        TextView title = new TextView(getApplicationContext());
        title.setText(Title);
        title.setPadding(20, 30, 20, 30);
        title.setTextSize(20F);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);

        ProgressDialog = new ProgressDialog(this);
        ProgressDialog.setCustomTitle(title);
        ProgressDialog.setMessage(Message);
        ProgressDialog.setCancelable(Cancelable);
        ProgressDialog.show();
    }
    private void HideProgress(){
        if(ProgressDialog != null){
            ProgressDialog.dismiss();
        }
    }

    /**
     * Dismisses the current alert before building the next, so at most one alert from this method
     * shows at a time. The alert has no buttons.
     */
    private void ShowAlert(String Title, String Message){
        TextView title = new TextView(getApplicationContext());
        title.setText(Title);
        title.setPadding(20, 30, 20, 30);
        title.setTextSize(20F);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);
        HideAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title);
        builder.setMessage(Message);
        AlertDialog = builder.create();
        AlertDialog.show();
    }
    private void HideAlert(){
        if(AlertDialog != null){
            AlertDialog.dismiss();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.savemenu, menu);
        this.setTitle("Adding Room");
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Both branches make Save visible, so its visibility does not depend on the room name.
        if(RoomNameEditTextObj.getText().toString().length() > 0){
            menu.findItem(R.id.SaveMenu).setVisible(true);
            return true;
        }else{
            menu.findItem(R.id.SaveMenu).setVisible(true);
            return true;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; other items, including Save, go to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Passes the home id, the new room id and this activity's name to SwitchActivity. The activity
     * finishes itself first, so Back does not return to this form.
     */
    private void CallSwitchActivity(){
        Intent intent = new Intent(this,SwitchActivity.class);
        intent.putExtra("selected_home_id", HomeId);
        intent.putExtra("selected_room_id", RoomId);
        intent.putExtra("ActivityName",ACTIVITYNAME);
        this.finish();
        startActivityForResult(intent,30);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-runs onPrepareOptionsMenu. The field that changed is identified by current
        // focus, so text set in code while another field has focus is treated as that field's
        // edit.
        supportInvalidateOptionsMenu();
        View v = getCurrentFocus();

        if(v != null) {
            switch (v.getId()) {
                case R.id.RoomNameEditText:
                    // The duplicate check runs on every keystroke in the room name field.
                    if(CheckDuplicateRoomName(s.toString())){
                        ShowError.setVisibility(View.VISIBLE);
                        ShowError.setText(String.format(getResources().getString(R.string.DuplicateRoomName)));
                    }else{
                        ShowError.setVisibility(View.GONE);
                    }
                    break;
                case R.id.UserIdEditText:
                    // A new user id discards any earlier Verify result, and the form returns to
                    // the Verify step.
                    ShowError.setVisibility(View.GONE);
                    ShowError.setText("");
                    HideIpAndPortTextview();
                    HideConnectButton();
                    ShowVerifyButton();
                    break;
                case R.id.StaticIpEditText:
                    ShowError.setVisibility(View.GONE);
                    ShowError.setText("");
                    break;

                case R.id.PortEditText:
                    ShowError.setVisibility(View.GONE);
                    ShowError.setText("");
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the room database helper opened in onCreate.
        rDBRoom.close();
    }

    private void RequestLocationPermission(){
        // Asks for coarse and fine location through Dexter; with onSameThread the callbacks run on
        // the calling thread. The rationale callback continues the request without explaining it
        // to the user.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                    Toast.makeText(getApplicationContext(), "All permissions are granted!", Toast.LENGTH_SHORT).show();
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                    // show alert dialog navigating to Settings
                    showSettingsDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Permission Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }
    private void showSettingsDialog() {
        TextView title = new TextView(getApplicationContext());
        // Shown only when a location permission is permanently denied. The positive button leads
        // to this app's system settings page.
        title.setText("NEED PERMISSIONS");
        title.setPadding(20, 30, 20, 30);
        title.setTextSize(20F);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title);
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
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
        // The package scheme with getPackageName makes the details screen open for this app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> Result){
    }
    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo Info,String intentAction) {
    }

    private void SendToServer_ConfiguredDevice(Context context, int Hid,
                                               String IpAddress, String Port,
                                               final String UserId, String UserPasswd,
                                               final String RouterIp, final String StaticIp,
                                               final String RemotePort, final int ConnectMode){

        final String Url = "http://" + IpAddress + ":"
                + Port + "/" + "ConfiguredDevice";

        // Only the user id and password go in the body. RouterIp, StaticIp, RemotePort and
        // ConnectMode are not sent; they are captured for saving the room after success.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserId", UserId);
            jsonObject.put("UserPasswd", UserPasswd);
            Log.d(TAG, "SendToServer_ConfiguredDevice: " + Url);
            // The progress dialog opens after the body is built. It is closed by the response
            // listener or the error listener.
            ShowProgress("Configuring device","Please Wait",false);
        }catch(JSONException error){
            Log.d(TAG, "SendToServer_ConfiguredDevice: " + error);
        }
        // With a non-null body this Volley constructor sends a POST. Volley delivers both
        // listeners on the main thread, which lets them update views and dialogs.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "TOMMMMMMMYYYYY ***********************");
                        try {
                            Log.d(TAG, "onResponse: " + response.optString("Response"));
                            String Response = response.getString("Response");
                            // "Failed" shows the device's Error text, and "Success" saves the
                            // room. Any other value only closes the progress dialog at the end.
                            if (Response.compareTo("Failed") == 0) {
                                String Error = response.getString("Error");
                                HideProgress();
                                Log.i(TAG, "Response Error:" + Error);
                                ShowAlert("Configuration Failed : ", Error);
                            } else if (Response.compareTo("Success") == 0) {
                                HideProgress();
                                ShowAlert("Connection",Response);
                                // Each field is read with getString, so a missing key jumps to the
                                // catch. Before createRoom that means nothing is saved. After it
                                // the room exists, but later switches are not stored and
                                // SwitchActivity is not opened.
                                String WifiApName = response.getString("WifiApName");
                                String WifiApPasswd = response.getString("WifiApPasswd");
                                String RouterName = response.getString("RouterName");
                                String RouterPasswd = response.getString("RouterPasswd");
                                String RouterId = response.getString("RouterId");
                                String DeviceBssid = response.getString("DeviceBSSID");
                                String DeviceStationId = response.getString("DeviceStationId");
                                // The BSSID reported by the device is compared with the typed user
                                // id, ignoring case. A mismatch only shows a toast, and saving
                                // continues.
                                if(DeviceBssid.compareToIgnoreCase(UserId) != 0){
                                    Toast.makeText(getApplicationContext(),"Critical error DeviceBSSID mismatch",Toast.LENGTH_LONG).show();
                                }
                                Log.d(TAG, "onResponse: adding software version");
                                String StrSoftwareVersion = response.getString("SoftWareVersion");
                                Log.d(TAG, "onResponse: SoftWareVersion = "+StrSoftwareVersion);
                                Log.d(TAG, "onResponse: DeviceBSSID = "+DeviceBssid);
                                // The room always stores the device AP address with port 80 as its
                                // local address. It also stores the router IP, remote IP and port,
                                // and mode captured when the request was built, along with the
                                // user's inputs.
                                RoomId = rDBRoom.createRoom(HomeId, RoomNameEditTextObj.getText().toString(),
                                        WifiApName, WifiApPasswd,
                                        UserIdEditTextObj.getText().toString(), UserPasswdEditTextObj.getText().toString(),
                                        RouterName, RouterPasswd, RouterId,
                                        DBRoom.DEVICE_AP_IP,"80", RouterIp, StaticIp, RemotePort,
                                        ConnectMode, StrSoftwareVersion,DeviceBssid,DeviceStationId);

                                DBSwitch rDBSwitch = new DBSwitch(context);

                                // Switches are numbered from 1 in array order; for example, the
                                // third entry becomes switch 3. The name fills both name
                                // arguments, and Switch_Status is parsed as an integer.
                                JSONArray jArray = response.getJSONArray("Total_Switches");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    String Name = jObj.optString("Switch_Name");
                                    int State = Integer.parseInt(jObj.optString("Switch_Status"));
                                    String Type = jObj.optString("Switch_Type");
                                    rDBSwitch.createSwitch((i + 1), Hid, RoomId, Name, Name, Type, State);
                                }
                                rDBSwitch.close();
                                CallSwitchActivity();
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "Exception 93***********************");
                            HideProgress();
                            e.printStackTrace();
                        }
                        // Runs after every path, so the progress dialog closes even when Response
                        // matched neither value.
                        HideProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, connection failures and HTTP error statuses all end here with
                        // the same generic alert.
                        HideProgress();
                        ShowAlert("Connection Failed","Network Error");
                        Log.i(TAG, "Error :" + error.toString());
                    }
                });
        // A 20-second timeout and zero retries, so a slow device fails after a single attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy((int)  TimeUnit.SECONDS.toMillis(20), 0, 1f));
        // Queued through the shared NetWorkClass instance, using the application context rather
        // than the activity.
        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    private boolean EnableSaveButton(){
        boolean IsToEnableButton = false;

        return IsToEnableButton;
    }
}
