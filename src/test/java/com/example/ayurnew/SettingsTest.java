/*
 * Exercises the Settings screen. Each switch writes its own preference and is restored from it.
 * The screen-off and SMS switches open prompts, and the battery dialog saves a threshold. The rows
 * start other screens or the system page for notification access. Every test starts from
 * Device.offline(). The pref helper reads a boolean with a default of false, so a true result
 * means a true was stored. Notification access is granted by writing this app's listener into the
 * enabled_notification_listeners secure setting, and accessibility by placing the app's service in
 * the enabled list.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.ayurnew.Services.NotificationService;
import com.example.ayurnew.Utils.Shared;
import com.example.ayurnew.accesibility.MyAccessibilityService;
import com.facebook.ads.NativeAdLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/** Jobs 3 to 6 and the rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = Device.offline();
    }

    private Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private boolean pref(int key) {
        return Shared.getInstance().getBooleanValueFromPreference(app.getString(key), false, app);
    }

    /**
     * Consumes the next started intent, so successive calls see the started activities in order.
     */
    private String nextStarted(Settings settings) {
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchesAreSavedAndReopenAsSaved() {
        Settings settings = open();
        ((SwitchCompat) settings.findViewById(R.id.call_alerts)).performClick();
        ((SwitchCompat) settings.findViewById(R.id.switch_vibrate)).performClick();
        assertFalse(pref(R.string.pref_call_mode_key));
        assertFalse(pref(R.string.pref_vibrate_key));

        Settings reopened = open();
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.call_alerts)).isChecked());
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.switch_vibrate)).isChecked());
        // The normal and silent switches were never touched, yet they reopen checked, so both are
        // on when nothing has been saved.
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.switch_normal)).isChecked());
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.switch_silent)).isChecked());
        // The banner's load error leaves an empty container and a working screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((NativeAdLayout) reopened.findViewById(R.id.native_banner_ad_container)).getChildCount());
        // The screen has to stay open even though the banner failed to load.
        assertFalse(reopened.isFinishing());
    }

    @Test
    public void onlyWhenLockedAsksAndNoTurnsItBackOff() {
        Settings settings = open();
        SwitchCompat locked = settings.findViewById(R.id.switch_screen_off);
        // Turning the switch on saves true before the prompt is answered. The No button then
        // unchecks it and writes false.
        locked.performClick();
        assertTrue(pref(R.string.SCREEN_OFF_ON));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.no).performClick();
        assertFalse(locked.isChecked());
        assertFalse(pref(R.string.SCREEN_OFF_ON));
    }

    @Test
    public void smsSwitchAsksForAccessUnlessGranted() {
        Settings settings = open();
        SwitchCompat sms = settings.findViewById(R.id.switch_sms);
        assertTrue(sms.isChecked());
        // The switch starts checked, so this first click turns it off, and no prompt appears. Only
        // turning it on again asks for access.
        sms.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sms.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves the switch off and stores false.
        prompt.findViewById(R.id.cancel_btn).performClick();
        assertFalse(sms.isChecked());
        assertFalse(pref(R.string.pref_sms_key));

        // Notification access granted.
        ShadowAlertDialog.reset();
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        // With access granted, the click turns the switch on and saves true without any prompt.
        sms.performClick();
        assertTrue(pref(R.string.pref_sms_key));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Accessibility service enabled instead.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // mComponentName is set directly so that the enabled service entry names
        // MyAccessibilityService.
        ReflectionHelpers.setField(info, "mComponentName", new ComponentName(app, MyAccessibilityService.class));
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        // Two clicks turn the switch off and then on again. With only the accessibility service
        // enabled, turning it on still needs no prompt.
        sms.performClick();
        sms.performClick();
        assertTrue(sms.isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void returningWithoutAccessTurnsTheSmsSwitchOff() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        SwitchCompat sms = controller.get().findViewById(R.id.switch_sms);
        sms.performClick();
        sms.performClick();
        // OK starts the system page for notification access, and the switch stays checked while
        // the user is away.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertTrue(sms.isChecked());
        // Pausing and resuming with access still missing is what unchecks the switch and stores
        // false, so the check runs on return to the screen.
        controller.pause().resume();
        assertFalse(sms.isChecked());
        assertFalse(pref(R.string.pref_sms_key));
    }

    @Test
    public void batteryDialogSavesTheThresholdNeverBelowTen() {
        Settings settings = open();
        // "15 %" is shown before any threshold has been saved.
        assertEquals("15 %", ((TextView) settings.findViewById(R.id.batteryPercentCount)).getText().toString());
        settings.findViewById(R.id.battery_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = dialog.findViewById(R.id.battery_threshdold_seekbar);
        // Progress 4 is below the floor, so 10 is stored. Progress 40 is above it and is stored as
        // is.
        seekBar.setProgress(4);
        assertEquals(10, Shared.getInstance().getIntValueFromPreference(app.getString(R.string.pref_battery_percent), 0, app));
        seekBar.setProgress(40);
        assertEquals(40, Shared.getInstance().getIntValueFromPreference(app.getString(R.string.pref_battery_percent), 0, app));
        assertEquals("40 %", ((TextView) dialog.findViewById(R.id.battery_threshdold_txt)).getText().toString());
        // The dialog label and the row on the screen behind it both update while the bar moves.
        assertEquals("40 %", ((TextView) settings.findViewById(R.id.batteryPercentCount)).getText().toString());
        // The values were already stored while the bar moved. This button is checked only for
        // closing the dialog.
        dialog.findViewById(R.id.save_battery_dialoug).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateUsFallsBackToTheWebAndShareSendsTheStoreLink() {
        Settings settings = open();
        // With activity checking on, starting an intent that nothing resolves throws. Only intents
        // with a registered handler can start.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        // At first only the web URL has a handler, so rate-us falls back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        settings.findViewById(R.id.rateus).performClick();
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getData());

        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        // Once the market URI resolves as well, rate-us opens that one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), browser);
        settings.findViewById(R.id.rateus).performClick();
        assertEquals(market, shadowOf(settings).getNextStartedActivity().getData());

        // Checking is switched off so the share chooser can start with no registered target.
        shadowOf(app).checkActivities(false);
        settings.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text being shared carries the https store link for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void rowsOpenTheirScreensAndOtherAppsNeedsAccess() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = controller.get();
        // Declining the access prompt opens nothing on the way back.
        settings.findViewById(R.id.otherapps_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel_btn).performClick();
        controller.pause().resume();
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The call and SMS rows open their screens with no access check.
        settings.findViewById(R.id.call_setting_layout).performClick();
        assertEquals(Incomming_call_Act.class.getName(), nextStarted(settings));
        settings.findViewById(R.id.sms_setting_layout).performClick();
        assertEquals(Incomming_sms_Act.class.getName(), nextStarted(settings));

        settings.findViewById(R.id.otherapps_layout).performClick();
        // Without access, this row shows only the prompt and starts nothing until OK is pressed.
        assertNull(shadowOf(settings).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        // Once this app's listener is enabled, the row skips the prompt and opens the apps list.
        settings.findViewById(R.id.otherapps_layout).performClick();
        assertEquals(NotificationsAppsActivity.class.getName(), nextStarted(settings));
    }
}
