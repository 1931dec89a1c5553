/*
 * Checks the screen that lists launcher apps with a flash switch on each row. Five launcher
 * entries are registered with the package manager, the activity is built, and the test polls until
 * the list has an adapter, because the adapter is not yet in place when setup returns. Rows are
 * read by inflating them from the adapter. One switch is toggled and its preference checked. A
 * second activity is then built to show that it takes GlobalApp's cached list and the saved switch
 * state.
 */
package com.example.ayurnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.ayurnew.Utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: the other-apps screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAppsActivityTest {

    /**
     * Registers one app whose activity answers the MAIN/LAUNCHER intent. The label goes in
     * nonLocalizedLabel so it reads back without a string resource, and flags lets an entry be
     * marked as a system app.
     */
    private static void launcherApp(Application app, String packageName, String label, int flags) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.flags = flags;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * Asks the adapter for a fresh row view, with no view to recycle, so a row can be read without
     * laying out the ListView.
     */
    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    private static String name(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.appName)).getText().toString();
    }

    @Test
    public void listsLauncherAppsSortedAndSavesEachSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        launcherApp(app, "com.zeta.chat", "Zeta Chat", 0);
        launcherApp(app, app.getPackageName(), "Color Flash Light", 0);
        launcherApp(app, "com.alpha.mail", "alpha mail", 0);
        launcherApp(app, "com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        launcherApp(app, "com.whatsapp", "WhatsApp", ApplicationInfo.FLAG_SYSTEM);

        NotificationsAppsActivity screen = Robolectric.buildActivity(NotificationsAppsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.apps_list);
        Device.waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // Only three of the five entries show: this app's own package and com.android.settings are
        // left out, while WhatsApp stays even with the system flag. The order ignores case.
        // Lowercase "alpha mail" comes before "WhatsApp" and "Zeta Chat", where a case-sensitive
        // sort would put it last.
        assertEquals(3, adapter.getCount());
        assertEquals("alpha mail", name(list, 0));
        assertEquals("WhatsApp", name(list, 1));
        assertEquals("Zeta Chat", name(list, 2));
        assertNotNull(((GlobalApp) app).getInstalledAppsList());

        SwitchCompat zeta = row(list, 2).findViewById(R.id.switchFlashEnable);
        assertFalse(zeta.isChecked());
        zeta.performClick();
        // The package name itself is the preference key, and index 2 is Zeta Chat in the sorted
        // list.
        assertTrue(Shared.getInstance().getBooleanValueFromPreference("com.zeta.chat", false, app));

        // Reopened from GlobalApp's cache, with the saved state.
        NotificationsAppsActivity reopened = Robolectric.buildActivity(NotificationsAppsActivity.class).setup().get();
        ListView cached = reopened.findViewById(R.id.apps_list);
        // assertSame shows that the reopened screen holds the very list object cached in
        // GlobalApp, and its adapter is read here without polling.
        assertSame(((GlobalApp) app).getInstalledAppsList(), reopened.installedAppsList);
        SwitchCompat again = row(cached, 2).findViewById(R.id.switchFlashEnable);
        assertTrue(again.isChecked());
        again.performClick();
        // With a default of true, only a written false passes, so the second click must have saved
        // the switch off.
        assertFalse(Shared.getInstance().getBooleanValueFromPreference("com.zeta.chat", true, app));
    }
}
