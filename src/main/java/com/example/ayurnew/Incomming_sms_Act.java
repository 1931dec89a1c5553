/*
 * Edits the blink pattern for incoming SMS and lets the user try it. The pattern has an on time,
 * an off time and a number of blinks per message. The two times are stored in "Color_Flash_light"
 * under SMS keys, and the count goes through Shared under flash_per_sms_key; each is written as
 * soon as its bar moves. Every click on the test button starts blinking. Before O it starts the
 * blink service in SMS_TEST mode; on O and later it runs the stored count of cycles on an
 * AsyncTask thread here. The click clears the stop flag under pref_call_off_key, onDestroy sets
 * it, and the loop reads it before each cycle.
 */
package com.example.ayurnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ayurnew.Services.CameraBlinkFlashServices;
import com.example.ayurnew.Utils.Feature;
import com.example.ayurnew.Utils.Shared;

public class Incomming_sms_Act extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    public SharedPreferences.Editor prefEditor;

    /**
     * Legacy camera parameters, fetched when the fallback camera opens and reused to switch its
     * flash mode while mCamera is held.
     */
    private Camera.Parameters params;

    TextView flash_on_time_ms;
    TextView flash_off_time_ms;
    TextView flashtimes_txtview;
    TextView notice_textview;
    /**
     * The first bar sets blinks per message; the other two set the on and off times in 100 ms
     * steps.
     */
    SeekBar flashPerSmsSeekBar, flash_on_time_seekbar, flash_off_time_seekbar;
    Button save_dialoug;
    Button test_dialoug;
    ImageView back_btn;
    FrameLayout frameLayout_1;

    /**
     * Times in milliseconds, read again on every test click on O and later and used as sleep
     * lengths by the background loop.
     */
    public int flash_on_time;
    public int flash_off_time;
    private int flashSleep;
    /**
     * Number of blink cycles for one test run, taken from the stored per-SMS count on each click.
     */
    public int flashCount;

    /**
     * Direction of the next flashOnOff toggle, read and changed only there.
     */
    private boolean isFlashOn = false;
    /**
     * Held only while the legacy fallback lit the torch; non-null makes flashOnOff switch off
     * through it and release it.
     */
    private Camera mCamera = null;
    Boolean start_test = true;
    Boolean start_sms_test = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags
                (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_incomming_sms_);

        // Preferences and editor must exist before initilize_components reads times and wires the
        // listeners.
        initilize_prefrence();
        initilize_components();
    }

    private void initilize_prefrence() {
        sharedPreferences = getSharedPreferences("Color_Flash_light", Context.MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();
    }

    private void initilize_components() {
        flash_on_time_seekbar = findViewById(R.id.sms_on_time_seekbar);
        flash_off_time_seekbar = findViewById(R.id.sms_off_time_seekbar);
        flashPerSmsSeekBar = findViewById(R.id.flash_times_sms_seekbr);
        save_dialoug = findViewById(R.id.save_sms_dialoug);
        test_dialoug = findViewById(R.id.test_sms_dialoug);
        back_btn = findViewById(R.id.back_btn);
        flashtimes_txtview = findViewById(R.id.flashtimes_txtview);
        flash_on_time_ms = findViewById(R.id.on_time_sms_txtview);
        flash_off_time_ms = findViewById(R.id.off_time_sms_num);
        notice_textview = findViewById(R.id.notice_textview);

        // The SMS pattern uses its own keys, so it is stored apart from the call pattern; both
        // default to 200 ms.
        int get_flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
        int get_flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
        // Integer division turns milliseconds into bar steps: 200 ms gives step 2, and 50 ms gives
        // step 0. No listener is attached yet, so nothing is saved back here.
        flash_on_time_seekbar.setProgress(get_flash_on_time / 100);
        flash_off_time_seekbar.setProgress(get_flash_off_time / 100);
        flash_on_time_ms.setText(String.valueOf(get_flash_on_time) + " ms");
        flash_off_time_ms.setText(String.valueOf(get_flash_off_time) + " ms");
        // The blink count defaults to 3 when none has been saved.
        int get_flash_times = Shared.getInstance().getIntValueFromPreference(
                getResources().getString(R.string.flash_per_sms_key),
                3, getApplicationContext());

        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No saving here, because each bar already stored its value while moving.
                finish();
            }
        });

        // The count is saved as progress + 1, so the bar goes back one step.
        flashPerSmsSeekBar.setProgress(get_flash_times - 1);
        flashtimes_txtview.setText(get_flash_times +
                "  Time(s)");

        flash_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seckbar, int progress, boolean fromUser) {
                // Step 0 saves the 50 ms floor; any other step saves step times 100, e.g. step 4
                // saves 400 ms.
                if (progress < 1) {
                    int save_on_time = 50;
                    prefEditor.putInt("mypref_sms_on_time", save_on_time);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(save_on_time) + " ms");
                } else {
                    int save_on_time = progress * 100;
                    prefEditor.putInt("mypref_sms_on_time", save_on_time);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(save_on_time) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seckbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seckbar) {

            }
        });
        flash_off_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seckbar, int progress, boolean fromUser) {
                // Same rule for the off time: step 0 saves 50 ms, step 1 saves 100 ms.
                if (progress < 1) {
                    int save_off_time = 50;
                    prefEditor.putInt("mypref_sms_off_time", save_off_time);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(save_off_time) + " ms");
                } else {
                    int save_off_time = progress * 100;
                    prefEditor.putInt("mypref_sms_off_time", save_off_time);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(save_off_time) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seckbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seckbar) {

            }
        });

        test_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every click so the loop can run. No click in this activity sets it
                // back; only onDestroy does.
                Shared.getInstance().saveBooleanToPreferences(
                        getResources().getString(R.string.pref_call_off_key),
                        false,
                        getApplicationContext());
                // M and earlier, and through the last else the releases between M and O, start the
                // blink service; only O and later run the loop in this activity.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    Shared.getInstance().startFlashBlinkService(Feature.SMS_TEST.name(),
                            getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // With the default count of 3 and 200 ms on and off, a test lasts about 1.2
                    // seconds.
                    flashCount = Shared.getInstance().getIntValueFromPreference(
                            getString(R.string.flash_per_sms_key),
                            3,
                            getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    // Each click starts a new task. execute runs tasks one after another on
                    // AsyncTask's default serial executor, so clicks made during a run queue
                    // further runs.
                    new flashTask().execute();
                } else {
                    Shared.getInstance().startFlashBlinkService(Feature.SMS_TEST.name(),
                            getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                }
            }
        });

        flashPerSmsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seckbar, int progress, boolean fromUser) {
                // Step 0 saves one blink and step 4 saves five; the label shows the same number.
                int noFlash = progress + 1;
                Shared.getInstance().saveIntToPreferences(
                        getString(R.string.flash_per_sms_key),
                        noFlash,
                        getApplicationContext()
                );
                flashtimes_txtview.setText(noFlash + " Time(s)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seckbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seckbar) {

            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Moves flashRunnable onto a worker thread so its sleeps leave the UI responsive; no result is
     * passed back.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... arg0) {
            flashRunnable();
            return null;
        }
    }

    /**
     * Loops at most flashCount times, checking the stop flag through Shared before each blink
     * cycle, so leaving the activity ends the run within one cycle.
     */
    public void flashRunnable() {
        for (int i = 0; i < flashCount; i++) {
            Log.e("loop ", "at " + i);
            boolean callStopped =
                    Shared.getInstance().getBooleanValueFromPreference(
                            getString(R.string.pref_call_off_key),
                            false,
                            getApplicationContext());
            if (callStopped) {
                break;

            } else {
                blinkFlash();
            }
        }
        // The torch on the first camera id is switched off however the loop ended; a legacy
        // camera still held is switched off and released.
        if (mCamera != null) {
            flashOnOff();
        }
        CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String mCameraId = mCameraManager.getCameraIdList()[0];
            mCameraManager.setTorchMode(mCameraId, false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * One blink: switch on, sleep flash_on_time, switch off, sleep flash_off_time. It relies on
     * isFlashOn being false on entry so the two toggles go on and then off.
     */
    public void blinkFlash() {
        flashOnOff();
        try {
            Thread.sleep(flash_on_time);
            flashOnOff();
            try {
                Thread.sleep(flash_off_time);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                Log.e("Interrupt 2", e1.toString());
                // Setting the interrupt flag again makes any later sleep throw at once, so further
                // cycles toggle with no wait.
                Thread.currentThread().interrupt();
                e1.printStackTrace();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            // If the on-time sleep is interrupted, the switch-off is skipped and the flash stays
            // lit until a later toggle or the clean-up after the loop.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

    }

    /**
     * Toggles by isFlashOn. On: camera2 torch first, falling back to the legacy Camera with torch
     * mode and a started preview. Off: the way the torch came on, through that legacy camera
     * while it is held, which is then released, else through the camera2 torch.
     */
    private void flashOnOff() {

        if (isFlashOn) {
            // From M on, the camera2 torch path is tried; earlier releases go straight to the
            // legacy camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String mCameraId = null;
                try {
                    mCameraId = mCameraManager.getCameraIdList()[0];
                    // No legacy camera held means the torch came on through camera2, so it is
                    // turned off the same way.
                    if (mCamera == null) {
                        mCameraManager.setTorchMode(mCameraId, false);
                    } else {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                        isFlashOn = false;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // Camera2 rejected the id, so the legacy camera's flash mode is set to off.
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(params);
                    isFlashOn = false;
                } catch (Exception e) {
                    // Any other failure falls back to the legacy camera, and errors there are
                    // swallowed so the state still resets.
                    try {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                        isFlashOn = false;
                    } catch (Exception e2) {
                    }
                }

            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
                isFlashOn = false;
            }
            // Cleared on every off path, even after a caught CameraAccessException, so the next
            // toggle always switches on.
            isFlashOn = false;
            // Releasing the legacy camera returns the next switch-on to trying camera2 first and
            // frees the camera.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } else {
            CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // Uses the first camera id; an empty list throws, and the generic catch falls back
                // to the legacy camera.
                String mCameraId = mCameraManager.getCameraIdList()[0];

                mCameraManager.setTorchMode(mCameraId, true);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // Opens the first back-facing camera, starts its preview, then sets torch mode.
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
            // Marked on whichever path lit the flash.
            isFlashOn = true;

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stop flag is set as the activity is destroyed, so a loop still running on its worker
        // thread stops at its next check.
        Shared.getInstance().saveBooleanToPreferences(
                getApplication().getString(R.string.pref_call_off_key),
                true,
                getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Resets the test button state and label before the activity finishes.
        start_sms_test = true;
        test_dialoug.setText("Start Test");
        finish();
    }



}
