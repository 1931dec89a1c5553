/*
 * Drives the home screen through Robolectric in one test. On the first launch the screen asks for
 * the phone-state permission, and the power switch starts checked. A click on the switch stores
 * false under the power preference key. The settings and torch buttons each start their own
 * screen. A second launch, made after the permission is granted, reads the stored value back into
 * the switch and asks for nothing.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.appcompat.widget.SwitchCompat;

import com.example.ayurnew.Utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void powerSwitchIsSavedAndSettingsAndTorchOpen() {
        Application app = Device.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the permission granted, setup ends with a request for exactly this one
        // permission.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        SwitchCompat power = main.findViewById(R.id.power_switch);
        assertTrue(power.isChecked());
        power.performClick();
        // The default passed here is true, so the check passes only if a false was actually
        // written by the click.
        assertFalse(Shared.getInstance().getBooleanValueFromPreference(app.getString(R.string.pref_power_key), true, app));

        main.findViewById(R.id.settings_btn).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.torch_btn).performClick();
        assertEquals(Tourch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Granting the permission before the second build is what makes the later null check on
        // requested permissions meaningful.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.power_switch)).isChecked());
        assertNull(shadowOf(reopened).getLastRequestedPermission());
    }
}
