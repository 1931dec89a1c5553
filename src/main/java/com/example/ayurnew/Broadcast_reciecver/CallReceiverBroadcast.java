/*
 * Flashes the camera torch while an incoming call rings, gated by stored preferences, the battery
 * check, the keyguard and the ringer mode. On RINGING it either starts the blink service on older
 * API levels, or from API 26 loads blink settings into fields and runs flashTask, which drives
 * flashRunnable, blinkFlash and flashOnOff on a background thread. IDLE and OFFHOOK stop the
 * service and set the call-off preference, which flashRunnable polls before each cycle to end the
 * loop. isFlashOn, mCamera and params are shared between the toggles, and mCamera is non-null only
 * while a torch turned on through Camera.Parameters is lit.
 */
package com.example.ayurnew.Broadcast_reciecver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.example.ayurnew.R;
import com.example.ayurnew.Services.CameraBlinkFlashServices;
import com.example.ayurnew.Utils.AppDefaultValues;
import com.example.ayurnew.Utils.Feature;
import com.example.ayurnew.Utils.Shared;

import java.util.List;

public class CallReceiverBroadcast extends BroadcastReceiver {
    private final String TAG = "PHONE STATE";
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
    /**
     * Torch state as tracked by flashOnOff; it picks the on or off branch from this, so it must
     * flip on every toggle.
     */
    private boolean isFlashOn;
    /**
     * Parameters of mCamera, kept so the off branch can set FLASH_MODE_OFF on the same camera that
     * the on branch lit.
     */
    private Camera.Parameters params;
    private boolean comparisonTrueFalse = false;
    /**
     * Set only by the Camera.open fallback in flashOnOff and set back to null once that camera is
     * released.
     */
    private Camera mCamera = null;
    /**
     * flashCount is the number of on/off cycles; flash_on_time and flash_off_time are Thread.sleep
     * durations in milliseconds. flashSleep is never read in this class.
     */
    private int flashCount, flash_on_time, flash_off_time, flashSleep;
    /**
     * Set at the start of onReceive and read by every helper, including the background flashTask,
     * so onReceive must assign it before anything else runs.
     */
    Context mContext;
    private SharedPreferences sharedPreferences;


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences("Color_Flash_light", Context
                .MODE_PRIVATE);
        // A missing EXTRA_STATE gives null here; the equals calls below then throw, and the outer
        // catch only prints the stack trace.
        String stringExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if(!comparisonTrueFalse){
            try {
                // Power and call-mode switches both default to true, so a fresh install flashes on
                // calls.
                boolean powerStatus = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, mContext);
                boolean callModeStatus = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_mode_key), true, mContext);
                try {
                    IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    mContext.getApplicationContext().registerReceiver(null, iFilter);
                } catch (Exception e) {

                }
                if (powerStatus && callModeStatus && AppDefaultValues.getInstance().isBatteryAvailable(context)) {
                    if (stringExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        Log.e(TAG, "Ringing");
                        // Repeated RINGING broadcasts leave an already-set call status unchanged.
                        if (!getCallStatus(context)) {
                            setCallStatus(true, context);
                        }
                        // Both checks must pass, and && skips RingingMode when isAudioEnable is
                        // false: for example, an unlocked screen with SCREEN_OFF_ON set returns
                        // false and no flash starts.
                        if (isAudioEnable(context) && RingingMode(context)) {
                            Shared.getInstance().saveBooleanToPreferences(mContext.getResources().getString(R.string.call_active), true, mContext);
                            // API 23 and below use the blink service directly; API 24–25 use it
                            // only with the PHONE permissions; API 26 and up blink inside this
                            // receiver through flashTask.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), mContext, CameraBlinkFlashServices.class.getSimpleName());
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The fields must be filled before execute, because
                                    // flashRunnable reads them on the background thread. With the
                                    // defaults of 350 cycles, 200 ms on and 200 ms off, one cycle
                                    // is about 400 ms and the full run is about 140 s unless the
                                    // call-off flag stops it.
                                    flashCount = Shared.getInstance().getIntValueFromPreference(mContext.getString(R.string.pref_flash_amount_key), 350, mContext);
                                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                                    new flashTask().execute();
                                } else {
                                    if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().PHONE, mContext)) {
                                        try {
                                            Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), mContext, CameraBlinkFlashServices.class.getSimpleName());
                                        } catch (IllegalArgumentException ile) {
                                        }
                                    }
                                }
                            }
                        }
                    } else if (stringExtra.equals(TelephonyManager.EXTRA_STATE_IDLE) || stringExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        if (stringExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                            Shared.getInstance().saveBooleanToPreferences(mContext.getResources().getString(R.string.call_active), false, mContext);
                            Log.e(TAG, "IDLE");
                        } else if (stringExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            Log.e(TAG, "OFF HOOK");
                        }
                        setCallStatus(false, context);
                        // Setting the call-off key to true is the signal that ends a running
                        // flashRunnable loop at its next check.
                        Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), true, context);
                        Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                    setCallStatus(false, context);
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), true, context);
                    Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored call status, which defaults to false when it was never saved.
     */
    private boolean getCallStatus(Context context) {
        return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_status_key), false, context);
    }

    private void setCallStatus(boolean callStatus, Context context) {
        Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_status_key), callStatus, context);

    }

    /**
     * Runs flashRunnable off the main thread, so the sleeps inside blinkFlash do not block the
     * receiver.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            flashRunnable();
            return null;
        }
    }

    /**
     * Returns true whenever the keyguard is up. When unlocked it returns false only if
     * SCREEN_OFF_ON is set. The RingingMode calls discard their result, but they can still clear
     * the call-off flag as a side effect.
     */
    private boolean isAudioEnable(Context context) {
        boolean forceAudioBlink = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            //it is locked
            RingingMode(context);
            return true;
        } else {
            if (forceAudioBlink) {
                return false;
            } else {
                RingingMode(context);
                //it is not locked
                return true;
            }
        }
    }

    /**
     * Runs up to flashCount cycles and checks the call-off preference before each one. The torch
     * on the first camera ID is then switched off, whether the loop finished or broke early, and
     * a legacy camera still held is switched off and released.
     */
    public void flashRunnable() {
        for (int i = 0; i < flashCount; i++) {
            Log.e("loop ", "at " + i);
            // The flag is read fresh before every cycle. RingingMode clears it at ring time, and
            // the IDLE/OFFHOOK handling in onReceive sets it, so the loop stops within about one
            // cycle after the call ends.
            boolean callStopped = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_call_off_key), false, mContext);
            if (callStopped) {
                break;
            }
            blinkFlash();
        }
        // A non-null mCamera means a torch lit through Camera.Parameters is still held, so one
        // more toggle takes flashOnOff's off branch, which turns it off and releases it.
        if (mCamera != null) {
            flashOnOff();
        }
        // Switches the first camera ID's torch off again whatever state the loop left it in.
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * One cycle: on, wait flash_on_time, off, wait flash_off_time.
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
                // Restore interrupt status.
                Log.e("Interrupt 2", e.toString());
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restore interrupt status.
            Log.e("Interrupt 1", e.toString());
            // If the first sleep is interrupted, the second toggle and the off-time sleep are both
            // skipped for this cycle.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

    }

    /**
     * Toggles the torch and flips isFlashOn. It tries the CameraManager torch first. A torch
     * turned on through the Camera.Parameters fallback is turned off through the same mCamera,
     * which is then released.
     */
    private void flashOnOff() {
        if (isFlashOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                try {
                    String cameraId = cameraManager.getCameraIdList()[0];
                    if (mCamera == null) {
                        cameraManager.setTorchMode(cameraId, false);

                    } else {
                        // The torch was lit through the legacy camera, so it has to be turned off
                        // through that same camera and its params.
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                        isFlashOn = false;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                } catch(IllegalArgumentException e){
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(params);
                    isFlashOn = false;
                } catch (Exception e) {
                    try {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                        isFlashOn = false;
                    } catch (Exception ex) {
                    }
                }
            } else {
                // Below API 23 the on branch always ends up on the legacy camera, so params and
                // mCamera are used directly.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
                isFlashOn = false;
            }
            // Cleared on every path, because the setTorchMode path above never resets it; without
            // this line the next toggle would try to turn the torch off again instead of on.
            isFlashOn = false;
            // The legacy camera is released after each off toggle, so each on toggle through the
            // fallback opens it again.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } else {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, true);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // If the torch API fails, the code opens the default camera and lights it with
                // FLASH_MODE_TORCH. It stays held in mCamera until the off branch releases it.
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
        }
    }

    /**
     * Each ringer mode maps to its own preference, defaulting to true. When that preference is on,
     * the method clears the call-off flag and returns true; otherwise it returns false.
     */
    private boolean RingingMode(Context context) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                boolean vibrateStatus = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_vibrate_key), true, mContext);
                if (vibrateStatus) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                } else {
                    return false;
                }
            case AudioManager.RINGER_MODE_NORMAL:
                boolean normalModeStatus = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_normal_mode_key), true, mContext);
                if (normalModeStatus) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                } else {
                    return false;
                }
            case AudioManager.RINGER_MODE_SILENT:
                boolean silentModeStatus = Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), true, mContext);
                if (silentModeStatus) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    return true;
                } else {
                    return false;
                }
        }
        // Any ringer mode other than vibrate, normal or silent returns false.
        return false;
    }
}
