/*
 * Fills the whole screen with the colour saved under color_pref, falling back to colorPrimary,
 * with no title bar, in full screen and with the screen kept on. Each tap moves to the next entry
 * of a fixed colour cycle, saves it first and then paints it, so the next tap and the next launch
 * start from the saved value.
 */
package com.example.ayurnew;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ayurnew.Utils.Shared;

/**
 * Colour screen: the whole screen in the colour saved under color_pref (colorPrimary until one
 * is chosen). A tap moves to the next colour and saves it, the colour the dialogs of Settings use.
 */
public class Color_screen_act extends AppCompatActivity {
    /**
     * The cycle order; after WHITE it wraps back to RED.
     */
    private final int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.WHITE};
    View color_screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_color_screen);
        color_screen = findViewById(R.id.color_screen);
        color_screen.setBackgroundColor(getColorPref());
        color_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the preference again on each tap, rather than caching it, keeps this in
                // step with any other writer of color_pref.
                int current = getColorPref();
                // RED is kept when the current colour is the last entry or is not in the array at
                // all. For example, WHITE is skipped because the loop stops one short of the end,
                // and the colorPrimary default is never matched.
                int next = colors[0];
                for (int i = 0; i < colors.length - 1; i++) {
                    // Example: if current is GREEN (index 1), the match sets next to BLUE.
                    if (colors[i] == current) {
                        next = colors[i + 1];
                    }
                }
                Shared.getInstance().saveIntToPreferences(getString(R.string.color_pref), next, Color_screen_act.this);
                color_screen.setBackgroundColor(next);
            }
        });
    }

    private int getColorPref() {
        return Shared.getInstance().getIntValueFromPreference(getString(R.string.color_pref), getResources().getColor(R.color.colorPrimary), this);
    }
}
