/*
 * Tests RouterConfigActivity, which hands a home router's name and password to the device, either
 * from a scan list on its first page or from a manual form on its second. open builds the activity
 * from an intent and lets its main looper run briefly. page(n) returns the views of the nth
 * fragment, where tests type, click and then check the stored room, the fake device's fields or
 * the latest dialog. pickRouter and startManual hold the shared steps. The fields ids, controller
 * and config carry the room and the activity between the helpers and the test body, and each test
 * overwrites them.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class RouterConfigTest extends DeviceTest {
    private static final int LOOPBACK = 0x0100007F;
    private int[] ids;
    private ActivityController<RouterConfigActivity> controller;
    private RouterConfigActivity config;

    /**
     * Opens the screen for a room passed as a serializable extra under SwitchActivity.CLICKEDROOM.
     */
    private void open(RoomClass room) {
        open(new Intent(app, RouterConfigActivity.class).putExtra(SwitchActivity.CLICKEDROOM, room));
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(RouterConfigActivity.class, intent).setup();
        config = controller.get();
        // Idling 100 ms of looper time runs the work the activity posts while starting, before the
        // test touches its pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Fragments are looked up by their position in the manager; in these tests 0 is the auto page
     * and 1 the manual page.
     */
    private View page(int position) {
        return config.getSupportFragmentManager().getFragments().get(position).getView();
    }

    /**
     * Depth-first search for the first EditText in a view tree, returning null if there is none.
     * This is how the password dialog's field is found by type rather than by id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scans from the auto page, picks the first router and types its password in the dialog. */
    private AlertDialog pickRouter(String password) {
        page(0).findViewById(R.id.Scan).performClick();
        ListView routers = page(0).findViewById(R.id.WifiScanListViewxml);
        // The scan list fills asynchronously, so the wait needs both an adapter and exactly two
        // rows.
        waitFor(() -> routers.getAdapter() != null && routers.getCount() == 2);
        // Clicking the first row opens the password dialog, which is then the latest dialog.
        routers.performItemClick(row(routers, 0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(password);
        return dialog;
    }

    @Test
    public void autoScanPicksARouterAndStoresWhatTheDeviceJoined() {
        ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        SwitchActivity switches = switches(ids, RoomActivity.ACTIVITYNAME);
        // Going through SwitchActivity's menu shows that this item really starts
        // RouterConfigActivity, whose intent is used to open it.
        shadowOf(switches).clickMenuItem(R.id.liveorofflineMenu);
        open(shadowOf(switches).getNextStartedActivity());

        pickRouter("secret").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The router's name is stored only after the device has joined, so the test waits for it
        // and then checks the address, password and BSSID stored with it.
        waitFor(() -> "HomeRouter".equals(room(ids).GetRouterName()));
        RoomClass stored = room(ids);
        assertEquals("127.0.0.1", stored.GetRouterIp());
        assertEquals("secret", stored.GetRouterPasswd());
        assertEquals(ROUTER_BSSID, stored.GetRouterId());
        assertEquals("HomeRouter", device.routerName);
    }

    @Test
    public void autoConfigAsksTheDeviceForItsRouterAddressWhenTheAnswerLacksIt() {
        ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        // The device's answer will leave out the router's address, so the screen has to ask for it
        // separately. The test ends once the activity finishes.
        device.answersRouterIp = false;
        open(room(ids));
        pickRouter("secret").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(config::isFinishing);
        assertEquals("HomeRouter", room(ids).GetRouterName());
        assertEquals(ROUTER_BSSID, room(ids).GetRouterId());
    }

    @Test
    public void leavingBeforeTheConfigureRequestFailsShowsNothingAfterwards() throws Exception {
        ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        open(room(ids));
        AlertDialog password = pickRouter("secret");
        // A loopback socket that accepts connections but never answers. Port 0 lets the system
        // choose a free port.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ((AutoConfigFragement) config.getSupportFragmentManager().getFragments().get(0)).CurrentRoom
                .SetLocalPort(String.valueOf(silent.getLocalPort()));
        // The fragment's room now points at the silent socket's port, so the configure request
        // hangs after the confirm.
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroys the activity while the request is still pending.
        controller.pause().stop().destroy();
        // the request fails once the silent end goes away
        silent.close();
        // Gives the failing request about one second of real time (50 rounds of 20 ms), running
        // the main looper each round so any callback it posts gets to run.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        // No new dialog may appear, so the progress dialog shown before leaving must still be the
        // latest one.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoScanWithAWrongPasswordOffersTheSettings() {
        ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        // With a password that differs from the device's, the scan's request is refused.
        device.userPasswd = "changed";
        open(room(ids));
        page(0).findViewById(R.id.Scan).performClick();
        waitForDialog("Invalid Password");
        // Confirming the Invalid Password alert opens SettingsActivity.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    /** On the router's Wi-Fi the manual page shows its form; Connect hands the router to the device. */
    private void startManual(String stationId, int broadcast) {
        ids = addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE);
        // Giving the fake device a stationId other than its own makes it answer as a different
        // device.
        device.stationId = stationId;
        DBRoom db = new DBRoom(app);
        db.SaveRouterNameAndPassword(ids[0], ids[1], "HomeRouter", "secret", ROUTER_BSSID);
        db.close();
        wifi(ROUTER_BSSID, "HomeRouter");
        // With the netmask all ones, a broadcast address worked out as (ip & mask) | ~mask equals
        // the ip itself. So LOOPBACK reaches the local fake device, while 0x0200007F reaches
        // nothing.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = broadcast;
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        open(room(ids));
        // Connect stays hidden until a connectivity broadcast shows the phone on the router's
        // Wi-Fi. After that the form shows the stored router name and the room switches to router
        // mode.
        assertEquals(View.GONE, page(1).findViewById(R.id.Connect).getVisibility());
        broadcastConnectivity();
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.Connect).getVisibility());
        assertEquals("HomeRouter", ((EditText) page(1).findViewById(R.id.RouterNameEditText)).getText().toString());
        assertEquals(RoomClass.ROUTERMODE, room(ids).GetMode());

        ((EditText) page(1).findViewById(R.id.RouterPasswdEditText)).setText("secret");
        page(1).findViewById(R.id.Connect).performClick();
    }

    private Dialog manual(String stationId, int broadcast) {
        startManual(stationId, broadcast);
        // A progress dialog comes first, and the result arrives as an AlertDialog, so the wait is
        // on that type.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void manualConfigSucceedsWhenThisRoomsDeviceAnswers() {
        // A success also means the device now holds the router's name, password and BSSID.
        assertEquals("Success.", messageOf(manual(device.stationId, LOOPBACK)));
        assertEquals("HomeRouter", device.routerName);
        assertEquals("secret", device.routerPasswd);
        assertEquals(ROUTER_BSSID, device.routerId);
    }

    @Test
    public void manualConfigFailsWhenAnotherDeviceAnswers() {
        assertEquals("Failed.Wrong device configured.", messageOf(manual("aa:bb:cc:00:00:99", LOOPBACK)));
    }

    @Test
    public void manualConfigFailsWhenNoDeviceAnswersInTime() {
        // 127.0.0.2, where no device listens
        assertEquals("Failed.", messageOf(manual(device.stationId, 0x0200007F)));
    }

    @Test
    public void leavingWhileTheDeviceIsConfiguredEndsTheTaskQuietly() {
        // Leaves the manual configuration task in flight after Connect.
        startManual(device.stationId, LOOPBACK);
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        // runs once the configuration task has ended and handed its result to the main thread
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        waitFor(() -> ended.getCount() == 0);
        // Runs the result the ended task posted; on the destroyed activity the progress dialog
        // must not be showing afterwards.
        idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void manualPageWarnsWhenThePhoneJoinsA5GHzNetwork() {
        open(room(addRoom("Villa", "Kitchen", RoomClass.STANDALONEMODE)));
        WifiInfo info = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // 5180 MHz lies in the 5 GHz band, and the broadcast carries this WifiInfo in its extra.
        shadowOf(info).setFrequency(5180);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        waitForDialog("MoonLight Device does not support 5G wifi frequency.");
    }
}
