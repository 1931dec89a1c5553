package com.example.ayurnew.Utils;

import android.content.Context;

/**
 * Holds the application context for the splash screen; it keeps no settings of its own.
 */
public class PrefManager {
    Context context;

    public PrefManager(Context context) {
        this.context = context;
    }
}
