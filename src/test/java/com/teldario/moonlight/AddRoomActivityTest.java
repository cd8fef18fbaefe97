/*
 * Drives AddRoomActivity under Robolectric against the device started by DeviceTest. The phone's
 * network picks the mode: the device's own Wi-Fi gives standalone, a router the device is also set
 * to gives router mode, and mobile data gives online mode, which asks for a public address and
 * port. open seeds a home and optional rooms and launches the screen for it; type fills the three
 * fields; connect waits for verify to reveal the connect button, then checks the one saved room,
 * its switches and the SwitchActivity it opens. Validation messages, a silent server that times
 * out and direct database writes are covered too.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

public class AddRoomActivityTest extends DeviceTest {
    private int homeId;
    private AddRoomActivity add;

    private void open(String... rooms) {
        DBHome homes = new DBHome(app);
        // createHome returns the new row id, cast here to the int the intents carry.
        homeId = (int) homes.createHome("Villa");
        homes.close();
        DBRoom db = new DBRoom(app);
        for (String room : rooms) {
            // Only the name matters for these rooms; the duplicate check compares names.
            db.createRoom(homeId, room, "", "", "", "", false, "", "", "");
        }
        db.close();
        // The home id travels under the extra key "selected_room_id".
        Intent intent = new Intent(app, AddRoomActivity.class).putExtra("selected_room_id", homeId);
        add = Robolectric.buildActivity(AddRoomActivity.class, intent).setup().get();
    }

    private void type(String roomName, String userId) {
        ((EditText) add.findViewById(R.id.RoomNameEditText)).setText(roomName);
        ((EditText) add.findViewById(R.id.UserIdEditText)).setText(userId);
        ((EditText) add.findViewById(R.id.UserPasswdEditText)).setText(device.userPasswd);
    }

    private String error() {
        return ((TextView) add.findViewById(R.id.ShowErrorTextView)).getText().toString();
    }

    /** Connect, then the stored room; the switch screen is opened for it. */
    private RoomClass connect() {
        // Verify's answer arrives on another thread, so waitFor idles the main looper until the
        // connect button shows.
        waitFor(() -> add.findViewById(R.id.connect).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.connect).performClick();
        // The screen finishes once the room is stored and the switch screen started.
        waitFor(() -> add.isFinishing());
        DBRoom rooms = new DBRoom(app);
        ArrayList<RoomClass> list = rooms.getAllRoomsOfHome(homeId);
        rooms.close();
        // Exactly one room is expected, so callers must open with no seeded rooms.
        assertEquals(1, list.size());
        RoomClass room = list.get(0);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(SwitchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(room.GetRoomId(), next.getIntExtra("selected_room_id", -1));
        DBSwitch switches = new DBSwitch(app);
        // The new room is expected to have 3 switches stored under it.
        assertEquals(3, switches.getAllSwitchesOfHomeAndRoom(homeId, room.GetRoomId()).size());
        switches.close();
        return room;
    }

    @Test
    public void verifyRefusesEmptyFieldsAUsedNameAndNoNetwork() {
        open("Kitchen");

        // The first click has every field empty.
        add.findViewById(R.id.verify).performClick();
        assertEquals(app.getString(R.string.FillUpAboveField), error());

        // "Kitchen" was seeded by open, so this name is refused as used.
        type("Kitchen", device.userId);
        add.findViewById(R.id.verify).performClick();
        assertEquals(app.getString(R.string.DuplicateRoomName), error());

        type("Bedroom", device.userId);
        // A negative type clears the active network, so verify reports no network and connect
        // stays hidden.
        network(-1);
        add.findViewById(R.id.verify).performClick();
        assertEquals(app.getString(R.string.NoNetworkMsg), error());
        assertEquals(View.GONE, add.findViewById(R.id.connect).getVisibility());
    }

    @Test
    public void standaloneModeOnTheDevicesOwnWifi() {
        open();
        type("Bedroom", device.userId);
        add.findViewById(R.id.verify).performClick();
        // A successful verify hides its own button.
        assertEquals(View.GONE, add.findViewById(R.id.verify).getVisibility());

        RoomClass room = connect();
        assertEquals(RoomClass.STANDALONEMODE, room.GetMode());
        assertEquals("Bedroom", room.GetRoomName());
        assertEquals(DBRoom.DEVICE_AP_IP, room.GetLocalIp());
        assertEquals(device.apName, room.GetWifiName());
        assertEquals(device.stationId, room.GetDeviceSTAId());
    }

    @Test
    public void routerModeWhenTheDeviceAnswersOverUdp() {
        // The device is given router details and the phone joins the same BSSID, which leads to
        // router mode.
        device.routerName = "HomeRouter";
        device.routerPasswd = "secret";
        device.routerId = ROUTER_BSSID;
        wifi(ROUTER_BSSID, "HomeRouter");
        open();
        type("Bedroom", device.userId);
        add.findViewById(R.id.verify).performClick();

        RoomClass room = connect();
        assertEquals(RoomClass.ROUTERMODE, room.GetMode());
        assertEquals("127.0.0.1", room.GetRouterIp());
        assertEquals("HomeRouter", room.GetRouterName());
        assertEquals(ROUTER_BSSID, room.GetRouterId());
    }

    @Test
    public void onlineModeOnMobileDataAsksForThePublicAddress() {
        // Set before open so the screen starts on mobile data and offers online mode.
        network(ConnectivityManager.TYPE_MOBILE);
        open();
        type("Bedroom", device.userId);
        add.findViewById(R.id.verify).performClick();

        EditText address = add.findViewById(R.id.StaticIpEditText);
        assertEquals(View.VISIBLE, address.getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.PortEditText).getVisibility());
        // An empty address is refused with the hint text and the screen stays open.
        address.setText("");
        add.findViewById(R.id.connect).performClick();
        assertEquals(app.getString(R.string.PublicIpPortHints), error());
        assertFalse(add.isFinishing());

        address.setText("127.0.0.1");
        RoomClass room = connect();
        assertEquals(RoomClass.ONLINEMODE, room.GetMode());
        assertEquals("127.0.0.1", room.GetStaticIp());
        // The port field was never edited, so "80" is its starting text.
        assertEquals("80", room.GetRemotePort());
    }

    @Test
    public void connectToADeviceThatNeverAnswersFailsWithinItsTimeOut() throws Exception {
        // Port 0 asks for any free port; connections can complete there but nothing is ever read
        // or written back.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            network(ConnectivityManager.TYPE_MOBILE);
            open();
            type("Bedroom", device.userId);
            add.findViewById(R.id.verify).performClick();
            ((EditText) add.findViewById(R.id.StaticIpEditText)).setText("127.0.0.1");
            ((EditText) add.findViewById(R.id.PortEditText)).setText(String.valueOf(silent.getLocalPort()));
            add.findViewById(R.id.connect).performClick();
            // Allows 30 seconds instead of the default 15 for the request to run out of time.
            waitFor(() -> "Network Error".equals(messageOf(ShadowDialog.getLatestDialog())), 30);
            // After the failure the screen stays open for another try.
            assertFalse(add.isFinishing());
        }
    }

    @Test
    public void storedRoomsKeepTheirRouterAndANewSwitchIsHandedBack() {
        DBRoom rooms = new DBRoom(app);
        // This createRoom form takes the router name and password directly, and they must come
        // back unchanged.
        int roomId = rooms.createRoom(1, "Hall", device.apName, device.apPasswd, "HomeRouter", "secret", true,
                device.version, device.userId, device.stationId);
        RoomClass hall = rooms.getRoomDetailsByHomeIdAndRoomId(1, roomId);
        rooms.close();
        assertEquals("HomeRouter", hall.GetRouterName());
        assertEquals("secret", hall.GetRouterPasswd());

        DBSwitch switches = new DBSwitch(app);
        switches.createSwitch(1, 1, roomId, "Light1", "Light1", "L", 0);
        // createSwitch returns the stored switch, so its name can be checked at once.
        assertEquals("Fan1", switches.createSwitch(2, 1, roomId, "Fan1", "Fan1", "F", 0).GetSwitchActualName());
        switches.close();
    }
}
