/*
 * Watches Android connectivity, Wi-Fi state, scan-result and location-provider broadcasts and
 * passes each one to a ConnectionReceiverInterface listener. It also wraps WifiManager calls for
 * turning Wi-Fi on, scanning, joining and forgetting networks. A caller builds the receiver with a
 * context, which fetches the system services at once, sets the listener, then calls
 * RegisterReceiver and later UnRegisterReceiver. It also finds a device on the local Wi-Fi by
 * broadcasting a JSON request over UDP from a background task, then reports the address the device
 * returns, or TIME_OUT. One static flag, written by the task, its timeout timer and
 * RequestForIP_BroadcastMsg, decides when that broadcast loop stops.
 */
package com.teldario.moonlight;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.renderscript.Sampler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.json.JSONObject;

public class ConnectionReceiver extends BroadcastReceiver {
    /**
     * Listener that receives every callback; each branch of onReceive and the UDP task's
     * onPostExecute call it without a null check, so it must be set before broadcasts arrive or a
     * lookup finishes.
     */
    private ConnectionReceiver.ConnectionReceiverInterface ConnRcvInterFace;
    public static final String TAG = "ConnectionReceiver";
    /**
     * These codes are the class's own, not ConnectivityManager's (where mobile is 0 and Wi-Fi is
     * 1), so onReceive and GetConnectionType translate between the two.
     */
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    Context context;
    ConnectivityManager Cmgr; WifiManager wifiManager; LocationManager locationManager;

    /**
     * Fetches the services but leaves the listener unset; RegisterCallBack must be called before
     * RegisterReceiver.
     */
    ConnectionReceiver(Context context) {
        this.context = context;

        RegisterService();
    }

    ConnectionReceiver(Context context, ConnectionReceiver.ConnectionReceiverInterface EmbeddVisionObj){
        this.context = context;
        RegisterService();

        RegisterCallBack(context, EmbeddVisionObj);
    }

    /**
     * Looks the three managers up through the application context; every query method below reads
     * these fields.
     */
    void RegisterService(){
          Cmgr = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
          wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
          locationManager = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
    /**
     * Replaces the stored context as well as the listener, so later register and unregister calls
     * use this context.
     */
    public void RegisterCallBack(Context context, ConnectionReceiver.ConnectionReceiverInterface EmbeddVisionObj) {
        this.context = context;
        ConnRcvInterFace = EmbeddVisionObj;

    }
    /**
     * Returns false only when no context is stored; otherwise it subscribes to the four actions
     * that onReceive handles.
     */
    public boolean RegisterReceiver(){
        if (this.context == null)
            return false;
        Log.d(TAG, "RegisterReceiver: is called*************************************");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        this.context.registerReceiver(this, intentFilter);
        return true;

    }

    /**
     * Must pair with an earlier RegisterReceiver on the same context, because the platform throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void UnRegisterReceiver(){
        Log.d(TAG, "UnRegisterReceiver:  is called*********************");
        this.context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without extras are dropped before the action is examined, so every branch
        // below can read extras.
        if (null == intent  ||   null == intent.getExtras())
        {
            return;
        }
        Log.d(TAG, "onReceive: customized broadcast receiver callback");
        switch (intent.getAction())
        {
            case ConnectivityManager.CONNECTIVITY_ACTION: {     //connection has changed
                // The active network is queried again rather than read from the intent, so the
                // callback reflects the state at handling time.
                NetworkInfo networkInfo = Cmgr.getActiveNetworkInfo(); //nwinfo
                // A null or not yet connected active network reports TYPE_NOT_CONNECTED, and so
                // does any type other than mobile or Wi-Fi below.
                if (networkInfo == null  ||  !networkInfo.isConnected()) { //no connection
                    ConnRcvInterFace.ReceiverCallBackConnectionType(TYPE_NOT_CONNECTED);
                    break;
                }

                switch (networkInfo.getType()) {

                    case ConnectivityManager.TYPE_MOBILE: {
                        ConnRcvInterFace.ReceiverCallBackConnectionType(TYPE_MOBILE);
                    }
                    ;
                    break;
                    case ConnectivityManager.TYPE_WIFI: {
                        ConnRcvInterFace.ReceiverCallBackConnectionType(TYPE_WIFI);
                    }
                    break;
                    default:
                        ConnRcvInterFace.ReceiverCallBackConnectionType(TYPE_NOT_CONNECTED);
                        break;

                }

                break;
            }
            case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                WifiInfo info;
                // Prefers the WifiInfo carried by the broadcast and falls back to the manager's
                // current connection info when the extra is absent.
                if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                    info = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                } else {
                    info = wifiManager.getConnectionInfo();
                }
                ConnRcvInterFace.ReceiverCallBackWifiStateChangeOrLocationChange(info, WifiManager.NETWORK_STATE_CHANGED_ACTION);
            }
            break;
            case LocationManager.PROVIDERS_CHANGED_ACTION: {
                // Reuses the Wi-Fi callback and passes the action string, so the listener can tell
                // a location-provider change from a Wi-Fi state change.
                ConnRcvInterFace.ReceiverCallBackWifiStateChangeOrLocationChange(wifiManager.getConnectionInfo(), LocationManager.PROVIDERS_CHANGED_ACTION);
            }
            break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION: {
                // Only fresh scans are forwarded; when EXTRA_RESULTS_UPDATED is false the results
                // are not read at all.
                if (intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
                    GetWifiScan();
                }
                break;
            }
        }
    }

    /**
     * Final step of the scan path: WifiScan starts the scan, onReceive sees
     * SCAN_RESULTS_AVAILABLE_ACTION, and this hands the manager's latest list to the listener.
     */
    private void GetWifiScan(){
        Log.d(TAG, "GetWifiScan: called");
        List<ScanResult> results = wifiManager.getScanResults();
        ConnRcvInterFace.ReceiverCallBackWifiScan(results);
    }

    /**
     * Returns null when DHCP info is unavailable, and that null becomes the destination address of
     * the UDP task.
     */
    private InetAddress getBroadcastAddress() throws IOException {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null) {
            System.out.println("Could not get broadcast address");
            return null;
        }
        // Keeps the network bits of the address and sets every host bit to 1. For example, with
        // address bytes 192,168,1,20 and mask 255,255,255,0 (low byte first), this gives
        // 192,168,1,255.
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // Takes the int's low byte first, so the lowest byte becomes the first octet of the
        // returned address.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    /**
     * Checks only the active network's type, not whether it is connected, unlike the
     * CONNECTIVITY_ACTION branch of onReceive.
     */
    public  boolean IsConnectedToWifi(){
        NetworkInfo info = Cmgr.getActiveNetworkInfo();
        return (info !=null  &&  info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public  boolean IsConnectedToMobileData(){
        NetworkInfo info = Cmgr.getActiveNetworkInfo();
        return  (info !=null  &&  info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @TargetApi(21)
    public void IsMultiNetworkEnabled(){
        ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean iswifi =  false;
        boolean ismobiledata = false;

        Network[] Networks =  mConnectivityManager.getAllNetworks();
        for(Network networkp : Networks){       //checking each newtork type for connectivity

            NetworkInfo netinfo = mConnectivityManager.getNetworkInfo(networkp);
            if(netinfo.getTypeName().equalsIgnoreCase("WIFI")){
                iswifi |= netinfo.isConnected();
                Log.d(TAG, "Wifi connected: ");
            }
            if(netinfo.getTypeName().equalsIgnoreCase("MOBILE")){
                ismobiledata |= netinfo.isConnected();
                Log.d(TAG, "Mobile connected: ");
            }
        }
        Log.d(TAG, "Wifi connected: "+iswifi);
        Log.d(TAG, "Mobile connected: "+ismobiledata);
    }


    /**
     * Returns true if either the GPS or the network provider is enabled; an exception from either
     * query counts as disabled for that provider.
     */
    public boolean IsLocationEnabled(){
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try{
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception e){
            Log.d(TAG, "IsLocationEnabled: Exception On  gps_enabled");
        }
        try{
            network_enabled =locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch (Exception e){
            Log.d(TAG, "IsLocationEnabled: Exception on network_enabled");
        }
        return gps_enabled ||  network_enabled;
    }

    /**
     * Same mapping as onReceive, but an active network that is not yet connected still reports its
     * type here.
     */
    public int GetConnectionType(){
        NetworkInfo info  = Cmgr.getActiveNetworkInfo();
        if(null==info) {
            return TYPE_NOT_CONNECTED;  // not connected
        }
        if(info.getType() == ConnectivityManager.TYPE_WIFI){
            return TYPE_WIFI;  // wifi
        }
        if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;  // mobile
        }

        return TYPE_NOT_CONNECTED;  // not connected
    }

    /**
     * Returns null unless Wi-Fi is enabled and the supplicant state is COMPLETED, then strips any
     * "BSSID: " prefix and every double quote.
     */
    public String GetConnectedWifiBssid(){
        if(wifiManager.isWifiEnabled()){
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if(connectionInfo.getSupplicantState() == SupplicantState.COMPLETED ){
                String bssid = connectionInfo.getBSSID();
                bssid = bssid.replace("BSSID: ", "");
                bssid = bssid.replaceAll("\"","");
                return bssid;
            }

        }
        return null;
    }

    /**
     * Same guards as the BSSID getter; getSSID wraps a plain name in quotes, so a value such as
     * "Home" with its quotes comes back as Home.
     */
    public String GetConnectedWifiSsid(){
        if(wifiManager.isWifiEnabled()){
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if(connectionInfo.getSupplicantState() == SupplicantState.COMPLETED ){
                String SSid = connectionInfo.getSSID();
                SSid = SSid.replace("SSID: ", "");
                SSid = SSid.replaceAll("\"","");
                return SSid;
            }

        }
        return null;
    }

     /**
      * True only on API 21 or later with a frequency strictly between 4900 and 5900 MHz; for
      * example 5180 gives true, while 2437 or an older API gives false.
      */
     public boolean IsWifiIn5GFrequency(){
         WifiInfo connectionInfo = wifiManager.getConnectionInfo();
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             int frequency = connectionInfo.getFrequency();
             if (frequency > 4900 && frequency < 5900) {
                 // Connected to 5Ghz WiFi Band
                 return true;
             }
         }
         return false;
     }

     public void WifiOn(boolean enable){
        wifiManager.setWifiEnabled(enable);
     }
     /**
      * Turns Wi-Fi on first if needed; results arrive later through SCAN_RESULTS_AVAILABLE_ACTION,
      * and only if the receiver is registered.
      */
     public void WifiScan(){
         if (!wifiManager.isWifiEnabled()) {
             wifiManager.setWifiEnabled(true);
         }
         wifiManager.startScan();
     }

     /**
      * Compares SSIDs exactly, so the argument must match the stored form, which for networks
      * added by WifiConnect includes the surrounding double quotes. Only the first match is
      * removed; the result is false when nothing matches.
      */
     public boolean RemoveWifiNetworkFromList(String LifelensSsid){
        List<WifiConfiguration> AddedList = wifiManager.getConfiguredNetworks();
        for(WifiConfiguration config : AddedList){
            if(config.SSID.equals(LifelensSsid)){
                wifiManager.removeNetwork(config.networkId);
                Log.d(TAG, "RemoveWifiNetworkFromList: SSID REMOVED SUCCEFULLY  ssid:"+config.SSID +
                        " priority:"+config.priority);
                return true;
            }
            else
                Log.d(TAG, "ssid:"+config.SSID + " priority:"+config.priority);
        }
            return false;
     }

    public void WifiConnectOpenWifi(String SSID){
        try
        {
            int netId;
            Log.d(TAG, "connection to open wifi**************");
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // Configured SSIDs are stored in double quotes, so MyNet is saved as "MyNet".
            wifiConfig.SSID = String.format("\"%s\"", SSID);
            wifiConfig.priority = 400;      //try to change priority of the network
            wifiConfig.status =  WifiConfiguration.Status.DISABLED;
            // KeyMgmt.NONE marks the network as open, with no passphrase.
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                netId = wifiManager.addNetwork(wifiConfig);
                if (netId == -1) {
                    Log.d(TAG, "WifiConnect: addNetwork() failed.");
                }

            } else {
                netId = wifiManager.addNetwork(wifiConfig);
                if (netId == -1) {
                    Log.d(TAG, "WifiConnect: addNetwork() failed.");
                }
            }
                // A failed add is only logged; the disconnect, enable and reconnect calls still
                // run. enableNetwork with false leaves other saved networks enabled.
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, false);
                wifiManager.reconnect();

        } catch (Exception except) {
            Log.d(TAG, "WifiConnectOpenWifi: Exception" + except);
        }

    }

    /**
     * Returns false when addNetwork gives -1 or any call throws; true means the network was added
     * and the switch was requested, not that it connected.
     */
    public boolean WifiConnect(String ssid, String passwd) {
      try {
          boolean status;
          int netId;

          // The current network id is read before the disconnect, so that network can then be
          // disabled and does not win the reconnect.
          WifiInfo currentWifi = wifiManager.getConnectionInfo();       //disconnect current wifi and enable the requested network
          int networkId = currentWifi.getNetworkId();

          WifiConfiguration wifiConfig = new WifiConfiguration();
          wifiConfig.SSID = "\"" + ssid + "\"";
          wifiConfig.preSharedKey = "\"" + passwd + "\"";

          wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

          wifiManager.disconnect();
          wifiManager.disableNetwork(networkId);

          status = true;
          netId = wifiManager.addNetwork(wifiConfig);
          if (netId == -1) {
              Log.d(TAG, "WifiConnect: addNetwork() failed.");
              status = false;
          }

          // Passing true disables every other saved network, so the reconnect can only target the
          // new one.
          wifiManager.enableNetwork(netId, true);
          wifiManager.reconnect();
          return status;

      } catch (Exception ex) {
          Log.d(TAG, "WifiConnect: Exception"+ex);
          return false;
      }
    }

    /**
     * Callback contract: connection types use the 0/1/2 codes above, and GotRouterIpCallBack
     * receives the device's reported address plus its full JSON reply, or TIME_OUT and null when
     * nothing matched.
     */
    interface ConnectionReceiverInterface{
        void ReceiverCallBackWifiScan(List<ScanResult> results);
        void ReceiverCallBackWifiStateChangeOrLocationChange(WifiInfo info, String intentAction);
        void ReceiverCallBackConnectionType(int NetworkType);
        void GotRouterIpCallBack(String IpAddress, JSONObject json);
    }


    /**
     * Clearing the shared flag first makes an earlier lookup leave its loop after its current
     * round; a new task then broadcasts to UDP port 4000. Any exception while starting is printed
     * and no callback follows.
     */
    void RequestForIP_BroadcastMsg(String userId, String passWd){
        try {
            if(IsThreadRunning()) ThreadRunning(false);

            new UDP_Client(getBroadcastAddress(), 4000,userId, passWd).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /*******************************UDP FUNCTIONS     ******************************/
    class UDP_Client extends AsyncTask<String, Void, Void> {
        /**
         * Task lifecycle: onPreExecute starts a 30 s timer, doInBackground repeats send and
         * receive until the shared flag is cleared, and onPostExecute cancels the timer and
         * reports the result.
         */
        DatagramSocket UdpClient;
        InetAddress BroadcastIp ;
        int     Port ;
        CountDownTimer TimeOut ;
        public String    SendData ;
        public String    RecvData ;
        /**
         * Starts as TIME_OUT and is overwritten only by a matching reply, so any other ending
         * reports TIME_OUT.
         */
        String          DeviceIp_STA_Mode ="TIME_OUT";
        String          RequestedUserId = null;
        JSONObject ResponseFromDevice = null;


        UDP_Client(InetAddress ip , int port,String userId, String password) {
            // The request body is {"Request":"GetSTAip","UserId":...,"UserPasswd":...}. If
            // building it throws, SendData, BroadcastIp and Port stay unset.
            JSONObject jsonReq = new JSONObject();
            try {
                jsonReq.put("Request", "GetSTAip");
                jsonReq.put("UserId", userId);
                jsonReq.put("UserPasswd",password);
                Log.d(TAG, "CreateRequest : JsonReqest created");
                SendData    = jsonReq.toString();
                Log.d(TAG, "CreateRequest: SendData prepared");
                BroadcastIp = ip;
                RequestedUserId = userId;
                Port        = port;
                Log.d(TAG, "UDP_Client: UdpClient: BroadcAST IP IS"+BroadcastIp);
                Log.d(TAG, "UDP_Client: port is"+Port);
                return ;
            } catch (Exception e) {
                Log.i(TAG,"UDP_Client: Exception ***********************");
                return ;
            }
        }


        boolean UDPCreateSocket() {
            try {
                // Binds to any free local port; the socket needs broadcast enabled to send to the
                // subnet broadcast address. The 10 s timeout keeps receive from blocking forever.
                UdpClient   = new DatagramSocket();
                UdpClient.setBroadcast(true);
                UdpClient.setSoTimeout(10000);

                return true;
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }


        boolean UDPSend() {
            try {
                // The same request is re-sent every round, so the device may answer any of them.
                DatagramPacket packet = new DatagramPacket(SendData.getBytes(), SendData.getBytes().length, BroadcastIp, Port);
                Log.d(TAG, "UDPSend: Sending Request");
                UdpClient.send(packet);

                return true;
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }

        boolean UDPRecv() {
            try {
                // Replies longer than 1024 bytes are cut to the buffer size, and the JSON parse
                // below then fails.
                byte[] RcvBuff      = new byte[1024];
                Log.d(TAG, "UDPRecv: Waiting for recv data.");
                DatagramPacket packet   = new DatagramPacket(RcvBuff, RcvBuff.length);
                String RouterIp = null;

                try {
                UdpClient.receive(packet);    // blocking call, bounded by the socket timeout
                 }catch (Exception e){
                    Log.d(TAG, "UDPRecv: "+e);
                    return false;
                }
                // The whole buffer is decoded and trim removes the trailing zero bytes; for
                // example a 60-byte reply leaves 964 NUL characters, which trim strips.
                RecvData = new String(packet.getData()).trim();
                Log.d(TAG, "UdpClient RESP: " + RecvData);

                JSONObject jsonResp = new JSONObject(RecvData);
                String response = jsonResp.getString("Response");

                // A missing Response, RouterIp or UserId key throws JSONException, which the outer
                // catch turns into false. A reply for another user id is logged and the loop keeps
                // going.
                if ( response.compareTo("Success")== 0) {      //checking device response
                    RouterIp = jsonResp.getString("RouterIp");
                    String respUserId = jsonResp.getString("UserId");
                    Log.d(TAG, "UDPRecv: RequestedUserId = "+RequestedUserId+ "ResponseUserId = "+respUserId);
                    if ((RouterIp!=null) && (respUserId!=null) &&(RequestedUserId!=null) && (respUserId.compareTo(RequestedUserId)==0)) {
                        DeviceIp_STA_Mode = RouterIp;
                        ResponseFromDevice = jsonResp;
                        Log.d(TAG, "UDPRecv: RequestedUserId = "+RequestedUserId+ "ResponseUserId = "+respUserId);
                        Log.d(TAG, "UDPRecv: Exit thread************************");
                        // Clearing the flag here is the normal way out of the doInBackground loop.
                        ThreadRunning(false);
                    }
                    else
                        Log.i(TAG, "UdpClient: Ip address is null ");
                }else
                    Log.i(TAG, "Invalid response for the getting Ip address request");

                return true;
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }

        void UDPClose() {
            Log.d(TAG, "UDPClose: closing the socket");
            UdpClient.close();
        }


        protected Void doInBackground(String... params) {

            // Each round sleeps 1 s, sends, then waits up to 10 s, so a silent device costs about
            // 11 s per round. Because the flag is only checked between rounds, the loop can end up
            // to about 11 s after the 30 s timer fires.
            synchronized (this) {
                ThreadRunning(true);   // enabling the running flag

                UDPCreateSocket();

                while (IsThreadRunning()) {
                    try {
                        Log.d(TAG, "doInBackground: sleep  **********************");
                        Thread.sleep(1000);
                        Log.d(TAG, "doInBackground: **********************");
                        UDPSend();
                        UDPRecv();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                UDPClose();
                Log.d(TAG, "doInBackground: thread killed");
            }

            return null;
        }


        protected void onPreExecute() {
            super.onPreExecute();

            // Created here because onPreExecute runs on the main thread, so onFinish also runs
            // there. Its 30 s total bounds the lookup, and the 1 s ticks only log.
            TimeOut = new CountDownTimer(30000, 1000) {     // started with start
                public void onTick(long millisUntilFinished) {
                    Log.d(TAG, "onTick: countint time ="+millisUntilFinished);
                }
                public void onFinish() {
                    Log.d(TAG, "onFinish: timeout done.");
                    // Changes the result only if the loop is still running, so a reply that
                    // matched just before the deadline is kept.
                    if(IsThreadRunning()){
                        Log.d(TAG, "onFinish: Killing the thread because of timeout *********");
                        ThreadRunning(false);
                        DeviceIp_STA_Mode = "TIME_OUT";
                    }
                }
            }.start();
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute: *******");
            // Cancels the timer so it cannot clear the flag for a newer lookup after this one has
            // finished.
            if(null!=TimeOut) TimeOut.cancel();

            ConnRcvInterFace.GotRouterIpCallBack(DeviceIp_STA_Mode,ResponseFromDevice);
        }
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Static, so every receiver instance and every UDP task share one running flag.
     */
    private static boolean IsRunning = false ;
    private void processValue(Sampler.Value computedValue) {
        Log.d(TAG, "processValue: result :"+ computedValue);
    }

    /**
     * Setting false asks the current UDP loop to stop at its next check; setting true is done by
     * doInBackground when a loop starts.
     */
    public void ThreadRunning(boolean val){
        this.IsRunning = val;
    }
    public boolean IsThreadRunning(){
        return this.IsRunning;
    }

}
