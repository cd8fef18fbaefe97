package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WifiModeActivityTest extends DeviceTest {

    @Test
    public void longPressOnTheRoomIconEditsTheOnlineAddressAndOpensSettings() {
        int[] ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        Intent intent = new Intent(app, RoomActivity.class).putExtra("selected_home_id", ids[0]);
        RoomActivity rooms = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        row((ListView) rooms.findViewById(R.id.RoomList), 0).findViewById(R.id.WifiimageButton).performLongClick();
        Intent request = shadowOf(rooms).getNextStartedActivity();
        assertEquals(WifiModeActivity.class.getName(), request.getComponent().getClassName());

        WifiModeActivity mode = Robolectric.buildActivity(WifiModeActivity.class, request).setup().get();
        EditText address = mode.findViewById(R.id.StaticIpEditText);
        EditText port = mode.findViewById(R.id.PortEditText);
        assertEquals("127.0.0.1", address.getText().toString());
        assertEquals("80", port.getText().toString());

        address.setText("cloud.example");
        port.setText("8080");
        mode.findViewById(R.id.Save).performClick();
        assertEquals("Saved Successfully", shadowOf(alert()).getMessage().toString());
        assertEquals("cloud.example", room(ids).GetStaticIp());
        assertEquals("8080", room(ids).GetRemotePort());

        port.setText("");
        mode.findViewById(R.id.Save).performClick();
        assertEquals("Save Failed", shadowOf(alert()).getMessage().toString());
        assertEquals("8080", room(ids).GetRemotePort());

        shadowOf(mode).clickMenuItem(R.id.SettingMenu);
        Intent settings = shadowOf(mode).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("cloud.example", ((RoomClass) settings.getSerializableExtra("currentclickedroom")).GetStaticIp());
    }
}
