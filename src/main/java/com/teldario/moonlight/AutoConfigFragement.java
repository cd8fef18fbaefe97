/*
 * Lets the user choose a Wi-Fi network for a room's device to join. A scan request goes to the
 * device's local HTTP server, the returned network names fill a list, tapping a name asks for a
 * password, and a configure request sends both to the device. The RouterConfigStatus field records
 * how configuration ended, and onResume and GotRouterIpCallBack read it to decide whether to close
 * the activity, ask the ConnectionReceiver to broadcast for the router's IP, or report failure.
 * Connection-type callbacks from the same receiver switch the room's stored mode and show or hide
 * the hints table. Router details that come back are written both to DBRoom and to CurrentRoom,
 * and every request is tagged with this fragment so onDestroy can cancel them.
 */
package com.teldario.moonlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This one instance is the listener for the scan button, the list rows and the receiver's network
 * callbacks, so all of them run against the same fields.
 */
public class AutoConfigFragement extends Fragment implements View.OnClickListener,View.OnLongClickListener,AdapterView.OnItemClickListener
                                                          ,AdapterView.OnItemLongClickListener,ConnectionReceiver.ConnectionReceiverInterface{
    public static final String CURRENTROOM="CurrentRoom";
    private DBRoom sDBRoom;
    /**
     * Read in onCreateView from the hosting activity's intent and replaced in onActivityResult;
     * the click, resume and Wi-Fi callback paths call its getters without a null check, so the
     * "currentclickedroom" extra must be present.
     */
    RoomClass CurrentRoom;
    View AutoconfigParentView;
    TableLayout HintsTableLayout;
    Button ScanButton;
    ListView WiFiScanListView;
    /**
     * Null until the first successful scan, then rebuilt as a new list on each success.
     */
    ArrayList<String>  WiFiScanList;
    /**
     * Created in ShowWiFiScanList; onItemClick reads the tapped network name through it by
     * position.
     */
    ArrayAdapter<String> WiFiScanAdapter;
    public static final String TAG="AutoConfigFragement";


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes WiFiScanAdapter, so tapping the third row gives position 2 and the
        // third name from the last scan.
        Toast.makeText(getContext(),"Item clicked position :"+position,Toast.LENGTH_SHORT).show();
        ShowWiFiPassWord(WiFiScanAdapter.getItem(position));

    }
     @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false reports the long press as not handled, so default handling continues.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
    ConnectionReceiver recvConnType;
    ConnectionReceiver.ConnectionReceiverInterface ConnInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver is built once per view creation with this fragment as its callback target;
        // registering it is left to onResume and undoing it to onPause.
        ConnInterface=this;
        recvConnType=new ConnectionReceiver(getContext(),ConnInterface);
        // The room comes from the activity's intent rather than fragment arguments; without the
        // extra CurrentRoom stays null.
        Intent currentIntent=getActivity().getIntent();
        if(currentIntent!=null) {
            if (currentIntent.hasExtra("currentclickedroom"))
                CurrentRoom = (RoomClass) currentIntent.getSerializableExtra("currentclickedroom");
        }
        // Opened here and closed in onDestroy, after pending requests are cancelled.
        sDBRoom=new DBRoom(getContext());
        AutoconfigParentView=inflater.inflate(R.layout.autoconfigfragement, container, false);
        // Must run after the inflate above, because Init looks its views up in
        // AutoconfigParentView.
        Init();
        return AutoconfigParentView;
    }

    private void Init() {
        ScanButton=(Button)AutoconfigParentView.findViewById(R.id.Scan);
        HintsTableLayout=(TableLayout)AutoconfigParentView.findViewById(R.id.TablelayoutHints);
        WiFiScanListView=(ListView)AutoconfigParentView.findViewById(R.id.WifiScanListViewxml);

        // Hints start hidden; ShowWarningMessage and HideWarningMessage later swap them with the
        // scan button and list.
        HintsTableLayout.setVisibility(View.GONE);
        ScanButton.setOnClickListener(this);
        WiFiScanListView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // answers that come after the screen is gone have nothing left to show on
        NetWorkClass.getInstance(getContext()).cancelAll(this);
        // Cancelling first keeps late responses from reaching SaveRouterDetailsInDB after the
        // database is closed.
        sDBRoom.close();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and paired with UnRegisterReceiver in onPause, so
        // registrations are not stacked.
        recvConnType.RegisterReceiver();
        // Runs on return from screens such as the Wi-Fi settings opened after a successful
        // configuration. With the IP already received, being on Wi-Fi whose BSSID differs from
        // CurrentRoom.GetUserId(), compared ignoring case, closes the activity.
        if(RouterConfigStatus==ROUTERCONFIGSUCCESS_AND_ROUTER_IP_RECEIVED)
        {
            if(recvConnType.IsConnectedToWifi()) {
                String WifiBssid=recvConnType.GetConnectedWifiBssid();
                if(WifiBssid.compareToIgnoreCase(CurrentRoom.GetUserId())!=0)
                {
                    getActivity().finish();
                }
            }
        }
        else if(RouterConfigStatus==ROUTERCONFIGSUCCESS_AND_ROUTER_IP_NOT_RECEIVED)
        {
            // With success but no IP yet, a differing BSSID sends the IP broadcast request again
            // with the room's user id and password; the answer arrives through
            // GotRouterIpCallBack.
            if(recvConnType.IsConnectedToWifi()) {
                String WifiBssid=recvConnType.GetConnectedWifiBssid();
                if(WifiBssid.compareToIgnoreCase(CurrentRoom.GetUserId())!=0) {
                    recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());
                }
            }
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        // Unregistered on every pause, so callbacks stop while the fragment is not resumed.
        recvConnType.UnRegisterReceiver();
    }

    /**
     * Does nothing while no scan has succeeded; otherwise a fresh adapter is built on each call,
     * so a rescan replaces the rows instead of appending to them.
     */
    private void ShowWiFiScanList() {
        if(WiFiScanList!=null)
        {
            WiFiScanAdapter = new ArrayAdapter<>(AutoconfigParentView.getContext(),
                    R.layout.customautoconfigfragmentlistview, R.id.CustomFragementTextview, WiFiScanList);
            WiFiScanListView.setAdapter(WiFiScanAdapter);
        }
    }

    /**
     * WiFiName is final so the Connect listener can capture it. Connect sends the typed text,
     * which may be empty, together with the room's IP, port, user id and password to
     * SendToServer_ConfigureRouter.
     */
    public void ShowWiFiPassWord(final String WiFiName)
    {
        TextView title=new TextView(getContext());
        title.setText(WiFiName);
        title.setPadding(20,30,20,30);
        title.setTextSize(20);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);
        android.support.v7.app.AlertDialog.Builder PasswordAlert = new android.support.v7.app.AlertDialog.Builder(getContext());
        PasswordAlert.setCustomTitle(title);
        PasswordAlert.setMessage("Enter Password");
        final EditText input = new EditText(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        PasswordAlert.setView(input);
        PasswordAlert.setIcon(R.drawable.wifi_on);

        PasswordAlert.setPositiveButton("Connect",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String WiFiPassword = input.getText().toString();
                        Toast.makeText(getContext(), "RouterName:"+WiFiName+"RouterPassword"+WiFiPassword, Toast.LENGTH_SHORT).show();
                        SendToServer_ConfigureRouter
                                (CurrentRoom.GetLocalIp(),
                                CurrentRoom.GetLocalPort(), CurrentRoom.GetUserId(), CurrentRoom.GetUserPasswd(),WiFiName,WiFiPassword);
                        }
                });
        // Only closes the dialog; no request is sent and RouterConfigStatus is left as it was.
        PasswordAlert.setNeutralButton("Cancle",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        PasswordAlert.show();

    }

    @Override
    public void onClick(View v) {
       // Init registers this listener only on the scan button; any other id falls to the default
       // case.
       switch (v.getId())
       {
           case R.id.Scan:
               // Each press sends a new scan request with the room's current credentials, so a
               // password changed in SettingsActivity applies to the next scan.
               SendToServer_ScanRouter(CurrentRoom.GetLocalIp(),CurrentRoom.GetLocalPort(),CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());
               break;
           default:break;
       }
    }

    /**
     * Used for every connection type except Wi-Fi to the device's own BSSID, which is the only
     * case that calls HideWarningMessage and lets the user scan.
     */
    private void ShowWarningMessage() {
        HintsTableLayout.setVisibility(View.VISIBLE);
        ScanButton.setVisibility(View.GONE);
        WiFiScanListView.setVisibility(View.GONE);
    }
    private void HideWarningMessage() {
        HintsTableLayout.setVisibility(View.GONE);
        ScanButton.setVisibility(View.VISIBLE);
        WiFiScanListView.setVisibility(View.VISIBLE);
    }

    //ProgressDialog
    ProgressDialog ProgressDialog;
    /**
     * HideProgress runs before the new dialog is built, so the previous dialog held in the field
     * is closed first. Both request senders pass Cancelable false, so the dialog stays until a
     * response, error or exception handler hides it.
     */
    public void ShowProgress(String Title, String Message, boolean Cancelable) {

        TextView title=new TextView(getContext());
        title.setText(Title);
        title.setPadding(20,30,20,30);
        title.setTextSize(20);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);
        HideProgress();
        ProgressDialog = new ProgressDialog(getActivity());
        ProgressDialog.setCustomTitle(title);
        ProgressDialog.setMessage(Message);
        ProgressDialog.setCancelable(Cancelable);
        ProgressDialog.show();
    }
    /**
     * The field is not cleared after dismissing, so a later call dismisses the same dialog again.
     */
    private void HideProgress() {
        if (ProgressDialog != null)
        {
            ProgressDialog.dismiss();
        }
    }

    //Settings
    private void GoToSettings()
    {
        Intent GoSettings=new Intent(getActivity(),SettingsActivity.class);
        GoSettings.putExtra("currentclickedroom",CurrentRoom);
        startActivityForResult(GoSettings,SettingsActivity.RETURNFROMSETTINGSACTIVITY);
    }
    //Alert dialog
    AlertDialog AlertDialog;
    /**
     * PositiveButton is a code: 0 or less adds no button, any positive value adds a button named
     * ButtonName that closes the dialog, and only 1 also opens SettingsActivity. The scan handler
     * passes 1 for an "Invalid Password" error, so the user can change the room's password there.
     */
    private void ShowAlert(String Title, String Message,final int PositiveButton,String ButtonName)
    {

        TextView title=new TextView(getContext());
        title.setText(Title);
        title.setPadding(20,30,20,30);
        title.setTextSize(20);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);
        HideAlert();

        AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(getContext());
        AlertDialogBuilder.setCustomTitle(title);
        AlertDialogBuilder.setMessage(Message);

        if(PositiveButton>0)
        {
            AlertDialogBuilder.setPositiveButton(ButtonName,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            if(PositiveButton==1){
                                GoToSettings();
                            }

                        }
                    });
        }
        AlertDialog = AlertDialogBuilder.create();
        AlertDialog.show();
    }
    /**
     * Message-only variant with no buttons, built on the activity instead of getContext(); it
     * shares the AlertDialog field, so it also replaces any alert already shown.
     */
    private void ShowAlert(String Title, String Message)
    {
        TextView title=new TextView(getContext());
        title.setText(Title);
        title.setPadding(20,30,20,30);
        title.setTextSize(20);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);
        HideAlert();

        AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialogBuilder.setCustomTitle(title);
        AlertDialogBuilder.setMessage(Message);
        AlertDialog = AlertDialogBuilder.create();
        AlertDialog.show();
    }

    /**
     * Shared by both ShowAlert overloads, so at most one alert held in the field stays open.
     */
    private void HideAlert() {
        if (AlertDialog != null)
        {
            AlertDialog.dismiss();
        }
    }



    //NetworkRequest
    private void SendToServer_ScanRouter(String LocalIp, String LocalPort, String UserId, String UserPasswd)
    {
        String CommandName="ScanRouters";
        String ServerUrl="http://"+LocalIp+":"+LocalPort+"/"+CommandName;
        Map<String, String> JsonObjectParameters = new HashMap<String, String>();
        JsonObjectParameters.put("UserId", UserId);
        JsonObjectParameters.put("UserPasswd",UserPasswd);

        // The map becomes the request body; because the body is not null, Volley's
        // JsonObjectRequest sends it as a POST.
        JSONObject jsonObject = new JSONObject(JsonObjectParameters);
        Log.d(TAG, "SendToServer_ScanRouter: "+ServerUrl);
        ShowProgress("Scaning in progress","Please wait...",false);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (ServerUrl,jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Log.d(TAG, "onResponse: "+jsonObject.toString());
                    // getString throws when "Response" is missing, which lands in the catch; a
                    // value other than Failed or Success only hides the progress and relabels the
                    // button.
                    String Response =jsonObject.getString("Response");
                    HideProgress();
                    // The button reads RESCAN after any outcome, including the catch and network
                    // error paths.
                    ScanButton.setText("RESCAN");
                    if(Response.compareTo("Failed")==0)
                    {
                        String Error =jsonObject.getString("Error");
                        // Only the exact text "Invalid Password" gets the settings button (code
                        // 1); any other error gets the plain alert.
                        if(Error.equals("Invalid Password"))
                        {
                            ShowAlert("Error : ",Error,1,"Change UserPassword");
                        }
                        else
                            ShowAlert("Error : ",Error);
                        Log.i(TAG,"Response Error:"+Error);
                    }
                    else if(Response.compareTo("Success")==0)
                    {
                        WiFiScanList=new ArrayList<>();
                        // A missing ScanedRouters array throws into the catch and leaves the
                        // previous list on screen; optString turns an entry without RName into a
                        // blank row instead of an exception.
                        JSONArray WifiArray=jsonObject.getJSONArray("ScanedRouters");
                        for(int i=0;i<WifiArray.length();i++)
                        {
                            String Rname=WifiArray.getJSONObject(i).optString("RName");
                            WiFiScanList.add(Rname);
                        }
                        ShowWiFiScanList();

                    }
                }catch (Exception e)
                {
                    Log.i(TAG, "Exception 93***********************");
                    HideProgress();
                    ScanButton.setText("RESCAN");
                }
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG,"Error :"+error.toString());
                HideProgress();
                ScanButton.setText("RESCAN");
            }
        });
        // 20000 ms timeout with 0 retries: a device that does not answer within 20 seconds gets
        // one attempt, then the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy cancel this request through cancelAll(this).
        jsonObjectRequest.setTag(this);
        NetWorkClass.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);

    }
    /**
     * Sends the chosen network's name and password along with the room's credentials. The outcome
     * sets RouterConfigStatus: a Failed answer, an exception or a network error give
     * ROUTERCONFIGIDEAL, Success with RouterIp gives ROUTERCONFIGSUCCESS_AND_ROUTER_IP_RECEIVED,
     * and Success without it gives ROUTERCONFIGSUCCESS_AND_ROUTER_IP_NOT_RECEIVED.
     */
    private void SendToServer_ConfigureRouter(String LocalIp, String LocalPort,
                                              String UserId, String UserPasswd,
                                              String WifiName,String WifiPasswd)
    {
        String CommandName="ConfigureRouter";
        String ServerUrl="http://"+LocalIp+":"+LocalPort+"/"+CommandName;
        Map<String, String> JsonObjectParameters = new HashMap<String, String>();
        JsonObjectParameters.put("UserId", UserId);
        JsonObjectParameters.put("UserPasswd",UserPasswd);
        JsonObjectParameters.put("RouterName",WifiName);
        JsonObjectParameters.put("RouterPasswd",WifiPasswd);


        JSONObject jsonObject = new JSONObject(JsonObjectParameters);
        Log.d(TAG, "SendToServer_ConfigureRouter: "+ServerUrl);
        ShowProgress("Device connecting to router","Please wait...",false);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (ServerUrl,jsonObject,new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Log.d(TAG, "onResponse: "+jsonObject.toString());
                            String Response =jsonObject.getString("Response");
                            if(Response.compareTo("Failed")==0)
                            {
                                String Error =jsonObject.getString("Error");
                                HideProgress();
                                Log.i(TAG,"Response Error:"+Error);
                                ShowAlert("Failed:",Error);
                                // Back to idle, so onResume takes neither branch.
                                RouterConfigStatus=ROUTERCONFIGIDEAL;
                            }
                            else if(Response.compareTo("Success")==0)
                            {
                                // With an IP in the answer, the details are saved and the user is
                                // sent toward Wi-Fi settings; the status set below makes onResume
                                // check the connected BSSID when the user comes back.
                                if(jsonObject.has("RouterIp"))
                                {
                                    String RouterIp =jsonObject.getString("RouterIp");
                                    // A missing RouterName throws here, before anything is saved,
                                    // and the catch resets the status to idle.
                                    String RouterName=jsonObject.getString("RouterName");
                                    SaveRouterDetailsInDB(RouterIp, jsonObject);

                                    OpenWiFiSettingsDialogue("Router Configuration Success.", "Connect to router: "+RouterName);
                                    Log.d(TAG, "onResponse: ");
                                    RouterConfigStatus=ROUTERCONFIGSUCCESS_AND_ROUTER_IP_RECEIVED;
                                    HideProgress();
                                }
                                else
                                {
                                    // The progress dialog stays up on this path. The status is set
                                    // before the broadcast request so a later TIME_OUT in
                                    // GotRouterIpCallBack sees it and hides the dialog.
                                    RouterConfigStatus=ROUTERCONFIGSUCCESS_AND_ROUTER_IP_NOT_RECEIVED;
                                    recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());
                                }
                            }
                        }catch (Exception e)
                        {
                            Log.i(TAG, "Exception 93***********************");
                            HideProgress();
                            ShowAlert("Router configuration","Failed.");
                            RouterConfigStatus=ROUTERCONFIGIDEAL;
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG,"Error :"+error.toString());
                HideProgress();
                ShowAlert("Router configuration","Failed.");
                RouterConfigStatus=ROUTERCONFIGIDEAL;
            }
        });
        // Same single 20-second attempt as the scan request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag(this);
        NetWorkClass.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Starts idle and is written only by the configure response handlers; onResume and
     * GotRouterIpCallBack read it.
     */
    int RouterConfigStatus=ROUTERCONFIGIDEAL;
    public static final int ROUTERCONFIGIDEAL=-1;
    public static final int ROUTERCONFIGSUCCESS_AND_ROUTER_IP_RECEIVED=1;
    public static final int ROUTERCONFIGSUCCESS_AND_ROUTER_IP_NOT_RECEIVED=2;

    /**
     * Left empty; the network list comes from the device's scan request, not from the phone's own
     * scan.
     */
    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> mScanResults) {
    }

    @Override
    public void ReceiverCallBackConnectionType(int ConnectionType) {
        Log.d(TAG, "WifiReceiverCallBack: Get the callback ");
        switch (ConnectionType)
        {
            case ConnectionReceiver.TYPE_NOT_CONNECTED:
                Log.d(TAG, "ReceiverCallBackConnectionType: All network are disabled.");
                ShowWarningMessage();
                break;
            case ConnectionReceiver.TYPE_WIFI:
                // Nothing changes unless the receiver confirms an actual Wi-Fi connection.
                if(recvConnType.IsConnectedToWifi()){
                    String WifiBssid=recvConnType.GetConnectedWifiBssid();
                    Log.d(TAG, "ReceiverCallBackConnectionType: WifiBssid="+
                            WifiBssid+ "CurrentRoom.GetDeviceBSSID="+CurrentRoom.GetDeviceBSSID());
                    // Case is ignored in both BSSID comparisons here, so identifiers that differ
                    // only in letter case count as equal.
                    if(WifiBssid.compareToIgnoreCase(CurrentRoom.GetDeviceBSSID())==0){
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to AP standalone mode.");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.STANDALONEMODE, CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.STANDALONEMODE);
                        HideWarningMessage();
                        Log.d(TAG, "ReceiverCallBackConnectionType: save standalone mode ");
                    }
                    else if(WifiBssid.equalsIgnoreCase(CurrentRoom.GetRouterId())){
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the router");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ROUTERMODE,CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ROUTERMODE);
                        ShowWarningMessage();
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved router mode");
                    }
                    else{
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the Internet(Other wifi)");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE, CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                        ShowWarningMessage();
                    }
                }
                break;
            case ConnectionReceiver.TYPE_MOBILE:
                // Unlike the Wi-Fi branch, this branch skips its work when no room was passed in.
                if(CurrentRoom!=null)
                {

                    sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE, CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId());
                    CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                    ShowWarningMessage();
                    Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                }
                break;
            default:break;
        }
    }

    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo wifiInfo, String intentAction) {
    }

    /**
     * Handles three cases. A null address is ignored. The "TIME_OUT" marker shows a failure only
     * while the status is still waiting for an IP, so a timeout after a completed or failed
     * configuration stays silent. Any other value is taken as the router's IP, saved with the JSON
     * details, and the activity is closed.
     */
    @Override
    public void GotRouterIpCallBack(String RouterIpAddr, org.json.JSONObject jsonObject) {
        Log.d(TAG, "GotRouterIpCallBack: got a call back and IP addr is:"+RouterIpAddr);


        if(RouterIpAddr==null)
        {
            Log.d(TAG, "GotRouterIpCallBack: ip is null");
            return;
        }
        // Checked before the value is used as an address, so the marker is never saved as an IP.
        if(RouterIpAddr.compareTo("TIME_OUT")==0){
            Log.d(TAG, "GotRouterIpCallBack: Thread TIME_OUT happened.");
            if(RouterConfigStatus==ROUTERCONFIGSUCCESS_AND_ROUTER_IP_NOT_RECEIVED) {
                HideProgress();
                ShowAlert("Router configuration","Failed.");
            }
            return;
        }
        // Router mode
        CurrentRoom.SetMode(RoomClass.ROUTERMODE);
        SaveRouterDetailsInDB(RouterIpAddr, jsonObject);
        // finish only schedules the activity's closing, so the log line below still runs.
        getActivity().finish();
        Log.d(TAG, "GotRouterIpCallBack: "+jsonObject.toString());
    }

    /**
     * When SettingsActivity returns RESULT_OK with a room, it replaces CurrentRoom, so later
     * requests use the edited credentials.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==SettingsActivity.RETURNFROMSETTINGSACTIVITY)
        {
            if(resultCode==Activity.RESULT_OK)
            {
                if( data.hasExtra("currentclickedroom"))
                    CurrentRoom = (RoomClass)data.getSerializableExtra("currentclickedroom");
            }
            else{
                Log.d(TAG, "onActivityResult: result code failed...");
            }
        }
    }

    //Wifi settings
    private void GoToWiFiSettings()
    {
        // Opens the system Wi-Fi settings; onResume runs again when the user returns.
        Intent GoWiFiSettings=new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(GoWiFiSettings);
    }
    android.support.v7.app.AlertDialog WiFiSettingsDialog;
    /**
     * Not cancelable, so only the SETTINGS and Cancel buttons close it; each one calls
     * HideWiFiSettingsDialogue after its own action.
     */
    private void OpenWiFiSettingsDialogue(String Title,String Message)
    {
        HideWiFiSettingsDialogue();
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());

        builder.setCancelable(false);
        builder.setTitle(Title);
        builder.setMessage(Message);

        builder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                GoToWiFiSettings();
                HideWiFiSettingsDialogue();
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        HideWiFiSettingsDialogue();
                    }
                });
        WiFiSettingsDialog = builder.create();
        WiFiSettingsDialog.show();
        Log.d(TAG, "ShowAlert: ********************************");
    }
    private void HideWiFiSettingsDialogue() {
        Log.d(TAG, "HideAlert:**************");
        if (WiFiSettingsDialog != null)
        {
            WiFiSettingsDialog.dismiss();
        }
    }
    //DB
    private void SaveRouterDetailsInDB(String RouterIp, JSONObject jsonObject){
        Log.d(TAG, "SaveRouterDetailsInDB: Router details saved successfully.");
        try {
            String RouterName =jsonObject.getString("RouterName");
            String RouterPasswd =jsonObject.getString("RouterPasswd");
            String RouterId =jsonObject.getString("RouterId");

            if(RouterId.compareToIgnoreCase(recvConnType.GetConnectedWifiBssid())!=0)
            {
                Log.d(TAG, "SaveRouterDetailsInDB: CRITICAL : connected wifi is not the router of the device*****" +
                        " impossible : Connected wifi BSSID:"+recvConnType.GetConnectedWifiBssid());
            }
            sDBRoom.SaveRouterNameAndPassword(CurrentRoom.GetHomeId(),
                    CurrentRoom.GetRoomId(),
                    RouterName,
                    RouterPasswd,
                    RouterId);
            // Stored apart from the name, password and id, because the IP comes either from the
            // configure answer or from the broadcast callback.
            sDBRoom.SaveRouterIp(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),RouterIp);
            CurrentRoom.SetRouterName(RouterName);
            CurrentRoom.SetRouterPasswd(RouterPasswd);
            CurrentRoom.SetRouterId(RouterId);
            CurrentRoom.SetRouterIp(RouterIp);

            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterName()="+CurrentRoom.GetRouterName());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterPasswd() set");
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterId()="+CurrentRoom.GetRouterId());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterIp()="+CurrentRoom.GetRouterIp());

        }
        catch (Exception e){
            Log.d(TAG, "SaveRouterDetailsInDB: Error :"+e.toString());
        }
    }

}
