/*
 * Checks under Robolectric how the app follows the phone's network. A room's mode and router
 * details change as connectivity broadcasts report the router's Wi-Fi, mobile data or the device's
 * own access point. AddRoomActivity's verify step times out when the device never answers, and
 * ConnectionReceiver enables the Wi-Fi configurations it adds. Each test sets the simulated
 * network with the inherited wifi and network helpers and fires broadcastConnectivity. It then
 * reads the stored room back through room(ids) or waits on the screen.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class NetworkTrackingTest extends DeviceTest {

    @Test
    public void theOpenScreenStoresTheRoomsModeAndTheRouterTheDeviceReports() {
        int[] ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        DBRoom db = new DBRoom(app);
        // The router's name, password and address are stored blank but its BSSID is kept, so the
        // test can watch the open screen fill them in from what the device reports in the next
        // lines.
        db.SaveRouterNameAndPassword(ids[0], ids[1], "", "", ROUTER_BSSID);
        db.SaveRouterIp(ids[0], ids[1], "");
        db.close();
        device.routerName = "HomeRouter";
        device.routerPasswd = "secret";
        device.routerId = ROUTER_BSSID;
        // The caller name "AddRoomActivity" opens SwitchActivity as it is opened right after a
        // room is added.
        switches(ids, "AddRoomActivity");

        wifi(ROUTER_BSSID, "HomeRouter");
        broadcastConnectivity();
        assertEquals(RoomClass.ROUTERMODE, room(ids).GetMode());
        // The router's address comes back from the device asynchronously, so the test polls for it
        // instead of asserting it at once.
        waitFor(() -> "127.0.0.1".equals(room(ids).GetRouterIp()));
        assertEquals("HomeRouter", room(ids).GetRouterName());
        assertEquals("secret", room(ids).GetRouterPasswd());

        network(ConnectivityManager.TYPE_MOBILE);
        broadcastConnectivity();
        assertEquals(RoomClass.ONLINEMODE, room(ids).GetMode());

        // A Wi-Fi whose BSSID is the device's userId and whose SSID is its apName stands for the
        // device's own access point, and joining it puts the room back in standalone mode.
        wifi(device.userId, device.apName);
        broadcastConnectivity();
        assertEquals(RoomClass.STANDALONEMODE, room(ids).GetMode());
    }

    @Test
    public void noAnswerToGetSTAipInTimeReportsTimeOut() {
        DBHome homes = new DBHome(app);
        int homeId = (int) homes.createHome("Villa");
        homes.close();
        // The phone is on some other Wi-Fi, neither the router's nor the device's.
        wifi(OTHER_BSSID, "CafeNet");
        Intent intent = new Intent(app, AddRoomActivity.class).putExtra("selected_room_id", homeId);
        AddRoomActivity add = Robolectric.buildActivity(AddRoomActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.RoomNameEditText)).setText("Bedroom");
        ((EditText) add.findViewById(R.id.UserIdEditText)).setText(device.userId);
        ((EditText) add.findViewById(R.id.UserPasswdEditText)).setText(device.userPasswd);
        add.findViewById(R.id.verify).performClick();
        ConnectionReceiver receiver = new ConnectionReceiver(app);
        // Waits until the verify click has started the receiver's thread. The flag is read through
        // a new ConnectionReceiver, so the wait only ends if the running state is visible from a
        // fresh instance.
        waitFor(receiver::IsThreadRunning);

        // Advancing the main looper by 30 seconds lets the GetSTAip request's time-out fire
        // without real waiting. After that the screen is expected to show Connect and the static
        // IP field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> add.findViewById(R.id.connect).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, add.findViewById(R.id.StaticIpEditText).getVisibility());
    }

    /**
     * Matches the network id that the WifiManager shadow last enabled (the pair's first element)
     * against the configured networks and returns that network's SSID, or null when none matches.
     */
    private static String enabledSsid(WifiManager wifi) {
        int id = shadowOf(wifi).getLastEnabledNetwork().first;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.networkId == id) {
                return config.SSID;
            }
        }
        return null;
    }

    @Test
    public void joiningTheRouterOrTheDevicesOpenWifiEnablesItsNewConfiguration() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectionReceiver receiver = new ConnectionReceiver(app);
        assertTrue(receiver.WifiConnect("HomeRouter", "secret"));
        // Configured SSIDs are kept in surrounding quotes, as WifiConfiguration stores them.
        assertEquals("\"HomeRouter\"", enabledSsid(wifi));

        receiver.WifiConnectOpenWifi(device.apName);
        assertEquals("\"" + device.apName + "\"", enabledSsid(wifi));
    }
}
