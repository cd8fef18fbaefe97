/*
 * Tests SwitchActivity, the switch list of one room. Lights get on/off buttons and fans get seek
 * bars. A button press switches both the fake device and the stored value, and periodic polls
 * mirror the device's state. A wrong password marks the device offline, and a long press renames a
 * switch. Before each test addKitchen stores one room, and ids keeps its home and room ids for the
 * helpers that read rows, the online/offline menu icon and stored switch values.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SwitchActivityTest extends DeviceTest {
    private int[] ids;

    @Before
    public void addKitchen() {
        // Adding the room also stores its switches, which storedValue later reads back by
        // position.
        ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
    }

    private static View row(SwitchActivity switches, int position) {
        return row((ListView) switches.findViewById(R.id.SwitchList), position);
    }

    private static int icon(SwitchActivity switches) {
        // Returns the resource id that the online/offline menu item's icon was created from.
        return shadowOf(switches.OnLineOrOffLine.getIcon()).getCreatedFromResId();
    }

    /**
     * Reads one switch's stored value by list position, closing the database helper before
     * returning.
     */
    private int storedValue(int position) {
        DBSwitch db = new DBSwitch(app);
        int value = db.getAllSwitchesOfHomeAndRoom(ids[0], ids[1]).get(position).GetswitchValue();
        db.close();
        return value;
    }

    @Test
    public void listsLightsAndFansAndALightsButtonSwitchesTheDevice() {
        SwitchActivity switches = switches(ids, RoomActivity.ACTIVITYNAME);
        // Waits for the online icon before the list is checked.
        waitFor(() -> icon(switches) == R.drawable.deviceonline);
        assertEquals("Kitchen", switches.getTitle().toString());
        // There are three switches: rows 0 and 1 are lights, and row 2 is Fan1, with a seek bar
        // and no button.
        assertEquals(3, ((ListView) switches.findViewById(R.id.SwitchList)).getCount());
        assertEquals("Fan1", ((TextView) row(switches, 2).findViewById(R.id.SwitchTextview1)).getText().toString());
        assertNotNull(row(switches, 2).findViewById(R.id.SwitchSeekBar));
        assertNull(row(switches, 2).findViewById(R.id.SwitchButton));
        // the list hands a scrolled-off fan row back for a light
        View recycled = switches.sAdapter.getView(0, row(switches, 2), (ListView) switches.findViewById(R.id.SwitchList));
        // A light row built from the fan row passed in as convertView must still have a button.
        assertNotNull(recycled.findViewById(R.id.SwitchButton));

        ImageButton light = row(switches, 0).findViewById(R.id.SwitchButton);
        assertEquals(R.drawable.power_off_512, shadowOf(light.getDrawable()).getCreatedFromResId());
        // The press goes to the device, and the value held in memory turns to 1 once the device
        // answers.
        light.performClick();
        waitFor(() -> switches.sSwitchList.get(0).GetswitchValue() == 1);

        // The fake device, the database and the button's drawable must all agree on the new value.
        assertEquals(1, device.switches.get("Light1").value);
        assertEquals(1, storedValue(0));
        // The row is looked up again because the list may have rebuilt it.
        light = row(switches, 0).findViewById(R.id.SwitchButton);
        assertEquals(R.drawable.power_on_512, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pollShowsTheDevicesSwitchesAndSyncStoresTheRoomButNotRightAfterAdding() {
        // The device reports a newer version and has Light2 already on before the screen opens.
        device.version = "2.0";
        device.switches.get("Light2").value = 1;
        SwitchActivity added = switches(ids, "AddRoomActivity");
        waitFor(() -> added.sSwitchList.get(1).GetswitchValue() == 1);
        // Opened as right after adding, the screen shows the device's switch state but keeps the
        // stored version at 1.0.
        assertEquals("1.0", room(ids).GetSoftwareVersion());

        SwitchActivity switches = switches(ids, RoomActivity.ACTIVITYNAME);
        // Opened from RoomActivity, the sync stores the device's version in the room.
        waitFor(() -> "2.0".equals(room(ids).GetSoftwareVersion()) && icon(switches) == R.drawable.deviceonline);
        assertEquals("2.0", switches.CurrentRoom.GetSoftwareVersion());

        // Counts threads before polling, so the check below can show that repeated polls do not
        // add a thread each time.
        int threads = Thread.activeCount();
        device.switches.get("Fan1").value = 1;
        // Five seconds of looper time bring the next poll, which picks up the device's new fan
        // value. The same is then done for the change back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> switches.sSwitchList.get(2).GetswitchValue() == 1);
        device.switches.get("Fan1").value = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> switches.sSwitchList.get(2).GetswitchValue() == 0);
        // the polls share the app's one request queue
        assertTrue(Thread.activeCount() < threads + 5);
    }

    @Test
    public void aWrongPasswordShowsTheDeviceOfflineAndTheInvalidPasswordAlert() {
        // The device now rejects the room's stored password.
        device.userPasswd = "changed";
        SwitchActivity switches = switches(ids, RoomActivity.ACTIVITYNAME);
        waitForDialog("Invalid Password");
        assertEquals(R.drawable.deviceoffline, icon(switches));

        AlertDialog synced = alert();
        // With the wrong password a button press is refused with a new Invalid Password alert, not
        // the one left over from syncing.
        row(switches, 0).findViewById(R.id.SwitchButton).performClick();
        waitFor(() -> alert() != synced && "Invalid Password".equals(messageOf(alert())));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(switches).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The refused press leaves the stored light value at 0.
        assertEquals(0, storedValue(0));
    }

    @Test
    public void longPressOnALightsNameRenamesTheSwitch() {
        SwitchActivity switches = switches(ids, RoomActivity.ACTIVITYNAME);
        row(switches, 0).findViewById(R.id.SwitchTextview).performLongClick();
        Intent request = shadowOf(switches).getNextStartedActivity();
        // A long press on a light's name requests EditSwitchNameActivity with that switch's id,
        // which is 1 for the first light.
        assertEquals(1, request.getIntExtra(EditSwitchNameActivity.EXTRA_SELECTED_SWITCH_ID, -1));

        EditSwitchNameActivity edit = Robolectric.buildActivity(EditSwitchNameActivity.class, request).setup().get();
        EditText name = edit.findViewById(R.id.SwitchNameEditText);
        assertEquals("Light1", name.getText().toString());
        name.setText("Desk Lamp");
        edit.findViewById(R.id.SaveSwitchName).performClick();
        assertTrue(edit.isFinishing());
        // Even with a cancelled result the list is expected to show the new name, read back from
        // the database.
        shadowOf(switches).receiveResult(request, Activity.RESULT_CANCELED, null);

        DBSwitch db = new DBSwitch(app);
        assertEquals("Desk Lamp", db.getAllSwitchesOfHomeAndRoom(ids[0], ids[1]).get(0).GetSwitchUserDefineName());
        db.close();
        assertEquals("Desk Lamp", ((TextView) row(switches, 0).findViewById(R.id.SwitchTextview)).getText().toString());
    }
}
