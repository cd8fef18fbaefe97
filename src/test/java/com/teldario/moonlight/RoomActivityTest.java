/*
 * Drives RoomActivity, the room list of one home, through Robolectric. The title and rows come
 * from the stored rooms, and a tap opens SwitchActivity for that room. A long press leads to the
 * rename and delete dialogs, and each row's icon follows the phone's network. The helpers open the
 * screen for a home id, find its list and read the drawable resource behind the first row's Wi-Fi
 * icon. Each test checks the screen first and then the database through DBRoom or room(ids).
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RoomActivityTest extends DeviceTest {

    /**
     * Opens RoomActivity for the given home id through the full create, start and resume cycle
     * that setup() runs.
     */
    private RoomActivity rooms(int homeId) {
        Intent intent = new Intent(app, RoomActivity.class).putExtra("selected_home_id", homeId);
        return Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
    }

    private ListView list(RoomActivity rooms) {
        return rooms.findViewById(R.id.RoomList);
    }

    /**
     * Returns the resource id that the first row's Wi-Fi icon drawable was created from, so the
     * list must have at least one row.
     */
    private int icon(RoomActivity rooms) {
        ImageView icon = row(list(rooms), 0).findViewById(R.id.WifiimageButton);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheHomesRoomsUnderItsNameOrTheHint() {
        int[] ids = addRoom("Villa", "Kitchen", 1);
        DBHome homes = new DBHome(app);
        // A second home with no rooms, used to see the hint that is shown in place of rows.
        int emptyHome = (int) homes.createHome("Flat");
        homes.close();

        RoomActivity rooms = rooms(ids[0]);
        assertEquals("Villa", rooms.getTitle().toString());
        assertEquals("Kitchen", ((TextView) row(list(rooms), 0).findViewById(R.id.RoomButton)).getText().toString());

        row(list(rooms), 0).findViewById(R.id.RoomButton).performClick();
        // A tap starts SwitchActivity with the room's id under selected_room_id. The default of -1
        // makes a missing extra fail the comparison.
        Intent switches = shadowOf(rooms).getNextStartedActivity();
        assertEquals(SwitchActivity.class.getName(), switches.getComponent().getClassName());
        assertEquals(ids[1], switches.getIntExtra("selected_room_id", -1));

        RoomActivity none = rooms(emptyHome);
        assertEquals(app.getString(R.string.AddRoomHints), ((TextView) none.findViewById(R.id.Hints)).getText().toString());
    }

    @Test
    public void longPressRenamesThenDeletesTheRoom() {
        int[] ids = addRoom("Villa", "Kitchen", 1);
        RoomActivity rooms = rooms(ids[0]);

        // A long press must not start any activity; it only opens the first dialog.
        longPress(row(list(rooms), 0).findViewById(R.id.RoomButton));
        assertNull(shadowOf(rooms).getNextStartedActivity());
        // The first dialog's positive button leads to the rename dialog, whose view is the
        // EditText typed into next.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) shadowOf(alert()).getView()).setText("Lounge");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the new name reaches both the database and the list
        // before they are checked.
        idle();
        assertEquals("Lounge", room(ids).GetRoomName());
        assertEquals("Lounge", ((TextView) row(list(rooms), 0).findViewById(R.id.RoomButton)).getText().toString());

        row(list(rooms), 0).findViewById(R.id.RoomButton).performLongClick();
        // In the same first dialog the negative button deletes the room, after which both the list
        // and the home's stored rooms must be empty.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, list(rooms).getCount());
        DBRoom db = new DBRoom(app);
        assertTrue(db.getAllRoomsOfHome(ids[0]).isEmpty());
        db.close();
    }

    @Test
    public void rowIconFollowsThePhonesNetwork() {
        int[] ids = addRoom("Villa", "Kitchen", 1);
        DBRoom db = new DBRoom(app);
        // The router's BSSID is stored so the screen can tell the router's Wi-Fi apart from other
        // networks.
        db.SaveRouterNameAndPassword(ids[0], ids[1], "HomeRouter", "secret", ROUTER_BSSID);
        db.close();
        RoomActivity rooms = rooms(ids[0]);
        // Before any broadcast the row shows the Wi-Fi icon and standalone mode. rRoomList is read
        // directly to get the mode held in memory.
        assertEquals(R.drawable.wifi_on, icon(rooms));
        assertEquals(RoomClass.STANDALONEMODE, rooms.rRoomList.get(0).GetMode());

        wifi(ROUTER_BSSID, "HomeRouter");
        broadcastConnectivity();
        assertEquals(R.drawable.wifi_on, icon(rooms));
        assertEquals(RoomClass.ROUTERMODE, rooms.rRoomList.get(0).GetMode());

        // A Wi-Fi that is not the router's counts as online, so both the icon and the mode switch
        // to online.
        wifi(OTHER_BSSID, "CafeNet");
        broadcastConnectivity();
        assertEquals(R.drawable.online, icon(rooms));
        assertEquals(RoomClass.ONLINEMODE, rooms.rRoomList.get(0).GetMode());

        // Mobile data keeps the online icon.
        network(ConnectivityManager.TYPE_MOBILE);
        broadcastConnectivity();
        assertEquals(R.drawable.online, icon(rooms));
    }
}
