/*
 * Covers the torch screen: the torch button, the SOS blinker, the screen-light and colour screens,
 * and the promoted-app grid. Most tests call Device.setUp(80) and read the torch state from the
 * CameraManager shadow or from Device's logs. Two tests run with Device.TorchlessCameraManager and
 * Device.RecordingCamera so that the legacy Camera path is taken. tearDown resets drawableG1 on
 * the Shared instance, the field the grid test fills in, and then calls Device.stopAll.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ayurnew.Utils.Shared;
import com.facebook.ads.NativeAdLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** Job 10: the torch screen. */
@RunWith(RobolectricTestRunner.class)
public class TourchTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        Shared.getInstance().drawableG1 = null;
        Device.stopAll();
    }

    @Test
    public void torchTurnsOnAndOffWithItsLabel() {
        Application app = Device.setUp(80);
        Tourch torch = Robolectric.buildActivity(Tourch.class).setup().get();
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        torch.findViewById(R.id.starttourch_layout).performClick();
        // The shadow reports the torch mode for camera id "0", and a click turns that camera's
        // torch on.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(app.getString(R.string.stop_torch_light), text(torch, R.id.starttourch_texview));
        torch.findViewById(R.id.starttourch_layout).performClick();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(app.getString(R.string.start_torch_light), text(torch, R.id.starttourch_texview));
        // The banner's load error leaves an empty container and a working screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((NativeAdLayout) torch.findViewById(R.id.native_banner_ad_container)).getChildCount());
    }

    @Test
    public void sosBlinksUntilTheSecondTap() {
        Application app = Device.setUp(80);
        Tourch torch = Robolectric.buildActivity(Tourch.class).setup().get();
        ImageView sos = torch.findViewById(R.id.sos_imageview);
        long start = System.currentTimeMillis();
        torch.findViewById(R.id.startSOS_layout).performClick();
        assertEquals(app.getString(R.string.stop_blinking), text(torch, R.id.startSOS_texview));
        // getCreatedFromResId tells which mipmap the SOS image now shows.
        assertEquals(R.mipmap.sos_stop, shadowOf(sos.getDrawable()).getCreatedFromResId());
        // The torch button is disabled while SOS runs and enabled again once it stops.
        assertFalse(torch.findViewById(R.id.starttourch_layout).isEnabled());
        Device.waitFor(() -> Device.blinks() >= 3);
        // Two full 150 + 150 ms cycles lie between the first and the third blink.
        assertTrue(System.currentTimeMillis() - start >= 600);

        torch.findViewById(R.id.startSOS_layout).performClick();
        assertEquals(app.getString(R.string.start_sos_light), text(torch, R.id.startSOS_texview));
        assertEquals(R.mipmap.sos, shadowOf(sos.getDrawable()).getCreatedFromResId());
        assertTrue(torch.findViewById(R.id.starttourch_layout).isEnabled());
        // awaitLoops lets the blink loop finish. Fewer than ten blinks and a last torch state of
        // false then show that it stopped at the second tap and left the light off.
        Device.awaitLoops();
        assertTrue(Device.blinks() < 10);
        assertFalse(Device.torch.get(Device.torch.size() - 1));
    }

    @Test
    public void leavingTheScreenSwitchesTheTorchOffAndEndsSos() {
        Application app = Device.setUp(80);
        ActivityController<Tourch> torch = Robolectric.buildActivity(Tourch.class).setup();
        torch.get().findViewById(R.id.starttourch_layout).performClick();
        // Destroying the activity, with no second click, switches the torch off.
        torch.destroy();
        assertFalse(shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0"));

        ActivityController<Tourch> sos = Robolectric.buildActivity(Tourch.class).setup();
        sos.get().findViewById(R.id.startSOS_layout).performClick();
        Device.waitFor(() -> Device.blinks() >= 3);
        // Destroying the activity during SOS ends the loop, and the count staying below ten shows
        // that it did not run on.
        sos.destroy();
        Device.awaitLoops();
        assertTrue(Device.blinks() < 10);
    }

    @Test
    @Config(shadows = {Device.RecordingCamera.class, Device.TorchlessCameraManager.class})
    public void withoutTorchModeTheTorchUsesAndReleasesTheLegacyCamera() {
        Device.setUp(80);
        ActivityController<Tourch> controller = Robolectric.buildActivity(Tourch.class).setup();
        View button = controller.get().findViewById(R.id.starttourch_layout);
        // Three clicks turn the torch on, off and on. Destroy then switches it off, which gives
        // the two torch/off pairs below.
        button.performClick();
        button.performClick();
        button.performClick();
        controller.destroy();
        assertEquals(Arrays.asList("torch", "off", "torch", "off"), Device.flash);
        // held at 0 shows that the legacy camera was released by the time the activity was
        // destroyed.
        assertEquals(0, Device.held.get());
    }

    @Test
    public void screenLightAndColourScreenOpenAndShow() {
        Application app = Device.offline();
        Tourch torch = Robolectric.buildActivity(Tourch.class).setup().get();
        torch.findViewById(R.id.startScreenlight_layout).performClick();
        Intent light = shadowOf(torch).getNextStartedActivity();
        ScreenLight screenLight = Robolectric.buildActivity(ScreenLight.class, light).setup().get();
        // The screen-light activity sets its window brightness to full, 1.0.
        assertEquals(1f, screenLight.getWindow().getAttributes().screenBrightness, 0f);

        torch.findViewById(R.id.color_screen_layout).performClick();
        Intent colour = shadowOf(torch).getNextStartedActivity();
        Color_screen_act colourScreen = Robolectric.buildActivity(Color_screen_act.class, colour).setup().get();
        View screen = colourScreen.findViewById(R.id.color_screen);
        // The colour screen opens in colorPrimary. One tap changes it to red and stores red under
        // color_pref.
        assertEquals(app.getColor(R.color.colorPrimary), ((ColorDrawable) screen.getBackground()).getColor());
        screen.performClick();
        assertEquals(Color.RED, ((ColorDrawable) screen.getBackground()).getColor());
        assertEquals(Color.RED, Shared.getInstance().getIntValueFromPreference(app.getString(R.string.color_pref), 0, app));
    }

    @Test
    public void gridShowsOnceFilledAndOpensTheStoreLink() {
        Tourch empty = Robolectric.buildActivity(Tourch.class).setup().get();
        // With no grid data in Shared, the ads layout is hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.ads_layout).getVisibility());

        Shared shared = Shared.getInstance();
        // Filling all three drawables and titles makes the grid show. Only gridPackage2 is set,
        // because only the second tile is clicked.
        shared.drawableG1 = shared.drawableG2 = shared.drawableG3 = new ColorDrawable(Color.BLUE);
        shared.title1 = "One";
        shared.title2 = "Two";
        shared.title3 = "Three";
        shared.gridPackage2 = "com.two";
        Tourch filled = Robolectric.buildActivity(Tourch.class).setup().get();
        assertEquals(View.VISIBLE, filled.findViewById(R.id.ads_layout).getVisibility());
        assertEquals("Two", text(filled, R.id.title2));
        filled.findViewById(R.id.g2_layout).performClick();
        // A grid tile opens the market URI built from its package.
        assertEquals(Uri.parse("market://details?id=com.two"), shadowOf(filled).getNextStartedActivity().getData());
    }
}
