package com.example.ayurnew;

import android.app.Application;

import com.example.ayurnew.Model.InstalledAppsData;

import java.util.ArrayList;

/**
 * Application that caches the launcher apps once GetInstalledApps has loaded them.
 */
public class GlobalApp extends Application {
    private ArrayList<InstalledAppsData> installedAppsList;

    public ArrayList<InstalledAppsData> getInstalledAppsList() {
        return installedAppsList;
    }

    public void setInstalledAppsList(ArrayList<InstalledAppsData> installedAppsList) {
        this.installedAppsList = installedAppsList;
    }
}
