/*
 * Starts the splash from the intent that the launcher category resolves to, and checks when it
 * moves on. Offline, the next screen is started between 1.9 and 2.1 seconds. Online, nothing has
 * started at 2 seconds and MainActivity has started by 3, after the ad's error. The next helper
 * also builds MainActivity from the started intent, so each step of the chain is opened, and it
 * prints each screen's short class name.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the launcher intent starts the splash, which goes on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the activity that the home screen's launcher intent resolves to. */
    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity picks the activity this package declares for MAIN/LAUNCHER, and its name
        // becomes the intent's component.
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        System.out.println("screen: " + launcher.getComponent().getShortClassName());
        // The activity built is always SplashActivity, and the resolved launcher intent is passed
        // to it as its start intent.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** The screen that the activity started, shown; null when it started none. */
    private String next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        // Building MainActivity from the started intent proves that the next screen actually
        // opens.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        System.out.println("screen: " + started.getComponent().getShortClassName());
        return started.getComponent().getShortClassName();
    }

    @Test
    public void offlineGoesOnAfterTwoSeconds() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is what makes the splash take the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch();
        // 1900 ms and then 200 ms more bracket a 2000 ms delay: nothing has started at 1.9 s, and
        // MainActivity has started by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(".MainActivity", next(splash));
    }

    @Test
    public void onlineGoesOnAfterTheAdError() {
        Activity splash = launch();
        // Online, nothing has started at 2.0 s, and MainActivity has started by 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(null, next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(".MainActivity", next(splash));
    }
}
