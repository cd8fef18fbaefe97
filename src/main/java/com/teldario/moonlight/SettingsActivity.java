/*
 * Runs the settings screen for one room: it shows the room's stored account, router and network
 * values, lets the user save edited values to the local room database, and fetches and installs
 * firmware. The room arrives as a serializable intent extra and is kept in CurrentRoom, and the
 * updated object goes back to the caller as the activity result. Text watchers show a Save button
 * only after the user edits a field, and button clicks write the edited values to DBRoom and then
 * to CurrentRoom. A ConnectionReceiver, registered while the activity is resumed, reports network
 * changes that set the room's mode, and the firmware button uses that mode. Firmware actions are
 * two Volley JSON POSTs: a list request, then an update request once the user picks a version and
 * confirms.
 */
package com.teldario.moonlight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener, text watcher and connection-receiver callback, so each handler
 * below has to tell its source apart by view id or connection type.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher, ConnectionReceiver.ConnectionReceiverInterface {

    public static final String TAG = "SettingsActivity";
    /**
     * Not read anywhere in this class.
     */
    public static int RETURNFROMSETTINGSACTIVITY = 11;
    /**
     * The room being edited, shared by every handler. It is changed in place after database saves
     * and mode changes, and it is handed back in onBackPressed.
     */
    RoomClass CurrentRoom;
    Button RouterDetailsButtonObj;
    Button RemoteIpDetailsButtonObj;
    Button UserDetailsButtonObj;
    Button FirmwareUpdateObj;
    TextView SoftwareVersionTextViewObj;
    EditText SoftwareVersionEditTextObj;
    TextView UidTextViewObj;
    EditText UidEditTextObj;
    TextView UpasswdTextViewObj;
    EditText UpasswdEditTextObj;
    TextView RouterNameTextViewObj;
    EditText RouterNameEditTextObj;
    TextView RouterPasswdTextViewObj;
    EditText RouterPasswdEditTextObj;
    TextView RouterIpTextViewObj;
    EditText RouterIpEditTextObj;
    TextView RemotePortTextViewObj;
    EditText RemotePortEditTextObj;
    TextView StaticIpTextViewObj;
    EditText StaticIpEditTextObj;
    TextView UserShowErrorUserDetailsTextViewObj;
    TextView RouterShowErrorRouterDetailsTextViewObj;
    TextView RemoteShowErrorRemoteIpDetailsTextViewObj;
    private DBRoom dbRoom;
    /**
     * Firmware entries are appended to this list by each successful details response. The click
     * handler in ShowUpdateLists searches it to find the URI and description for the chosen
     * version.
     */
    ArrayList<FirmwareUpdateData> TotalUpdateList;
    /**
     * Holds only the dialog created by the five-argument ShowAlert, so that HideAlert can dismiss
     * it before another one opens. Dialogs from the two-argument overload are never stored here.
     */
    AlertDialog AlertDialog;
    private ConnectionReceiver recvConnType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Created here, but it only delivers callbacks between onResume and onPause, because those
        // methods register and unregister it.
        recvConnType = new ConnectionReceiver(getApplicationContext(), this);

        initViews();

        dbRoom =  new DBRoom(this);

        Intent intent =  getIntent();

        if (intent != null)
        {
            if (intent.hasExtra("currentclickedroom"))
            {
                // CurrentRoom is set only when this extra is present. onStart, onClick and
                // onBackPressed read it without a null check, so the launching intent must carry
                // the extra.
                CurrentRoom = (RoomClass)intent.getSerializableExtra("currentclickedroom");
            }
        }

        TotalUpdateList = new ArrayList<>();

        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initViews() {

        setTitle("Edit Settings");

        SoftwareVersionTextViewObj = findViewById(R.id.SoftWareVersionTextView);
        SoftwareVersionEditTextObj = findViewById(R.id.SoftWareVersionEditText);
        UidTextViewObj = findViewById(R.id.UidTextView);

        UidEditTextObj =findViewById(R.id.UidEditText);
        UpasswdTextViewObj  =findViewById(R.id.UpasswdTextView);
        UpasswdEditTextObj = findViewById(R.id.UpasswdEditText);
        UserShowErrorUserDetailsTextViewObj = findViewById(R.id.UserShowErrorUserDetailsTextView);
        UserDetailsButtonObj =  findViewById(R.id.UserDetailsButton);

        RouterNameTextViewObj = findViewById(R.id.RouterNameTextView);
        RouterNameEditTextObj =  findViewById(R.id.RouterNameEditText);
        RouterPasswdTextViewObj = findViewById(R.id.RouterPasswdTextView);
        RouterPasswdEditTextObj = findViewById(R.id.RouterPasswdEditText);
        RouterShowErrorRouterDetailsTextViewObj = findViewById(R.id.RouterShowErrorRouterDetailsTextView);
        RouterDetailsButtonObj = findViewById(R.id.RouterDetailsButton);


        RouterIpTextViewObj = findViewById(R.id.RouterIpTextView);
        RouterIpEditTextObj = findViewById(R.id.RouterIpEditText);
        StaticIpTextViewObj = findViewById(R.id.StaticIpTextView);
        StaticIpEditTextObj =  findViewById(R.id.StaticIpEditText);
        RemotePortTextViewObj = findViewById(R.id.RemotePortTextView);
        RemotePortEditTextObj = findViewById(R.id.RemotePortEditText);
        RemoteShowErrorRemoteIpDetailsTextViewObj = findViewById(R.id.RemoteShowErrorRemoteIpDetailsTextView);
        RemoteIpDetailsButtonObj = findViewById(R.id.RemoteIpDetailsButton);

        FirmwareUpdateObj = findViewById(R.id.FirmwareUpdate);

        // Software version and user id are shown read-only. UserDetailsButton therefore saves the
        // room's existing user id together with the new password.
        SoftwareVersionEditTextObj.setEnabled(false);
        UidEditTextObj.setEnabled(false);

        // The activity watches every editable field, but afterTextChanged reacts only to the field
        // that currently has focus.
        UidEditTextObj.addTextChangedListener(this);
        UpasswdEditTextObj.addTextChangedListener(this);

        RouterNameEditTextObj.addTextChangedListener(this);
        RouterPasswdEditTextObj.addTextChangedListener(this);
        RouterIpEditTextObj.addTextChangedListener(this);

        StaticIpEditTextObj.addTextChangedListener(this);
        RemotePortEditTextObj.addTextChangedListener(this);

        UserDetailsButtonObj.setOnClickListener(this);
        RouterDetailsButtonObj.setOnClickListener(this);
        RemoteIpDetailsButtonObj.setOnClickListener(this);

        FirmwareUpdateObj.setOnClickListener(this);

        // Error labels and Save buttons start hidden, and a Save button appears only when an edit
        // to a focused field leaves it non-empty.
        UserShowErrorUserDetailsTextViewObj.setVisibility(View.GONE);

        RouterShowErrorRouterDetailsTextViewObj.setVisibility(View.GONE);

        RemoteShowErrorRemoteIpDetailsTextViewObj.setVisibility(View.GONE);

        UserDetailsButtonObj.setVisibility(View.GONE);

        RouterDetailsButtonObj.setVisibility(View.GONE);

        RemoteIpDetailsButtonObj.setVisibility(View.GONE);

        // Static IP and remote port settings are hidden.
        StaticIpTextViewObj.setVisibility(View.GONE);
        StaticIpEditTextObj.setVisibility(View.GONE);
        RemotePortTextViewObj.setVisibility(View.GONE);
        RemotePortEditTextObj.setVisibility(View.GONE);
        RemoteShowErrorRemoteIpDetailsTextViewObj.setVisibility(View.GONE);
        RemoteIpDetailsButtonObj.setVisibility(View.GONE);

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Runs on every start, so all fields are refilled from CurrentRoom. Text typed but not
        // saved through a button is replaced when the activity becomes visible again. These
        // setText calls also fire afterTextChanged.
        SoftwareVersionEditTextObj.setText(CurrentRoom.GetSoftwareVersion());

        UidEditTextObj.setText(CurrentRoom.GetUserId());
        UpasswdEditTextObj.setText(CurrentRoom.GetUserPasswd());

        RouterNameEditTextObj.setText(CurrentRoom.GetRouterName());
        RouterPasswdEditTextObj.setText(CurrentRoom.GetRouterPasswd());

        // Router IP is filled only when one is known. Otherwise the field keeps whatever text it
        // already had.
        if (CurrentRoom.GetRouterIp() != null)
        {
            RouterIpEditTextObj.setText(CurrentRoom.GetRouterIp());

        }

        StaticIpEditTextObj.setText(CurrentRoom.GetStaticIp());
        RemotePortEditTextObj.setText(CurrentRoom.GetRemotePort());

        Log.d(TAG,"onStart: OnlineModeActivity *******************");
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow returns the room through the same path as Back. Execution then falls
            // through to the superclass handler.
            case android.R.id.home:
                // the Up button acts like the back button
                this.onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed()
    {
        // Reuses the launching intent as the result, and the "currentclickedroom" extra now holds
        // the possibly edited CurrentRoom. The result must be set before super.onBackPressed
        // finishes the activity, or the caller would not receive it.
        Intent intent= getIntent();
        intent.putExtra("currentclickedroom",CurrentRoom);

        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Asks the system to rebuild the options menu after each edit.
        supportInvalidateOptionsMenu();

        // Focus decides which Save button reacts to an edit. An edit to a field without focus,
        // such as a programmatic setText in onStart, changes no button unless that field is
        // focused.
        View view = getCurrentFocus();


        if (view != null){
            switch (view.getId()){
                case R.id.UpasswdEditText:
                    if (UpasswdEditTextObj.getText().toString().length() > 0)
                    {
                        UserDetailsButtonObj.setVisibility(View.VISIBLE);
                    }
                    else{
                        UserDetailsButtonObj.setVisibility(View.GONE);
                    }
                    break;
                // All three router fields control one button, and only the focused field's length
                // decides. For example, clearing RouterIp while RouterName still has text hides
                // the router Save button.
                case R.id.RouterNameEditText:
                    if (RouterNameEditTextObj.getText().toString().length() > 0)
                    {
                        RouterDetailsButtonObj.setVisibility(View.VISIBLE);
                    }
                    else{
                        RouterDetailsButtonObj.setVisibility(View.GONE);
                    }
                    break;
                case R.id.RouterPasswdEditText:
                    if (RouterPasswdEditTextObj.getText().toString().length() > 0)
                    {
                        RouterDetailsButtonObj.setVisibility(View.VISIBLE);
                    }
                    else{
                        RouterDetailsButtonObj.setVisibility(View.GONE);
                    }
                    break;
                case R.id.RouterIpEditText:
                    if (RouterIpEditTextObj.getText().toString().length() > 0)
                    {
                        RouterDetailsButtonObj.setVisibility(View.VISIBLE);
                    }
                    else{
                        RouterDetailsButtonObj.setVisibility(View.GONE);
                    }
                    break;
                // For the static IP and remote port fields, both branches keep the remote Save
                // button hidden, whatever the length of the text.
                case R.id.StaticIpEditText:
                    if (StaticIpEditTextObj.getText().toString().length() > 0)
                    {
                        RemoteIpDetailsButtonObj.setVisibility(View.GONE);
                    }
                    else{
                        RemoteIpDetailsButtonObj.setVisibility(View.GONE);
                    }
                    break;
                case R.id.RemotePortEditText:
                    if (RemotePortEditTextObj.getText().toString().length() > 0)
                    {
                        RemoteIpDetailsButtonObj.setVisibility(View.GONE);
                    }
                    else{
                        RemoteIpDetailsButtonObj.setVisibility(View.GONE);
                    }
                    break;

            }
        }


    }

    @Override
    public void onClick(View v) {


        switch (v.getId())
        {
            case R.id.RouterDetailsButton:
                // Saves the router name and password under the room's existing router id. A
                // non-zero result from DBRoom counts as success, and only then is the in-memory
                // room updated.
                if (dbRoom.SaveRouterNameAndPassword(CurrentRoom.GetHomeId(),
                        CurrentRoom.GetRoomId(),RouterNameEditTextObj.getText().toString(),
                        RouterPasswdEditTextObj.getText().toString(),CurrentRoom.GetRouterId()) != 0)
                {
                    CurrentRoom.SetRouterName(RouterNameEditTextObj.getText().toString());
                    CurrentRoom.SetRouterPasswd(RouterPasswdEditTextObj.getText().toString());
                    ShowAlert("Router Details ","Saved Successfully");

                }
                else{
                    ShowAlert("Router Details ","Saved failed.");

                }
                // The router IP is saved as a second, separate step that runs whatever the first
                // save returned. It shows no alert of its own, and CurrentRoom takes the new IP
                // only on a non-zero result.
                if (dbRoom.SaveRouterIp(CurrentRoom.GetHomeId(),
                        CurrentRoom.GetRoomId(),RouterIpEditTextObj.getText().toString()) != 0)
                {
                    CurrentRoom.SetRouterIp(RouterIpEditTextObj.getText().toString());

                }

                break;
            // Only the password comes from the edit field; the user id is the room's current
            // value.
            case R.id.UserDetailsButton:
                //update the details into the Objects and database.
                if (dbRoom.SaveUserIdAndPassword(CurrentRoom.GetHomeId(),
                        CurrentRoom.GetRoomId(),CurrentRoom.GetUserId(),
                        UpasswdEditTextObj.getText().toString()) != 0)
                {
                    CurrentRoom.SetUserPasswd(UpasswdEditTextObj.getText().toString());
                    ShowAlert("User Id And Password ","Saved Successfully");

                }
                else{
                    ShowAlert("User Id And Password ","Saved failed.");

                }

                break;
            case R.id.RemoteIpDetailsButton:
                if (dbRoom.SaveStaticIPandPort(CurrentRoom.GetHomeId(),
                        CurrentRoom.GetRoomId(),StaticIpEditTextObj.getText().toString(),
                        RemotePortEditTextObj.getText().toString()) != 0)
                {
                    CurrentRoom.SetStaticIp(StaticIpEditTextObj.getText().toString());
                    CurrentRoom.SetRemotePort(RemotePortEditTextObj.getText().toString());
                    ShowAlert("Static Ip Address And Port ","Saved Successfully");

                }
                else{
                    ShowAlert("Static Ip Address And Port ","Saved failed.");

                }
                break;

            // Only ROUTERMODE starts a request. STANDALONEMODE and ONLINEMODE show an explanation,
            // and any other mode value does nothing.
            case R.id.FirmwareUpdate:

                //send a post request to server to retrieve firmware details
                // mode 1: device access point, 3: other network, 2: device router
                if(CurrentRoom.GetMode() == RoomClass.STANDALONEMODE)
                {
                    ShowAlert("Device is offline:", "Connect the device to internet.");
                }else if (CurrentRoom.GetMode() == RoomClass.ONLINEMODE)
                {
                    ShowAlert("Security Alert:", "Update allowed only in your home netwok.Connect to your device router.");
                }
                else if (CurrentRoom.GetMode() == RoomClass.ROUTERMODE)
                {
                    // The firmware list is requested from the room's static IP and remote port.
                    // These values are passed as the method's RouterIp and Port parameters.
                    SendToServerGetAllFirmWareUpdateDetails(CurrentRoom.GetStaticIp(),
                            CurrentRoom.GetRemotePort(),CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());


                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper that was opened in onCreate.
        dbRoom.close();

    }

    /**
     * Shows a dialog with a custom cyan title. When PositiveButton is above zero, a button
     * labelled PositiveText is added. A value of 1 makes that button start the firmware update
     * with Data as the URI suffix; any other positive value only closes the dialog. The dialog is
     * kept in the AlertDialog field.
     */
    private void ShowAlert(String setTitle,String setMessage, int PositiveButton, String PositiveText, String Data) {
        // Dismisses the dialog kept from the previous call, so that only one dialog from this
        // overload is open at a time.
        HideAlert();


        TextView title= new TextView(getApplicationContext());

        title.setText(setTitle);
        title.setPadding(20,30,20,30);
        title.setTextSize(20);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCustomTitle(title);
        alertDialogBuilder.setMessage(setMessage);

        if (PositiveButton > 0)
        {
        alertDialogBuilder.setPositiveButton(PositiveText,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();

                // start the firmware update with the selected uri
                if (PositiveButton == 1)
                {
                    // The update request goes to the router IP and local port, and the full
                    // firmware URI is the static IP followed by Data. For example, a static IP of
                    // "host" and Data of "/fw.bin" give "host/fw.bin".
                    SendToServerFirmWareUpdate(CurrentRoom.GetRouterIp(),
                            CurrentRoom.GetLocalPort(),CurrentRoom.GetUserId(),
                            CurrentRoom.GetUserPasswd(), CurrentRoom.GetStaticIp()+Data);

                    Log.d(TAG, "onClick: Uri :"+CurrentRoom.GetStaticIp()+Data);
                }
            }
        });
        }
        // Stored in the field rather than a local variable, so that HideAlert can dismiss this
        // dialog later.
        AlertDialog = alertDialogBuilder.create();
        // show alert
        AlertDialog.show();

    }

    /**
     * Shows a message dialog with the same styled title. The dialog is not stored, so HideAlert
     * cannot dismiss it, and several of these can be open at once.
     */
    private void ShowAlert(String setTitle,String setMessage) {

        TextView title= new TextView(getApplicationContext());

        title.setText(setTitle);
        title.setPadding(20,30,20,30);
        title.setTextSize(20);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCustomTitle(title);
        alertDialogBuilder.setMessage(setMessage);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();

    }

    private void HideAlert() {
        if (AlertDialog != null)
        {
            AlertDialog.dismiss();
        }
    }

    /**
     * Lists the version strings from the server as tappable dialog items. Version[id] is the label
     * the user tapped.
     */
    private void ShowUpdateLists(CharSequence[] Version) {

        TextView title= new TextView(getApplicationContext());

        title.setText("SELECT FIRMWARE VERSION");
        title.setPadding(20,30,20,30);
        title.setTextSize(20);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCustomTitle(title);

        // set list
        alertDialogBuilder.setItems(Version, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Every entry in TotalUpdateList whose version is the same object as the tapped
                // label (compared with ==) opens a confirmation dialog. The dialog shows that
                // entry's description and has an Update button that passes the entry's URI as
                // Data.
                for(int i = 0; i < TotalUpdateList.size(); i++)
                {
                    if(TotalUpdateList.get(i).GetVersion() == Version[id])
                    {
                        String Uri = TotalUpdateList.get(i).GetUri();
                        String Msg = TotalUpdateList.get(i).GetDetails();

                        ShowAlert("FIRMWARE VERSION:  "+String.valueOf(Version[id]), Msg, 1,
                                "Update", Uri);

                    }
                }
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }


    /**
     * Posts the user credentials and the URL-encoded firmware URI to the device's /FirmwareUpdate
     * endpoint. The outcome is reported in an alert on a Success or Failed reply, or in a "Network
     * Error" toast when the request fails.
     */
    public void SendToServerFirmWareUpdate(String RouterIp,String Port,
                                             String UserId,String Passwd,String Uri)
    {

        String url = "http://"+ RouterIp +":"+ Port +"/FirmwareUpdate";


        // prepare the Request
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("UserId",UserId);
        params.put("UserPasswd",Passwd);
        // convert the details to json.
        JSONObject jasonobj = new JSONObject(params);

        try{
            // URL-encodes the URI, so "/" and ":" become percent escapes before it is sent. If
            // encoding throws, the key is left out, and the log line below prints an empty string
            // because optString returns "" for a missing key.
            jasonobj.put("UpdateUrl", URLEncoder.encode(Uri,"UTF-8"));
        }catch (Exception e)
        {
            Log.d(TAG, "SendToServerFirmWareUpdate: "+e);
        }


        Log.d(TAG, "SendToServerFirmWareUpdate: "+jasonobj.optString("UpdateUrl"));



        // Passing a JSON body to this constructor makes Volley send a POST. The listeners run on
        // the main thread, which is why they can show dialogs and toasts directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url,jasonobj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "*************************************");

                        try {
                            Log.i(TAG,response.toString());
                            // The server replies with a "Response" of "Failed" (plus "Error") or
                            // "Success" (plus "Msg"). Any other value is only logged. A missing
                            // key throws into the outer catch, which logs and shows nothing to the
                            // user.
                            String Result = response.getString("Response");

                            if (Result.compareTo("Failed") == 0)
                            {
                                String Errormsg = response.getString("Error");

                                Log.i(TAG,"Response Error:"+Errormsg);
                                ShowAlert("Failed : ",Errormsg);
                            }
                            else if (Result.compareTo("Success") == 0)
                            {
                                try {
                                    String Msg= response.getString("Msg");

                                    ShowAlert("FirmwareUpdate",Msg);

                                }catch (Exception e)
                                {
                                    e.printStackTrace();


                                }
                            }
                            else
                            {
                                Log.i(TAG,"Wrong Response");
                            }
                        }catch (Exception e)
                        {
                            Log.i(TAG,"Exception 93***********************");
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG,"Error :" + error.toString());
                        Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();

                    }
                });

        // Uses a 30,000 ms timeout with zero retries, so each request is tried once before the
        // error listener runs.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Uses the shared queue from NetWorkClass, built with the application context so that it
        // does not hold a reference to this activity.
        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }
    /**
     * Posts the user credentials to /GetFirmwareUpdateDetails. On "Success" it reads the
     * Total_FirmwareUpdates array, appends each entry to TotalUpdateList and opens the version
     * picker.
     */
    public void SendToServerGetAllFirmWareUpdateDetails(String RouterIp,String Port,
                                                        String UserId,String Passwd)
    {

        String url = "http://"+ RouterIp +":"+ Port +"/GetFirmwareUpdateDetails";


        // prepare the Request
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("UserId",UserId);
        params.put("UserPasswd",Passwd);
        // convert the details to json.
        JSONObject jasonobj = new JSONObject(params);


        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url,jasonobj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "*************************************");

                        try {
                            Log.i(TAG,response.toString());

                            String Result = response.getString("Response");
                            if (Result.compareTo("Failed") == 0)
                            {
                                String Errormsg = response.getString("Error");

                                Log.i(TAG,"Response Error:"+Errormsg);
                                ShowAlert("Failed : ",Errormsg);
                            }else if (Result.compareTo("Success") == 0)
                            {
                                // Each array element supplies Version, Uri and Description. A
                                // missing field becomes "" through optString, while a missing
                                // array throws and no picker is shown.
                                JSONArray array = response.getJSONArray("Total_FirmwareUpdates");
                                CharSequence[] Version = new CharSequence[array.length()];

                                for(int i=0; i<array.length();i++)
                                {
                                    JSONObject jasonobj = array.getJSONObject(i);

                                    String TempVer = jasonobj.optString("Version");
                                    // Each double-quote character in the URI is replaced with a
                                    // space. For example, "\"a\"" becomes " a ".
                                    String TempUri = jasonobj.optString("Uri").replaceAll("\"", " ");
                                    String TempDetails = jasonobj.optString("Description");

                                    FirmwareUpdateData obj =  new FirmwareUpdateData(TempVer,TempUri,TempDetails);

                                    TotalUpdateList.add(obj);

                                    // Version[i] lines up with array element i, so the picker
                                    // shows versions in server order.
                                    Version[i] = TempVer;
                                }

                                // show the firmware update details.
                                ShowUpdateLists(Version);

                            }else
                            {
                                Log.i(TAG,"Wrong Response");
                            }
                        }catch (Exception e)
                        {
                            Log.i(TAG,"Exception 93***********************");
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG,"Error :" + error.toString());
                        Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();

                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //register to the receiver
        recvConnType.RegisterReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister from the receiver
        recvConnType.UnRegisterReceiver();
    }

    @Override
    public void ReceiverCallBackConnectionType(int ConnectionType) {
        Log.d(TAG, "WifiReceiverCallBack: Get the callback ");

        // TYPE_MOBILE always records ONLINEMODE. TYPE_WIFI picks the mode from the connected
        // BSSID. Each new mode is written both to the database and to CurrentRoom.
        switch (ConnectionType)
        {
            case ConnectionReceiver.TYPE_MOBILE:
                try {

                    if (CurrentRoom != null) {
                        dbRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE,
                                CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case ConnectionReceiver.TYPE_WIFI:
                if (CurrentRoom != null)
                {
                    // A TYPE_WIFI callback changes nothing unless the receiver also reports an
                    // active Wi-Fi connection.
                    if (recvConnType.IsConnectedToWifi())
                    {
                        String bssid = recvConnType.GetConnectedWifiBssid();

                        // A BSSID equal to the device's own access point means standalone mode.
                        // The method returns early here, so no router-IP broadcast is sent in this
                        // case.
                        if (bssid.compareToIgnoreCase(CurrentRoom.GetDeviceBSSID()) == 0) {
                            Log.d(TAG, "ReceiverCallBackConnectionType: " +
                                    "connected to AP standalone mode.");
                            CurrentRoom.SetMode(RoomClass.STANDALONEMODE);
                            dbRoom.setOnlineModByHomeIdAndRoomId(RoomClass.STANDALONEMODE,
                                    CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                            return;

                        }
                        else if (bssid.equalsIgnoreCase(CurrentRoom.GetRouterId()))
                        {
                            // A BSSID equal to the stored router id means router mode. The
                            // broadcast asks for the device's router IP, and the answer arrives
                            // through GotRouterIpCallBack.
                            Log.d(TAG, "ReceiverCallBackConnectionType: " +
                                    "connected to the router");
                            dbRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ROUTERMODE,
                                    CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                            CurrentRoom.SetMode(RoomClass.ROUTERMODE);
                            Log.d(TAG, "ReceiverCallBackConnectionType: saved router mode");
                            recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),
                                    CurrentRoom.GetUserPasswd());
                        }
                        else
                        {
                            // Any other Wi-Fi counts as online mode, and the router IP is still
                            // requested. A reply can later switch the room to router mode through
                            // GotRouterIpCallBack.
                            Log.d(TAG, "ReceiverCallBackConnectionType: " +
                                    "connected to the Internet(Other wifi)");
                            dbRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE,
                                    CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                            CurrentRoom.SetMode(RoomClass.ONLINEMODE);

                            recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),
                                    CurrentRoom.GetUserPasswd());

                            Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> results) {

    }

    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo connectedWifi, String intentAction) {

    }

    @Override
    public void GotRouterIpCallBack(String RouterIp, JSONObject aResult) {
        // A null result only logs. A null RouterIp returns silently. The string "TIME_OUT" means
        // no device answered. Any other value is taken to be the router IP.
        if (aResult != null) {
            Log.d(TAG, "GotRouterIpCallBack: " + RouterIp);

            //Check for return errors.
            if (RouterIp == null) {
                return;
            }

            if (RouterIp.compareTo("TIME_OUT") == 0) {
                // After a timeout, the mode falls back to ONLINEMODE in memory only when the room
                // has no router id or the connected BSSID differs from it. On the router network
                // the current mode is kept. The fallback is not written to the database.
                if (CurrentRoom.GetRouterId() == null || CurrentRoom.GetRouterId().compareToIgnoreCase(
                        recvConnType.GetConnectedWifiBssid()) != 0) {
                    //No answer and the connected wifi is not the device router.

                    // set mode online --- to allow the user to correct the router details.
                    CurrentRoom.SetMode(RoomClass.ONLINEMODE);

                }
            } else {
                Log.d(TAG, "GotRouterIpCallBack: " + RouterIp);

                // the router answered: set router mode and save in db
                CurrentRoom.SetMode(RoomClass.ROUTERMODE);
                // Router mode is set only on CurrentRoom. SaveRouterDetailsInDB persists the
                // router details but not the mode.
                SaveRouterDetailsInDB(RouterIp, aResult);

            }
            Log.d(TAG, "GotRouterIpCallBack: " + RouterIp);

        } else {
            Log.d(TAG, "GotRouterIpCallBack:  Response is null");
        }
    }

    // Saves the router details in the DB and in the room object.
    private void SaveRouterDetailsInDB(String routerIp, JSONObject aResult) {
        Log.d(TAG, "SaveRouterDetailsInDB: Router details saved successfully." );
        String RouterName, RouterPasswd, RouterId;
        // All three fields are read before anything is saved, so a missing key throws
        // JSONException and nothing is written to the database or to CurrentRoom.
        try {
            RouterName = aResult.getString("RouterName");
            RouterPasswd = aResult.getString("RouterPasswd");
            RouterId = aResult.getString("RouterId");

            //Check that the details came from the router we are connected to.
            if (RouterId.compareToIgnoreCase(
                    recvConnType.GetConnectedWifiBssid()) != 0) {
                // A router id that differs from the connected BSSID is only logged, and the
                // details below are still saved.
                Log.d(TAG, "SaveRouterDetailsInDB: " +
                        "CRITICAL : connected wifi is not the router of the device***** impossible");

            }

            // The database results are ignored here, and CurrentRoom is updated whatever these
            // saves return.
            dbRoom.SaveRouterNameAndPassword(CurrentRoom.GetHomeId(),
                    CurrentRoom.GetRoomId(), RouterName, RouterPasswd, RouterId);
            dbRoom.SaveRouterIp(CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId(), routerIp);

            // Save the details in the room object.
            CurrentRoom.SetRouterName(RouterName);
            CurrentRoom.SetRouterPasswd(RouterPasswd);
            CurrentRoom.SetRouterId(RouterId);
            CurrentRoom.SetRouterIp(routerIp);

            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterName()=" +
                    CurrentRoom.GetRouterName());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom router password updated");
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterId()=" +
                    CurrentRoom.GetRouterId());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterIp()=" +
                    CurrentRoom.GetRouterIp());

        } catch (Exception e) {
            Log.d(TAG, "SaveRouterDetailsInDB: Error :" + e.toString());
        }


    }

}
