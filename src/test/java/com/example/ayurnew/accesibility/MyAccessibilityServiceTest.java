/*
 * Robolectric tests for MyAccessibilityService. setUp registers a default SMS package and switches
 * on com.chat.app in Shared preferences, then creates and connects the service. Each test feeds
 * notification-state events through featureFor. featureFor delivers the event and returns the
 * feature_type extra of the CameraBlinkFlashServices start that the shadow application recorded,
 * or null when the event started nothing. Tests then compare that result to "SMS", "NOTIFICATION"
 * or null.
 */
package com.example.ayurnew.accesibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.example.ayurnew.Device;
import com.example.ayurnew.R;
import com.example.ayurnew.Services.CameraBlinkFlashServices;
import com.example.ayurnew.Utils.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

/** Job 14: accessibility events to the connected service start the blink service. */
@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {
    private Application app;
    private MyAccessibilityService service;

    @Before
    public void setUp() {
        app = Device.setUp(80);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.sms.app");
        // Storing true under the package name marks com.chat.app as switched on; com.other.app
        // gets no entry and is expected to start nothing.
        Shared.getInstance().saveBooleanToPreferences("com.chat.app", true, app);
        service = Robolectric.setupService(MyAccessibilityService.class);
        // onServiceConnected is called directly, so the service fills in the service info that the
        // first test reads.
        service.onServiceConnected();
    }

    /** The feature that the event started the blink service with; null when none. */
    private String featureFor(String packageName, Object data) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData((android.os.Parcelable) data);
        service.onAccessibilityEvent(event);
        // getNextStartedService removes the start it returns, so successive featureFor calls in
        // one test each see only their own event's start.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        // A start aimed at any other service fails here instead of yielding a feature string.
        assertEquals(CameraBlinkFlashServices.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(app.getString(R.string.feature_type));
    }

    @Test
    public void connectedServiceAsksForNotificationEvents() {
        // mInfo is read by reflection; eventTypes must equal TYPE_NOTIFICATION_STATE_CHANGED
        // exactly, not a mask with further types set.
        AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
        assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
    }

    @Test
    public void smsAppEventStartsSmsBlinking() {
        assertEquals("SMS", featureFor("com.sms.app", new Notification()));
    }

    @Test
    public void switchedOnAppNotificationStartsNotificationBlinking() {
        assertEquals("NOTIFICATION", featureFor("com.chat.app", new Notification()));
    }

    @Test
    public void systemToastAndUnselectedEventsStartNothing() {
        // System packages must start nothing even when the event carries a Notification.
        assertNull(featureFor("android", new Notification()));
        assertNull(featureFor("com.android.systemui", new Notification()));
        // A toast raises the same event without a Notification.
        assertNull(featureFor("com.chat.app", null));
        assertNull(featureFor("com.other.app", new Notification()));
    }
}
