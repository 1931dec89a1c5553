/*
 * Checks that the manifest routes SMS_RECEIVED to SMSReceiverBroadcast, and that the receiver
 * honours the power switch. The stop flag is set to true beforehand, so its value afterwards shows
 * how far the checks got. With power off the flag stays true; with power on it is cleared. In
 * neither case is any blink recorded or any service started.
 */
package com.example.ayurnew.Broadcast_reciecver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.example.ayurnew.Device;
import com.example.ayurnew.R;
import com.example.ayurnew.Utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: SMS_RECEIVED reaches the registered receiver, which runs its checks and flashes nothing. */
@RunWith(RobolectricTestRunner.class)
public class SMSReceiverBroadcastTest {

    @Test
    public void smsBroadcastRunsTheChecksOnly() {
        Application app = Device.setUp(80);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // This resolves the receiver through the package manager, so a receiver missing from the
        // manifest fails here before any broadcast is sent.
        assertEquals(SMSReceiverBroadcast.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(new Intent(sms).setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        String stop = app.getString(R.string.pref_call_off_key);
        Shared.getInstance().saveBooleanToPreferences(stop, true, app);

        // Power off: the checks stop at once.
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_power_key), false, app);
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        // The flag still true shows the receiver stopped at the power check, before reaching the
        // step that clears it.
        assertTrue(Shared.getInstance().getBooleanValueFromPreference(stop, false, app));

        // Power on: the ringer-mode check passes and clears the stop flag, as the call path does.
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_power_key), true, app);
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        // The default true here means that only an actual write of false can make this pass.
        assertFalse(Shared.getInstance().getBooleanValueFromPreference(stop, true, app));
        Device.awaitLoops();
        assertEquals(0, Device.blinks());
        // Null means the SMS path started no blink service, which matches the zero blinks above.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
