/*
 * Tests the Timer screen that opens from a light's alarm button. It starts a timer with a chosen
 * state and time, counts down the remaining time, and stops the timer, with the fake device's
 * timer fields checked at each step. When the device cannot be reached, the screen turns its
 * button into Retry. The text helper reads a TextView's text by id.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class TimerTest extends DeviceTest {

    private static String text(Timer timer, int id) {
        return ((TextView) timer.findViewById(id)).getText().toString();
    }

    @Test
    public void startsCountsDownAndStopsATimerOnTheDevice() {
        int[] ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        SwitchActivity switches = switches(ids, RoomActivity.ACTIVITYNAME);
        row((android.widget.ListView) switches.findViewById(R.id.SwitchList), 0)
                .findViewById(R.id.AlramimageButton).performClick();
        Intent request = shadowOf(switches).getNextStartedActivity();
        Timer timer = Robolectric.buildActivity(Timer.class, request).setup().get();
        Button button = timer.findViewById(R.id.Start_Stop);
        // The button reads StartTimer only after the screen has heard from the device.
        waitFor(() -> "StartTimer".equals(button.getText().toString()));

        // With no state chosen the screen asks the user to select one and sends nothing, so the
        // device's timerEnd stays 0.
        button.performClick();
        assertEquals("Please select", titleOf(alert()));
        assertEquals(0, device.switches.get("Light1").timerEnd);

        ((Spinner) timer.findViewById(R.id.SwitchStatus_spinner)).setSelection(1);
        // Entry 1 of the state spinner shows as ON later, and the picker is set to 0 h 1 min.
        TimePicker time = timer.findViewById(R.id.TimerTimepicker);
        time.setHour(0);
        time.setMinute(1);
        // Lets the selection and time callbacks run before Start is pressed.
        idle();
        button.performClick();
        waitFor(() -> "StopTimer".equals(button.getText().toString()));
        // The device now has an end time and status 1, and the screen shows ON and the remaining
        // time.
        assertTrue(device.switches.get("Light1").timerEnd > 0);
        assertEquals(1, device.switches.get("Light1").timerStatus);
        assertEquals("ON", text(timer, R.id.SwitchstatustextView));
        assertEquals(View.VISIBLE, timer.findViewById(R.id.RemainingTimeTextView).getVisibility());

        String before = text(timer, R.id.RemainingTimeTextView);
        // Three seconds of looper time must change the countdown text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, text(timer, R.id.RemainingTimeTextView));

        // Stopping clears the device's end time and hides the countdown.
        button.performClick();
        waitFor(() -> "StartTimer".equals(button.getText().toString()));
        assertEquals(0, device.switches.get("Light1").timerEnd);
        assertEquals(View.GONE, timer.findViewById(R.id.RemainingTimeTextView).getVisibility());
    }

    @Test
    public void aDeviceThatDoesNotAnswerTurnsTheButtonIntoRetry() {
        RoomClass room = room(addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE));
        // Sets the room's local port to one the test expects no answer on, so the screen's first
        // request fails.
        room.SetLocalPort("9");
        DBSwitch db = new DBSwitch(app);
        SwitchClass light = db.getAllSwitchesOfHomeAndRoom(room.GetHomeId(), room.GetRoomId()).get(0);
        db.close();
        // The Timer screen is opened directly, with the room and switch as serializable extras,
        // skipping the switch list.
        Intent intent = new Intent(app, Timer.class).putExtra(Timer.CLICKED_ROOM, room).putExtra(Timer.CLICKED_SWITCH, light);
        Timer timer = Robolectric.buildActivity(Timer.class, intent).setup().get();

        waitFor(() -> "Retry".equals(text(timer, R.id.Start_Stop)));
        assertEquals("Unable to connect to the Device", titleOf(alert()));
    }
}
