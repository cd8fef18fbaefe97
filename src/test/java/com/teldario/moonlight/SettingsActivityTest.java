/*
 * Tests SettingsActivity, which shows a room's device details, saves the user password and the
 * router details, and offers a firmware update. settings opens the screen for a room passed under
 * SwitchActivity.CLICKEDROOM, and field finds an EditText by id. Tests edit the fields and press
 * the save buttons, then read the stored room, the result intent or the latest alert. The firmware
 * tests show that the offer depends on the room's mode and that a device which never answers ends
 * the update with a toast.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

public class SettingsActivityTest extends DeviceTest {

    private SettingsActivity settings(RoomClass room) {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra(SwitchActivity.CLICKEDROOM, room);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static EditText field(SettingsActivity settings, int id) {
        return settings.findViewById(id);
    }

    @Test
    public void showsTheRoomAndSavesTheUserPasswordAndTheRouter() {
        int[] ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        // The screen is opened through SwitchActivity's settings menu, so the intent that
        // SwitchActivity builds is the one under test.
        SwitchActivity switches = switches(ids, RoomActivity.ACTIVITYNAME);
        shadowOf(switches).clickMenuItem(R.id.SettingMenu);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(switches).getNextStartedActivity()).setup().get();
        // The version, user id and password shown are the fake device's values, carried in with
        // the room.
        assertEquals(device.version, field(settings, R.id.SoftWareVersionEditText).getText().toString());
        assertEquals(device.userId, field(settings, R.id.UidEditText).getText().toString());
        assertEquals(device.userPasswd, field(settings, R.id.UpasswdEditText).getText().toString());

        // Focus is set on the field before typing, and the matching save button is then expected
        // to be visible.
        shadowOf(settings).setCurrentFocus(field(settings, R.id.UpasswdEditText));
        field(settings, R.id.UpasswdEditText).setText("n3wpass");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.UserDetailsButton).getVisibility());
        settings.findViewById(R.id.UserDetailsButton).performClick();
        // Saving the user password is confirmed with an alert.
        assertEquals("Saved Successfully", shadowOf(alert()).getMessage().toString());

        shadowOf(settings).setCurrentFocus(field(settings, R.id.RouterNameEditText));
        field(settings, R.id.RouterNameEditText).setText("HomeRouter");
        field(settings, R.id.RouterPasswdEditText).setText("secret");
        field(settings, R.id.RouterIpEditText).setText("127.0.0.1");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.RouterDetailsButton).getVisibility());
        settings.findViewById(R.id.RouterDetailsButton).performClick();

        RoomClass stored = room(ids);
        assertEquals("n3wpass", stored.GetUserPasswd());
        assertEquals("HomeRouter", stored.GetRouterName());
        assertEquals("secret", stored.GetRouterPasswd());
        assertEquals("127.0.0.1", stored.GetRouterIp());

        // Back returns the edited room in the result intent under "currentclickedroom", carrying
        // the new password.
        settings.onBackPressed();
        RoomClass returned = (RoomClass) shadowOf(settings).getResultIntent().getSerializableExtra("currentclickedroom");
        assertEquals("n3wpass", returned.GetUserPasswd());
    }

    @Test
    public void firmwareUpdateIsOfferedInRouterModeOnly() {
        // The same room object is reused, with its mode set before each new screen is opened.
        RoomClass room = room(addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE));
        settings(room).findViewById(R.id.FirmwareUpdate).performClick();
        // Standalone mode refuses with an offline title, and online mode refuses with a security
        // alert.
        assertEquals("Device is offline:", titleOf(alert()));

        room.SetMode(RoomClass.ONLINEMODE);
        settings(room).findViewById(R.id.FirmwareUpdate).performClick();
        assertEquals("Security Alert:", titleOf(alert()));

        room.SetMode(RoomClass.ROUTERMODE);
        settings(room).findViewById(R.id.FirmwareUpdate).performClick();
        // Only router mode fetches the version list, which arrives asynchronously.
        waitFor(() -> "SELECT FIRMWARE VERSION".equals(titleOf(alert())));
        AlertDialog versions = alert();
        assertEquals("1.2", shadowOf(versions).getItems()[1].toString());
        // Choosing the second entry, "1.2", opens a confirm dialog titled with that version.
        shadowOf(versions).clickOnItem(1);
        assertEquals("FIRMWARE VERSION:  1.2", titleOf(alert()));

        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the update from the room's router address, with the version built into
        // the file name.
        waitForDialog("Updating from 127.0.0.1/firmware/moonlight-1.2.bin");
    }

    @Test
    public void anUpdateTheDeviceNeverAnswersFailsWithinItsTimeOut() throws Exception {
        // try-with-resources closes the silent socket even if a wait fails; the socket accepts
        // connections but never replies.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            RoomClass room = room(addRoom("Villa", "Kitchen", RoomClass.ROUTERMODE));
            room.SetMode(RoomClass.ROUTERMODE);
            // The room's port now points at the silent socket, so the update request gets no
            // answer.
            room.SetLocalPort(String.valueOf(silent.getLocalPort()));
            settings(room).findViewById(R.id.FirmwareUpdate).performClick();
            waitFor(() -> alert() != null && "SELECT FIRMWARE VERSION".equals(titleOf(alert())));
            shadowOf(alert()).clickOnItem(0);
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait gets a limit of 40 so that the update's own time-out has room to fire and
            // show the Network Error toast.
            waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()), 40);
        }
    }
}
