/*
 * Shows a room's user id and password and lets the user change the password on the device over
 * HTTP, while tracking which connection mode applies to that room. The room comes from the hosting
 * activity's intent; onCreateView builds the connection receiver and database helper, onResume
 * registers the receiver and fills the fields, and onPause unregisters it. Connection-type
 * callbacks pick a mode (mobile or foreign Wi-Fi gives online, the device's own access point gives
 * standalone, the known router gives router mode), store it in the database and mirror it on
 * CurrentRoom. Router and foreign Wi-Fi also start an IP broadcast whose answer arrives in
 * GotRouterIpCallBack, which saves the router details. The Change button validates the new
 * password, posts it, and only on a success reply stores it.
 */
package com.teldario.moonlight;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserpasswordFragement extends Fragment implements View.OnClickListener, View.OnLongClickListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConnectionReceiver.ConnectionReceiverInterface {
    public static final String TAG="UserpasswordFragement";
    /**
     * Holds this fragment itself, handed to ConnectionReceiver so its callbacks come back to the
     * methods below.
     */
    ConnectionReceiver.ConnectionReceiverInterface ConnInterface;
    EditText UidEditText;
    EditText PasswdEditText;
    EditText NewPasswordEditText,RenewPasswordEditText;
    /**
     * Stays null if the intent lacks the extra. Every database write below is followed by the
     * matching setter here, so the in-memory room keeps pace with its stored row.
     */
    RoomClass CurrentRoom;

    View UserPasswordParentview;
    /**
     * Last alert shown, kept so HideAlert can dismiss it before a new one is built; at most one
     * alert from this fragment is on screen.
     */
    android.app.AlertDialog AlertDialog;
    /**
     * Last progress dialog, kept for the same reason so HideProgress can close it from the request
     * callbacks.
     */
    ProgressDialog ProgressDialog;

    private DBRoom sDBRoom;
    Button ChangeButton;
    ConnectionReceiver  recvConnType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ConnInterface= this;
        // Built here but only registered in onResume, so no callbacks arrive before the view and
        // fields exist.
        recvConnType = new ConnectionReceiver(getContext(),ConnInterface);

        // The room is read from the hosting activity's intent, not from fragment arguments, so any
        // activity hosting this fragment must carry "currentclickedroom".
        Intent intent = getActivity().getIntent();
        if(intent!= null)
        {
            if(intent.hasExtra("currentclickedroom"))
            {
                CurrentRoom = (RoomClass)intent.getSerializableExtra("currentclickedroom");
            }
        }

        // Opened on each view creation and closed in onDestroy.
        sDBRoom = new DBRoom(getContext());
        UserPasswordParentview = inflater.inflate(R.layout.userpasswordfragement,container,false);
        Init();
        return  UserPasswordParentview;
    }

    /**
     * Must run after inflation because every lookup goes through UserPasswordParentview.
     */
    private void Init()
    {
        UidEditText = (EditText)UserPasswordParentview.findViewById(R.id.UidEditText);
        PasswdEditText = (EditText)UserPasswordParentview.findViewById(R.id.PasswdEditText);
        NewPasswordEditText =(EditText)UserPasswordParentview.findViewById(R.id.NewPasswdEditText);
        RenewPasswordEditText =(EditText)UserPasswordParentview.findViewById(R.id.ReNewPasswdEditText);

        ChangeButton = (Button)UserPasswordParentview.findViewById(R.id.Change);
        ChangeButton.setOnClickListener(this);
        // The user id is shown but cannot be edited; onClick takes the user id from CurrentRoom,
        // not from this field.
        UidEditText.setEnabled(false);
    }


    /**
     * Runs from onResume, so the fields reflect the room object each time the fragment comes back,
     * including a password set by a successful change.
     */
    void ShowUserIdAndPassword()
    {
        if(CurrentRoom != null)
        {
            UidEditText.setText(CurrentRoom.GetUserId());
            PasswdEditText.setText(CurrentRoom.GetUserPasswd());
        }
        else
        {
            Log.d(TAG, "CRITICAL ERROR: ShowUserIdAndPassword: CurrentRoom is null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sDBRoom.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so connection callbacks only reach this
        // fragment between resume and pause.
        recvConnType.UnRegisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        recvConnType.RegisterReceiver();
        ShowUserIdAndPassword();
    }

    /**
     * Scan and Wi-Fi state callbacks are ignored here; only the connection type and router IP
     * callbacks act.
     */
    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> scanResults) {

    }

    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo wifi, String intentAction) {

    }

    /**
     * Any type other than mobile or Wi-Fi falls out of the switch with no change to the stored
     * mode.
     */
    @Override
    public void ReceiverCallBackConnectionType(int type) {
        Log.d(TAG, "WifiReceiverCallBack: Get the callback ");
        switch (type)
        {
            case ConnectionReceiver.TYPE_MOBILE: // mobile data
                if(CurrentRoom != null)
                {
                    sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE,CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId());
                    CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                    Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE TYPE_MOBILE*****");
                }
                break;
            case ConnectionReceiver.TYPE_WIFI: // wifi
                // A Wi-Fi callback while not actually connected changes nothing.
                if(recvConnType.IsConnectedToWifi())
                {
                    String CurrentBssid = recvConnType.GetConnectedWifiBssid();
                    Log.d(TAG, "ReceiverCallBackConnectionType: WifiBssid="+CurrentBssid +"CurrentRoom.GetDeviceBSSID="+CurrentRoom.GetDeviceBSSID());
                    // A case-insensitive match with the device BSSID means the phone has joined
                    // the device's own access point, so standalone mode is stored and no IP
                    // broadcast is sent.
                    if(CurrentBssid.compareToIgnoreCase(CurrentRoom.GetDeviceBSSID()) == 0)
                    {
                        // for standalone mode
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to AP standalone mode.");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.STANDALONEMODE,CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.STANDALONEMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: save standalone mode ");


                    }
                    else
                    if(CurrentBssid.equalsIgnoreCase(CurrentRoom.GetRouterId()))
                    {
                        // for router mode
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the router");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ROUTERMODE,CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ROUTERMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved router mode");
                        // Broadcasts with the room's credentials to find the device's address on
                        // this network; the result comes back through GotRouterIpCallBack.
                        recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());
                    }
                    else
                    {
                        // Any other Wi-Fi counts as online mode, yet the broadcast still runs so
                        // that the device can be found if it is on this network.
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the Internet(Other wifi)");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE,CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE wifi*****");
                        recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd());
                    }

                }
                break;
        }
    }

    @Override
    public void GotRouterIpCallBack(String IP,org.json.JSONObject info)
    {
        Log.d(TAG, "GotRouterIpCallBack: got a call back and IP addr is:"+IP);
        // A null IP or the string "TIME_OUT" means no answer came back; the method returns with
        // the room and database unchanged.
        if(IP == null)
        {
            Log.d(TAG, "GotRouterIpCallBack: ip is null");
            return;
        }
        if(IP.compareTo("TIME_OUT") == 0)
        {
            Log.d(TAG, "GotRouterIpCallBack: Thread TIME_OUT happened.");
            return;
        }

        // Router mode is set only on the in-memory room here; the stored mode stays as
        // ReceiverCallBackConnectionType wrote it, for example ONLINEMODE after the foreign Wi-Fi
        // path.
        CurrentRoom.SetMode(RoomClass.ROUTERMODE);
        SaveRouterDetailsInDB(IP,info);
        Log.d(TAG, "GotRouterIpCallBack: RouterId="+info.optString("RouterId"));
    }


    /**
     * getString throws if RouterName, RouterPasswd or RouterId is missing; the catch below only
     * logs it, so nothing is saved and the room keeps its old router values.
     */
    private void SaveRouterDetailsInDB(String IP, org.json.JSONObject info)
    {
        Log.d(TAG, "SaveRouterDetailsInDB: Router details saved successfully.");
        try {
            String RouterName = info.getString("RouterName");
            String RouterPasswd = info.getString("RouterPasswd");
            String RouterBssid = info.getString("RouterId");
            // A mismatch with the connected BSSID is only logged; the details are saved
            // regardless.
            if( RouterBssid.compareToIgnoreCase(recvConnType.GetConnectedWifiBssid()) != 0)
            {
                Log.d(TAG, "SaveRouterDetailsInDB: CRITICAL : connected wifi is not the router of the device***** impossible : Connected wifi BSSID:"+ recvConnType.GetConnectedWifiBssid());
            }
            // Database writes come before the setters, so if either save throws, the room object
            // keeps its old values; a throw from SaveRouterIp leaves the name, password and id
            // already stored.
            sDBRoom.SaveRouterNameAndPassword(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),RouterName,RouterPasswd,RouterBssid);
            sDBRoom.SaveRouterIp(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),IP);
            CurrentRoom.SetRouterName(RouterName);
            CurrentRoom.SetRouterPasswd(RouterPasswd);
            CurrentRoom.SetRouterId(RouterBssid);
            CurrentRoom.SetRouterIp(IP);
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterName()="+CurrentRoom.GetRouterName());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterPasswd() updated");
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterId()="+CurrentRoom.GetRouterId());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterIp()="+CurrentRoom.GetRouterIp());
        }catch (Exception e)
        {
            Log.d(TAG, "SaveRouterDetailsInDB: Error :"+e.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.Change)
        {
            // Both fields may hold up to 30 characters; 31 in either one shows the warning. Empty
            // fields pass this check.
            if(NewPasswordEditText.length()<=30 && RenewPasswordEditText.length() <=30)
            {
                // Exact, case-sensitive comparison: "abc" against "ABC" counts as a mismatch.
                if(NewPasswordEditText.getText().toString().compareTo(RenewPasswordEditText.getText().toString()) == 0)
                {
                    // The old password comes from the editable field and the target address from
                    // the room's current IP and port.
                    SendToServer_ChangeLoginPassword(CurrentRoom.GetCurrentIp(),CurrentRoom.GetCurrentPort(),CurrentRoom.GetUserId(),PasswdEditText.getText().toString(),NewPasswordEditText.getText().toString());
                }
                else
                {
                    ShowAlert("NewPassword Mitchmatch","Reenter the password correctly");
                }
            }
            else
            {
                ShowAlert("Warning:","Password should be less than 30 chracter");
            }

        }
    }


    private void ShowAlert(String title, String message)
    {
        TextView titleTextView = new TextView(getContext()); // title
        titleTextView.setText(title);
        titleTextView.setPadding(20, 30, 20, 30);
        titleTextView.setTextSize(20F);
        titleTextView.setBackgroundColor(Color.CYAN);
        titleTextView.setTextColor(Color.BLUE);

        // Dismisses any earlier alert before building the new one so alerts do not stack.
        HideAlert();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCustomTitle(titleTextView);
        alertDialogBuilder.setMessage(message);
        AlertDialog = alertDialogBuilder.create();
        AlertDialog.show();
    }

    private void HideAlert()
    {
        if (AlertDialog != null)
        {
            AlertDialog.dismiss();
        }
    }
    /**
     * cancel decides whether the user can dismiss the dialog; the password request passes false so
     * it stays up until a callback hides it.
     */
    public void ShowProgress(String Title,String Message,boolean cancel)
    {
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(Title);
        titleTextView.setPadding(20, 30, 20, 30);
        titleTextView.setTextSize(20F);
        titleTextView.setBackgroundColor(Color.CYAN);
        titleTextView.setTextColor(Color.BLUE);

        // Replaces any dialog still showing rather than stacking a second one.
        HideProgress();
        ProgressDialog = new ProgressDialog(getActivity());
        ProgressDialog.setCustomTitle(titleTextView);
        ProgressDialog.setMessage(Message);
        ProgressDialog.setCancelable(cancel);
        ProgressDialog.show();
    }

    private void HideProgress() {
        if(ProgressDialog != null)
            ProgressDialog.dismiss();
    }


    /**
     * Posts a JSON body with UserId, UserPasswd and NewUserPasswd to the ChangeUseridPasswd path
     * on the given IP and port.
     */
    public void SendToServer_ChangeLoginPassword(String ip, String port, String userId, String userPwd, String NewPassword)
    {
        String url = "http://"+ip+":"+port + "/"+ "ChangeUseridPasswd";
        HashMap<String,String> sendData = new HashMap<String, String>();
        sendData.put("UserId",userId );
        sendData.put("UserPasswd", userPwd);
        sendData.put("NewUserPasswd", NewPassword);
        Log.d(TAG, "SendToServer: " +url);

        // Shown before the request is queued; the success, failure and error paths below each hide
        // it.
        ShowProgress("Changing User Password","Please Wait...",false);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(sendData),new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG,"*************************************");
                try{
                    Log.i(TAG,response.toString());
                    // A missing "Response" key throws here and lands in the outer catch, which
                    // still hides the progress dialog.
                    String result = response.getString("Response");
                    if(result.compareTo("Failed") == 0)
                    {
                        String error =response.getString("Error");
                        Log.i(TAG,"Response Error:"+error);
                        ShowAlert("Error : ",error);
                        // Error at the device side.
                    }
                    else
                    if(result.compareTo("Success") == 0)
                    {
                        try
                        {
                            // The new password is stored in the database and on the room only
                            // after the device reports success, so the saved credentials follow
                            // the device.
                            sDBRoom.SaveUserIdAndPassword(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),userId,NewPassword);
                            CurrentRoom.SetUserPasswd(NewPassword);
                            Log.d(TAG, "onResponse: password changed and saved successfully");
                            ShowAlert("Password :","Changed Successfully");
                        }
                        catch (Exception e)
                        {
                            // A database failure is only printed: no alert is shown, and the
                            // progress dialog is still hidden at the end of the try block.
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Any reply other than "Failed" or "Success" is only logged, with no alert
                        // to the user.
                        Log.i(TAG,"Wrong Response");
                    }
                    HideProgress();
                }
                catch(Exception e)
                {
                    Log.i(TAG,"Exception 93***********************");
                    HideProgress();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG,"Error :"+error.toString());
                HideProgress();
                ShowAlert("Error : ","Connection Failed.");
            }
        })
        {
            @Override
            public Request.Priority getPriority()
            {
                // HIGH priority lets Volley dispatch this request ahead of normal-priority
                // requests in the shared queue.
                return Request.Priority.HIGH;
            }
        };

        // 4000 ms timeout with zero retries, so the change is sent once and fails after about four
        // seconds without an answer.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(4000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the request queue shared through NetWorkClass.
        NetWorkClass.getInstance(getContext()).addToRequestQueue(jsonObjReq);
    }


}
