/*
 * Checks the splash screen's timing. After 400 ms nothing has started; after 600 ms in all
 * HomeActivity has started and the splash is finishing, so the delay falls between the two.
 * Pressing back during the splash must stop the later start. The class runs without DeviceTest, so
 * no device or permissions are set up.
 */
package com.teldario.moonlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void launcherOpensHomeAfterSplash() {
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        // Only looper time moves forward here; the delayed start has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(logo.get()).getNextStartedActivity());

        // 200 ms more, 600 ms in all, is enough for the start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(logo.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, logo.get().isFinishing());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        // Back is pressed before any delay passes; a full second later nothing has started.
        logo.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(logo.get()).getNextStartedActivity());
    }
}
