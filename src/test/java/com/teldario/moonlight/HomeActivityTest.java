/*
 * Drives HomeActivity and AddHomeActivity under Robolectric. addHome follows the menu to the add
 * screen, saves a name and hands RESULT_OK back so the home list reloads; homeName reads a row's
 * button through DeviceTest.row. Tests cover the empty hint, listing and tapping into
 * RoomActivity, refusal of blank and used names, renaming from the long-press dialog, and deleting
 * a home together with its rooms and switches. homes reads the database directly to check what was
 * written.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class HomeActivityTest extends DeviceTest {

    private HomeActivity home() {
        // setup runs create, start and resume, so the list is filled before any check.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private ArrayList<HomeClass> homes() {
        DBHome db = new DBHome(app);
        ArrayList<HomeClass> homes = db.getAllHomes();
        db.close();
        return homes;
    }

    private void addHome(HomeActivity home, String name) {
        // The add item starts AddHomeActivity; its intent is kept both to build that screen and to
        // return the result.
        shadowOf(home).clickMenuItem(R.id.AddMenu);
        Intent request = shadowOf(home).getNextStartedActivity();
        AddHomeActivity adder = Robolectric.buildActivity(AddHomeActivity.class, request).setup().get();
        ((EditText) adder.findViewById(R.id.HomeNameEditText)).setText(name);
        shadowOf(adder).clickMenuItem(R.id.SaveMenu);
        assertTrue(adder.isFinishing());
        // Robolectric does not pass results back on its own, so the result is handed to
        // HomeActivity here.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
    }

    private TextView homeName(HomeActivity home, int position) {
        // row lays the list out first; without that the row views would not exist yet.
        return row((ListView) home.findViewById(R.id.HomeList), position).findViewById(R.id.HomeButton);
    }

    @Test
    public void addedHomesAreListedAndTapOpensTheirRooms() {
        HomeActivity home = home();
        // With no homes stored, the hint text is shown.
        assertEquals(app.getString(R.string.AddHomeHints), ((TextView) home.findViewById(R.id.Hints)).getText().toString());

        addHome(home, "Villa");
        addHome(home, "Flat");

        ListView list = home.findViewById(R.id.HomeList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getCount());
        // The second home added is the second row here, matching the database order used below.
        assertEquals("Flat", homeName(home, 1).getText().toString());

        homeName(home, 1).performClick();
        Intent rooms = shadowOf(home).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), rooms.getComponent().getClassName());
        // Row 1 and the database's second home are the same home, so its id is the one sent on.
        assertEquals(homes().get(1).GetHomeId(), rooms.getIntExtra("selected_home_id", -1));
    }

    @Test
    public void addHomeRefusesEmptyAndUsedNames() {
        new DBHome(app).createHome("Villa");
        AddHomeActivity adder = Robolectric.buildActivity(AddHomeActivity.class).setup().get();
        TextView error = adder.findViewById(R.id.ShowErrorTextView);

        // The first save has an empty field.
        shadowOf(adder).clickMenuItem(R.id.SaveMenu);
        assertEquals(app.getString(R.string.FillUpAboveField), error.getText().toString());

        ((EditText) adder.findViewById(R.id.HomeNameEditText)).setText("Villa");
        shadowOf(adder).clickMenuItem(R.id.SaveMenu);
        assertEquals(app.getString(R.string.DuplicateHomeName), error.getText().toString());
        assertFalse(adder.isFinishing());
        // Only the seeded home exists, so neither refused save wrote a row.
        assertEquals(1, homes().size());
    }

    @Test
    public void longPressEditRenamesAndAUsedNameReopensTheDialog() {
        DBHome db = new DBHome(app);
        db.createHome("Villa");
        db.createHome("Flat");
        db.close();
        HomeActivity home = home();

        // The dialog title is the pressed home's name, and nothing is started, so the long press
        // does not also act as a tap.
        longPress(homeName(home, 0));
        assertEquals("Villa", titleOf(alert()));
        assertNull(shadowOf(home).getNextStartedActivity());
        // In this first dialog the positive button leads to editing.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        AlertDialog edit = alert();
        ((EditText) shadowOf(edit).getView()).setText("Flat");
        // "Flat" already exists, so a fresh dialog replaces the edit dialog and the stored name
        // stays "Villa".
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alert() != edit && alert().isShowing());
        assertEquals("Villa", homes().get(0).GetHomeName());

        ((EditText) shadowOf(alert()).getView()).setText("Cottage");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Cottage", homes().get(0).GetHomeName());
        assertEquals("Cottage", homeName(home, 0).getText().toString());
    }

    @Test
    public void longPressDeleteRemovesTheHomeItsRoomsAndSwitches() {
        // Creates the home with one room and that room's switches, returning both ids.
        int[] ids = addRoom("Villa", "Kitchen", 1);
        HomeActivity home = home();

        // A plain long click is enough to open the dialog; its negative button deletes.
        homeName(home, 0).performLongClick();
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(homes().isEmpty());
        assertEquals(0, ((ListView) home.findViewById(R.id.HomeList)).getCount());
        DBHome db = new DBHome(app);
        // After the delete, the home, its rooms and its switches must all be gone from their
        // tables.
        assertNull(db.getHomeById(ids[0]));
        db.close();
        DBRoom rooms = new DBRoom(app);
        assertTrue(rooms.getAllRoomsOfHome(ids[0]).isEmpty());
        rooms.close();
        DBSwitch switches = new DBSwitch(app);
        assertTrue(switches.getAllSwitchesOfHomeAndRoom(ids[0], ids[1]).isEmpty());
        switches.close();
    }
}
