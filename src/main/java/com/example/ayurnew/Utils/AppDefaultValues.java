/*
 * Keeps fixed flash timing and count settings in one eagerly created singleton. It also reads the
 * device battery level to decide whether the level is above a percentage threshold stored in
 * preferences.
 */
package com.example.ayurnew.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.os.BatteryManager;

import com.example.ayurnew.R;

public class AppDefaultValues {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AppDefaultValues ourInstance = new AppDefaultValues();
    public final int FLASH_ON_TIME = 1550;
    public final int FLASH_CALL_COUNT = 350;
    public final int FLASH_TEST_COUNT = 3;
    public final int FLASH_NON_STOP_TEST_COUNT = 350;
    public final int FLASH_OFF_TIME = 250;
    public final int FLASH_PERCENT = 15;
    public final int FLASH_SMS_COUNT = 3;
    public final int FLASH_SLEEP = 50;

    private AppDefaultValues() {
    }

    public static AppDefaultValues getInstance() {
        return ourInstance;
    }

    public int getBatteryPercentage(Context context) {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver reads the sticky ACTION_BATTERY_CHANGED broadcast without
            // keeping a registration. The call returns the last battery intent, or null.
            Intent battery = context.registerReceiver(null, filter);

            if (battery != null) {
                // Returns the raw level extra, or -1 if the intent does not carry it.
                return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
            else {
                // With no battery intent, this falls back to the stored threshold, whose default
                // is FLASH_PERCENT (15).
                return Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
            }
        } catch (NullPointerException e) {
            return Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
        } catch (ReceiverCallNotAllowedException e) {
            return Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
        } catch (Exception e) {
            return Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), FLASH_PERCENT, context);
        }
    }

    public boolean isBatteryAvailable(Context context) {
        int batteryLimitPercentage = getBatteryPercentage(context);
        // The test is strictly greater. A level of 16 against the default 15 gives true. When
        // getBatteryPercentage fell back to the preference, both sides use the same key and
        // default; with an unchanged preference they match and the result is false.
        return batteryLimitPercentage > Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT, context);
    }
}
