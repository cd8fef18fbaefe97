/*
 * Stand-in for the Esptouch library, written for MoonLight from its callers. It sends the router's
 * ssid, bssid and password as one JSON datagram to the Wi-Fi network's broadcast address, on the
 * device's UDP port, again every half second, and collects the devices' answers
 * {"DeviceStationId": hex id}. Multicast is not part of it: setPackageBroadcast only records the
 * caller's choice, datagrams always go to the broadcast address.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    public static final int DEVICE_PORT = 4000;
    public static final long TIMEOUT_MS = 10000;
    private static final int RESEND_MS = 500;

    private final byte[] mSsid;
    private final byte[] mBssid;
    private final byte[] mPassword;
    private final Context mContext;
    private boolean mBroadcast = true;
    private IEsptouchListener mListener;
    private volatile boolean mInterrupted;
    private volatile DatagramSocket mSocket;

    public EsptouchTask(byte[] ssid, byte[] bssid, byte[] password, Context context) {
        mSsid = ssid;
        mBssid = bssid;
        mPassword = password;
        mContext = context;
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        mBroadcast = broadcast;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        mListener = listener;
    }

    @Override
    public void interrupt() {
        mInterrupted = true;
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        try (DatagramSocket socket = new DatagramSocket()) {
            mSocket = socket;
            socket.setBroadcast(true);
            socket.setSoTimeout(RESEND_MS);
            byte[] request = request().getBytes(StandardCharsets.UTF_8);
            InetAddress target = broadcastAddress();
            while (!mInterrupted && System.currentTimeMillis() < deadline
                    && (expectResultCount <= 0 || results.size() < expectResultCount)) {
                socket.send(new DatagramPacket(request, request.length, target, DEVICE_PORT));
                receive(socket, results);
            }
        } catch (Exception e) {
            if (!mInterrupted) {
                e.printStackTrace();
            }
        }
        if (results.isEmpty()) {
            results.add(new Result(false, mInterrupted, null, null));
        }
        return results;
    }

    // Reads answers until the socket's time-out; a device already counted is not added again.
    private void receive(DatagramSocket socket, List<IEsptouchResult> results) throws Exception {
        byte[] buffer = new byte[512];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            String stationId = new JSONObject(text).optString("DeviceStationId", null);
            if (stationId == null || contains(results, stationId)) {
                continue;
            }
            Result result = new Result(true, false, stationId, packet.getAddress());
            results.add(result);
            if (mListener != null) {
                mListener.onResultAdded(result);
            }
        }
    }

    private static boolean contains(List<IEsptouchResult> results, String stationId) {
        for (IEsptouchResult result : results) {
            if (stationId.equalsIgnoreCase(result.getBssid())) {
                return true;
            }
        }
        return false;
    }

    private String request() throws Exception {
        StringBuilder bssid = new StringBuilder();
        for (byte b : mBssid) {
            bssid.append(String.format("%02x", b & 0xff));
        }
        JSONObject json = new JSONObject();
        json.put("Request", "Esptouch");
        json.put("Ssid", new String(mSsid, StandardCharsets.UTF_8));
        json.put("Bssid", bssid.toString());
        json.put("Passwd", new String(mPassword, StandardCharsets.UTF_8));
        return json.toString();
    }

    // The broadcast address of the phone's Wi-Fi network, from its DHCP lease.
    private InetAddress broadcastAddress() throws Exception {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    private static class Result implements IEsptouchResult {
        private final boolean mSuc;
        private final boolean mCancelled;
        private final String mBssid;
        private final InetAddress mAddress;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            mSuc = suc;
            mCancelled = cancelled;
            mBssid = bssid;
            mAddress = address;
        }

        @Override
        public boolean isSuc() {
            return mSuc;
        }

        @Override
        public boolean isCancelled() {
            return mCancelled;
        }

        @Override
        public String getBssid() {
            return mBssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return mAddress;
        }

        @Override
        public String toString() {
            return "bssid=" + mBssid + ", address=" + mAddress + ", suc=" + mSuc + ", cancelled=" + mCancelled;
        }
    }
}
