/*
 * Immutable record of one launcher app (package name, label, icon and an initial selected flag),
 * built once per app for the other-apps list.
 */
package com.example.ayurnew.Model;

import android.graphics.drawable.Drawable;

/**
 * One launcher app of the other-apps list.
 */
public class InstalledAppsData {
    private String packageName;
    private String appName;
    private Drawable appIcon;
    private boolean isSelected;

    /**
     * The package name is also the preference key under which that app's switch is saved.
     */
    public InstalledAppsData(String packageName, String appName, Drawable appIcon, boolean isSelected) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.isSelected = isSelected;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
