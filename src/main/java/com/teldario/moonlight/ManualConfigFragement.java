/*
 * A fragment that walks the user through handing router credentials to a room's device using
 * EspTouch smart config. Connection-type callbacks from a ConnectionReceiver decide whether to
 * show the "connect to router" hints or the SSID/password form, and they store the room's mode
 * (standalone, router or online) in the DBRoom database. When the phone is on a Wi-Fi network
 * other than the device's own access point, a bulb image blinks to prompt the user. The Connect
 * button starts a background EspTouch task, and its result counts as success only when a returned
 * BSSID equals the room's device station id.
 */
package com.teldario.moonlight;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ManualConfigFragement extends Fragment implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConnectionReceiver.ConnectionReceiverInterface
{
    public static final String TAG = "ManualConfigFragement";
    View ManualconfigParentView;
    RoomClass CurrentRoom;
    String RouterName;
    String RouterId;
    String RouterPassword;
    /**
     * Static, so the background task's onPostExecute can read it without the fragment. It is reset
     * in onCreateView and then filled in Init.
     */
    static String DeviceSTAId;
    EditText RouterNameEditText;
    EditText RouterPasswordEditText;
    LinearLayout RouterNameLinearLayout;
    LinearLayout RouterPasswordLinearLayout;
    LinearLayout RouterConnectionHints;
    TableLayout TableLayoutHints;
    ImageView BulbImageView;
    Button ConnectButton;
    AlertDialog AlertDialog;
    AlertDialog WiFiSettingsDialog;

    private DBRoom sDBRoom;
    ConnectionReceiver recvConnType;
    ConnectionReceiver.ConnectionReceiverInterface ConnInterface;
    private boolean mDestroyed = false;

    private Handler BlinkLight_handler;
    int numberOfTimesToBlink = 4;
    long blinkInterval = 500;
    /**
     * Runs for (4+1)*500 = 2500 ms and ticks every 500 ms, so one start gives about five image
     * toggles.
     */
    final CountDownTimer blinkTimer = new CountDownTimer((numberOfTimesToBlink+1)*blinkInterval, blinkInterval) {
        @Override
        public void onTick(long millisUntilFinished)
        {
            // The tag records which image to show next, and every tick flips both the image and
            // the tag.
            if(BulbImageView.getTag() == "bulb_on_512")
            {
                BulbImageView.setImageResource(R.drawable.bulb_on_512);
                BulbImageView.setTag("bulb_off_512");
            }
            else
                {
                BulbImageView.setImageResource(R.drawable.bulb_off_512);
                BulbImageView.setTag("bulb_on_512");
            }
        }
        @Override
        public void onFinish() {
            Log.d(TAG, "onFinish: Countdown timer stop." );
        }
    };
    /**
     * Each run starts one 2500 ms blink burst and then reposts itself 5000 ms later, so the
     * blinking repeats until StopThread removes it. The loop body runs once because of the
     * unconditional break.
     */
    public Runnable BlinkLight = new Runnable() {

        public void run()
        {
            while (true)
            {
                try
                {
                    Log.d(TAG, "Thread Running For BlinkLight*****************");
                    // Resetting the tag before each burst makes the first tick show the "on"
                    // image.
                    BulbImageView.setTag("bulb_on_512");
                    blinkTimer.start();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            BlinkLight_handler.postDelayed(this, 5000);
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fragment is passed to the receiver as its listener, so all connection callbacks
        // below arrive on this instance.
        ConnInterface = this;
        // Cleared here so a value left over from an earlier instance is never used. Init sets it
        // again.
        DeviceSTAId = null;

        recvConnType = new ConnectionReceiver(getActivity().getApplicationContext(),ConnInterface);

        // CurrentRoom comes only from this intent extra. Init and the callbacks dereference it, so
        // the launching activity must supply it.
        Intent ActivityIntent = getActivity().getIntent();
        if (null != ActivityIntent) {
            if(ActivityIntent.hasExtra("currentclickedroom")){
                CurrentRoom =(RoomClass)ActivityIntent.getSerializableExtra("currentclickedroom");
            }
        }

        sDBRoom=new DBRoom(getActivity().getApplicationContext());

        // Init needs the inflated view, so it must run after this line.
        ManualconfigParentView = inflater.inflate(R.layout.manualconfigfragement, container, false);
        Init();
        return ManualconfigParentView;
    }

    private void Init()
    {
        RouterNameLinearLayout = (LinearLayout) ManualconfigParentView.findViewById(R.id.SecondRow);
        RouterNameEditText = (EditText) ManualconfigParentView.findViewById(R.id.RouterNameEditText);
        RouterPasswordLinearLayout = (LinearLayout) ManualconfigParentView.findViewById(R.id.ThirdRow);
        RouterPasswordEditText = (EditText) ManualconfigParentView.findViewById(R.id.RouterPasswdEditText);
        RouterConnectionHints = (LinearLayout) ManualconfigParentView.findViewById(R.id.RouterErrorRow);
        TableLayoutHints = (TableLayout) ManualconfigParentView.findViewById(R.id.TablelayoutHints);
        BulbImageView =(ImageView) ManualconfigParentView.findViewById(R.id.BulbImage);
        ConnectButton = (Button) ManualconfigParentView.findViewById(R.id.Connect);
        ConnectButton.setOnClickListener( this);
        // The fragment starts in the hints state. A later connection callback switches to the form
        // when Wi-Fi allows it.
        ShowHintsConnectToRouter();
        // Colons are stripped from the device station id so it can be compared case-insensitively
        // with the BSSID strings returned by EspTouch in onPostExecute.
        DeviceSTAId =CurrentRoom.GetDeviceSTAId().replace(":","");
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The database opened in onCreateView is closed here, once the fragment is gone.
        sDBRoom.close();


        // Marks the fragment as destroyed so that a permission result arriving late does nothing.
        mDestroyed = true;
        // Removes the pending blink runnable so it does not keep reposting itself after the
        // fragment is destroyed.
        StopThread();
        // A configuration still running would report to a fragment that is gone.
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
    }
    /**
     * Hides every configuration control and leaves only the hint row visible. It is used whenever
     * smart config cannot run from the current connection.
     */
    void ShowHintsConnectToRouter()
    {
        RouterConnectionHints.setVisibility(View.VISIBLE);
        RouterNameLinearLayout.setVisibility(View.GONE);
        RouterPasswordLinearLayout.setVisibility(View.GONE);
        TableLayoutHints.setVisibility(View.GONE);
        BulbImageView.setVisibility(View.GONE);
        ConnectButton.setVisibility(View.GONE);
    }
    /**
     * Shows the SSID/password form, the bulb and the Connect button.
     */
    void HideHintsConnectToRouter()
    {
        RouterConnectionHints.setVisibility(View.GONE);
        RouterNameLinearLayout.setVisibility(View.VISIBLE);
        RouterPasswordLinearLayout.setVisibility(View.VISIBLE);
        TableLayoutHints.setVisibility(View.VISIBLE);
        BulbImageView.setVisibility(View.VISIBLE);
        ConnectButton.setVisibility(View.VISIBLE);
        if( recvConnType.IsConnectedToWifi() == true)
        {
            // Blinking and SSID prefill happen only when the phone's BSSID differs from the
            // device's own access point. While joined to the device itself, there is no router to
            // send.
            if (recvConnType.GetConnectedWifiBssid().compareToIgnoreCase(CurrentRoom.GetDeviceBSSID()) != 0)
            {
                RouterNameEditText.setText(recvConnType.GetConnectedWifiSsid());
                StartThread();

            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {}
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        return false;
    }
    /**
     * Registering in onResume and unregistering in onPause keeps connection callbacks limited to
     * the time the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        recvConnType.RegisterReceiver();
    }
    @Override
    public void onPause() {
        super.onPause();
        recvConnType.UnRegisterReceiver();
    }
    @Override
    public boolean onLongClick(View v)
    {
        return false;
    }
    @Override
    public void onClick(View v)
    {
        // The fields are read here, but SmartConfgStart reads the edit texts and the connected
        // BSSID again on its own.
        if (v.getId() == R.id.Connect)
        {
             RouterName = RouterNameEditText.getText().toString();
            RouterPassword = RouterPasswordEditText.getText().toString();
            RouterId = recvConnType.GetConnectedWifiBssid();
            SmartConfgStart();
        }
    }
    //============================================Call back for connection type============================
    @Override
    public void ReceiverCallBackWifiScan(List<ScanResult> scanResults)
    {
    }
    /**
     * Maps the current connection to a room mode, saves it with the room's home and room ids, and
     * updates CurrentRoom in memory. Both copies stay in step because every branch that saves also
     * calls SetMode.
     */
    @Override
    public void ReceiverCallBackConnectionType(int connectionType)
    {
        Log.d(TAG, "WifiReceiverCallBack: Get the callback ");
        switch (connectionType)
        {
            case ConnectionReceiver.TYPE_NOT_CONNECTED:
                //Nothing is connected, so show the hints .
                ShowHintsConnectToRouter();
                break;
            case ConnectionReceiver.TYPE_WIFI:
                // wifi connection
                if (recvConnType.IsConnectedToWifi() == true)
                {
                    String WifiBssid = recvConnType.GetConnectedWifiBssid();// get connected wifi mac.
                    Log.d(TAG, "ReceiverCallBackConnectionType: WifiBssid=" + WifiBssid + "CurrentRoom.GetDeviceBSSID=" + CurrentRoom.GetDeviceBSSID());
                    // Matching the device's own access point BSSID means the phone talks to the
                    // device directly, so standalone mode is stored and the router form is hidden.
                    if (WifiBssid.compareToIgnoreCase(CurrentRoom.GetDeviceBSSID()) == 0)
                    {
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to AP standalone mode.");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.STANDALONEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.STANDALONEMODE);

                        ShowHintsConnectToRouter();
                        Log.d(TAG, "ReceiverCallBackConnectionType: save standalone mode ");
                    }
                    else if (WifiBssid.equalsIgnoreCase(CurrentRoom.GetRouterId()))
                    {
                        // Matching the router BSSID already saved for the room means router mode.
                        // The form stays available so the device can be reconfigured.
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the router");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ROUTERMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ROUTERMODE);

                        HideHintsConnectToRouter();
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved router mode");
                    }
                    else
                        {
                        // Any other Wi-Fi network counts as online mode. The form is still shown
                        // because that network can be sent to the device as its router.
                        Log.d(TAG, "ReceiverCallBackConnectionType: connected to the Internet(Other wifi)");
                        sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                        CurrentRoom.SetMode(RoomClass.ONLINEMODE);

                        HideHintsConnectToRouter();
                        Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                    }
                }
                else
                {
                    ShowHintsConnectToRouter();
                }
                break;
            // Mobile data counts as online mode, but smart config needs Wi-Fi, so only the hints
            // are shown.
            case ConnectionReceiver.TYPE_MOBILE:
                // other (non-wifi) connection
                if(CurrentRoom != null)
                {
                    sDBRoom.setOnlineModByHomeIdAndRoomId(RoomClass.ONLINEMODE, CurrentRoom.GetHomeId(), CurrentRoom.GetRoomId());
                    CurrentRoom.SetMode(RoomClass.ONLINEMODE);

                    ShowHintsConnectToRouter();
                    Log.d(TAG, "ReceiverCallBackConnectionType: saved ONLINEMODE *****");
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo wifiInfo,String intentAction)
    {
        // Dispatches on the broadcast action string. The location check applies only on Android P
        // and later.
        switch (intentAction)
        {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                onWifiChanged(wifiInfo);
                break;
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                if (isSDKAtLeastP())
                {
                    checkLocation();
                }
                break;
            default:
                Log.d(TAG, "ReceiverCallBackWifiStateChangeOrLocationChange: Unknown state change by broadcast receiver.");
                break;
        }
    }
    @Override
    public void GotRouterIpCallBack( String ip,JSONObject json) {
        Log.d(TAG, "GotRouterIpCallBack: got a call back and IP addr is:" + ip);
        if (ip == null) {
               Log.d(TAG, "GotRouterIpCallBack: ip is null");
        } else {
            if (ip.compareTo("TIME_OUT") == 0) {
                Log.d(TAG, "GotRouterIpCallBack: Thread TIME_OUT happened.");
                return;
            }
            getActivity().finish();
            Log.d(TAG, "GotRouterIpCallBack: " +json.toString() );
        }
    }
    //===========================================================================================
    // call back for connection type end
    //===========================================================================================
    //
    //allert and hide alert
    //
    private void ShowAlert(String Title ,String Msg)
    {
        // Any earlier alert held in the field is dismissed first, so at most one of these alerts
        // is referenced and shown at a time.
        HideAlert();
        TextView title = new TextView(getContext());
        title.setText(Title);
        title.setPadding(20, 30, 20, 30);
        title.setTextSize(20F);
        title.setBackgroundColor(Color.CYAN);
        title.setTextColor(Color.BLUE);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
        alertdialog.setCustomTitle(title);
        alertdialog.setMessage(Msg);
        AlertDialog = alertdialog.create();
        AlertDialog.show();
        Log.d(TAG, "ShowAlert: ********************************");
    }
    private void HideAlert()
    {
        Log.d(TAG, "HideAlert:**************");{
            // The field is null until the first ShowAlert, so this guard is needed on the first
            // call.
            if (AlertDialog != null)
            {
                AlertDialog.dismiss();
            }
        }
    }
    private void checkLocation() {
        // The alert tells the user that Wi-Fi access needs location, and it is shown only when the
        // receiver reports location as off.
        if (!recvConnType.IsLocationEnabled()) {
            ShowAlert("GPS Disabled", "Please turned on GPS to access wifi");
            return;
        }
    }
    private void SaveRouterDetailsInDB(String echoIp,boolean echo,JSONObject json)
    {
        Log.d(TAG, "SaveRouterDetailsInDB: Router details saved successfully.");
        try
        {
            String RouterName = json.getString("RouterName");
            String RouterPasswd = json.getString("RouterPasswd");
            String RouterId = json.getString("RouterId");
            //===============save router name bssid password router ip========================
            DBRoom dbf = new DBRoom(getContext());
            dbf.SaveRouterNameAndPassword(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),RouterName, RouterPasswd,RouterId);
            dbf.SaveRouterIp(CurrentRoom.GetHomeId(),CurrentRoom.GetRoomId(),echoIp);
            dbf.close();
            CurrentRoom.SetRouterName( RouterName);
            CurrentRoom.SetRouterPasswd( RouterPasswd);
            CurrentRoom.SetRouterId( RouterId);
            CurrentRoom.SetRouterIp( echoIp);
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterName()=" + CurrentRoom.GetRouterName() );
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterPasswd() saved" );
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterId()=" + CurrentRoom.GetRouterId() );
            Log.d(TAG, "SaveRouterDetailsInDB: CurrentRoom.GetRouterIp()=" + CurrentRoom.GetRouterIp() );
            //======================done=================================================
            return;
        }
        catch (Exception e)
        {
            Log.d(TAG, "SaveRouterDetailsInDB: Error :" + e.toString() );
        }
    }
    //
    //============================================smart config start======================================
    //
    void StartThread()
    {
        // Removing the runnable from the old handler first keeps a single blink chain pending.
        // Without this, each call would add another chain.
        StopThread();
        // The new Handler binds to the calling thread's looper, so the blink runnable and its UI
        // changes run there.
        BlinkLight_handler = new Handler();
        BlinkLight_handler.postDelayed(BlinkLight, 0);
        Log.d(TAG, "StartThread: BlinkLight thread started");
    }
    void StopThread()
    {
        if (BlinkLight_handler != null)
        {
            BlinkLight_handler.removeCallbacks(BlinkLight);
            Log.d(TAG, "StopThread: BlinkLight thread sotped");
        }
    }
    private void SmartConfgStart()
    {

        // SSID bytes come from the edit text's tag when one is set, so raw bytes stored there are
        // used as they are. Otherwise the visible text is converted.
        byte[] apSsid = null;
        StopThread();
        Log.d(TAG, "SmartConfgStart:1111111111111111111 ");
        if (RouterNameEditText.getTag() == null) {
            apSsid = ByteUtil.getBytesByString(RouterNameEditText.getText().toString());
        } else {
            apSsid = (byte[]) RouterNameEditText.getTag();
        }
        byte[] apPassword = ByteUtil.getBytesByString(RouterPasswordEditText.getText().toString());
        // The BSSID is taken from the Wi-Fi the phone is connected to, not from the form, so the
        // phone must still be on the target network when Connect is pressed.
        byte[] apBssid = TouchNetUtil.parseBssid2bytes(recvConnType.GetConnectedWifiBssid());
        Log.d(TAG, "SmartConfgStart:ssid " + RouterNameEditText.getText().toString() + ", RouterNameEditText.getTag:" + RouterNameEditText.getTag());
        Log.d(TAG, "password :***, bssid :" + recvConnType.GetConnectedWifiBssid() );
        // A first byte of 0 makes doInBackground call setPackageBroadcast(false). A value of 1
        // would turn it on.
        byte[] broadcastData = new byte[]{0};

        // Text "1" is parsed in doInBackground into a result count of 1, so the task stops after
        // one device answers.
        byte[] taskResultCountData = "1".getBytes();
        Log.d(TAG, "SmartConfgStart: 2222222");
        // A task still running is cancelled before a new one starts, so only one EspTouch run is
        // active at a time.
        if (mTask != null) {
            mTask.cancelEsptouch();
            Log.d(TAG, "SmartConfgStart: 33333333333333");
        }
        Log.d(TAG, "SmartConfgStart: 444444444444444");
        mTask = new EsptouchAsyncTask4(this);
        Log.d(TAG, "SmartConfgStart: 55555555555555555");
        // The argument order (ssid, bssid, password, count, broadcast) must match the params
        // indexes read in doInBackground.
        mTask.execute(apSsid, apBssid, apPassword, taskResultCountData, broadcastData);
    }
    private EsptouchAsyncTask4 mTask;
    /**
     * Runs one EspTouch session off the UI thread. onPreExecute shows a cancellable progress
     * dialog, doInBackground blocks on the EspTouch task, and onPostExecute turns the results into
     * a single outcome dialog. Progress results are only logged.
     */
    private static class EsptouchAsyncTask4 extends AsyncTask<byte[], IEsptouchResult,List<IEsptouchResult>>
    {
        /**
         * The fragment is held only weakly, so this task does not keep it reachable by itself.
         */
        private WeakReference<ManualConfigFragement> mFragment;
        // guards creation and interruption of mEsptouchTask across threads
        private final Object mLock = new Object();
        private ProgressDialog mProgressDialog;
        private AlertDialog mResultDialog;
        /**
         * Created in doInBackground on the worker thread and interrupted from the UI thread, which
         * is why access in the dialog listeners goes through mLock.
         */
        private IEsptouchTask mEsptouchTask;
        EsptouchAsyncTask4 (ManualConfigFragement fragment)
        {
            mFragment = new WeakReference<>(fragment);
        }
        void cancelEsptouch()
        {
            // cancel(true) may interrupt the worker thread. The EspTouch task is also interrupted
            // directly so that executeForResults returns, and both dialogs are closed.
            cancel(true);
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
            }

            if (mResultDialog != null) {
                mResultDialog.dismiss();
            }
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }
        @Override
        protected void onPreExecute()
        {
            ManualConfigFragement fragment = mFragment.get();
            TextView title = new TextView(fragment.getContext());
            title.setText("Configuring device");
            title.setPadding(20, 30, 20, 30);
            title.setTextSize(20F);
            title.setBackgroundColor(Color.CYAN);
            title.setTextColor(Color.BLUE);
            mProgressDialog = new ProgressDialog(fragment.getContext());
            mProgressDialog.setCustomTitle(title);
            mProgressDialog.setMessage("please wait for a moment...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Back-press cancel and the negative button both interrupt the EspTouch task. The null
            // check covers a cancel that arrives before doInBackground has created it.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getText(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (mLock) {
                                if (mEsptouchTask != null) {
                                    mEsptouchTask.interrupt();
                                }
                            }
                        }
                    });
            mProgressDialog.show();
        }
        @Override
        protected void onProgressUpdate(IEsptouchResult... values)
        {
            // Each device result reported by the listener arrives here on the UI thread and is
            // only logged.
            ManualConfigFragement fragment = mFragment.get();
            if (fragment != null)
            {
                IEsptouchResult result = values[0];
                Log.i(TAG, "EspTouchResult: " + result);
            }
        }
        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params)
        {
            ManualConfigFragement fragment = mFragment.get();
            int taskResultCount;
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];

                byte[] taskResultCountData = params[3];
                byte[] broadcastData = params[4];
                // An empty count array gives -1. Otherwise the ASCII digits are parsed, for
                // example "1" gives 1.
                taskResultCount = taskResultCountData.length == 0 ? -1 : Integer.parseInt(new String(taskResultCountData));
                // Uses the application context taken from the fragment's activity, so the fragment
                // must still be attached when the background work starts.
                Context context = fragment.getActivity().getApplicationContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
                // publishProgress hands every result from the library thread to onProgressUpdate
                // on the UI thread.
                mEsptouchTask.setEsptouchListener((IEsptouchResult result) -> {
                    publishProgress(result);
                });
            }
            // Called outside the lock so that a cancel from the dialogs can take mLock and
            // interrupt this blocking call.
            return mEsptouchTask.executeForResults(taskResultCount);
        }
        @Override
        protected void onPostExecute(List<IEsptouchResult> result)
        {
            ManualConfigFragement fragment = mFragment.get();
            // Clears the fragment's reference first, so later cancels and disconnects no longer
            // touch this finished task.
            fragment.mTask = null;
            mProgressDialog.dismiss();

            // A null list gets a plain failure dialog. A non-null list is inspected starting from
            // its first entry: a cancelled first entry ends silently, and an unsuccessful one
            // shows "Failed.".
            if (result == null) {

                TextView title = new TextView(fragment.getContext());
                title.setText("ROUTER CONFIG");
                title.setPadding(20, 30, 20, 30);
                title.setTextSize(20F);
                title.setBackgroundColor(Color.CYAN);
                title.setTextColor(Color.BLUE);

                mResultDialog = new AlertDialog.Builder(fragment.getContext())
                        .setCustomTitle(title)
                        .setMessage("Failed")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                mResultDialog.setCanceledOnTouchOutside(false);
                return;
            }

            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (firstResult.isCancelled())
            {
                return;
            }
            // the task received some results including cancelled while
            // executing before receiving enough results
            if (!firstResult.isSuc())
            {
                TextView title = new TextView(fragment.getContext());
                title.setText("ROUTER CONFIG");
                title.setPadding(20, 30, 20, 30);
                title.setTextSize(20F);
                title.setBackgroundColor(Color.CYAN);
                title.setTextColor(Color.BLUE);

                mResultDialog = new AlertDialog.Builder(fragment.getContext())
                        .setCustomTitle(title)
                        .setMessage("Failed.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                mResultDialog.setCanceledOnTouchOutside(false);
                return;
            }

            ArrayList<CharSequence> resultMsgList = new ArrayList<>(result.size());
            // Success needs a successful result whose BSSID equals DeviceSTAId. For example, a
            // stored "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", and a result "aabbccddeeff" then
            // matches, ignoring case.
            boolean flagforsuccess =false;
            for (IEsptouchResult touchResult : result)
            {
                String message = fragment.getString(R.string.configure_result_success_item, touchResult.getBssid(),
                        touchResult.getInetAddress().getHostAddress());
                resultMsgList.add(message);

                    Log.d(TAG, "onPostExecute: DeviceSTAId ="+ DeviceSTAId);
                    Log.d(TAG, "onPostExecute: touchResult.getBssid()" + touchResult.getBssid());
                    if (null != touchResult)
                    {
                        if (null != touchResult.getBssid())
                        {
                            if (touchResult.isSuc())
                            {
                                if(DeviceSTAId.compareToIgnoreCase(touchResult.getBssid()) == 0)
                                {

                                    TextView title = new TextView(fragment.getContext());
                                    title.setText("ROUTER CONFIG");
                                    title.setPadding(20, 30, 20, 30);
                                    title.setTextSize(20F);
                                    title.setBackgroundColor(Color.CYAN);
                                    title.setTextColor(Color.BLUE);
                                    mResultDialog = new AlertDialog.Builder(fragment.getContext())
                                            .setCustomTitle(title)
                                            .setMessage("Success.")
                                            .setPositiveButton(android.R.string.ok, null)
                                            .show();
                                    mResultDialog.setCanceledOnTouchOutside(false);
                                    flagforsuccess = true;
                                }

                            }
                        }
                    }
            }
            // Reached when no result matched the room's device. Some other device may have taken
            // the credentials, so a distinct message is shown.
            if(flagforsuccess == false)
            {
                TextView title = new TextView(fragment.getContext());
                title.setText("ROUTER CONFIG");
                title.setPadding(20, 30, 20, 30);
                title.setTextSize(20F);
                title.setBackgroundColor(Color.CYAN);
                title.setTextColor(Color.BLUE);
                mResultDialog = new AlertDialog.Builder(fragment.getContext())
                        .setCustomTitle(title)
                        .setMessage("Failed.Wrong device configured.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                mResultDialog.setCanceledOnTouchOutside(false);

            }
        }
    }
    //
    //============================================smart config end======================================
    //
    private final static int REQUEST_PERMISSION = 1;
    private boolean isSDKAtLeastP()
    {
        // True on API level 28 (Android P) and above, which gates the location checks.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The receiver setup runs only for this request code when the first result is a grant, and
        // only while the fragment is alive.
        if (requestCode == REQUEST_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!mDestroyed) {
                registerBroadcastReceiver();
            }
        }
    }
    private void registerBroadcastReceiver() {
        // 1. register wifi
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // 2. register location on and off
        if (isSDKAtLeastP()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        Log.d(TAG, "registerBroadcastReceiver: called*******");
    }
    private void onWifiChanged(WifiInfo info) {
        // A null info or a network id of -1 counts as disconnected.
        boolean disconnected = info == null || info.getNetworkId() == -1;
        if (info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int frequency = info.getFrequency();
            // The range 4900 to 5900 MHz covers the 5 GHz band. For example, 5180 triggers the
            // alert and returns early, skipping the disconnect check, while 2412 continues.
            if (frequency > 4900 && frequency < 5900) {
                // Connected 5G wifi. Device does not support 5G
                TextView title = new TextView(getContext());
                title.setText("Alert");
                title.setPadding(20, 30, 20, 30);
                title.setTextSize(20F);
                title.setBackgroundColor(Color.CYAN);
                title.setTextColor(Color.BLUE);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCustomTitle(title);
                alertDialog.setMessage("MoonLight Device does not support 5G wifi frequency.");
                alertDialog.show();
                return;
            }
        }

        // A running configuration is cancelled on disconnect, and the field is cleared so
        // onDestroy and SmartConfgStart do not cancel it again.
        if (disconnected && mTask != null) {
            mTask.cancelEsptouch();
            mTask = null;
            new AlertDialog.Builder(getActivity())
                    .setMessage("Wifi disconnected or changed")
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private void onLocationChanged() {
        boolean locationAvailable = false;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Location counts as available when either the GPS or the network provider is enabled.
            // Otherwise the method only logs.
            locationAvailable = gpsProvider || networkProvider;
        }
        if (!locationAvailable) {
            Log.d(TAG, "onLocationChanged: location_disable! Enable it.");
        }
    }


}
