package com.teldario.moonlight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.DeviceStandIn;

/**
 * Runs each test with the device stand-in on 127.0.0.1, the location permissions granted and the
 * phone on the device's own Wi-Fi; helpers set the phone's network and wait for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
    static final String ROUTER_BSSID = "11:22:33:44:55:66";
    static final String OTHER_BSSID = "77:77:77:77:77:77";
    DeviceStandIn device;
    Application app;

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CHANGE_NETWORK_STATE,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.CHANGE_WIFI_STATE);
        device = new DeviceStandIn();
        device.start();
        wifi(device.userId, device.apName);
    }

    @After
    public void stopDevice() {
        device.stop();
        // ends a GetSTAip loop whose time-out went with this test's main looper
        new ConnectionReceiver(app).ThreadRunning(false);
    }

    /** The phone on a Wi-Fi network whose broadcast address is 127.0.0.1. */
    void wifi(String bssid, String ssid) {
        network(ConnectivityManager.TYPE_WIFI);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Tells the registered receivers that the phone's network changed. */
    void broadcastConnectivity() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", 1));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while answers arrive on other threads. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15);
    }

    static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a dialog whose message is the given text. */
    static Dialog waitForDialog(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && message.equals(messageOf(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String titleOf(AlertDialog dialog) {
        return String.valueOf(((TextView) shadowOf(dialog).getCustomTitleView()).getText());
    }

    /** The row view the list shows for a position, laid out so that its children reach the list. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A home with one room configured on the stand-in, its switches as ConfiguredDevice lists them. */
    int[] addRoom(String homeName, String roomName, int mode) {
        DBHome homes = new DBHome(app);
        int homeId = (int) homes.createHome(homeName);
        homes.close();
        DBRoom rooms = new DBRoom(app);
        int roomId = rooms.createRoom(homeId, roomName, device.apName, device.apPasswd, device.userId,
                device.userPasswd, "", "", "", DBRoom.DEVICE_AP_IP, "80", "127.0.0.1", "127.0.0.1", "80", mode,
                device.version, device.userId, device.stationId);
        rooms.close();
        DBSwitch switches = new DBSwitch(app);
        int id = 1;
        for (String name : device.switches.keySet()) {
            switches.createSwitch(id++, homeId, roomId, name, name, device.switches.get(name).type, 0);
        }
        switches.close();
        return new int[] {homeId, roomId};
    }

    SwitchActivity switches(int[] ids, String from) {
        Intent intent = new Intent(app, SwitchActivity.class).putExtra("selected_home_id", ids[0])
                .putExtra("selected_room_id", ids[1]).putExtra("ActivityName", from);
        // The action bar's menu is laid out before the first poll, as on a phone, where it is drawn
        // with the first frame; the poll's answer sets its online icon.
        ActivityController<SwitchActivity> controller = Robolectric.buildActivity(SwitchActivity.class, intent)
                .create().start().postCreate(null).visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.resume().postResume().get();
    }

    RoomClass room(int[] ids) {
        DBRoom rooms = new DBRoom(app);
        RoomClass room = rooms.getRoomDetailsByHomeIdAndRoomId(ids[0], ids[1]);
        rooms.close();
        return room;
    }
}
