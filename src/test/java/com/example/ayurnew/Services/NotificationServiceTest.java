/*
 * Feeds StatusBarNotifications straight into the listener's onNotificationPosted and counts the
 * blinks that follow. setUp makes com.sms.app the default SMS package and switches on com.chat.app
 * by storing true under its package name. blinksFor backdates the post time by a given age, waits
 * for the blink work, reads the count and clears Device.torch. Because of that clearing, several
 * calls in one test each count only their own blinks.
 */
package com.example.ayurnew.Services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.example.ayurnew.Device;
import com.example.ayurnew.R;
import com.example.ayurnew.Utils.Shared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Arrays;

/** Job 13: notifications posted to the bound listener. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application app;
    private NotificationService service;

    @Before
    public void setUp() {
        app = Device.setUp(80);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.sms.app");
        Shared.getInstance().saveBooleanToPreferences("com.chat.app", true, app);
        service = Robolectric.setupService(NotificationService.class);
    }

    @After
    public void tearDown() {
        Device.stopAll();
    }

    private int blinksFor(String packageName, long age, String ticker) {
        // The age is subtracted from the current time. A post 500 ms old still blinks, while one
        // 5000 ms old does not.
        long when = System.currentTimeMillis() - age;
        Notification notification = new Notification.Builder(app, "c").setWhen(when).setTicker(ticker).build();
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, when));
        Device.awaitLoops();
        int blinks = Device.blinks();
        Device.torch.clear();
        return blinks;
    }

    @Test
    public void smsAppBlinksTheSavedCountWithTheSmsTimes() {
        // A saved per-SMS count of 2 replaces the three blinks seen for a switched-on app.
        Shared.getInstance().saveIntToPreferences(app.getString(R.string.flash_per_sms_key), 2, app);
        // Call times this long would outlast the wait: the SMS times are the ones used.
        app.getSharedPreferences("Color_Flash_light", 0).edit()
                .putInt("mypref_on_time", 20000).putInt("mypref_sms_on_time", 50).putInt("mypref_sms_off_time", 50).commit();
        // This SMS is posted with a null ticker and still blinks, while com.chat.app with no
        // ticker blinks nothing. The ticker rule therefore does not hold for the default SMS
        // package.
        assertEquals(2, blinksFor("com.sms.app", 0, null));
    }

    @Test
    public void switchedOnAppWithTickerBlinksThreeTimes() {
        assertEquals(3, blinksFor("com.chat.app", 500, "New message"));
    }

    @Test
    @Config(shadows = {Device.RecordingCamera.class, Device.TorchlessCameraManager.class})
    public void withoutTorchModeTheLegacyCameraBlinksAndIsReleased() {
        blinksFor("com.chat.app", 0, "New message");
        assertEquals(Arrays.asList("torch", "off", "torch", "off", "torch", "off"), Device.flash);
        // held is back at 0, showing that the legacy camera was released after the three pairs.
        assertEquals(0, Device.held.get());
    }

    @Test
    public void oldOrUnselectedOrTickerlessOrDuringACallBlinksNothing() {
        assertEquals(0, blinksFor("com.chat.app", 5000, "New message"));
        assertEquals(0, blinksFor("com.other.app", 0, "New message"));
        assertEquals(0, blinksFor("com.chat.app", 0, null));
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.call_active), true, app);
        assertEquals(0, blinksFor("com.chat.app", 0, "New message"));
        assertEquals(0, blinksFor("com.sms.app", 0, "New message"));
    }
}
