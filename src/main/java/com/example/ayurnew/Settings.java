/*
 * Presents the app's alert settings screen: switches whose states are stored as booleans through
 * the Shared preference helper, a battery threshold edited in a seek-bar dialog, and rows that
 * open other screens or rate and share the app. onCreate makes the window full-screen, finds the
 * views, registers listeners, then loads saved values into the switches. The SMS switch and the
 * other-apps row need notification listener access or the app's accessibility service. When
 * neither is on, a prompt is shown, and the flags is_sms_layout_click and islayout_clicked record
 * what was asked so that onResume can settle it when the user returns from system settings. A
 * separate camera routine switches the torch on and off for a set number of blinks on a background
 * task.
 */
package com.example.ayurnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.example.ayurnew.Utils.Addata;
import com.example.ayurnew.Utils.Shared;
import com.example.ayurnew.accesibility.MyAccessibilityService;

public class Settings extends BaseActivity implements CompoundButton.OnCheckedChangeListener ,View.OnClickListener{
    ImageView back_btn;
    SwitchCompat call_alerts,switch_sms,switch_normal,switch_vibrate,switch_silent,switch_screen_off;
    LinearLayout call_setting_layout,sms_setting_layout,battery_layout,otherapps_layout,rateus,share;
    Boolean start_sms_test=true;
    Boolean start_test=true;
    /**
     * Set when the other-apps row asked for access; onResume then opens NotificationsAppsActivity
     * once and clears it.
     */
    Boolean islayout_clicked=false;
    /**
     * Relative service class name; joined as PACKAGE_NAME + "/" + this, it gives the flattened
     * component form p/.accesibility.MyAccessibilityService for package p, which is what the
     * accessibility check receives.
     */
    public String ACCESSIBILITY_NAME;
    public String PACKAGE_NAME;
    boolean isAccessibilityEnable;
    int currentApiVersion;
    Context context;
    private Camera.Parameters params;
    /**
     * Mirrors the last flash mode written to the camera, so flashOnOff_sos knows which way to
     * toggle.
     */
    private boolean isFlashOn = false;
    private Camera mCamera = null;
    private SharedPreferences.Editor prefEditor;
    SharedPreferences sharedPreferences;
    /**
     * flash_on_time and flash_off_time are sleep lengths in milliseconds, and flashCount is the
     * number of blinks flashRunnable attempts.
     */
    private int flash_on_time, flash_off_time, flashCount, flashSleep;
    public TextView batteryPercentCount;

    /**
     * Set while the SMS switch is waiting on an access prompt; the dialogs and onResume use it to
     * decide whether to uncheck or re-check that switch.
     */
    boolean is_sms_layout_click,isLayoutClick;
    FrameLayout frameLayout_1, frameLayout_2, frameLayout_3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after the
        // content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);
        ACCESSIBILITY_NAME = "."+ "accesibility" + "." + MyAccessibilityService.class.getSimpleName();
        PACKAGE_NAME = getPackageName();
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        context=this;
        // Views must be found before initilize_prefrence runs, because it writes saved values
        // straight into them.
        initilize_componenets();
        initilize_prefrence();

        loadFacebookNativeAds(this);
    }

    private void initilize_prefrence() {

        // This private "Color_Flash_light" file is opened here, while the switch values below are
        // read through Shared instead.
        sharedPreferences = getSharedPreferences("Color_Flash_light", Activity.MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();
        boolean call_mode = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_mode_key), true, context);
        boolean switch_normal_ftm = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_normal_mode_key), true, context);
        boolean switch_vibrate = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_vibrate_key), true, context);
        boolean switch_slient = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_silent_key), true, context);
        boolean switch_sms = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, context);
        // Unlike the other switches, screen-off-only alerts default to off when nothing has been
        // saved yet.
        boolean switch_screen_off = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.SCREEN_OFF_ON), false, context);
        call_alerts.setChecked(call_mode);
        switch_normal.setChecked(switch_normal_ftm);
        this.switch_vibrate.setChecked(switch_vibrate);
        switch_silent.setChecked(switch_slient);
        this.switch_sms.setChecked(switch_sms);
        // The listener is attached after setChecked so that loading a saved true value does not
        // save it again or open the access prompt each time the screen opens.
        this.switch_sms.setOnCheckedChangeListener(this);
        // Same order as the SMS switch: a saved true value must not show the locked-screen dialog
        // on every visit.
        this.switch_screen_off.setChecked(switch_screen_off);
        this.switch_screen_off.setOnCheckedChangeListener(this);

        // Falls back to 15 when no threshold has been saved yet.
        int batteryparcent = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent), 15, Settings.this);
        batteryPercentCount.setText(String.valueOf(batteryparcent) + " %");

    }

    private void initilize_componenets() {

        back_btn=findViewById(R.id.back_btn);
        call_alerts=findViewById(R.id.call_alerts);
        switch_sms=findViewById(R.id.switch_sms);
        switch_normal=findViewById(R.id.switch_normal);
        switch_vibrate=findViewById(R.id.switch_vibrate);
        switch_silent=findViewById(R.id.switch_silent);
        switch_screen_off = findViewById(R.id.switch_screen_off);
        call_setting_layout=findViewById(R.id.call_setting_layout);
        sms_setting_layout=findViewById(R.id.sms_setting_layout);
        battery_layout=findViewById(R.id.battery_layout);
        rateus=findViewById(R.id.rateus);
        share=findViewById(R.id.share);
        otherapps_layout=findViewById(R.id.otherapps_layout);
        batteryPercentCount=findViewById(R.id.batteryPercentCount);

        // These four listeners are attached before initilize_prefrence sets the checked states, so
        // loading a value that differs from the layout's default calls onCheckedChanged and saves
        // the same value back.
        call_alerts.setOnCheckedChangeListener(this);
        switch_normal.setOnCheckedChangeListener(this);
        switch_vibrate.setOnCheckedChangeListener(this);
        switch_silent.setOnCheckedChangeListener(this);
        call_setting_layout.setOnClickListener(this);
        sms_setting_layout.setOnClickListener(this);
        battery_layout.setOnClickListener(this);
        rateus.setOnClickListener(this);
        share.setOnClickListener(this);
        otherapps_layout.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    /**
     * Each switch saves its new state under its own key, and the screen-off and SMS switches may
     * then open a dialog. Calling setChecked from code with a changed value also lands here, which
     * is how the dialogs' "no" paths save false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.call_alerts:
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_mode_key),isChecked,Settings.this);
                break;
            case R.id.switch_normal:
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_normal_mode_key),isChecked,Settings.this);
                break;
            case R.id.switch_vibrate:
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_vibrate_key),isChecked,Settings.this);
                break;
            case R.id.switch_silent:
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_silent_key),isChecked,Settings.this);
                break;
            case R.id.switch_screen_off:
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON),isChecked,Settings.this);
                // Only turning the option on asks for confirmation; the value is already saved
                // before the dialog shows.
                if (isChecked){
                    alert_only_when_locked_Dialoug();

                }
                break;
            case R.id.switch_sms:
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_sms_key),isChecked,Settings.this);
                // Turning SMS on needs at least one of notification access or the accessibility
                // service; if either is enabled, the saved true simply stands.
                if(isChecked){
                    if (!hasNotificationAccess()) {
                        boolean isAccessibilityEnabled = Shared.getInstance().isAccessibilityEnabled(context, PACKAGE_NAME + "/" + ACCESSIBILITY_NAME);

                        if (!isAccessibilityEnabled) {
                            // Marks the SMS switch as the one waiting, and clears any pending
                            // other-apps opening so onResume does not start that screen.
                            is_sms_layout_click = true;
                            islayout_clicked=false;
                            // Below Lollipop the accessibility prompt is shown; on later versions
                            // the notification listener prompt is shown.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                accessiblity_alert();
                            }
                            else {
                                showNotifcation_sAlert();
                            }
                            // Returning here has the same effect as the break, since nothing
                            // follows the switch statement.
                            return;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Non-cancelable confirmation for alerting only while the screen is off. YES keeps the saved
     * true value. NO unchecks the switch, which goes back through onCheckedChanged and saves
     * false. Failures while making the window background transparent are ignored so the dialog
     * still shows.
     */
    private void alert_only_when_locked_Dialoug(){
        final AlertDialog create = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(Settings.this);
        View dialogLayout = inflater.inflate(R.layout.aler_when_screen_off, findViewById(R.id.root));
        dialogLayout.setMinimumWidth(100);
        create.setView(dialogLayout);
        create.setCancelable(false);
        try {
            create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        create.show();
        // The buttons are looked up on the dialog after show(), once its content view is
        // installed; looked up earlier, they would come back null.
        Button NO =create.findViewById(R.id.no);
        Button YES =create.findViewById(R.id.yes);
        YES.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                create.dismiss();
            }
        });
        NO.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch_screen_off.setChecked(false);
                create.dismiss();
            }
        });
    }

    /**
     * Non-cancelable prompt to enable the app's accessibility service, with buttons and header
     * colored from the saved theme color.
     */
    private void accessiblity_alert() {
        final AlertDialog create = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(Settings.this);
        View dialogLayout = inflater.inflate(R.layout.accessibility_dialoug, findViewById(R.id.root));
        dialogLayout.setMinimumWidth(100);
        create.setView(dialogLayout);
        create.setCancelable(false);
        try {
            create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        create.show();
        // These views come from the inflated layout itself, so they are found even though the
        // lookup happens after show().
        final Button ok = dialogLayout.findViewById(R.id.yes);
        final Button cancel = dialogLayout.findViewById(R.id.no);
        TextView notice_text = dialogLayout.findViewById(R.id.notice_textview);
        // buttons and header follow the user's chosen theme color
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Shared.getInstance().getIntValueFromPreference(getResources().getString(R.string.color_pref), getResources().getColor(R.color.colorPrimary), Settings.this));
        drawable.setCornerRadius(10.0f);
        drawable.setStroke(2, Color.WHITE);
        ok.setBackgroundDrawable(drawable);
        cancel.setBackgroundDrawable(drawable);
        notice_text.setBackgroundColor(Shared.getInstance().getIntValueFromPreference(getResources().getString(R.string.color_pref), getResources().getColor(R.color.colorPrimary), Settings.this));
        // OK opens the system accessibility settings. Dismissing then fires the dismiss listener
        // below as well.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                Settings.this.startActivity(intent);
                create.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declined: onResume must not open the other-apps screen.
                islayout_clicked = false;
                create.dismiss();
            }
        });
        // Runs for both OK and Cancel. In the SMS flow it unchecks the switch, which saves false
        // through onCheckedChanged, so the option stays off unless onResume later finds access
        // granted.
        create.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if (is_sms_layout_click){
                    switch_sms.setChecked(false);
                    // The flag is kept true on purpose, so that onResume can re-check the switch
                    // if the user enabled the service in settings.
                    is_sms_layout_click=true;
                    islayout_clicked=false;
                }
            }
        });
    }

    /**
     * Non-cancelable dialog for the battery threshold. The seek bar starts at the saved value (15
     * when none), and every move is saved at once and shown both in the dialog and on the screen's
     * own label, so Save and Cancel only close the dialog.
     */
    public void BatteryDialoug() {
        final AlertDialog create = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(Settings.this);
        View dialogLayout = inflater.inflate(R.layout.battery_dialoug1, Settings.this.findViewById(R.id.battery_dialog_root_element));
        dialogLayout.setMinimumWidth(100);
        create.setCancelable(false);
        create.setView(dialogLayout);
        try {
            create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        create.show();
        // These controls exist only after show(), which is why they are looked up on the dialog at
        // this point.
        SeekBar seekBar = create.findViewById(R.id.battery_threshdold_seekbar);
        Button save = create.findViewById(R.id.save_battery_dialoug);
        Button cancel = create.findViewById(R.id.batterycancel);
        // This local label shadows the field of the same name, which is why the screen's label is
        // reached below through Settings.this.
        TextView batteryPercentCount = create.findViewById(R.id.battery_threshdold_txt);
        int pref_battery_percent = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent),15,Settings.this);
        batteryPercentCount.setText(String.valueOf(pref_battery_percent) + " %");
        // Setting the progress before the listener is attached keeps this initial value from being
        // saved again.
        seekBar.setProgress(pref_battery_percent);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Values under 10 are snapped back. Example: dragging to 4 calls setProgress(10),
                // which calls this method again with 10; that call saves 10 and shows "10 %".
                if (i < 10) {
                    seekBar.setProgress(10);
                    return;
                }
                Shared.getInstance().saveIntToPreferences(getString(R.string.pref_battery_percent),i,Settings.this);
                batteryPercentCount.setText(i + " %");
                Settings.this.batteryPercentCount.setText(String.valueOf(i) + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                create.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                create.dismiss();
            }
        });
    }

    /**
     * Opens the camera, starts the preview and blinks the torch up to flashCount times, then stops
     * the preview and releases the camera. Meant to run off the main thread through flashTask,
     * because each blink sleeps.
     */
    public void flashRunnable() {
        try {
            mCamera = Camera.open();

            params = mCamera.getParameters();
            mCamera.startPreview();
            for(int j = 0; j < flashCount; j++) {
                Log.e("loop ", "at "+j);
                // Read before every blink, so setting this preference to true stops the sequence
                // after the current blink.
                if(Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, this)) {
                    break;
                }
                blinkFlash();
            }
            mCamera.stopPreview();
            mCamera.release();
        }catch (Exception ex){
            // A camera that did open is released, so that other apps can use it.
            if (mCamera != null) {
                mCamera.release();
            }
            try {
                // Kept in its own try because, when run from flashTask, this code is off the main
                // thread, where making a Toast can throw.
                Toast.makeText(this,"Camera is used by another app flash will not Blink",Toast.LENGTH_SHORT).show();
            }catch (Exception e){

            }

        }
    }


    /**
     * Toggles the flash twice with sleeps in between, so each call leaves isFlashOn as it found
     * it. Example: with it off, the torch goes on for flash_on_time ms, then off for
     * flash_off_time ms.
     */
    public void blinkFlash() {
        flashOnOff_sos();
        try {
            Thread.sleep(flash_on_time);
            flashOnOff_sos();
            try {
                Thread.sleep(flash_off_time);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("Interrupt 2", "" + e.toString());
                // Restores the interrupt flag that catching the exception cleared, so callers can
                // still see the interrupt.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", "" + e.toString());
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

    }

    /**
     * Runs flashRunnable on a background thread so its sleeps do not block the UI.
     */
    class flashTask extends AsyncTask<Void,Void,Void> {

        @Override
        public Void doInBackground(Void... params) {
            flashRunnable();
            return null;
        }
    }

    /**
     * Needs params and mCamera already set by flashRunnable. Writes OFF or TORCH depending on
     * isFlashOn and then flips the flag.
     */
    private void flashOnOff_sos() {
        if(isFlashOn){
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        }else{
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }

    /**
     * Routes taps on the back button and the setting rows. The call and SMS rows hand their target
     * activity class to Addata.ShowIntertialads, and the battery row opens the threshold dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.call_setting_layout:

                Addata.ShowIntertialads(Settings.this,Incomming_call_Act.class);

                break;
            case R.id.battery_layout:

                BatteryDialoug();

                break;
            case R.id.sms_setting_layout:

                Addata.ShowIntertialads(Settings.this, Incomming_sms_Act.class);

                break;
            case R.id.otherapps_layout:
                // The other-apps screen opens right away when notification access or the
                // accessibility service is on; otherwise the access prompt is shown first.
                if (!hasNotificationAccess()) {
                    boolean isAccessibilityEnabled = Shared.getInstance().isAccessibilityEnabled(context, PACKAGE_NAME + "/" + ACCESSIBILITY_NAME);

                    if (!isAccessibilityEnabled) {
                        // Remembered so onResume opens the other-apps screen after the user
                        // returns from settings; the SMS flag is cleared so its switch is not
                        // touched.
                        islayout_clicked = true;
                        is_sms_layout_click = false;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            accessiblity_alert();
                        }
                        else {
                            showNotifcation_sAlert();
                        }
                        return;
                    }
                }
                Addata.ShowIntertialads(Settings.this,NotificationsAppsActivity.class);
                break;
            case R.id.rateus:
                String package_name = getPackageName();
                try {
                    // Tries the store app's market URI first; if no activity handles it, falls
                    // back to the store's web page for the same package.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
                    startActivity(intent);
                }
                break;
            case R.id.share:
                String package_name2 = getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text carries a store link built from this app's package name, and a
                // chooser lets the user pick the target app.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Please download this fantastic flash alerts "+"\n"+"Color flash light::https://play.google.com/store/apps/details?id=" + package_name2);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Link via"));
                break;
        }
    }


    /**
     * Prompt for notification listener access. OK opens the system listener settings; Cancel
     * unchecks the SMS switch if the SMS switch opened this prompt, and drops a pending opening
     * of the other-apps screen.
     */
    private void showNotifcation_sAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(Settings.this).create();
        LayoutInflater inflater = LayoutInflater.from(Settings.this);
        View dialogLayout = inflater.inflate(R.layout.notification_access_dialog, findViewById(R.id.your_dialog_root_element));
        dialogLayout.setMinimumWidth(100);
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();
        try {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ignored) {
        }
        Button ok = dialogLayout.findViewById(R.id.ok_btn);
        Button cancel = dialogLayout.findViewById(R.id.cancel_btn);
        // OK tries the system notification listener settings and shows a toast if they cannot be
        // opened. Either way the dialog closes and the flags stay as set, for onResume to check.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    // NEW_TASK puts the settings screen in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Settings.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Settings.this, "Opps Something went wrong please try again...", Toast.LENGTH_LONG).show();
                } catch (Exception exp) {
                    Toast.makeText(Settings.this, "Opps Something went wrong please try again...", Toast.LENGTH_LONG).show();
                }
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (is_sms_layout_click) {
                    switch_sms.setChecked(false);
                    is_sms_layout_click = false;
                }
                // Declined: onResume must not open the other-apps screen.
                islayout_clicked = false;

                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reads the secure setting that lists enabled notification listener components; a null value
     * means none is enabled.
     */
    public boolean hasNotificationAccess() {
        String str = android.provider.Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        // A substring test: any listed component whose text contains this package name counts as
        // access granted.
        if (str == null || !str.contains(getPackageName())) {
            return false;
        }

        return true;
    }

    /**
     * Runs on first display as well as on returning from settings; on first display both flags are
     * false, so nothing is opened or changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after use so the other-apps screen opens only once per
        // request.
        if (islayout_clicked) {
            startActivity(new Intent(this, NotificationsAppsActivity.class));
        }
        islayout_clicked = false;
        try {
            // With access still missing, a pending SMS request is dropped by unchecking the
            // switch. Example: the user turned SMS on, went to settings and granted nothing; the
            // switch is unchecked here and false is saved.
            if (!hasNotificationAccess() && !Shared.getInstance().isAccessibilityEnabled(context, PACKAGE_NAME + "/" + ACCESSIBILITY_NAME)) {
                if (is_sms_layout_click){
                    switch_sms.setChecked(false);
                    is_sms_layout_click=false;
                }
                return;
            }
            // With access now present, the pending SMS switch is checked again; onCheckedChanged
            // then saves true and, since access exists, shows no prompt.
            if (is_sms_layout_click){
                switch_sms.setChecked(true);
            }
            is_sms_layout_click = false;
            isLayoutClick = false;
        }
        catch (Exception ignored){}


    }

    /**
     * Overrides the base class hook; from Ice Cream Sandwich on, shows the accessibility prompt
     * when the app's service is not enabled.
     */
    @Override
    public void checkAccessibility() {
        if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {


            boolean isAccessibilityEnabled = Shared.getInstance().isAccessibilityEnabled(context, PACKAGE_NAME + "/" + ACCESSIBILITY_NAME);

            if (!isAccessibilityEnabled) {
                accessiblity_alert();
            }

        }
    }

    /**
     * Opens the other-apps screen only when the notification-apps preference is on (default true);
     * otherwise shows an alert whose button just dismisses it.
     */
    private void startNewActivity() {


        if(Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, context)) {
            startActivity(new Intent(this, NotificationsAppsActivity.class));
        } else {
            Shared.getInstance().showAlertDialog("Enable Notification First", this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
        }
    }



    /**
     * Finishes this activity directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Cancelable dialog showing the privacy policy layout with a single Close button; the layout
     * is inflated without a parent because the dialog supplies its own.
     */
    private void privacy_policy() {
        AlertDialog al = new AlertDialog.Builder(this).create();
        al.setCancelable(true);
        View v = getLayoutInflater().inflate(R.layout.privacy_policy, null);
        al.setView(v);

        al.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        al.show();
    }
}
