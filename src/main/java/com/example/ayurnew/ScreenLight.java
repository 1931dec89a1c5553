/*
 * Screen light: a white layout shown in full screen with the screen kept on, and this window's
 * brightness forced to the maximum.
 */
package com.example.ayurnew;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen light: a white screen at full brightness, kept on while it shows.
 */
public class ScreenLight extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or the window rejects the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_screen_light);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The override applies only to this window while it is shown. The system brightness
        // setting is left as it was.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(params);
    }
}
