/*
 * Tests the blink service as the app launches it, through Shared.startFlashBlinkService. The
 * Device.RecordingCamera shadow logs each flash step into Device.flash. The start helper takes the
 * intent the app queued, then creates and starts the service from it. Each test then polls until
 * the service stops itself, and checks the recorded sequence or its length. Device.stopAll runs
 * after every test.
 */
package com.example.ayurnew.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.ayurnew.Device;
import com.example.ayurnew.R;
import com.example.ayurnew.Utils.Feature;
import com.example.ayurnew.Utils.Shared;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 15: the blink service, started the way the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RecordingCamera.class)
public class CameraBlinkFlashServicesTest {

    private CameraBlinkFlashServices start(Application app, Feature feature) {
        // The feature's enum name travels as the extra that tells the service what it is blinking
        // for.
        Shared.getInstance().startFlashBlinkService(feature.name(), app, CameraBlinkFlashServices.class.getSimpleName());
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and a start id of 1.
        return Robolectric.buildService(CameraBlinkFlashServices.class, started).create().startCommand(0, 1).get();
    }

    @After
    public void tearDown() {
        Device.stopAll();
    }

    @Test
    public void notificationBlinksThreeTimesThenStopsItself() {
        Application app = Device.setUp(80);
        CameraBlinkFlashServices service = start(app, Feature.NOTIFICATION);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Device.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // For a notification the log holds three torch/off pairs, and each blink ends with off.
        assertEquals(Arrays.asList("torch", "off", "torch", "off", "torch", "off"), Device.flash);
    }

    @Test
    public void stopFlagEndsTheBlinkingEarly() {
        Application app = Device.setUp(80);
        CameraBlinkFlashServices service = start(app, Feature.SOS);
        Device.waitFor(() -> Device.flash.size() >= 2);
        // Setting the call-off preference while the service is blinking is what ends the loop, so
        // the service must read it between blinks.
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_call_off_key), true, app);
        Device.waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Fewer than ten entries and a final "off" show that the loop stopped early and left the
        // flash dark.
        assertTrue(Device.flash.size() < 10);
        assertEquals("off", Device.flash.get(Device.flash.size() - 1));
    }

    @Test
    public void unknownFeatureOrBusyCameraStopsTheService() {
        Application app = Device.setUp(80);
        // A hand-built intent whose feature name matches no enum constant. The service stops
        // itself straight from startCommand.
        Intent unknown = new Intent(app, CameraBlinkFlashServices.class).putExtra(app.getString(R.string.feature_type), "UNKNOWN");
        assertTrue(shadowOf(Robolectric.buildService(CameraBlinkFlashServices.class, unknown).create().startCommand(0, 1).get()).isStoppedBySelf());

        // Another app holds the camera.
        Device.held.set(1);
        CameraBlinkFlashServices service = start(app, Feature.SMS);
        // The self-stop and the toast text are polled together, and the toast must carry this
        // exact message.
        Device.waitFor(() -> shadowOf(service).isStoppedBySelf()
                && "Camera is used by another app flash will not Blink".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void callWhileStopFlagIsSetBlinksNothing() {
        Application app = Device.setUp(80);
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_call_off_key), true, app);
        CameraBlinkFlashServices service = start(app, Feature.CALL);
        // With the flag already set, the service has stopped by the time startCommand returns.
        // awaitLoops then confirms that no flash step was ever recorded.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Device.awaitLoops();
        assertTrue(Device.flash.isEmpty());
    }
}
