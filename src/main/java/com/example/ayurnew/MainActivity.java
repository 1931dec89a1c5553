/*
 * Home screen. Loads the master power switch from its preference and writes each change back at
 * once. Its two buttons hand the Settings and torch screen classes to Addata.ShowIntertialads,
 * which opens them. On every creation it asks for READ_PHONE_STATE if that is not yet granted.
 */
package com.example.ayurnew;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.example.ayurnew.Utils.Addata;
import com.example.ayurnew.Utils.Shared;

/**
 * Home screen: the master switch of every flash alert, and the way to Settings and the torch.
 */
public class MainActivity extends AppCompatActivity {
    SwitchCompat power_switch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView; calling it later makes the window refuse the
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        power_switch = findViewById(R.id.power_switch);
        // Every alert path reads this switch with the default on.
        power_switch.setChecked(Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, this));
        power_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shared commits synchronously, so every alert path that reads pref_power_key sees
                // the new value as soon as this returns.
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_power_key), isChecked, MainActivity.this);
            }
        });
        findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target screen is passed as a class, not an Intent; Addata decides how and
                // when it is opened.
                Addata.ShowIntertialads(MainActivity.this, Settings.class);
            }
        });
        findViewById(R.id.torch_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Addata.ShowIntertialads(MainActivity.this, Tourch.class);
            }
        });

        // The call receiver needs the phone state.
        if (!Shared.getInstance().hasPermissionsGranted(Shared.getInstance().PHONE, this)) {
            // Only the missing permission triggers the prompt, so a user who has already granted
            // it sees nothing. Request code 1 is the value a result callback would receive.
            ActivityCompat.requestPermissions(this, Shared.getInstance().PHONE, 1);
        }
    }
}
