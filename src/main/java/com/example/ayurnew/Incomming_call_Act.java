/*
 * Edits the on and off durations of the flash blink used for incoming calls and lets the user try
 * them out. Both seek bars write milliseconds into the "Color_Flash_light" preferences as they
 * move, so closing the screen needs no separate save. The test button switches between starting
 * and stopping a test. Before Android O it hands the blinking to the blink service; on O and later
 * it runs a blink loop on an AsyncTask thread in this activity. A stop flag under
 * pref_call_off_key links the two: starting clears it, stopping and onDestroy set it, and the loop
 * reads it before each cycle.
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

public class Incomming_call_Act extends AppCompatActivity {
    /**
     * Opened in initilize_prefrence. The editor below is made from it and shared by both seek bar
     * listeners.
     */
    SharedPreferences sharedPreferences;
    public SharedPreferences.Editor prefEditor;

    /**
     * Parameters of the legacy camera, read when that camera opens and written back to change its
     * flash mode; they only matter while mCamera is held.
     */
    private Camera.Parameters params;

    TextView flash_on_time_ms;
    TextView flash_off_time_ms;
    TextView notice_textview;
    SeekBar flash_on_time_seekbar;
    SeekBar flash_off_time_seekbar;
    Button save_dialoug;
    Button test_dialoug;
    ImageView back_btn;
    FrameLayout frameLayout_1;

    /**
     * Milliseconds read from preferences when a test starts, then used by the background loop for
     * every sleep; moving a bar during a running test does not change them.
     */
    public int flash_on_time;
    public int flash_off_time;
    private int flashSleep;
    /**
     * Number of blink cycles for the in-activity loop, set to 350 before each test on O and later.
     */
    public int flashCount;
    /**
     * Which way the next flashOnOff call toggles. Only flashOnOff reads and writes it, on the loop
     * thread.
     */
    private boolean isFlashOn = false;
    /**
     * Non-null only after camera2 failed to light the torch and the legacy camera was opened
     * instead; flashOnOff uses it to pick how to switch off.
     */
    private Camera mCamera = null;
    /**
     * True while the next click on the test button starts a test, false while it stops one.
     */
    Boolean start_test = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request comes before setContentView, which is the order Android requires
        // for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags
                (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_incomming_call_);

        // Must run before initilize_components, which reads the stored times and uses the editor
        // in its listeners.
        initilize_prefrence();
        initilize_components();
    }

    private void initilize_prefrence() {
        sharedPreferences = getSharedPreferences("Color_Flash_light", Context.MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();
    }

    private void initilize_components() {
        back_btn = findViewById(R.id.back_btn);
        flash_on_time_seekbar = findViewById(R.id.flash_on_time_seekbar);
        flash_off_time_seekbar = findViewById(R.id.flash_off_time_seekbar);
        save_dialoug = findViewById(R.id.save_dialoug);
        test_dialoug = findViewById(R.id.test_dialoug);
        flash_on_time_ms = findViewById(R.id.flash_on_time_ms);
        flash_off_time_ms = findViewById(R.id.flash_off_time_num);
        notice_textview = findViewById(R.id.notice_textview);

        // Both times default to 200 ms when nothing has been saved yet.
        int get_flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
        int get_flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);

        // Milliseconds map back to bar steps by integer division: 200 ms gives step 2, and the 50
        // ms floor gives step 0. The listeners are not attached yet, so these calls write nothing
        // back.
        flash_on_time_seekbar.setProgress(get_flash_on_time / 100);
        flash_off_time_seekbar.setProgress(get_flash_off_time / 100);

        flash_on_time_ms.setText(String.valueOf(get_flash_on_time) + " ms");
        flash_off_time_ms.setText(String.valueOf(get_flash_off_time) + " ms");

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        flash_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seckbar, int progress, boolean fromUser) {
                // Step 0 is stored as 50 ms rather than 0, so the on time never drops to zero.
                // Every other step is 100 ms, e.g. step 5 saves 500 ms. commit writes to disk at
                // once on each change.
                if (progress < 1) {
                    int save_on_time = 50;
                    prefEditor.putInt("mypref_on_time", save_on_time);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(save_on_time) + " ms");
                } else {
                    int save_on_time = progress * 100;
                    prefEditor.putInt("mypref_on_time", save_on_time);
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
                // Same mapping for the off time: step 0 keeps 50 ms, step 3 saves 300 ms.
                if (progress < 1) {
                    int save_off_time = 50;
                    prefEditor.putInt("mypref_off_time", save_off_time);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(save_off_time) + " ms");
                } else {
                    int save_off_time = progress * 100;
                    prefEditor.putInt("mypref_off_time", save_off_time);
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

        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written here, because the listeners above already committed each
                // value as the bars moved.
                finish();
            }
        });

        test_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (start_test) {
                    start_test = false;
                    test_dialoug.setText("Stop Test");

                    // The stop flag is cleared before any blinking starts; otherwise the loop's
                    // first check would end the test at once.
                    Shared.getInstance().saveBooleanToPreferences(
                            getResources().getString(R.string.pref_call_off_key),
                            false,
                            getApplicationContext());
                    // M and earlier go to the blink service in NON_STOP mode, and so do the
                    // releases between M and O through the last else. Only O and later run the
                    // loop below.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        Shared.getInstance().startFlashBlinkService(Feature.NON_STOP.name(),
                                getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // 350 cycles at the default 200 ms on and 200 ms off give at least 140
                        // seconds of blinking, unless the stop flag is set first.
                        flashCount = 350;
                        flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                        flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                        new flashTask().execute();
                    } else {
                        Shared.getInstance().startFlashBlinkService(Feature.NON_STOP.name(),
                                getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                    }

                } else {
                    start_test = true;
                    test_dialoug.setText("Start Test");

                    // Setting the flag makes the in-activity loop break at the start of its next
                    // cycle.
                    Shared.getInstance().saveBooleanToPreferences(
                            getResources().getString(R.string.pref_call_off_key),
                            true,
                            getApplicationContext());
                }
            }

        });

    }


    /**
     * Runs flashRunnable off the main thread so the sleeps between toggles do not block the UI; it
     * returns nothing and posts no progress.
     */
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... arg0) {
            flashRunnable();
            return null;
        }
    }

    /**
     * Runs up to flashCount blink cycles and reads the stop flag through Shared before each one. A
     * stop click or onDestroy therefore ends the test within about one cycle, flash_on_time plus
     * flash_off_time.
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
        // The torch on the first camera id is switched off however the loop ended, including a
        // cycle cut short by an interrupt; a legacy camera still held is switched off and released.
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
     * One cycle: toggle on, hold for flash_on_time, toggle off, then wait flash_off_time. The pair
     * assumes isFlashOn is false on entry, so the first call lights the flash and the second puts
     * it out.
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
                // Setting the interrupt flag again makes every later sleep in the loop throw at
                // once, so the remaining cycles toggle without waiting.
                Thread.currentThread().interrupt();
                e1.printStackTrace();

            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            // An interrupt during the on time skips the second toggle, so the flash stays on and
            // isFlashOn stays true until the next toggle or the clean-up after the loop.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

    }

    /**
     * Toggles by isFlashOn. Switching on tries the camera2 torch, then falls back to the legacy
     * Camera with torch mode and a running preview. Switching off goes the way the torch came on:
     * through that legacy camera while it is held, which is then released, else through the
     * camera2 torch.
     */
    private void flashOnOff() {

        if (isFlashOn) {
            // Camera2 torch control is used from M on; below M only the legacy camera is switched
            // off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String mCameraId = null;
                try {
                    mCameraId = mCameraManager.getCameraIdList()[0];
                    // A null mCamera means the torch was lit through camera2, so camera2 turns it
                    // off.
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
                    // Reached when camera2 rejects the first camera id; the legacy camera's flash
                    // mode is set to off instead.
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(params);
                    isFlashOn = false;
                } catch (Exception e) {
                    // Any other failure also tries the legacy camera, and a second failure is
                    // ignored so the toggle still finishes.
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
            // The state is cleared on every off path, including a caught CameraAccessException, so
            // the next call always tries to switch on.
            isFlashOn = false;
            // Releasing the legacy camera here means the next switch-on tries camera2 first again,
            // and it frees the camera for other apps.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } else {
            CameraManager mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // The first listed id is used. An empty list throws
                // ArrayIndexOutOfBoundsException, which the generic catch below turns into the
                // legacy fallback.
                String mCameraId = mCameraManager.getCameraIdList()[0];

                mCameraManager.setTorchMode(mCameraId, true);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // Camera.open with no argument opens the first back-facing camera; torch mode is
                // set after the preview has started.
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
            // Set after either path, camera2 or legacy.
            isFlashOn = true;

        }
    }

    @Override
    public void onDestroy() {
        // Setting the stop flag when the activity goes away lets a loop still running on the
        // AsyncTask thread break at its next check.
        super.onDestroy();
        Shared.getInstance().saveBooleanToPreferences(
                getResources().getString(R.string.pref_call_off_key),
                true,
                getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Only finishes; a running test is then stopped by onDestroy setting the stop flag.
        finish();

    }

}
