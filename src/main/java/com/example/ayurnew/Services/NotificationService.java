/*
 * Listens for posted notifications and blinks the camera flash when one is recent, comes from the
 * default SMS app or from another app with ticker text, and the user's settings allow it. SMS on
 * API 23 and below and on API 24–25 is handed to CameraBlinkFlashServices; on API 26 and later,
 * and for other apps, the blinking runs here through flashTask, flashRunnable and blinkFlash.
 * flashOnOff switches the torch through CameraManager when it can and falls back to the legacy
 * Camera, sharing mCamera, params and isFlashOn with the other flash methods. onNotificationPosted
 * sets flashCount and the two durations before starting a task, and context must be set in
 * onCreate before either path uses it.
 */
package com.example.ayurnew.Services;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.example.ayurnew.R;
import com.example.ayurnew.Utils.AppDefaultValues;
import com.example.ayurnew.Utils.Feature;
import com.example.ayurnew.Utils.Shared;

public class NotificationService extends NotificationListenerService {
    /**
     * Application context captured in onCreate; flashRunnable and onNotificationPosted read
     * preferences through it.
     */
    Context context;
    /**
     * Torch state kept by flashOnOff; an off toggle that returns normally leaves it false.
     */
    private boolean isFlashOn;
    /**
     * Legacy camera, set when the torch is lit through it; the off toggle releases it and resets
     * it to null.
     */
    private Camera mCamera = null;
    /**
     * Blink count, then durations in ms, all set by onNotificationPosted just before a flashTask
     * starts.
     */
    private int flashCount;
    private int flashSleep;
    private Camera.Parameters params;
    private SharedPreferences sharedPreferences;
    private int flash_on_time;
    private int flash_off_time;
    public static String channel_id = "";


    @Override
    public void onCreate() {
        super.onCreate();
        context =getApplicationContext();
    }

    public void flashRunnable() {

        // The call-off preference, cleared by onNotificationPosted before a task starts, is read
        // before every blink, so setting it elsewhere stops the loop at the next blink.
        for (int i = 0; i < flashCount; i++) {
            Log.e("loop ", "at " + i);
            if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_off_key), false,context))
                break;
            else
                blinkFlash();
        }

        // After the loop, a legacy camera still held is switched off and released, and the torch
        // of the first listed camera is switched off whatever isFlashOn says.
        if (mCamera != null) {
            flashOnOff();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One blink: on, sleep flash_on_time, off, sleep flash_off_time; with the non-SMS values, 3
     * blinks of 50 + 50 ms take about 300 ms.
     */
    public void blinkFlash() {
        flashOnOff();
        try {
            Thread.sleep(flash_on_time);

            flashOnOff();

            try {
                Thread.sleep(flash_off_time);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("Interrupt 2", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            // With the flag set again, each later sleep in the loop fails immediately and the
            // blinks that remain follow each other with no delay.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        String notifyapp_package = sbn.getPackageName();


        // The posting app's package name doubles as the preference key that enables flashing for
        // that app, off unless set.
        boolean notificationFlashStatus = Shared.getInstance().getBooleanValueFromPreference(notifyapp_package, false, getApplicationContext());
        // Global switches for power, SMS and notification apps, each on unless set otherwise.
        boolean powerStatus = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
        boolean smsStatus = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
        boolean notificationAppsStatus = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getApplicationContext());
        // Holds the SMS on and off times used when this service blinks for an SMS.
        sharedPreferences = context.getSharedPreferences("Color_Flash_light", Context.MODE_PRIVATE);
        // Below API 19 nothing is handled, since getDefaultSmsPackage needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String smsPackageName = null;
            try {
                // Stays null when the lookup throws or no default app is set;
                // equalsIgnoreCase(null) is false, so the notification then goes to the
                // ticker-text branch.
                smsPackageName = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
            } catch (Exception exception) {
                 }
            // How long ago the notification's "when" time was, in ms. Only notifications dated
            // within the last 2000 ms are handled; older ones, such as a "when" 5 s in the past
            // (5000), are skipped.
            long timeout = System.currentTimeMillis() - sbn.getNotification().when;
            // A "when" in the future gives a negative value, which also passes.
            if (timeout <= 2000) {

                String tickerText="";


                // A null ticker leaves the empty string, so a non-SMS notification without ticker
                // text never flashes.
                if(sbn.getNotification().tickerText !=null)
                    tickerText=sbn.getNotification().tickerText.toString();

                if (notifyapp_package.equalsIgnoreCase(smsPackageName)) {

                    boolean callActive = Shared.getInstance().getBooleanValueFromPreference(getResources().getString(R.string.call_active),false,context);

                    // All must hold: no call active, power and SMS switched on, the ringer mode
                    // allowed by isAudioEnable_sms, the lock rule of Alert_only_whenLocked, and
                    // isBatteryAvailable true.
                    if ((!callActive) &&
                            powerStatus &&
                            smsStatus && isAudioEnable_sms(getApplicationContext()) &&
                            Alert_only_whenLocked(getApplicationContext()) &&
                            AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                        // The call-off flag is cleared first, since both flash loops stop as soon
                        // as they find it set.
                        Shared.getInstance().saveBooleanToPreferences(getResources().getString(R.string.pref_call_off_key), false, getApplicationContext());

                        // API 23 and below, and 24–25 in the else branch, start
                        // CameraBlinkFlashServices with the SMS feature; 26 and later blink here
                        // with the same SMS settings that service reads.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                        }else  if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
                            flashCount = Shared.getInstance().getIntValueFromPreference(context.getString(R.string.flash_per_sms_key), 3, getApplicationContext());
                            flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                            flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                            new flashTask().execute();

                        }
                        else {
                            Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                        }
                        try {
                            // Clears any pending interrupt on this thread so the sleep is not cut
                            // short at once; the 1500 ms sleep then holds the thread that
                            // delivered this callback.
                            Thread.interrupted();
                            Thread.sleep(1500);

                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                }else if (!tickerText.equalsIgnoreCase("")) {
                    boolean callActive =Shared.getInstance().getBooleanValueFromPreference(getResources().getString(R.string.call_active),false,context);

                    // Same checks as for SMS, except the ringer mode is not consulted and both the
                    // per-app switch and the notification-apps switch must be on.
                    if (  !callActive &&
                            powerStatus &&
                            notificationFlashStatus &&
                            Alert_only_whenLocked(getApplicationContext()) &&
                            notificationAppsStatus &&
                            AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                        Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key), false, this);
                        // Fixed short pattern: 3 blinks of 50 ms on and 50 ms off.
                        flashCount = 3;
                        flash_on_time = 50;
                        flash_off_time = 50;
                        new flashTask().execute();
                    }

                }
            }

        }
    }

    /**
     * True when the screen is locked or the only-when-locked setting is off; e.g. setting on and
     * device unlocked gives false, so no flash.
     */
    private boolean Alert_only_whenLocked(Context context) {
        boolean onlyWhenLock = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false,context);

        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode() || !onlyWhenLock) {
            return true;
        } else
            return false;
    }

    /**
     * Moves the blink loop off the callback thread; execute queues tasks on one background thread,
     * so bursts from several notifications run in turn.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            flashRunnable();

            return null;
        }
    }


    /**
     * On API 23 and later, setTorchMode is tried first. The legacy Camera object is used below API
     * 23 or when that throws; the off toggle then goes through it too and releases it.
     */
    private void flashOnOff() {
        // Off branch: switches the torch off by whichever means lit it, then clears isFlashOn and
        // frees any legacy camera.
        if (isFlashOn) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try {
                    String cameraId = cameraManager.getCameraIdList()[0];

                    // A null mCamera means the torch was lit by setTorchMode, so it is switched
                    // off the same way.
                    if (mCamera == null) {
                        cameraManager.setTorchMode(cameraId, false);
                    } else {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                        isFlashOn = false;
                    }



                } catch (CameraAccessException e) {

                    e.printStackTrace();
                }catch (IllegalArgumentException e){
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(params);
                    isFlashOn = false;
                }
                catch (Exception e){
                    try {

                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                        isFlashOn = false;

                    } catch (Exception ex) {


                    }
                }
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
                isFlashOn = false;
            }


            // Set again here so the on state ends even if a catch above swallowed the switch-off.
            isFlashOn = false;
            // Releasing the camera after each off toggle means the next on toggle opens it again.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } else {
            // On branch: setTorchMode is tried on the first listed camera; on any exception the
            // legacy camera is opened, previewed and put in TORCH mode, leaving mCamera set for
            // the off toggle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try {
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
                } catch (CameraAccessException e) {
                    e.printStackTrace();

                    mCamera = Camera.open();
                    params = mCamera.getParameters();

                    mCamera.startPreview();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(params);

                } catch (Exception e) {


                    mCamera = Camera.open();
                    params = mCamera.getParameters();

                    mCamera.startPreview();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(params);

                }
                isFlashOn = true;
            } else {
                // Below API 23 there is no torch mode: the legacy camera lights the flash.
                mCamera = Camera.open();
                params = mCamera.getParameters();
                mCamera.startPreview();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
                isFlashOn = true;
            }
        }

    }

    /**
     * Maps the ringer mode to its own SMS-flash setting: normal and vibrate default to allowed,
     * silent to not allowed, and any other mode returns false.
     */
    private boolean isAudioEnable_sms(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true,context);
            case AudioManager.RINGER_MODE_SILENT:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);
            case AudioManager.RINGER_MODE_VIBRATE:
                return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_vibrate_key), true, context);
            default:
                return false;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals are only logged; a flash already running is not stopped.
        Log.i("Msg", "Notification Removed");

    }




}
