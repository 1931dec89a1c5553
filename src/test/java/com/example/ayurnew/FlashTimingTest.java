/*
 * Drives the call and SMS timing screens through their seek bars and test buttons. It checks the
 * values saved under the Color_Flash_light keys, the texts shown, that a reopened screen restores
 * its bars, and that the test blinks stop: by the button for calls, by the flash count for SMS,
 * and by destroying the screen. A last test repeats the two test buttons with torch mode failing,
 * so the legacy Camera does the flashing.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.ayurnew.Utils.Shared;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 7 and 8: the call and SMS flash timing screens. */
@RunWith(RobolectricTestRunner.class)
public class FlashTimingTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SeekBar seekBar(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    @After
    public void tearDown() {
        // This raises the stop flag and waits, so a blink test that is still running cannot add
        // torch changes to the next test.
        Device.stopAll();
    }

    @Test
    public void callTimesAreSavedAndTheTestBlinksUntilStopped() {
        Application app = Device.setUp(80);
        Incomming_call_Act call = Robolectric.buildActivity(Incomming_call_Act.class).setup().get();
        // A fresh install shows 200 ms before any bar is moved.
        assertEquals("200 ms", text(call, R.id.flash_on_time_ms));
        seekBar(call, R.id.flash_on_time_seekbar).setProgress(0);
        seekBar(call, R.id.flash_off_time_seekbar).setProgress(3);
        // Progress 0 is saved as 50 ms and progress 3 as 300 ms, as asserted on the next line.
        assertEquals(50, app.getSharedPreferences("Color_Flash_light", 0).getInt("mypref_on_time", 0));
        assertEquals(300, app.getSharedPreferences("Color_Flash_light", 0).getInt("mypref_off_time", 0));
        assertEquals("300 ms", text(call, R.id.flash_off_time_num));

        Incomming_call_Act reopened = Robolectric.buildActivity(Incomming_call_Act.class).setup().get();
        // The new instance maps the saved milliseconds back to bar positions: 50 gives 0 and 300
        // gives 3.
        assertEquals(0, seekBar(reopened, R.id.flash_on_time_seekbar).getProgress());
        assertEquals(3, seekBar(reopened, R.id.flash_off_time_seekbar).getProgress());
        assertEquals("50 ms", text(reopened, R.id.flash_on_time_ms));

        // Progress 0 on both bars gives 50 ms on and 50 ms off, so three blinks come quickly.
        seekBar(reopened, R.id.flash_off_time_seekbar).setProgress(0);
        Button test = reopened.findViewById(R.id.test_dialoug);
        test.performClick();
        // The same button both starts and stops, and its label tracks which state it is in.
        assertEquals("Stop Test", test.getText().toString());
        Device.waitFor(() -> Device.blinks() >= 3);
        test.performClick();
        assertEquals("Start Test", test.getText().toString());
        Device.awaitLoops();
        // A fixed upper bound after the loops have ended shows that the second click stopped the
        // blinking.
        assertTrue(Device.blinks() < 10);
        assertFalse(Device.torch.get(Device.torch.size() - 1));
    }

    @Test
    public void smsCountIsSavedAndTheTestBlinksThatMany() {
        Application app = Device.setUp(80);
        Incomming_sms_Act sms = Robolectric.buildActivity(Incomming_sms_Act.class).setup().get();
        seekBar(sms, R.id.flash_times_sms_seekbr).setProgress(1);
        seekBar(sms, R.id.sms_on_time_seekbar).setProgress(0);
        seekBar(sms, R.id.sms_off_time_seekbar).setProgress(1);
        // Progress 1 is saved as a count of 2 flashes, and progress 1 on the off bar as 100 ms.
        assertEquals(2, Shared.getInstance().getIntValueFromPreference(app.getString(R.string.flash_per_sms_key), 0, app));
        assertEquals(100, app.getSharedPreferences("Color_Flash_light", 0).getInt("mypref_sms_off_time", 0));
        assertEquals("2 Time(s)", text(sms, R.id.flashtimes_txtview));

        sms.findViewById(R.id.test_sms_dialoug).performClick();
        Device.awaitLoops();
        // Exactly 2 torch-on changes: the SMS test stops by itself after the saved count.
        assertEquals(2, Device.blinks());

        ActivityController<Incomming_sms_Act> controller = Robolectric.buildActivity(Incomming_sms_Act.class).setup();
        Incomming_sms_Act reopened = controller.get();
        assertEquals(1, seekBar(reopened, R.id.flash_times_sms_seekbr).getProgress());
        // The text set when the screen is created has two spaces before Time(s), while the seek
        // bar listener's text above has one, so both forms are pinned.
        assertEquals("2  Time(s)", text(reopened, R.id.flashtimes_txtview));
        assertEquals("100 ms", text(reopened, R.id.off_time_sms_num));

        // Closing the screen raises the stop flag of a running test.
        seekBar(reopened, R.id.flash_times_sms_seekbr).setProgress(9);
        reopened.findViewById(R.id.test_sms_dialoug).performClick();
        Device.waitFor(() -> Device.blinks() >= 4);
        controller.destroy();
        // Destroying the screen must write the shared stop flag, which the blink loop on the
        // background thread reads.
        assertTrue(Shared.getInstance().getBooleanValueFromPreference(app.getString(R.string.pref_call_off_key), false, app));
        Device.awaitLoops();
        // This bounds the total blinks once every loop has ended after the destroy.
        assertTrue(Device.blinks() < 12);
    }

    @Test
    @Config(shadows = {Device.RecordingCamera.class, Device.TorchlessCameraManager.class})
    public void withoutTorchModeTheTestsBlinkTheLegacyCameraAndReleaseIt() {
        Application app = Device.setUp(80);
        // 50 ms for every on and off time keeps both legacy-camera runs short.
        app.getSharedPreferences("Color_Flash_light", 0).edit().putInt("mypref_on_time", 50)
                .putInt("mypref_off_time", 50).putInt("mypref_sms_on_time", 50).putInt("mypref_sms_off_time", 50).commit();
        Incomming_call_Act call = Robolectric.buildActivity(Incomming_call_Act.class).setup().get();
        Button test = call.findViewById(R.id.test_dialoug);
        test.performClick();
        Device.waitFor(() -> Collections.frequency(Device.flash, "torch") >= 3);
        test.performClick();
        Device.awaitLoops();
        assertEquals("off", Device.flash.get(Device.flash.size() - 1));
        // Zero open cameras after the stop shows the call test released the Camera that it opened.
        assertEquals(0, Device.held.get());

        Device.flash.clear();
        // Two flashes make the expected sequence exact: one torch and one off per flash.
        Shared.getInstance().saveIntToPreferences(app.getString(R.string.flash_per_sms_key), 2, app);
        Incomming_sms_Act sms = Robolectric.buildActivity(Incomming_sms_Act.class).setup().get();
        sms.findViewById(R.id.test_sms_dialoug).performClick();
        Device.awaitLoops();
        // Four modes in this order show that each flash turns the legacy flash on and then off,
        // and that nothing else is set.
        assertEquals(Arrays.asList("torch", "off", "torch", "off"), Device.flash);
        assertEquals(0, Device.held.get());
    }
}
