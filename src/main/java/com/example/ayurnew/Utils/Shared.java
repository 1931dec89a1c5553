package com.example.ayurnew.Utils;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import androidx.core.content.ContextCompat;

import com.example.ayurnew.R;
import com.example.ayurnew.Services.CameraBlinkFlashServices;

/**
 * Eager singleton for the app's preferences (all in the "Color_Flash_light" file), the blink
 * service, permission and accessibility checks, and the torch screen's grid entries.
 */
public class Shared {
    private static Shared ourInstance = new Shared();
    public final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    // Grid entries of the torch screen; an ad source fills them, they stay null otherwise.
    public Drawable drawableG1, drawableG2, drawableG3;
    public String title1, title2, title3;
    public String gridPackage1, gridPackage2, gridPackage3;

    private Shared() {
    }

    public static Shared getInstance() {
        return ourInstance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("Color_Flash_light", Context.MODE_PRIVATE);
    }

    public boolean getBooleanValueFromPreference(String key, boolean defaultValue, Context context) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Committed at once: the blink loops on other threads read the stop flag right after.
     */
    public void saveBooleanToPreferences(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public int getIntValueFromPreference(String key, int defaultValue, Context context) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public void saveIntToPreferences(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public boolean containsKey(String key, Context context) {
        return getPreferences(context).contains(key);
    }

    /**
     * Starts the service of that simple name (in the package of CameraBlinkFlashServices) with
     * the feature name under the feature_type extra. From Android O on it is started in the
     * foreground, as the service calls startForeground.
     */
    public void startFlashBlinkService(String featureName, Context context, String serviceSimpleName) {
        Intent intent = serviceIntent(context, serviceSimpleName);
        intent.putExtra(context.getString(R.string.feature_type), featureName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void stopFlashBlinkService(Context context, String serviceSimpleName) {
        context.stopService(serviceIntent(context, serviceSimpleName));
    }

    private Intent serviceIntent(Context context, String serviceSimpleName) {
        return new Intent().setClassName(context,
                CameraBlinkFlashServices.class.getPackage().getName() + "." + serviceSimpleName);
    }

    public boolean hasPermissionsGranted(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * id is the short component name "package/.Class", as AccessibilityServiceInfo.getId() gives
     * it for an enabled service.
     */
    public boolean isAccessibilityEnabled(Context context, String id) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        for (AccessibilityServiceInfo info : manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            if (id.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    public void showAlertDialog(String message, Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .show();
    }
}
