/*
 * Runs a torch screen: one button switches the camera flash on or off, an SOS button blinks it,
 * and three promotional tiles open store pages. flashOnOff toggles the flash from isFlashOn, using
 * CameraManager torch mode first and falling back to the legacy Camera API. Starting SOS runs
 * flashTask, whose background thread loops through flashRunnable and blinkFlash, so isFlashOn,
 * mCamera and params are shared between the UI thread and that worker. The loop is stopped through
 * the pref_call_off_key preference: the torch click and the stop-SOS click set it to true, and the
 * start-SOS click sets it to false. onResume restores the SOS-running state when
 * CameraBlinkFlashServices is found running.
 */
package com.example.ayurnew;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ayurnew.Services.CameraBlinkFlashServices;
import com.example.ayurnew.Utils.Addata;
import com.example.ayurnew.Utils.Shared;

import java.util.List;

public class Tourch extends BaseActivity implements View.OnClickListener{
    ImageView torch_imageview,back_btn,sos_imageview,g1,g2,g3;
    LinearLayout g1_layout,g2_layout,g3_layout,starttourch_layout,startSOS_layout,startScreenlight_layout,color_screen_layout,ads_layout;
    TextView starttourch_texview,startSOS_texview,title1,title2,title3,screen_light_texview,color_screen_texview;
    FrameLayout frameLayout_1;
    Animation animation;
    /**
     * Non-null only while the legacy Camera path holds the camera; the switch-off branch of
     * flashOnOff releases it and sets it back to null.
     */
    private Camera mCamera =null;
    /**
     * Flash state as last set by this class, read and written by both the UI thread and the SOS
     * worker.
     */
    private boolean isFlashOn;
    /**
     * Taken from mCamera when the legacy camera is opened, so it is meaningful only while mCamera
     * is held.
     */
    private Parameters params;
    /**
     * Number of on/off cycles the SOS loop runs; the start-SOS click sets it to 350.
     */
    private int flashCount;
    private int flashSleep;
    /**
     * True while SOS is not running. The SOS click toggles it, and onResume sets it to false when
     * the blink service is found running.
     */
    private boolean flashblinkcancel=true;
    /**
     * Milliseconds blinkFlash sleeps after switching on; flash_off_time below is the sleep after
     * switching off.
     */
    private int flash_on_time;
    private int flash_off_time;
    private boolean  isflashon4blink=false;

    /**
     * Filled in onResume and used only there to look for the blink service.
     */
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
//    com.example.ayurnew.Services.CameraBlinkFlashServices---camera servies name

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.activity_tourch);
        initializecomponenets();
        loadFacebookNativeAds(this);
         // Loaded on every create, because onBackPressed reads animation.hasEnded() even when the
         // tiles are not shown.
         animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        // Only drawableG1 is checked, and the block reads the G2/G3 drawables and all titles as
        // filled along with it. ads_layout becomes visible only in this case.
        if(Shared.getInstance().drawableG1!=null)
        {
            g1.setImageDrawable(Shared.getInstance().drawableG1);
            g2.setImageDrawable(Shared.getInstance().drawableG2);
            g3.setImageDrawable(Shared.getInstance().drawableG3);
            title1.setText(Shared.getInstance().title1);
            title2.setText(Shared.getInstance().title2);
            title3.setText(Shared.getInstance().title3);
            // All three tiles share one Animation object, so cancelling it in onBackPressed
            // affects every tile.
            g1.startAnimation(animation);
            g2.startAnimation(animation);
            g3.startAnimation(animation);
            ads_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Must run after setContentView, because findViewById looks in that layout. Every clickable
     * layout and back_btn routes to this activity's onClick.
     */
    private void initializecomponenets() {

        torch_imageview=findViewById(R.id.torch_imageview);
        sos_imageview=findViewById(R.id.sos_imageview);

        back_btn=findViewById(R.id.back_btn);

        g1=findViewById(R.id.g1);
        g2=findViewById(R.id.g2);
        g3=findViewById(R.id.g3);

        ads_layout=findViewById(R.id.ads_layout);

        g1_layout=findViewById(R.id.g1_layout);
        g2_layout=findViewById(R.id.g2_layout);
        g3_layout=findViewById(R.id.g3_layout);

        starttourch_layout=findViewById(R.id.starttourch_layout);
        startSOS_layout=findViewById(R.id.startSOS_layout);
        startScreenlight_layout=findViewById(R.id.startScreenlight_layout);
        color_screen_layout=findViewById(R.id.color_screen_layout);

        title1=findViewById(R.id.title1);
        title2=findViewById(R.id.title2);
        title3=findViewById(R.id.title3);

        starttourch_texview=findViewById(R.id.starttourch_texview);
        startSOS_texview=findViewById(R.id.startSOS_texview);

        starttourch_layout.setOnClickListener(this);
        color_screen_layout.setOnClickListener(this);

        startSOS_layout.setOnClickListener(this);
        startScreenlight_layout.setOnClickListener(this);

        g1_layout.setOnClickListener(this);
        g2_layout.setOnClickListener(this);
        g3_layout.setOnClickListener(this);

        back_btn.setOnClickListener(this);
    }

    /**
     * Toggles the flash from isFlashOn. Above API 23 it switches off the way the flash came on:
     * through the legacy Camera while mCamera is held, else through CameraManager torch mode on
     * the first listed camera. Switching off releases a held legacy Camera.
     */
    private void flashOnOff() {

        if (isFlashOn) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            {
                String cameraId;
                CameraManager cameraManager;

                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try {
                    // The first listed camera id is used. An empty list throws
                    // ArrayIndexOutOfBoundsException, which lands in the generic catch below.
                    cameraId = cameraManager.getCameraIdList()[0];
                    if(mCamera == null)
                    {
                        cameraManager.setTorchMode(cameraId, false);
                    }
                    else
                    {
                        params.setFlashMode(Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                        isFlashOn = false;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(params);
                    isFlashOn = false;
                }
                catch (Exception e)
                {
                    // The nested try drops a second failure, for example when no legacy camera is
                    // held, so that switch-off still reaches the reset below.
                    try{
                        params.setFlashMode(Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(params);
                        isFlashOn = false;
                    }
                    catch (Exception e1)
                    {

                    }
                }
            }
            else
            {
                // On API 23 and lower, switching off goes through the legacy Camera API, opened
                // here unless it is already held.
                if (mCamera == null) {
                    mCamera = Camera.open();
                    params = mCamera.getParameters();
                }
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
                isFlashOn = false;
            }
            // Cleared on every off path, including those whose errors were swallowed above, so the
            // next call always takes the switch-on branch.
            isFlashOn=false;
            // Releasing here means each legacy switch-on opens the camera again; during SOS that
            // is one open and one release per cycle.
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            return;
        }
        else
        {
            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String cameraId = null;
            try {
                cameraId = camManager.getCameraIdList()[0];
                // When torch mode succeeds, mCamera stays null, so the next switch-off also goes
                // through torch mode.
                camManager.setTorchMode(cameraId, true);

            } catch (CameraAccessException e) {

                // open and set parameters
                e.printStackTrace();
                // Camera.open throws a RuntimeException when the camera is in use. That exception
                // leaves this method, and in the SOS loop it ends up in flashRunnable's catch and
                // its toast.
                mCamera = Camera.open();
                params = mCamera.getParameters();
                mCamera.startPreview();
                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);

            }
            catch (Exception | NoSuchMethodError e)
            {

                // open and set parameters; below API 23 there is no torch mode to call
                mCamera = Camera.open();
                params = mCamera.getParameters();
                mCamera.startPreview();
                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);

            }
        }
        // Reached only when switch-on did not throw; an exception from the fallback inside a catch
        // leaves isFlashOn false.
        isFlashOn = true;
        return;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // mCamera and params are set only on the legacy paths. When no legacy camera is held,
        // the exception is swallowed here.
        try {
            // A torch left on is switched off. A running SOS loop ends at its next check instead.
            if (flashblinkcancel && isFlashOn) {
                // With isFlashOn true, flashOnOff takes its switch-off branch and releases any
                // held legacy camera, leaving mCamera null.
                flashOnOff();
            }
            params.setFlashMode(Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
            mCamera.stopPreview();
            // Releases a camera that is still held, for example while SOS was running and the
            // switch-off above was skipped because flashblinkcancel was false.
            mCamera.release();
        }catch (Exception e)
        {

        }

    }
    @Override
    public void onResume()
    {
        super.onResume();
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service the system will report; the loop
            // matches them by fully qualified class name.
            serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceInfos) {
                if ("com.example.ayurnew.Services.CameraBlinkFlashServices"
                        .equals(runningServiceInfo.service.getClassName())) {
                    // Restores the SOS-running look when the service has outlived an earlier
                    // screen. flashblinkcancel false makes the next SOS click take the stop
                    // branch.
                    starttourch_layout.setEnabled(false);
                    flashblinkcancel=false;
                    startSOS_texview.setText("stop service");
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.starttourch_layout:
                // Setting the call-off preference first lets any SOS loop stop at its next check
                // before the torch is toggled.
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key), true, Tourch.this);

                stopService(new Intent(this, CameraBlinkFlashServices.class));
                // The label follows the state before the toggle: when the flash is on, this click
                // turns it off, so the button offers start again.
                if (isFlashOn) {
                    starttourch_texview.setText(getResources().getString(R.string.start_torch_light));
                } else {
                    starttourch_texview.setText(getResources().getString(R.string.stop_torch_light));
                }
                flashOnOff();
                break;

            case R.id.color_screen_layout:
                Addata.ShowIntertialads(Tourch.this, Color_screen_act.class);
                break;

            case R.id.startScreenlight_layout:
                Addata.ShowIntertialads(Tourch.this, ScreenLight.class);
                break;

            case R.id.startSOS_layout:
                if(flashblinkcancel)
                {
                    // flashblinkcancel false marks SOS as running and disables the torch button so
                    // that the two do not toggle the flash together.
                    flashblinkcancel=false;
                    starttourch_layout.setEnabled(false);
                    starttourch_texview.setTextColor(getResources().getColor(R.color.disable_color));

                    startSOS_texview.setText(getResources().getString(R.string.stop_blinking));
                    sos_imageview.setImageResource(R.mipmap.sos_stop);

                    // Must be false before the task starts, or the worker's first preference check
                    // would end the loop at once.
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key),false,Tourch.this);

                    // 350 cycles of 150 ms on plus 150 ms off come to 105,000 ms, about 105
                    // seconds, plus the time spent switching the flash.
                    flashCount = 350;
                    flash_on_time = 150;
                    flash_off_time = 150;

                    // Runs on a background thread, because blinkFlash sleeps between switches.
                    new flashTask().execute();

                }
                else
                {
                    // The worker checks the preference before each cycle. A cycle ends with the
                    // flash switched off, so the loop stops with the flash off after at most one
                    // more cycle.
                    flashblinkcancel=true;
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key),true,Tourch.this);

                    stopService(new Intent(this, CameraBlinkFlashServices.class));

                    startSOS_texview.setText(getResources().getString(R.string.start_sos_light));
                    starttourch_layout.setEnabled(true);
                    sos_imageview.setImageResource(R.mipmap.sos);

                    starttourch_texview.setTextColor(getResources().getColor(R.color.title_color));
                }

                break;

            case R.id.g1_layout:
                try {
                    String gridPackage = Shared.getInstance().gridPackage1;
                    // The market scheme needs an app that handles it. Otherwise startActivity
                    // throws ActivityNotFoundException, and the catch retries with an https store
                    // link. g2 and g3 below work the same way.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gridPackage));
                    startActivity(intent);
                } catch (Exception e) {
                    String gridPackage = Shared.getInstance().gridPackage1;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + gridPackage));
                    startActivity(intent);
                }
                break;
            case R.id.g2_layout:


                try
                {
                    String gridPackage = Shared.getInstance().gridPackage2;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gridPackage));
                    startActivity(intent);

                }
                catch (Exception e)
                {

                    String gridPackage = Shared.getInstance().gridPackage2;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + gridPackage));
                    startActivity(intent);

                }

                break;
            case R.id.g3_layout:
                try
                {
                    String gridPackage = Shared.getInstance().gridPackage3;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gridPackage));
                    startActivity(intent);

                }
                catch (Exception e)
                {

                    String gridPackage = Shared.getInstance().gridPackage3;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + gridPackage));
                    startActivity(intent);

                }
                break;

            default:
                break;
        }
    }
//    async task to call flash on/off
    class flashTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... arg0) {
            // Returns null with no onPostExecute, so the UI is not updated when the loop ends on
            // its own.
            flashRunnable();
            return null;
        }
    }
    //flash blinking
    public void flashRunnable() {
        // Ends when the call-off preference is true, when the screen is destroyed, when flashCount
        // cycles are done, or on the first exception.
        for (int i = 0; i < flashCount; i++) {
//            keep blinking until the call-off preference is set
            Log.e("loop ","at "+i);
            try {
                // Reads the preference and isDestroyed on every cycle, so a stop click or closing
                // the screen takes effect before the next cycle.
                if(!Shared.getInstance().getBooleanValueFromPreference(getResources().getString(R.string.pref_call_off_key),false,this) && !isDestroyed())
                {
                    blinkFlash();
                }
                else{
                    break;
                }
            } catch (Exception e) {

                // Any exception from the camera ends the blinking. The toast is shown from the UI
                // thread, since this worker has no looper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Tourch.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
        }
    }
    //    main flash blinking function Used in Runanable
    public void blinkFlash() {
        // One cycle switches the flash on, sleeps flash_on_time, switches it off and sleeps
        // flash_off_time; with 150 and 150 that is about 300 ms.
        flashOnOff();
        try {
            Thread.sleep(this.flash_on_time);
            flashOnOff();
            try {
                Thread.sleep(this.flash_off_time);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                Log.e("Interrupt 2", e1.toString());
                // Restores the interrupt status that the thrown exception cleared.
                Thread.currentThread().interrupt();
                e1.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }
    //    flash on/off through the camera parameters
    private void flashOnOff_sos() {
        // Toggles through params alone, so it needs mCamera and params already set by the legacy
        // path; it neither opens nor releases the camera.
        if (isFlashOn) {
            params.setFlashMode(Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
            return;
        }
        params.setFlashMode(Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(params);
        isFlashOn = true;
    }
    @Override
    public void onBackPressed() {
        // Stops the shared tile animation before leaving the screen.
        if (!animation.hasEnded()) {
            g1.clearAnimation();
            g2.clearAnimation();
            g3.clearAnimation();
            animation.cancel();
        }
        // Calls finish directly instead of the superclass handler.
        finish();
    }
}
