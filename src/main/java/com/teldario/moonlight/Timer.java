/*
 * Lets the user read, start and stop a countdown timer kept by a networked device for one switch
 * of a room, where the room and switch arrive as intent extras. On creation it may ask
 * ConnectionReceiver to broadcast for the device's IP, then posts a GetTimerRemainingTime JSON
 * request to the room's current IP and port. The Start/Stop button's tag (1 start, 0 stop, -1
 * retry) decides which of three Volley requests a click sends, and each response handler sets that
 * tag again. On a running timer a handler starts a local CountDownTimer that mirrors the device's
 * remaining time; otherwise it cancels that timer and hides the time views. Network-type callbacks
 * and router details from the IP broadcast update the room in memory and through DBRoom, and the
 * receiver is registered only between onResume and onPause.
 */
package com.teldario.moonlight;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callbacks on this activity: clicks on the Start/Stop button, selections
 * in the switch-status spinner, and network-type and router-IP callbacks from ConnectionReceiver.
 */
public class Timer extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, ConnectionReceiver.ConnectionReceiverInterface {

    /**
     * Serves both as the log tag and as the activity title set in onCreate.
     */
    public static final String TAG = "Timer";
    /**
     * Intent extra key whose value must be a Serializable RoomClass; onCreate casts it without
     * checking its type.
     */
    public static final String CLICKED_ROOM = "clicked_room";
    /**
     * Intent extra key whose value must be a Serializable SwitchClass; its actual name is the
     * Switch_Name sent in every request.
     */
    public static final String CLICKED_SWITCH = "clicked_switch";
    public static final int CALL_TIMER = 13;
    /**
     * TextView2 to TextView7 have no text set here; they are shown and hidden together with the
     * remaining-time and switch-status views.
     */
    TextView ShowSwitchStatus, ShowRemainTime, TextView3, TextView2, TextView4, TextView5, TextView6, TextView7;
    TimePicker SetTimeTimePicker;
    Spinner SwitchStatusSpinner;
    Button StartStop;
    /**
     * Holds the dialog currently on screen so that a new alert or onPause can dismiss it first.
     */
    AlertDialog AlertDialog;
    private ConnectionReceiver recvConnType;
    private RoomClass CurrentRoom;
    private SwitchClass ClickedSwitch;
    /**
     * Value chosen in the spinner: 1 for ON, 0 for OFF, -1 while neither is selected, which blocks
     * starting a timer.
     */
    private int SelectedSwitchStatus = -1;
    /**
     * These three are final ints with constant initializers, which lets onClick use them as case
     * labels when it switches on the button tag.
     */
    final int BUTTON_STATUS_START = 1;
    final int BUTTON_STATUS_STOP = 0;
    final int BUTTON_STATUS_RETRY = -1;
    /**
     * Opened in onCreate and closed in onDestroy; connectivity callbacks and router details are
     * written through it.
     */
    private DBRoom sDBRoom;
    /**
     * At most one instance counts down at a time, because StartThread cancels the previous one
     * before it replaces this reference.
     */
    MyCountDownTimer CountDownTimerThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing may touch the views before setContentView below, since initViews looks them all
        // up in this layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer);

        //Intiate the connectionReceiver
        recvConnType = new ConnectionReceiver(this.getApplicationContext(), this);

        // Must run before any request is sent, because every response handler writes to the button
        // and the text views found here.
        initViews();

        // Created before the intent is read, so it already exists when connectivity callbacks
        // start after onResume.
        sDBRoom = new DBRoom(this); // Used to handle database functions

        //Calling intent Data (Room to which switch belongs to)
        Intent intent = getIntent();
        // Both extras are optional; a missing one leaves its field null, and the check below then
        // shows an alert instead of sending a request.
        if (intent != null) {
            if (intent.hasExtra(CLICKED_ROOM)) {
                CurrentRoom = (RoomClass) intent.getSerializableExtra(CLICKED_ROOM);
            }
            if (intent.hasExtra(CLICKED_SWITCH)) {
                ClickedSwitch = (SwitchClass) intent.getSerializableExtra(CLICKED_SWITCH);
            }
        }
        // An IP broadcast is requested only when the phone is on Wi-Fi whose BSSID differs,
        // ignoring case, from the device's own access point; its answer arrives later in
        // GotRouterIpCallBack. The remaining-time request below does not wait for it and uses the
        // room's current IP as it is now.
        if (CurrentRoom != null && recvConnType.IsConnectedToWifi() && (recvConnType.GetConnectedWifiBssid().compareToIgnoreCase(CurrentRoom.GetDeviceBSSID()) != 0)) {
            recvConnType.RequestForIP_BroadcastMsg(CurrentRoom.GetUserId(), CurrentRoom.GetUserPasswd());
        }

        // The first query of the device decides the button state: a running timer turns it into
        // Stop, no timer into Start, a network error leaves Retry.
        if (CurrentRoom != null && ClickedSwitch != null) {
            //get the remaining time for this switch if exist.
            SendToServer_Get_RemainTime(CurrentRoom.GetCurrentIp(), CurrentRoom.GetCurrentPort(), CurrentRoom.GetUserId(),
                    CurrentRoom.GetUserPasswd(), ClickedSwitch.GetSwitchActualName());
        } else {
            ShowAlert("Critial Error : ", "CurrentRoom or CurrentSwitch is NULL");
        }

        setTitle(TAG);

        // Shows the up arrow, whose click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        SetTimeTimePicker = (TimePicker) findViewById(R.id.TimerTimepicker);
        StartStop = (Button) findViewById(R.id.Start_Stop);
        // The button starts in the Retry state, so a click before any successful response asks for
        // the remaining time again rather than starting or stopping a timer.
        StartStop.setTag(BUTTON_STATUS_RETRY);  //initily the button to the Retry state

        SwitchStatusSpinner = (Spinner) findViewById(R.id.SwitchStatus_spinner);
        // The spinner's adapter and listener are set before the button listener, and both are set
        // before any request is queued.
        initSpinner();

        // With the 24-hour view the hour read in onClick is already in the range 0 to 23 and needs
        // no AM/PM handling.
        SetTimeTimePicker.setIs24HourView(true);
        StartStop.setOnClickListener(this);

        ShowRemainTime = (TextView) findViewById(R.id.RemainingTimeTextView);
        ShowSwitchStatus = (TextView) findViewById(R.id.SwitchstatustextView);
        TextView2 = (TextView) findViewById(R.id.textView2);
        TextView3 = (TextView) findViewById(R.id.textView3);
        TextView4 = (TextView) findViewById(R.id.textView4);
        TextView5 = (TextView) findViewById(R.id.textView5);
        TextView6 = (TextView) findViewById(R.id.textView6);
        TextView7 = (TextView) findViewById(R.id.textView7);
        // Must come after all eight lookups above, since HideRemainingTime dereferences each of
        // them; the time views stay hidden until a running timer is reported.
        HideRemainingTime();
    }

    /**
     * Called only from StartThread, right after StopThread has hidden the same views.
     */
    private void DisplayRemainingTime() {

        ShowRemainTime.setVisibility(View.VISIBLE);
        ShowSwitchStatus.setVisibility(View.VISIBLE);
        TextView2.setVisibility(View.VISIBLE);
        TextView3.setVisibility(View.VISIBLE);
        TextView4.setVisibility(View.VISIBLE);
        TextView5.setVisibility(View.VISIBLE);
        TextView6.setVisibility(View.VISIBLE);
        TextView7.setVisibility(View.VISIBLE);

    }

    /**
     * Called from initViews and from StopThread, so the views disappear whenever the local
     * countdown is cancelled or none has started.
     */
    private void HideRemainingTime() {
        ShowRemainTime.setVisibility(View.GONE);
        ShowSwitchStatus.setVisibility(View.GONE);
        TextView2.setVisibility(View.GONE);
        TextView3.setVisibility(View.GONE);
        TextView4.setVisibility(View.GONE);
        TextView5.setVisibility(View.GONE);
        TextView6.setVisibility(View.GONE);
        TextView7.setVisibility(View.GONE);
    }

    /**
     * Fills the spinner from the SwitchStatus string array; onItemSelected reads back the item
     * text, so the ON and OFF entries must match those words exactly.
     */
    private void initSpinner() {
        // Initializing an ArrayAdapter
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.SwitchStatus, android.R.layout
                .simple_spinner_item);
        // Uses the platform's plain layouts for the closed spinner and for its drop-down rows.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SwitchStatusSpinner.setAdapter(adapter); //setting the adapter to the spinner

        // Selections arrive in onItemSelected, which maps the item text to SelectedSwitchStatus.
        SwitchStatusSpinner.setOnItemSelectedListener(this);
    }

    /**
     * <p>
     * Button acts as both StartSTop and Retry.
     * method to Change Button name from Start/Stop/Retry or vice-versa
     * Button May TAGGED as fallows
     * 1->Start button
     * 0->Stop button,
     * -1->Retry button
     */
    private void ChangeButtonName(String ButtonName, int TAG) {
        // The tag is stored as a boxed Integer; GetButtonTag unboxes it, and onClick switches on
        // the result.
        StartStop.setTag(TAG);
        StartStop.setText(ButtonName);
    }

    private int GetButtonTag() {
        // Casting the Object tag to int unboxes it; initViews sets the tag before the click
        // listener is attached, so a click always finds one.
        return ((int) StartStop.getTag());
    }

    /**
     * Shows the switch status (ON or OFF) set for the running timer.
     */
    private void ShowSwitchStatus(String SwitchStatus) {
        // Writes "ON" or "OFF" as decided by the response handlers from the device's Switch_Status
        // field.
        ShowSwitchStatus.setText(SwitchStatus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items; only the action bar's up arrow is handled in this activity.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when user ckicked the home button(means to Get Back )
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back just like the system back key; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the Start_Stop view is handled; clicks on any other view fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.Start_Stop:

                // The tag is the state last set by a response handler or by the countdown
                // finishing, so each click repeats no earlier request unless that state says so.
                switch (GetButtonTag()) {
                    case BUTTON_STATUS_STOP:  //Stop Timer
                        // The button keeps its Stop state until the device answers; success turns
                        // it into Start, and a network error turns it into Retry.
                        SendToServer_Stop_Timer(CurrentRoom.GetCurrentIp(), CurrentRoom.GetCurrentPort(), CurrentRoom.GetUserId(),
                                CurrentRoom.GetUserPasswd(), ClickedSwitch.GetSwitchActualName());
                        break;

                    case BUTTON_STATUS_START:   //start timer*************
                        Log.d(TAG, "onClick: Start button clicked");
                        // -1 means the spinner shows neither ON nor OFF, so nothing is sent and
                        // the user is asked to choose one.
                        if (SelectedSwitchStatus == -1) {
                            ShowAlert("Please select", "Switch Status.");
                        } else {
                            //get the current hour and min using the timepicker
                            int Hour = SetTimeTimePicker.getCurrentHour();
                            // Hour and minute are read as they stand in the picker, for example 7
                            // and 5 for 07:05, and sent to the device unchanged.
                            int Minute = SetTimeTimePicker.getCurrentMinute();
                            Log.d(TAG, "onClick: Hour=" + Hour + " Minute=" + Minute);
                            // SelectedSwitchStatus here is 1 or 0 and becomes the request's
                            // Switch_Status field.
                            SendToServer_Start_Timer(CurrentRoom.GetCurrentIp(), CurrentRoom.GetCurrentPort(), CurrentRoom.GetUserId(), CurrentRoom.GetUserPasswd(),
                                    ClickedSwitch.GetSwitchActualName(), SelectedSwitchStatus, Hour, Minute);
                        }
                        break;
                    case BUTTON_STATUS_RETRY:  //initially
                        // Retry asks for the remaining time again, and the answer decides whether
                        // the button becomes Start or Stop.
                        SendToServer_Get_RemainTime(CurrentRoom.GetCurrentIp(), CurrentRoom.GetCurrentPort(), CurrentRoom.GetUserId(),
                                CurrentRoom.GetUserPasswd(), ClickedSwitch.GetSwitchActualName());
                        break;
                }
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The comparisons below are exact and case-sensitive, so any entry other than "ON" or
        // "OFF" gives -1.
        String SelectedItemStr = adapterView.getItemAtPosition(i).toString();
        Log.d(TAG, "onItemSelected: ************");
        if (SelectedItemStr.compareTo("ON") == 0) {
            SelectedSwitchStatus = 1;
        } else if (SelectedItemStr.compareTo("OFF") == 0) {
            SelectedSwitchStatus = 0;
        } else {
            SelectedSwitchStatus = -1;
        }
    }

    /**
     * Leaves SelectedSwitchStatus as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * <p>
     * Alert message like warnings,limits crossed...
     */
    private void ShowAlert(String title, String Message) {
        // Builds a styled TextView for the dialog title: cyan background, blue text, 20sp, padded
        // on all sides.
        TextView Title = new TextView(getApplicationContext());
        Title.setText(title);
        Title.setPadding(20, 30, 20, 30);
        Title.setTextSize(20F);
        Title.setBackgroundColor(Color.CYAN);
        Title.setTextColor(Color.BLUE);
        // Dismisses any earlier dialog first, so only the newest alert stays on screen.
        HideAlert();
        AlertDialog.Builder Builder = new AlertDialog.Builder(this);
        Builder.setCustomTitle(Title);
        Builder.setMessage(Message);
        // Stored in the field so that HideAlert can dismiss it on the next alert or in onPause.
        AlertDialog = Builder.create();
        AlertDialog.show();
    }

    /***
     * Method will Hide the Alert dialog
     *
     */
    private void HideAlert() {
        // Null only before the first alert; a dialog that was already dismissed stays in the field
        // and is dismissed again.
        if (AlertDialog != null) {
            AlertDialog.dismiss();
        }
    }


    public void SendToServer_Start_Timer(String curentIp, String currentSocketPort, String userId,
                                         String userPasswd, String Switch_ActualName, int SwitchStatus, int Hour, int Minute) {

        String TimerApi = "StartTimer";
        String DeviceUrl = "http://" + curentIp + ":" + currentSocketPort + "/" + TimerApi;

        //populating HashMap with userId,userPassword and Switch Name
        HashMap<String, String> params = new HashMap<String, String>();
        // Every value in the body is a string; numbers go as decimal text, so Switch_Status is "1"
        // or "0" and hour 7 becomes "7".
        params.put("UserId", userId);
        params.put("UserPasswd", userPasswd);
        params.put("Switch_Name", Switch_ActualName);
        params.put("Switch_Status", Integer.toString(SwitchStatus));
        params.put("Hour", Integer.toString(Hour));
        params.put("Minute", Integer.toString(Minute));

        //creating JSON object that has all details in it
        JSONObject DeviceJsonObj = new JSONObject(params);
        Log.d(TAG, "SendToServer: " + DeviceUrl);
        //creating JsonObjectRequest Ready to hit the server
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(DeviceUrl,
                DeviceJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // "Failed" shows the device's Error text, "Success" is parsed below, and any
                    // other value is only logged; a missing key throws JSONException, which the
                    // outer catch handles.
                    String ResponseStr = response.getString("Response");
                    if (ResponseStr.compareTo("Failed") == 0) {
                        ResponseStr = response.getString("Error");
                        Log.i(TAG, "Response Error:" + ResponseStr);
                        ShowAlert("Failed : ", ResponseStr);
                    } else if (ResponseStr.compareTo("Success") == 0) {   //if the Request Response is succesfull
                        try {
                            String TimerStr = response.getString("Timer");
                            // Timer must be "H:M:S"; for example "01:30:05" gives 1, 30 and 5,
                            // while fewer than three parts or non-numeric text throws into the
                            // inner catch and leaves the button unchanged.
                            String[] splitStr = TimerStr.split(":");
                            int HrsRemaining = Integer.parseInt(splitStr[0]);
                            int MinRemaining = Integer.parseInt(splitStr[1]);
                            int SecRemaining = Integer.parseInt(splitStr[2]);
                            //Now check whether Hours, min,sec are all zero or not
                            if ((HrsRemaining <= 0) && (MinRemaining <= 0) && (SecRemaining <= 0)) {
                                //reset
                                ChangeButtonName("StartTimer", BUTTON_STATUS_START);
                                StopThread();
                            } else {
                                // A remaining time greater than zero means the timer runs on the
                                // device, so the next click should stop it.
                                ChangeButtonName("StopTimer", BUTTON_STATUS_STOP);
                                //show the stauts of switch(ON or OFF)
                                String SwitchStatusStr = response.getString("Switch_Status");
                                // Any value other than "1" or "0" leaves the status text as it
                                // was.
                                if (SwitchStatusStr.compareTo("1") == 0) {
                                    ShowSwitchStatus("ON");
                                } else if (SwitchStatusStr.compareTo("0") == 0) {
                                    ShowSwitchStatus("OFF");
                                }
                                /*Now start the thread*/
                                StartThread(HrsRemaining, MinRemaining, SecRemaining);
                            }

                        } catch (Exception e) {
                            // Catches any exception from parsing Timer or reading Switch_Status,
                            // so a partly malformed success response only leaves the UI where the
                            // parse stopped.
                            e.printStackTrace();
                        }

                    }//end of Success

                    else {
                        Log.i(TAG, "Wrong Response");
                    }

                } catch (JSONException e) {
                    // Reached when Response, or Error after "Failed", is missing from the body.
                    e.printStackTrace();
                    Log.i(TAG, "Exception 93***********************");
                }
            }

            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout, no route or an error status, ends up
                // here.
                Log.i(TAG, "Error :" + error.toString());
                //Chamge the button status to Retry
                ChangeButtonName("Retry", BUTTON_STATUS_RETRY);
                // Shows the standard alert telling the user to check the network and retry.
                String TitleStr = "Unable to connect to the Device";
                String MessageStr = "Check your network connection and retry.";
                ShowAlert(TitleStr, MessageStr);

            }
        });
        //adding the request to the queue for hitting the request
        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }//OnStartTImer

    public void SendToServer_Stop_Timer(String curentIp, String currentSocketPort, String userId,
                                        String userPasswd, String Switch_ActualName) {

        String TimerApi = "StopTimer";
        String DeviceUrl = "http://" + curentIp + ":" + currentSocketPort + "/" + TimerApi;

        //populating HashMap with userId,userPassword and Switch Name
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);
        params.put("UserPasswd", userPasswd);
        params.put("Switch_Name", Switch_ActualName);

        //creating JSON object that has all details in it
        JSONObject DeviceJsonObj = new JSONObject(params);
        Log.d(TAG, "SendToServer: " + DeviceUrl);
        //creating JsonObjectRequest Ready to hit the server
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(DeviceUrl,
                DeviceJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //lets parse the Response . It Ofcourse must be JSONObject
                Log.i(TAG, "*************************************");
                // Logs the whole response body before it is parsed.
                Log.i(TAG, response.toString());
                try {
                    String ResponseStr = response.getString("Response");
                    if (ResponseStr.compareTo("Failed") == 0) { //if the Request Response has failed
                        ResponseStr = response.getString("Error");
                        Log.i(TAG, "Response Error:" + ResponseStr);
                        ShowAlert("Failed : ", ResponseStr);
                    } else if (ResponseStr.compareTo("Success") == 0) {   //if the Request Response is succesfull
                        //change the button name to Start
                        try {
                            // On success the button returns to Start, an alert confirms the stop,
                            // and the local countdown is cancelled and its views hidden.
                            ChangeButtonName("StartTimer", BUTTON_STATUS_START);
                            String SucessTitle = "Timer Stoped: ";
                            String SuccessMessage = "Successfully.";
                            ShowAlert(SucessTitle, SuccessMessage);
                            StopThread();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }//end of Success

                    else {
                        Log.i(TAG, "Wrong Response");
                    }

                } catch (Exception e) {
                    // Unlike the other two handlers this catch takes any Exception, so a bad stop
                    // response is only logged.
                    Log.i(TAG, "Exception 93***********************");
                }
            }

            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Error :" + error.toString());
                //Chamge the button status to Retry
                ChangeButtonName("Retry", BUTTON_STATUS_RETRY);
                String TitleStr = "Unable to connect to the Device";
                String MessageStr = "Check your network connection and retry.";
                ShowAlert(TitleStr, MessageStr);

            }
        });
        //adding the request to the queue for hitting the request
        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }//OnStopTImer


    public void SendToServer_Get_RemainTime(String curentIp, String currentSocketPort, String userId,
                                            String userPasswd, String Switch_ActualName) {

        String TimerApi = "GetTimerRemainingTime";
        String DeviceUrl = "http://" + curentIp + ":" + currentSocketPort + "/" + TimerApi;

        //populating HashMap with userId,userPassword and Switch Name
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);
        params.put("UserPasswd", userPasswd);
        params.put("Switch_Name", Switch_ActualName);

        //creating JSON object that has all details in it
        JSONObject DeviceJsonObj = new JSONObject(params);
        Log.d(TAG, "SendToServer: " + DeviceUrl);
        //creating JsonObjectRequest Ready to hit the server
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(DeviceUrl,
                DeviceJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //lets parse the Response . It Ofcourse must be JSONObject
                Log.i(TAG, "*************************************");
                try { //the below json for json type of error object
                    Log.i(TAG, response.toString());
                    // Same rules as for StartTimer: "Failed" alerts with Error, "Success" is
                    // parsed, anything else is only logged.
                    String ResponseStr = response.getString("Response");
                    if (ResponseStr.compareTo("Failed") == 0) { //if the Request Response has failed
                        ResponseStr = response.getString("Error");
                        Log.i(TAG, "Response Error:" + ResponseStr);
                        ShowAlert("Failed : ", ResponseStr);
                    } else if (ResponseStr.compareTo("Success") == 0) {   //if the Request Response is succesfull
                        try {
                            String TimerStr = response.getString("Timer");
                            // "00:00:00" or any value whose three parts are all zero or below
                            // means no timer is running on the device.
                            String[] splitStr = TimerStr.split(":");
                            int HrsRemaining = Integer.parseInt(splitStr[0]);
                            int MinRemaining = Integer.parseInt(splitStr[1]);
                            int SecRemaining = Integer.parseInt(splitStr[2]);

                            //Now check whether Hours, min,sec are all zero or not
                            if ((HrsRemaining <= 0) && (MinRemaining <= 0) && (SecRemaining <= 0)) {
                                //reset
                                ChangeButtonName("StartTimer", BUTTON_STATUS_START);
                                // Cancels any local countdown left from an earlier response and
                                // hides the time views.
                                StopThread();
                            } else {
                                // A running device timer lets the user stop it from here, and the
                                // local countdown below mirrors its remaining time.
                                ChangeButtonName("StopTimer", BUTTON_STATUS_STOP);
                                //show the stauts of switch(ON or OFF)
                                String SwitchStatusStr = response.getString("Switch_Status");
                                // Shows the state the switch will be set to when the timer ends,
                                // as reported by the device.
                                if (SwitchStatusStr.compareTo("1") == 0) {
                                    ShowSwitchStatus("ON");
                                } else if (SwitchStatusStr.compareTo("0") == 0) {
                                    ShowSwitchStatus("OFF");
                                }
                                /*Now start the thread*/
                                StartThread(HrsRemaining, MinRemaining, SecRemaining);
                            }

                        } catch (Exception e) {
                            // A malformed Timer or a missing Switch_Status lands here and leaves
                            // the button as the earlier steps set it.
                            e.printStackTrace();
                        }

                    }//end of Success

                    else {
                        Log.i(TAG, "Wrong Response");
                    }

                } catch (JSONException e) {
                    // Logged only, with no alert, so a response without Response leaves the button
                    // in its previous state.
                    e.printStackTrace();
                    Log.i(TAG, "Exception 93***********************");
                }
            }

            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Back to Retry so that the next click repeats this query instead of acting on a
                // state the device never confirmed.
                Log.i(TAG, "Error :" + error.toString());
                //Chamge the button status to Retry
                ChangeButtonName("Retry", BUTTON_STATUS_RETRY);
                String TitleStr = "Unable to connect to the Device";
                String MessageStr = "Check your network connection and retry.";
                ShowAlert(TitleStr, MessageStr);

            }
        });
        //adding the request to the queue for hitting the request
        NetWorkClass.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }//OnGetRemainTime


    /************************ * ********************************************************************************************* */
    /************************ COUNT DOWN TIMER THREAD **********************************************************************/

    /**
     * Starts a new count down for the given remaining time, replacing any running one
     */
    private void StartThread(int Hours,int Mins,int Sec) {
        // StopThread hides the time views, so DisplayRemainingTime must come after it; swapping
        // the two would leave a running countdown hidden.
        StopThread();
        DisplayRemainingTime();
        // Converts the remaining time to seconds; for 1 h 30 min 5 s that is 3600 + 1800 + 5 =
        // 5405.
        int TotalTimerSec = (Hours*3600)+(Mins*60)+(Sec);
        // Multiplying by 1000L makes the product a long, so 5405 s becomes 5,405,000 ms without
        // int overflow; ticks come every 1000 ms.
        CountDownTimerThread = new MyCountDownTimer(TotalTimerSec*1000L, 1000L);
        // Each tick and the finish rewrite ShowRemainTime until the timer ends or is cancelled.
        CountDownTimerThread.start();

    }

    /**
     * Stop the already running thread
     */
    private void StopThread() {
        // The reference is kept after cancel and is overwritten only by the next StartThread.
        if (CountDownTimerThread != null) {
            CountDownTimerThread.cancel();
        }
        // Hides the views even when no countdown was running, which resets the screen for the
        // no-timer case.
        HideRemainingTime();
    }


    @Override
    protected void onDestroy() {
        // Cancels the countdown so that no tick writes to the views after destruction, then closes
        // the database before the superclass teardown.
        StopThread();
        sDBRoom.close();  //close the database
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume:TimerActivity ************************");
        // Network callbacks are received only while the activity is in the foreground; onPause
        // unregisters the receiver again.
        recvConnType.RegisterReceiver();

    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause:TimerActivity *************************");
        // Unregisters before HideAlert, and the dismissed dialog stays in the field to be
        // dismissed again on the next alert.
        recvConnType.UnRegisterReceiver();
        //handle alert dialog
        HideAlert();
    }

    /**
     * <p>
     * CALL BACKS METHODS from the ConnectionReceiver
     * 1 -> connected over wifi, 2 -> connected over mobile data
     */
    @Override
    public void ReceiverCallBackConnectionType(int NetWorkType) {

        // The mode is saved to the database by home and room id and mirrored in CurrentRoom, so
        // both stay the same.
        Log.d(TAG, "WifiReceiverCallBack: Get the callback ");
        // Network types other than Wi-Fi and mobile data are ignored.
        switch (NetWorkType) {
            case ConnectionReceiver.TYPE_WIFI:
                // Nothing changes when the Wi-Fi callback comes while the phone is not connected
                // to Wi-Fi.
                if (recvConnType.IsConnectedToWifi()) {
                    //get the connected network bssid
                    String connectedWifi = recvConnType.GetConnectedWifiBssid();

                    // The device's own BSSID is checked first, so standalone mode wins if the
                    // router id ever equals it; example: BSSID equal to the device's BSSID gives
                    // STANDALONEMODE.
                    if (connectedWifi.compareToIgnoreCase(CurrentRoom.GetDeviceBSSID()) == 0) {  //AP stand alone
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to AP standalone mode.");
                        //save it
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.STANDALONEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.STANDALONEMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: save standalone mode ");
                    } else if (connectedWifi.equalsIgnoreCase(CurrentRoom.GetRouterId())) {  //router
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the router");
                        //save it in Db
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ROUTERMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ROUTERMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved router mode");
                    } else {
                        // Any other Wi-Fi network is treated like mobile data, and the device is
                        // reached in online mode.
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the Internet(Other wifi)");
                        //save it in DB
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                    }

                }
                break;
            case ConnectionReceiver.TYPE_MOBILE:
                // Mobile data always means online mode for the room.
                if (CurrentRoom != null) {
                    sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                    CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                    Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                }
                break;
        }
    }


    /**
     * ConnectionReceiverInterface requires this method; scan results are ignored here.
     */
    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> scanResults) {
        //This method must be present since it implements the interface but we are not using here
    }


    /**
     * ConnectionReceiverInterface requires this method; this activity does not react to these
     * events.
     */
    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo wifiInfo, String intentAction) {
        //This method must be present since it implements the interface but we are not using it here

    }

    //CALl BACKS DONE ****************************************************************************************

    @Override
    public void GotRouterIpCallBack(String RouterIp, JSONObject JsonObjReceived) {
        // A null JSON object or a null IP ends the callback without changing anything.
        if (JsonObjReceived != null) {
            Log.d(TAG, "GotRouterIpCallBack: " + JsonObjReceived.toString());
            if (RouterIp == null) {  //if router Ip is null
                return;
            }
            // "TIME_OUT" means no answer came to the broadcast; in that case the mode is set to
            // online unless the room's user id equals the connected BSSID, ignoring case.
            if (RouterIp.compareTo("TIME_OUT") == 0) {  //Respose not received
                if ((CurrentRoom.GetUserId()).compareToIgnoreCase(recvConnType.GetConnectedWifiBssid()) != 0) {
                    CurrentRoom.SetMode(RoomClass.ONLINEMODE);
                }
            } else {  //router ip received
                Log.d(TAG, "GotRouterIpCallBack: " + JsonObjReceived.toString());
                // Any other string is taken as the device's router IP; only the in-memory room
                // gets ROUTERMODE, while the database gets the router details below.
                CurrentRoom.SetMode(RoomClass.ROUTERMODE);
                SaveRouterDetailsInDB(RouterIp, JsonObjReceived);
            }
        }
    }


    /**
     * Saves the router details received from the device into the database and the current room
     */
    private void SaveRouterDetailsInDB(String RouterIp, JSONObject JsonObjReceived) {
        // Reads all three router fields before writing anything, so a missing key throws
        // JSONException to the catch and nothing is saved.
        Log.d(TAG, "SaveRouterDetailsInDB: Router details saved successfully.");
        try {
            String RouterNameStr = JsonObjReceived.getString("RouterName");
            String RouterPasswdStr = JsonObjReceived.getString("RouterPasswd");
            String RouterIdStr = JsonObjReceived.getString("RouterId");

            //Now check the RouterId is of currently connected router
            if (RouterIdStr.compareToIgnoreCase(recvConnType.GetConnectedWifiBssid()) != 0) {
                Log.d(TAG, "SaveRouterDetailsInDB: CRITICAL : connected wifi is not the router of the device***** impossible");
            }
            //Save the Router details into database
            sDBRoom.SaveRouterNameAndPassword(CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId(), RouterNameStr, RouterPasswdStr, RouterIdStr);
            //save the Routeripaddress into database
            sDBRoom.SaveRouterIp(CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId(), RouterIp);

            // The in-memory room is updated only after both database writes return, so if one
            // throws the room keeps its old router details.
            CurrentRoom.SetRouterName(RouterNameStr);
            CurrentRoom.SetRouterPasswd(RouterPasswdStr);
            CurrentRoom.SetRouterId(RouterIdStr);
            CurrentRoom.SetRouterIp(RouterIp);

            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterName()=" + CurrentRoom.GetRouterName());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterPasswd() updated");
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterId()=" + CurrentRoom.GetRouterId());
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterIp()=" + CurrentRoom.GetRouterIp());


        } catch (Exception e) {
            Log.d(TAG, "SaveRouterDetailsInDB: Error :" + e.toString());
        }
    }

    /**
     * A non-static inner class, so it can write to ShowRemainTime and call ChangeButtonName of the
     * activity.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            // startTime is the total in milliseconds and interval is the tick period, 1000 ms from
            // StartThread.
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Shows 00:00:00 once the count reaches zero.
            ShowRemainTime.setText(String.format("%02d", 0) + ":"
                    + String.format("%02d", 0) + ":"
                    + String.format("%02d", 0));
            Log.d(TAG, "onFinish: timer stoped*****");
            // Resets the button to Start locally without asking the device; the time views stay
            // visible until StopThread runs.
            ChangeButtonName("StartTimer", BUTTON_STATUS_START);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The variable named millis holds whole seconds from here on; for example 5,405,000 ms
            // becomes 5405 s.
            long millis = millisUntilFinished / 1000;
            // The cast binds to millis before the division, so 5405 gives 1 hour, and millis %
            // 3600 leaves 1805.
            int hours = (int) millis / 3600;
            millis = millis % 3600;
            // 1805 gives 30 minutes and 1805 % 60 gives 5 seconds, shown as "01:30:05"; hours of
            // 100 or more print with three digits since %02d only pads.
            int minutes = (int) millis / 60;
            int seconds = (int) millis % 60;
            //Setting text to Remtimetextview
            ShowRemainTime.setText(String.format("%02d", hours) + ":"
                    + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds));
            Log.d(TAG, "onTick: ***********************");
        }
    }
}
