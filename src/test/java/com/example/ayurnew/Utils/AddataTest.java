/*
 * Robolectric tests that call Addata.ShowIntertialads from a bare activity and check when the
 * target screen is started. They advance the main looper's clock and read the started intents from
 * the shadow activity and the latest dialog from ShadowDialog. The online case idles in steps: a
 * wait dialog comes first, the target opens within two more seconds, and nothing opens after that.
 * The offline case expects the start with no idling and no dialog.
 */
package com.example.ayurnew.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.example.ayurnew.Device;
import com.example.ayurnew.ScreenLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 16: screens open through the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AddataTest {

    @Test
    public void onlineOpensTheTargetAfterTheAdError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Addata.ShowIntertialads(activity, ScreenLight.class);
        // Idling for 100 ms runs the posted work, so the wait dialog is up, but the target has not
        // yet been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Two more seconds of clock time is the window in which the target must open and the
        // dialog close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ScreenLight.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(wait.isShowing());
        // The 30 s timer was cancelled: nothing opens a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineOpensTheTargetAtOnce() {
        Device.offline();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Addata.ShowIntertialads(activity, ScreenLight.class);
        // No looper idling comes before this check, so the start has to happen inside the
        // ShowIntertialads call itself.
        assertEquals(ScreenLight.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
