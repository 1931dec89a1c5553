/*
 * Runs as a started service that blinks the camera flash a set number of times for a feature named
 * in the start intent. On API 26 and later onCreate first puts the service in the foreground.
 * onStartCommand picks the blink count and the on and off durations for that feature, then hands
 * off to flashTask, whose background thread runs flashRunnable. flashRunnable opens the legacy
 * camera, calls blinkFlash once per blink, then releases the camera and stops the service. The
 * fields mCamera, params and isFlashOn are shared by flashRunnable, blinkFlash and flashOnOff, so
 * flashOnOff needs flashRunnable to have opened the camera first.
 */
package com.example.ayurnew.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.example.ayurnew.R;
import com.example.ayurnew.Utils.AppDefaultValues;
import com.example.ayurnew.Utils.Feature;
import com.example.ayurnew.Utils.Shared;

public class CameraBlinkFlashServices extends Service {

    /**
     * Torch state toggled by flashOnOff; it starts false, so the first toggle turns the torch on
     * and each blink's two toggles leave it off again.
     */
    private boolean isFlashOn;
    private Camera mCamera = null;
    /**
     * Number of blinks for the current start, set in onStartCommand before flashTask runs.
     */
    private int flashCount;
    private int flashSleep;
    /**
     * Read once from mCamera in flashRunnable and reused by every flashOnOff call.
     */
    private Camera.Parameters params;
    /**
     * Preference file holding the on and off durations in ms; loaded again at each onStartCommand.
     */
    private SharedPreferences sharedPreferences;
    SharedPreferences prefs;
    /**
     * Milliseconds the torch stays on, then off, within each blink.
     */
    private int flash_on_time;
    private int flash_off_time;
    /**
     * Gates the extra call-off check in onStartCommand before any blink starts.
     */
    private boolean isCall;
    private SharedPreferences.Editor prefEditor;
    /**
     * Channel used for the foreground notification on API 26 and later.
     */
    String CHANNEL_ID = "Color_flash_on_call_and_sms";


    public void flashRunnable() {
        try {
            mCamera = Camera.open();
            params = mCamera.getParameters();
            mCamera.startPreview();

            // The call-off preference is read again before each blink, so setting it elsewhere
            // ends the loop at the next blink. Example: CALL with the fallback values 350, 200 and
            // 200 gives 350 blinks of 200 ms on and 200 ms off, about 140 s, unless call-off is
            // set.
            for (int i = 0; i < flashCount; i++) {
                Log.e("loop ", "at " + i);
                if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext()))
                    break;
                else
                    blinkFlash();
            }
            // On the normal path the preview stops and the camera is freed before the service
            // ends.
            mCamera.stopPreview();
            mCamera.release();
            stopSelf();
        } catch (Exception e) {
            // A camera that did open is released, so that it stays usable.
            if (mCamera != null) {
                mCamera.release();
            }
            // Camera.open throws when another app holds the camera, which leads here instead of
            // blinking. This worker has no looper, so the toast is shown from the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                }
            });
            stopSelf();
        }
    }

    /**
     * One blink is two flashOnOff toggles with a sleep after each, so it lasts flash_on_time plus
     * flash_off_time ms, for example 50 + 50 = 100 ms for NOTIFICATION.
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
                // The interrupt flag is restored, so later Thread.sleep calls in this loop throw
                // at once and the remaining blinks run without pauses.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and later the service enters the foreground as soon as it is created, before
        // any start command is handled.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O)
            getting_orieo_notification();

    }

    public void getting_orieo_notification() {

        try {
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel(
                        CHANNEL_ID,
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW
                );

                serviceChannel.setDescription("Color Flash on Call and SMS");
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(serviceChannel);

                Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle("Flash on Call and SMS")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .build();
                // Notification id 1; the fallback paths below use the same id.
                startForeground(1, notification);
            }
        } catch (NullPointerException e) {
            // If channel setup throws, a notification is still built on the same channel id and
            // startForeground is still called, so the service enters the foreground in every path.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle("Color Flash on Call and SMS")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            startForeground(1, notification);


        } catch (Exception e) {

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle("Color Flash on Call and SMS")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            startForeground(1, notification);


        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Holds the per-feature on and off times; blink counts come through Shared instead.
        sharedPreferences = getApplicationContext().getSharedPreferences("Color_Flash_light", Context.MODE_PRIVATE);

        try {
            // After a sticky restart the intent is null. The resulting exception, like an unknown
            // feature name in valueOf, lands in the catch below: no flash runs and the service
            // stops.
            String feature_type = intent.getExtras().getString(getString(R.string.feature_type));
            // Each case sets flashCount, flash_on_time and flash_off_time. User values come from
            // preferences with 200 ms as the fallback time; SOS and NOTIFICATION use fixed values,
            // e.g. SOS blinks 350 times at 150 ms on and 150 ms off, about 105 s.
            switch (Feature.valueOf(feature_type)) {
                case CALL:
                    // Only CALL and NOTIFICATION assign isCall; the other cases keep whatever
                    // value an earlier command left.
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), 350, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);

                    break;

                case SMS:

                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), 3, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;

                case TEST:
                    // TEST always blinks 3 times, using the call timings.
                    flashCount = 3;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;

                case NON_STOP:
                    flashCount = 350;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);

                    break;


                // SMS_TEST reads the same settings as SMS.
                case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), 3, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;

                case SOS:
                    flashCount = 350;
                    flash_on_time = 150;
                    flash_off_time = 150;
                    break;
                case NOTIFICATION:
                    isCall = false;
                    flashCount = 3;
                    flash_on_time = 50;
                    flash_off_time = 50;
                    break;
                // default leaves the fields from the previous command untouched and still starts a
                // task.
                default:
                    break;
            }
            // For a call, the call-off preference is checked once more; if set, the service stops
            // without touching the camera.
            if (isCall)

            {
                if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                    stopSelf();
                    return START_STICKY;
                } else
                    new flashTask().execute();
            } else
                new flashTask().execute();

        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

        // Every path returns START_STICKY, so the system may restart the service with a null
        // intent.
        return START_STICKY;
    }


    /**
     * Keeps blinking off the main thread; execute runs tasks one after another on a single
     * background thread, so a second start waits for the first to finish.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            flashRunnable();

            return null;
        }
    }


    /**
     * Flips the torch between TORCH and OFF on the camera opened by flashRunnable and records the
     * new state in isFlashOn.
     */
    private void flashOnOff() {
        if (isFlashOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {

            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }


    @Override
    public void onDestroy() {
        // Only logs; the camera is released in flashRunnable, not here.
        super.onDestroy();
        Log.e("OnDestroy", "Thread");

    }


}
