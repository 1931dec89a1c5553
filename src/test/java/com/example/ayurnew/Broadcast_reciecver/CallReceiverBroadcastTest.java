/*
 * Drives the call receiver with real PHONE_STATE broadcasts under Robolectric. Each test sets the
 * battery level and fast 50 ms on and off times through Device, then sends states and checks the
 * saved flags (call_active and the stop flag pref_call_off_key), the torch changes recorded by
 * Device, and, with the legacy camera, the flash modes and the release of the camera. tearDown
 * raises the stop flag and waits for every blink loop, so none carries over to the next test.
 */
package com.example.ayurnew.Broadcast_reciecver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.example.ayurnew.Device;
import com.example.ayurnew.R;
import com.example.ayurnew.Utils.Shared;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Job 11: PHONE_STATE broadcasts to the registered call receiver. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverBroadcastTest {

    private void phoneState(Application app, String state) {
        // A null state leaves out EXTRA_STATE entirely, which covers the case of a malformed
        // broadcast.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (state != null) {
            intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        }
        app.sendBroadcast(intent);
        // Running the main looper delivers the broadcast, so the receiver's preference writes are
        // done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean pref(Application app, int key) {
        // With a false default, a key the receiver never wrote reads as not set.
        return Shared.getInstance().getBooleanValueFromPreference(app.getString(key), false, app);
    }

    private Application withFastTimes(int battery) {
        Application app = Device.setUp(battery);
        // With 50 ms on and 50 ms off, a blink cycle takes about 100 ms, so several blinks fit
        // well inside waitFor's 10 s limit.
        app.getSharedPreferences("Color_Flash_light", 0).edit()
                .putInt("mypref_on_time", 50).putInt("mypref_off_time", 50).commit();
        return app;
    }

    @After
    public void tearDown() {
        Device.stopAll();
    }

    @Test
    public void ringingBlinksUntilIdle() {
        Application app = withFastTimes(80);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING);
        // call_active is written on the main thread by the receiver itself, so it can be checked
        // before any blink happens.
        assertTrue(pref(app, R.string.call_active));
        Device.waitFor(() -> Device.blinks() >= 2);

        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(pref(app, R.string.pref_call_off_key));
        assertFalse(pref(app, R.string.call_active));
        Device.awaitLoops();
        // The last recorded torch change must be off, so the flash is not left lit when the call
        // ends.
        assertFalse(Device.torch.get(Device.torch.size() - 1));
    }

    @Test
    public void offhookStopsTheBlinking() {
        Application app = withFastTimes(80);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING);
        Device.waitFor(() -> Device.blinks() >= 1);
        // Answering a call, and not only hanging up, has to raise the stop flag.
        phoneState(app, TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(pref(app, R.string.pref_call_off_key));
        Device.awaitLoops();
        int blinks = Device.blinks();
        // At about 100 ms per cycle, a loop that kept running would pass this bound long before
        // awaitLoops returns.
        assertTrue(blinks < 10);
        assertFalse(Device.torch.get(Device.torch.size() - 1));
    }

    @Test
    @Config(shadows = {Device.RecordingCamera.class, Device.TorchlessCameraManager.class})
    public void withoutTorchModeRingingBlinksTheLegacyCameraAndReleasesIt() {
        Application app = withFastTimes(80);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING);
        Device.waitFor(() -> Collections.frequency(Device.flash, "torch") >= 3);
        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE);
        Device.awaitLoops();
        assertEquals("off", Device.flash.get(Device.flash.size() - 1));
        // Zero means every Camera.open was matched by a release, so the camera is free for the
        // next user.
        assertEquals(0, Device.held.get());
    }

    @Test
    public void lowBatteryRingerSwitchOffOrNoStateBlinkNothing() {
        // Battery at 15 is meant to block the alert, and call_active staying false shows that it
        // did.
        Application app = withFastTimes(15);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(pref(app, R.string.call_active));

        // The new sticky broadcast (level is the key of BatteryManager.EXTRA_LEVEL) replaces the
        // low reading, so only the silent ringer with pref_silent_key off can block this second
        // ring.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_silent_key), false, app);
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(pref(app, R.string.call_active));

        // A broadcast without its state extra is dropped by the receiver's own catch.
        phoneState(app, null);
        Device.awaitLoops();
        // Zero torch-on changes across all three cases shows that no blink loop was ever started.
        assertEquals(0, Device.blinks());
    }
}
