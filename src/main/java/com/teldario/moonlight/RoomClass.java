/*
 * Holds one room's settings: its names, ids, credentials for the device network, the router and a
 * user account, and its local, router and remote addresses. It picks the host and port to talk to
 * from its connection mode. Plain setters and getters fill the fields; the only logic is in
 * GetCurrentIp and GetCurrentPort, which switch on ConnectionMode. The mode is not worked out
 * here: a caller such as RoomListAdapter.getView sets it through SetMode, so the mode must be set
 * before the current IP and port are read. A fresh room is in STANDALONEMODE with no local
 * address, so its current IP and port start out null.
 */
package com.teldario.moonlight;

import android.util.Log;

import java.io.Serializable;

/**
 * Serializable, so a whole room can be written out with Java serialization; every field is a
 * String or an int, which serialize without extra code.
 */
public class RoomClass implements Serializable {
    public static final String TAG = "RoomClass";
    private String RoomName;
    private int HomeId;
    private int RoomId;

    private String WifiName = null;
    private String WifiPasswd = null;
    private String DeviceBSSID;

    private String UserId = null;
    private String UserPasswd = null;
    private String DeviceSTAId;

    private String RouterName = null;
    private String RouterPasswd = null;
    private String RouterId = null;     //bssid
    private String LocalIp = null;
    private String LocalPort = null;
    private String RouterIp = null;
    /**
     * Default remote host used in ONLINEMODE until SetStaticIp replaces it; both constructors
     * reset it to this same value.
     */
    private String StaticIp = "remote-host.example";
    /**
     * Kept as a String like the other ports; GetCurrentPort returns it unchanged in ONLINEMODE.
     */
    private String RemotePort = "80";

    //the connection type we are using for changing the ip and port
    private int ConnectionMode = STANDALONEMODE;     //1)Local mode 2)Router mode 3)online mode
    /**
     * The values 1 to 3 select which address pair GetCurrentIp and GetCurrentPort return; any
     * other int stored through SetMode falls to their default branch.
     */
    public static final  int STANDALONEMODE = 1;
    public static final int ROUTERMODE = 2;
    public static final int ONLINEMODE = 3;


    /**
     * Stays "0" until SetSoftwareVersion stores a value; neither constructor touches it.
     */
    private String SoftWareVersion = "0";

    /**
     * Leaves RoomName null; the other fields get the same values their initializers already gave
     * them, so the two constructors differ only in the name.
     */
    RoomClass()
    {
        WifiName = null;
        WifiPasswd = null;
        DeviceBSSID = null;

        UserId = null;
        UserPasswd = null;
        RouterName = null;
        RouterPasswd = null;

        RouterId = null;     //bssid
        LocalIp = null;
        LocalPort = null;
        RouterIp = null;

        StaticIp = "remote-host.example";
        RemotePort = "80";
        ConnectionMode = STANDALONEMODE;
    }
    RoomClass(String _RoomName)
    {
        RoomName = _RoomName;
        WifiName = null;
        WifiPasswd = null;
        DeviceBSSID = null;

        UserId = null;
        UserPasswd = null;

        RouterName = null;
        RouterPasswd = null;
        RouterId = null;     //bssid

        LocalIp = null;
        LocalPort = null;
        RouterIp = null;
        StaticIp = "remote-host.example";
        RemotePort = "80";
        ConnectionMode = STANDALONEMODE;

    }

    public void SetSoftwareVersion(String version)
    {
        SoftWareVersion = version;
    }

    public String GetSoftwareVersion()
    {
        return SoftWareVersion;
    }

    public void SetRoomId(int _RoomId)
    {
        RoomId = _RoomId;
    }

    public int GetRoomId() {
        return RoomId;
    }

    public void SetHomeId(int  _HomeId)
    {
        HomeId = _HomeId;
    }

    public int GetHomeId() {
        return HomeId;
    }

    public void SetRoomName(String _RoomName)
    {
        RoomName = _RoomName;
    }
    public String GetRoomName()
    {
        return RoomName;
    }

    public void SetWifiName(String _WifiName)
    {
        WifiName = _WifiName;
    }
    public String GetWifiName()
    {
        return WifiName;
    }

    public void SetWifiPasswd(String _WifiPasswd)
    {
        WifiPasswd = _WifiPasswd;
    }
    public String GetWifiPasswd()
    {
        return WifiPasswd;
    }

    public void SetDeviceBSSID(String _DeviceBSSID)
    {
        DeviceBSSID = _DeviceBSSID;
    }

    public String GetDeviceBSSID()
    {
        return DeviceBSSID;
    }

    public void SetUserId(String _UserId)
    {
        UserId = _UserId;
    }

    public String GetUserId()
    {
        return UserId;
    }

    public void SetUserPasswd(String _UserPasswd)
    {
        UserPasswd = _UserPasswd;
    }
    public String GetUserPasswd()
    {
        return UserPasswd;
    }

    public void SetDeviceSTAId(String _DeviceSTAId)
    {
        DeviceSTAId = _DeviceSTAId;
    }

    public String GetDeviceSTAId()
    {
        return DeviceSTAId;
    }

    public void SetRouterName(String _RouterName)
    {
        RouterName = _RouterName;
    }
    public String GetRouterName()
    {
        return RouterName;
    }

    public void SetRouterPasswd(String _RouterPasswd)
    {
        RouterPasswd = _RouterPasswd;
    }
    public String GetRouterPasswd()
    {
        return RouterPasswd;
    }

    public void SetRouterId(String _RouterId)
    {
        RouterId = _RouterId;
    }
    public String GetRouterId()
    {
        return RouterId;
    }

    public void SetLocalIp(String _LocalIp)
    {
        LocalIp = _LocalIp;
    }
    public String GetLocalIp()
    {
        return LocalIp;
    }

    public void SetLocalPort(String _LocalPort)
    {
        LocalPort = _LocalPort;
    }
    public String GetLocalPort()
    {
        return LocalPort;
    }

    public void SetRouterIp(String _RouterIp)
    {
        RouterIp = _RouterIp;
    }

    public String GetRouterIp()
    {
        return RouterIp;
    }

    public void SetStaticIp(String _StaticIp)
    {
        StaticIp = _StaticIp;
    }
    public String GetStaticIp()
    {
        return StaticIp;
    }

    public void SetRemotePort(String _RemotePort)
    {
        RemotePort = _RemotePort;
    }
    public String GetRemotePort()
    {
        return RemotePort;
    }

    /**
     * No range check: any int is stored, and values other than 1, 2 or 3 make the current-address
     * getters fall back to the local values and log a line.
     */
    public void SetMode(int mode)
    {
        ConnectionMode = mode;
    }

    public int GetMode()
    {
        return ConnectionMode;
    }
    /**
     * Maps the mode to a host: 1 gives LocalIp, 2 gives RouterIp and 3 gives StaticIp. For
     * example, a room set to ONLINEMODE with no SetStaticIp call returns the default remote host.
     * Every branch replaces the empty starting value, so null comes back whenever the chosen field
     * is unset.
     */
    public String GetCurrentIp()
    {
        String CurrentIP="";

        switch (GetMode())
        {
            case STANDALONEMODE:
                CurrentIP = GetLocalIp();
                break;
            case ROUTERMODE:
                CurrentIP = GetRouterIp();
                break;
            case ONLINEMODE:
                CurrentIP = GetStaticIp();
                break;
            // Modes outside 1 to 3, for example 0, are treated like standalone mode.
            default:
                Log.d(TAG, "CRITICAL:  GetCurrentIp: By default get local ip address.");
                CurrentIP = GetLocalIp();
                break;
        }

        return CurrentIP;
    }


    /**
     * Router mode shares the local port with standalone mode because it has no port field of its
     * own; only ONLINEMODE uses RemotePort. Example: in ROUTERMODE with LocalPort "8080", this
     * returns "8080", while GetCurrentIp returns RouterIp.
     */
    public String GetCurrentPort()
    {
        String CurrentPort="";

        switch (GetMode())
        {
            case STANDALONEMODE:
                CurrentPort = GetLocalPort();
                break;
            case ROUTERMODE:
                CurrentPort = GetLocalPort();
                break;
            case ONLINEMODE:
                CurrentPort = GetRemotePort();
                break;

            default:
                Log.d(TAG, " CRITICAL: GetCurrentIp: By default get local port address.");
                CurrentPort = GetLocalPort();
                break;
        }

        return CurrentPort;
    }
}
