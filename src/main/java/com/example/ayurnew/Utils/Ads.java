package com.example.ayurnew.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the ad rotation, kept in their own preferences file.
 */
public class Ads {
    private SharedPreferences sharedPreferences;

    public Ads(Context context) {
        sharedPreferences = context.getSharedPreferences("Ads", Context.MODE_PRIVATE);
    }

    public String get_STRING(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void save_STRING(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
