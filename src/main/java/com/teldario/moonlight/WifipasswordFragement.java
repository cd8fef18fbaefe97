/*
 * Shows the current room's stored Wi-Fi name and password and lets the user send a new password to
 * the room's device over the local network. onCreateView reads the room from the host activity's
 * intent, opens the room database and builds a ConnectionReceiver that reports connection changes
 * back to this fragment. Each connection callback decides the room's mode, stores it in both the
 * database and the room object, and shows the password editor only when the phone is on the
 * device's own access point. The Change button checks the two new-password fields and posts them
 * with Volley; a "Success" reply saves the new values locally.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WifipasswordFragement extends Fragment implements View.OnClickListener,View.OnLongClickListener,AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,ConnectionReceiver.ConnectionReceiverInterface
{
    public static final String TAG = "WifipasswordFragement";
    /**
     * Holds this fragment as the callback target handed to ConnectionReceiver, so connection
     * events come back to ReceiverCallBackConnectionType.
     */
    ConnectionReceiver.ConnectionReceiverInterface ConnInterface;
    View WifiPasswordParentview;
    ConnectionReceiver recvConnType;
    /**
     * The field reuses the type's name: where the name is used as an expression it means this
     * field, while in type positions such as new ProgressDialog it means the class. AlertDialog
     * below works the same way.
     */
    ProgressDialog ProgressDialog;
    /**
     * Opened in onCreateView and closed in onDestroy; both the connection callback and the server
     * reply write through it.
     */
    private DBRoom sDBRoom;
    AlertDialog AlertDialog;
    /**
     * Stays null when the intent has no "currentclickedroom" extra; ShowWifiNameAndPassword and
     * the TYPE_MOBILE branch check for that.
     */
    RoomClass CurrentRoom;
    EditText PasswdEditText,NewPasswordEditText,RenewPasswordEditText,WifiNameEditText;
    Button ChangeButton;
    LinearLayout ParentLayout;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ConnInterface = this;
        // The receiver is only constructed here; it is registered in onResume and unregistered in
        // onPause.
        recvConnType = new ConnectionReceiver(getContext(),ConnInterface);
        Intent i = getActivity().getIntent();
        if(i != null)
        {
            if(i.hasExtra("currentclickedroom"))
            {
                CurrentRoom = (RoomClass)i.getSerializableExtra("currentclickedroom");
            }
        }
        sDBRoom = new DBRoom(getContext());
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        WifiPasswordParentview = inflater.inflate(R.layout.wifipasswordfragement,container,false);
        // Must run after inflation, because Init looks up every widget inside
        // WifiPasswordParentview.
        Init();
        return WifiPasswordParentview;
    }
    private void Init()
    {
        WifiNameEditText = (EditText)WifiPasswordParentview.findViewById(R.id.WifiNameEditText);
        PasswdEditText  = (EditText) WifiPasswordParentview.findViewById(R.id.WifiPasswdEditText);
        NewPasswordEditText = (EditText)WifiPasswordParentview.findViewById(R.id.NewPasswdEditText);
        RenewPasswordEditText = (EditText)WifiPasswordParentview.findViewById(R.id.ReNewPasswdEditText);
        ChangeButton = (Button)WifiPasswordParentview.findViewById(R.id.Change);
        ParentLayout= (LinearLayout)WifiPasswordParentview.findViewById(R.id.ParentPasswordLayout);
        // Only the Change button is wired, so onClick is the only listener method that does work.
        ChangeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        sDBRoom.close();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so connection callbacks arrive only while the
        // fragment is resumed.
        recvConnType.UnRegisterReceiver();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        recvConnType.RegisterReceiver();
        // Runs on every resume, so setText replaces whatever the user had typed with the values
        // held in CurrentRoom.
        ShowWifiNameAndPassword();
    }
    void ShowWifiNameAndPassword()
    {
        if(CurrentRoom != null)
        {
            WifiNameEditText.setText(CurrentRoom.GetWifiName());
            PasswdEditText.setText(CurrentRoom.GetWifiPasswd());
        }
        else
        {
            Log.d(TAG,"CRITICAL ERROR: ShowUserIdAndPassword: CurrentRoom is null");
        }
    }
    /*******************************
     * Wifi details
     *******************************/
    private void ShowWifiDetails()
    {
        // The password editor is made visible only from the standalone branch of the connection
        // callback, when the phone is on the device's own access point.
        ParentLayout.setVisibility(View.VISIBLE);
    }
    /*******************************
     * Wifi details
     *******************************/
    private void HideWiFiDetails()
    {
        ParentLayout.setVisibility(View.GONE);
    }
    /*******************************
     * Alert
     *******************************/
    private void ShowAlert(String Title,String Message)    {

        TextView title = new TextView(getContext());
        title.setText(Title);
        title.setPadding(20, 30, 20, 30);
        title.setTextSize(20F);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);
        // Dismisses any earlier alert before the new one is assigned to the field, so the field
        // always refers to the dialog currently on screen.
        HideAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(title);
        builder.setMessage(Message);
        AlertDialog =builder.create();
        AlertDialog.show();
    }
    /*******************************
     * Alert
     *******************************/
    private void HideAlert()
    {
        if(AlertDialog != null)
        {
            AlertDialog.dismiss();
        }
    }
    /**
     * CancelFlag is passed to setCancelable and decides whether the user can dismiss the dialog
     * with the back button.
     */
    public void ShowProgress(String Title,String Message,boolean CancelFlag)
    {
        TextView title = new TextView(getContext());
        title.setText(Title);
        title.setPadding(20, 30, 20, 30);
        title.setTextSize(20F);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);
        // Same single-dialog rule as ShowAlert: any previous progress dialog is dismissed before
        // the field is replaced.
        HideProgress();
        ProgressDialog = new ProgressDialog(getActivity());
        ProgressDialog.setCustomTitle(title);
        ProgressDialog.setMessage(Message);
        ProgressDialog.setCancelable(CancelFlag);
        ProgressDialog.show();
    }
    private void HideProgress()
    {
        if(ProgressDialog != null)
        {
            ProgressDialog.dismiss();
        }
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.Change:
            {
                // Both fields must hold 8 to 30 characters inclusive. For example, a 7-character
                // entry in either field raises the warning, while an 8-character entry passes on
                // to the match check.
                if((NewPasswordEditText.length() < 8 || NewPasswordEditText.length() > 30) ||(RenewPasswordEditText.length() < 8 || RenewPasswordEditText.length() > 30))
                {
                    String message = "Password should be more than 8 character and less than 30 chracter";
                    ShowAlert("Warning:",message);
                }
                else
                {
                    // compareTo returns 0 only for an exact, case-sensitive match, so "Abcdefgh"
                    // and "abcdefgh" count as a mismatch.
                    if(NewPasswordEditText.getText().toString().compareTo(RenewPasswordEditText.getText().toString()) == 0)
                    {
                        // The Wi-Fi name is sent exactly as typed, with no length check. The
                        // device address and the login credentials come from the room loaded from
                        // the intent.
                        SendToServer_ChangeWifiName(CurrentRoom.GetLocalIp(),CurrentRoom.GetLocalPort(),CurrentRoom.GetUserId(),CurrentRoom.GetUserPasswd(),WifiNameEditText.getText().toString(),NewPasswordEditText.getText().toString());
                    }
                    else
                    {
                        ShowAlert("NewPassword Mitchmatch","Reenter the password correctly");
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Returning false tells Android the long click was not consumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void ReceiverCallBackConnectionType(int Type)
    {
        Log.d(TAG,"WifiReceiverCallBack: Get the callback ");
        switch (Type)
        {
            case ConnectionReceiver.TYPE_WIFI:
            {
                if(recvConnType.IsConnectedToWifi())
                {
                    String wifiBssid = recvConnType.GetConnectedWifiBssid();
                    Log.d(TAG,"ReceiverCallBackConnectionType: WifiBssid="+wifiBssid+"CurrentRoom.GetDeviceBSSID="+CurrentRoom.GetDeviceBSSID());
                    // The BSSID is compared case-insensitively, first against the device's own
                    // BSSID, then against the router id. Any other Wi-Fi network counts as
                    // internet access. Each branch writes the same mode to the database and to
                    // CurrentRoom, so the two stay in step.
                    if(wifiBssid.compareToIgnoreCase(CurrentRoom.GetDeviceBSSID()) == 0)
                    {
                        Log.d(TAG,"ReceiverCallBackConnectionType: connected to AP standalone mode.");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.STANDALONEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.STANDALONEMODE);
                        // This is the only path that shows the editor, since a password change is
                        // only offered while the phone is on the device's access point.
                        ShowWifiDetails();
                        Log.d(TAG,"ReceiverCallBackConnectionType: save standalone mode ");
                    }
                    else if(wifiBssid.equalsIgnoreCase(CurrentRoom.GetRouterId()))
                    {
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the router");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ROUTERMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ROUTERMODE);
                        HideWiFiDetails();
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved router mode");
                    }
                    else
                    {
                        Log.d(TAG,"ReceiverCallBackConnectionType: connected to the Internet(Other wifi)");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                        Log.d(TAG,"ReceiverCallBackConnectionType: saved ONLINEMODE wifi*****");
                        HideWiFiDetails();
                    }
                }
                break;
            }
            case ConnectionReceiver.TYPE_MOBILE:
            {
                if(CurrentRoom != null)
                {
                    // On mobile data the room is reachable only through the internet, so it is
                    // stored as ONLINEMODE, just like the other-Wi-Fi case.
                    sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                    CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                    HideWiFiDetails();
                    Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE TYPE_MOBILE*****");
                }
                break;
            }

            case ConnectionReceiver.TYPE_NOT_CONNECTED:
            {
                // Losing the connection only hides the editor; the stored mode keeps its last
                // value.
                HideWiFiDetails();
                break;
            }
            default:
            {
                break;
            }

        }
    }

    @Override
    public void GotRouterIpCallBack(String RouterIp ,JSONObject Json)
    {

    }

    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> scanResults)
    {

    }

    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo wifiInfo, String intentAction)
    {

    }

    public void SendToServer_ChangeWifiName(String LocalIp,String LocalPort,String UserId,String UserPasswd,final String WifiName,final String WifiPasswd)
    {
        String req = "ChangeWifiNameAndPassword";
        String url = "http://" + LocalIp + ":" + LocalPort +"/"+req ;
        // The JSON body carries four string fields: the room login credentials and the requested
        // Wi-Fi name and password.
        HashMap<String, String> messages = new HashMap<String, String>();
        messages.put("UserId", UserId);
        messages.put("UserPasswd", UserPasswd);
        messages.put("WifiName", WifiName);
        messages.put("WifiPasswd", WifiPasswd);
        Log.d(TAG,"SendToServer: "+url);
        // Volley's JsonObjectRequest sends a POST when it is given a non-null body, as it is here.
        JsonObjectRequest jsonObjectRQ = new JsonObjectRequest(url , new JSONObject(messages),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG,"*************************************");
                        try
                        {
                            Log.i(TAG, response.toString());
                            // getString throws when "Response" is missing; the outer catch then
                            // only logs, and the user sees no alert.
                            String Resp=response.getString("Response");

                            // The reply is expected to carry "Response" set to "Failed" or
                            // "Success". Any other value is only logged.
                            if(Resp.compareTo("Failed") == 0)
                            {
                                String WifiErr = response.getString("Error");
                                Log.i(TAG,"Response Error:"+WifiErr);
                                ShowAlert("Error: ", WifiErr);
                            }
                            else if(Resp.compareTo("Success") == 0)
                            {
                                try {
                                    // The database is written first, then the in-memory room, so
                                    // both hold the new values before the success alert. If saving
                                    // throws, the room object is left unchanged and no alert
                                    // appears.
                                    sDBRoom.SaveWifiNameAndPassword(CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId(), WifiName, WifiPasswd);
                                    CurrentRoom.SetWifiName(WifiName);
                                    CurrentRoom.SetWifiPasswd(WifiPasswd);
                                    Log.d(TAG,"onResponse: WifiName Changed successfully");
                                    ShowAlert("WifiName :", "Changed Successfully");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            else {
                                Log.i(TAG,"Wrong Response");
                            }
                        }
                        catch (Exception e)
                        {
                            Log.i(TAG,"Exception 93***********************");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)  {
                        Log.i(TAG,"Error :" + error.toString()) ;
                        // Called on timeouts and HTTP or network errors; the user sees a generic
                        // message while the full error goes to the log.
                        ShowAlert("Error: ", "Connection Failed.");
                    }
                }
        )
        {
            @Override
            public Request.Priority getPriority()
            {
                // HIGH priority makes this request leave the shared queue ahead of normal-priority
                // requests.
                return Request.Priority.HIGH ;
            }
        };
        // A 4000 ms timeout with 0 retries and a backoff multiplier of 1.0 means a single attempt;
        // if no reply arrives within 4 seconds, onErrorResponse runs.
        jsonObjectRQ.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
        // The request goes into the app-wide queue held by NetWorkClass, and both listeners run
        // later on the main thread.
        NetWorkClass.getInstance(getContext()).addToRequestQueue(jsonObjectRQ);
    }
}
