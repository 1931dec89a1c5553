package com.example.ayurnew.customevent;

import com.example.ayurnew.Model.InstalledAppsData;

import java.util.ArrayList;

/**
 * Callback function which received after complete Load all install application
 */
public interface OnApplicationLoadReceiver {
    /**
     * Receives the complete list in a single call.
     */
    void onApplicationLoad(ArrayList<InstalledAppsData> installedAppsLists);
}
