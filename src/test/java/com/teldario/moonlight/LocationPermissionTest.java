/*
 * HomeActivity checks location permissions through Dexter as it starts. With everything granted by
 * DeviceTest, a toast confirms it. With both location permissions denied, the test builds Dexter's
 * own activity from the recorded intent and answers each request as denied. The resulting dialog's
 * positive button must open this package's app details settings.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LocationPermissionTest extends DeviceTest {

    @Test
    public void grantedPermissionsAreConfirmed() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // The toast appears only after the looper runs the permission callback.
        assertEquals("All permissions are granted!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permanentlyDeniedPermissionsOfferTheAppsSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Dexter asks through its own activity, so the started intent is used to build it.
        Intent dexter = shadowOf(app).getNextStartedActivity();
        DexterActivity asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // Every requested permission gets PERMISSION_DENIED, whatever the count.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        idle();

        assertEquals("NEED PERMISSION", titleOf(alert()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen must target this app's package.
        assertEquals("package:com.teldario.moonlight", settings.getData().toString());
    }
}
