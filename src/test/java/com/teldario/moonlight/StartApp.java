/*
 * Walks the launch path and only prints what it finds. LogoActivity is started from the launcher
 * intent and the looper is idled past its splash. The intent the splash started is then used to
 * build HomeActivity, whose title, hint and home count are printed.
 */
package com.teldario.moonlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: the launcher LogoActivity, its splash, then the
 * HomeActivity it opens, and prints what that screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.teldario.moonlight", LogoActivity.class.getName());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        System.out.println("Started " + logo.getLocalClassName() + ", splash shown");
        // HomeActivity is built from whatever intent the splash started within these 500 ms of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(logo).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Runs the work HomeActivity posts while starting, so its list and hint are filled before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView homes = home.findViewById(R.id.HomeList);
        System.out.println("Now showing " + home.getLocalClassName() + " \"" + home.getTitle() + "\": "
                + ((TextView) home.findViewById(R.id.Hints)).getText() + " (" + homes.getCount() + " homes)");
    }
}
