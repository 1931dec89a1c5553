/*
 * Watches notification-state events from other apps and decides whether to pass a flash-blink
 * request to Shared.startFlashBlinkService. An event from the default SMS app is checked first: it
 * must not be during an active call, and it must pass the power and SMS switches, the ringer-mode
 * setting, the locked-screen option and AppDefaultValues.isBatteryAvailable before the SMS feature
 * is requested. Events from the Android system and system UI packages are then dropped. Every
 * other event, the SMS app's included, goes through a second chain keyed by its package name,
 * which requests the notification feature. Settings are read again on every event, so a change
 * takes effect from the next notification.
 */
package com.example.ayurnew.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.example.ayurnew.R;
import com.example.ayurnew.Services.CameraBlinkFlashServices;
import com.example.ayurnew.Utils.AppDefaultValues;
import com.example.ayurnew.Utils.Feature;
import com.example.ayurnew.Utils.Shared;

public class MyAccessibilityService extends AccessibilityService {
    /**
     * Events from this package and the system UI package are ignored once the SMS check has run.
     */
    private final String ANDROID_PACKAGE = "android";
    private final String SYSTEM_UI_PACKAGE = "com.android.systemui";
    private static Camera cam = null;
    private Camera.Parameters params;
    private int flashCount;
    private int flashSleep;
    private boolean isLightOn;
    private final String TAG = MyAccessibilityService.class.getSimpleName();

    /**
     * Fallback SMS package. On KitKat and later it is overwritten on each event with the system
     * default, which may be null when no default is set, and then no package matches it.
     */
    String defaultSmsPackageName = "com.android.mms";

    int matchingIndex = -1;
    Toast toast;

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent accessibilityEvent) {
        final int eventType = accessibilityEvent.getEventType();
        String packageName = (String) accessibilityEvent.getPackageName();

        // Per-app switch: the boolean stored under the event's package name, false unless set.
        // AdaptorInstalledApps reads the same key for its row switches.
        boolean appEnable = Shared.getInstance().getBooleanValueFromPreference(packageName, false, getApplicationContext());
        // The global switches default to true, so until they are stored these gates pass.
        boolean powerKey = Shared.getInstance()
                .getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
        boolean smsKey = Shared.getInstance()
                .getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
        boolean notificationApps = Shared.getInstance()
                .getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getApplicationContext());

        // If the lookup throws, or on releases below KitKat, the value from the previous event (or
        // the fallback) is kept.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
            }
        } catch (Exception e) {
        }

        // This branch does not return, so an SMS event also runs through the general notification
        // chain below.
        if (packageName.equals(defaultSmsPackageName)) {
            boolean call = Shared.getInstance()
                    .getBooleanValueFromPreference(getResources().getString(R.string.call_active),
                            false, getApplicationContext());
            // No SMS flash while the call-active flag is set, nor for a toast, which carries no
            // Notification.
            if (!call && accessibilityEvent.getParcelableData() instanceof Notification) {
                if (powerKey) {
                    if (smsKey) {
                        if (isAudioEnable_sms(getApplicationContext())) {
                            if (Alert_only_whenLocked(getApplicationContext())) {
                                if (AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                                    // pref_call_off_key is set to false before each request, here
                                    // and in the notification chain.
                                    Shared.getInstance()
                                            .saveBooleanToPreferences(getResources().getString(R.string.pref_call_off_key),
                                                    false,
                                                    getApplicationContext());
                                    Shared.getInstance().startFlashBlinkService(Feature.SMS.name(),
                                            getApplicationContext(),
                                            CameraBlinkFlashServices.class.getSimpleName());
                                }
                            }
                        }
                    }
                }
            }
        } else if (packageName.equals(ANDROID_PACKAGE) || packageName.equals(SYSTEM_UI_PACKAGE)) {

            // System events stop here and never reach the per-app checks.
            return;
        }

        // Notification chain: the power and SMS switches, the app's own switch, the
        // notification-apps switch, the battery check, a Notification payload, Shared.containsKey
        // on the package and the ringer-mode setting must all hold.
        if (powerKey) {
            if (appEnable) {
                if (smsKey) {
                    if (notificationApps) {
                        if (AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                            if (accessibilityEvent.getParcelableData() instanceof Notification) {
                                if (Shared.getInstance().containsKey(packageName, getApplicationContext())) {
                                    if (isAudioEnable(getApplicationContext())) {
                                        // The service only subscribes to this event type, and this
                                        // check enforces it again.
                                        if (eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                                            Log.e("Package Found", packageName);
                                            Shared.getInstance()
                                                    .saveBooleanToPreferences(getString(R.string.pref_call_off_key),
                                                            false, MyAccessibilityService.this);
                                            Shared.getInstance()
                                                    .startFlashBlinkService(Feature.NOTIFICATION.name(),
                                                            getApplicationContext(),
                                                            CameraBlinkFlashServices.class.getSimpleName());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    // Allowed when the screen is locked, or always if the "only when locked" option is off
    private boolean Alert_only_whenLocked(Context context) {
        // Example: with the option on and the phone unlocked the result is false; with the option
        // off it is true whatever the keyguard state.
        boolean lock = Shared.getInstance()
                .getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false,
                        context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean inKeyguardRestrictedInputMode = myKM.inKeyguardRestrictedInputMode();
        return inKeyguardRestrictedInputMode || !lock;
    }

    /**
     * Maps the current ringer mode to its own stored switch: normal and vibrate default to true,
     * silent defaults to false. With the phone silent and nothing stored, no SMS flash is
     * requested.
     */
    private boolean isAudioEnable_sms(Context context) {
        boolean isAudio;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                isAudio = Shared.getInstance()
                        .getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true,
                                context);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isAudio = Shared.getInstance()
                        .getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), true,
                                context);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                isAudio = Shared.getInstance()
                        .getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);
                break;
            // Any ringer mode not listed above blocks the alert.
            default:
                isAudio = false;
        }
        return isAudio;
    }


    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();
        // Only notification-state changes are delivered, so onAccessibilityEvent sees no other
        // type.
        accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // The system waits at least this many milliseconds before dispatching the next event of
        // the same type.
        accessibilityServiceInfo.notificationTimeout = 100;
        setServiceInfo(accessibilityServiceInfo);
    }

    /**
     * Nothing to cancel, because each event is fully handled inside onAccessibilityEvent.
     */
    @Override
    public void onInterrupt() {
    }

    Runnable flashBlinkRunnable;


    /**
     * Same ringer-mode mapping and defaults as isAudioEnable_sms; this one is used by the
     * notification chain.
     */
    private boolean isAudioEnable(Context context) {
        boolean isAudio;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                isAudio = Shared.getInstance()
                        .getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true,
                                context);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isAudio = Shared.getInstance()
                        .getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), true,
                                context);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                isAudio = Shared.getInstance()
                        .getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);
                break;
            default:
                isAudio = false;
        }
        return isAudio;
    }


}
