/*
 * Opens the launcher activity, follows each screen that finishes during setup to the one it
 * starts, and prints that final screen's name and visible text.
 */
package com.evsavia.HotSpotKey;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the manifest's launcher activity in Robolectric, with the router stand-in
 * running, follows the screens it opens and prints the one it reaches.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends RouterTest {
    @Test
    public void start() throws Exception {
        System.out.println("Router stand-in on 127.0.0.1:" + PORT + ", user " + USER + ", password " + PASSWORD);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = open(launch);
        // A screen that stays open ends the loop; if a finishing screen starts nothing,
        // nextStarted fails after 30 seconds.
        while (screen.isFinishing()) {
            screen = open(nextStarted());
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.print(screenText(screen.getWindow().getDecorView()));
    }
}
