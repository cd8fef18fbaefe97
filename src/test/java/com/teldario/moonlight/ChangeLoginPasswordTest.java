/*
 * Opens ChangeLoginPassword the way a user does, from the switch screen's menu, so its pages get
 * the room from the intent that screen started. Each test types into one page and checks, in
 * order, the length warning, the mismatch alert and a successful change, which must reach both the
 * device and the stored room.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangeLoginPasswordTest extends DeviceTest {
    private int[] ids;
    private View page;

    @Before
    public void openFromTheSwitches() {
        // Sets up a home and a standalone room already matched to the device, returning the home
        // and room ids.
        ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        SwitchActivity switches = switches(ids, RoomActivity.ACTIVITYNAME);
        // The menu click only records the intent; it is then used to build the real activity.
        shadowOf(switches).clickMenuItem(R.id.ChangePasswordMenu);
        ChangeLoginPassword passwords = Robolectric.buildActivity(ChangeLoginPassword.class,
                shadowOf(switches).getNextStartedActivity()).setup().get();
        // Starts on the user password page; the Wi-Fi test moves to its sibling.
        page = passwords.findViewById(R.id.UserPasswordFragment);
    }

    private void type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void userPageChangesTheLoginPasswordOnTheDeviceAndInTheRoom() {
        // The page starts with the room's current login password filled in.
        assertEquals(device.userPasswd, ((EditText) page.findViewById(R.id.PasswdEditText)).getText().toString());
        type(R.id.NewPasswdEditText, "n3wpass");
        type(R.id.ReNewPasswdEditText, "other");
        page.findViewById(R.id.Change).performClick();
        assertEquals("NewPassword Mitchmatch", titleOf(alert()));

        // The new password is 31 characters while the re-entry is still "other", yet the warning
        // appears, so on this page length is checked before the match.
        type(R.id.NewPasswdEditText, "0123456789012345678901234567890");
        page.findViewById(R.id.Change).performClick();
        assertEquals("Warning:", titleOf(alert()));

        type(R.id.NewPasswdEditText, "n3wpass");
        type(R.id.ReNewPasswdEditText, "n3wpass");
        page.findViewById(R.id.Change).performClick();
        // The device answers on another thread, so this waits for the success dialog.
        waitForDialog("Changed Successfully");
        assertEquals("n3wpass", device.userPasswd);
        assertEquals("n3wpass", room(ids).GetUserPasswd());
    }

    @Test
    public void wifiPageChangesTheDevicesAccessPoint() {
        // Both pages sit under the same parent view, so the Wi-Fi page is found from there.
        page = ((View) page.getParent()).findViewById(R.id.WifiPasswordFragment);
        assertEquals(device.apName, ((EditText) page.findViewById(R.id.WifiNameEditText)).getText().toString());
        type(R.id.WifiNameEditText, "KitchenLight");
        // Five characters, matching, still draw the warning, so this length is too short.
        type(R.id.NewPasswdEditText, "short");
        type(R.id.ReNewPasswdEditText, "short");
        page.findViewById(R.id.Change).performClick();
        assertEquals("Warning:", titleOf(alert()));

        type(R.id.NewPasswdEditText, "longenough");
        type(R.id.ReNewPasswdEditText, "longenough2");
        page.findViewById(R.id.Change).performClick();
        assertEquals("NewPassword Mitchmatch", titleOf(alert()));

        type(R.id.ReNewPasswdEditText, "longenough");
        page.findViewById(R.id.Change).performClick();
        waitForDialog("Changed Successfully");
        // Both the device's access point and the stored room must carry the new name and password.
        assertEquals("KitchenLight", device.apName);
        assertEquals("longenough", device.apPasswd);
        assertEquals("KitchenLight", room(ids).GetWifiName());
        assertEquals("longenough", room(ids).GetWifiPasswd());
    }
}
