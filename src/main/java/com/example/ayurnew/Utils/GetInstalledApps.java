/*
 * Builds, off the main thread, a list of apps that have a launcher entry, sorted by name. Each
 * entry carries the app's label, its icon and a saved selected flag. doInBackground scans the
 * package manager, and onPostExecute stores the list on the application object and passes it to
 * the listener on the UI thread. An OutOfMemoryError during the scan yields null; then nothing is
 * stored and the listener is not called.
 */
package com.example.ayurnew.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.example.ayurnew.GlobalApp;
import com.example.ayurnew.Model.InstalledAppsData;
import com.example.ayurnew.customevent.OnApplicationLoadReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetInstalledApps extends AsyncTask<Void, Void, ArrayList<InstalledAppsData>>{

    /**
     * Used to reach the package manager and the application object. The task holds this activity
     * until it finishes.
     */
    Activity context;
    OnApplicationLoadReceiver listener;

    public GetInstalledApps(Activity context, OnApplicationLoadReceiver listener){
        this.context=context;
        this.listener=listener;
    }

    @Override
    public ArrayList<InstalledAppsData> doInBackground(Void... voids) {
        try {
            return getInstalledApps(context);
        }
        catch (OutOfMemoryError e){
            return null;
        }
    }

    @Override
    public void onPostExecute(ArrayList<InstalledAppsData> installedAppsData) {
        super.onPostExecute(installedAppsData);
        if (installedAppsData != null) {
            ((GlobalApp)context.getApplicationContext()).setInstalledAppsList(installedAppsData);
            this.listener.onApplicationLoad(installedAppsData);
        }
    }

    /*
     * Get List of installed launcher applications
     */
    private ArrayList<InstalledAppsData> getInstalledApps(Activity activityContext) {

        final PackageManager pm = activityContext.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns one entry per launcher activity, so an app with two launcher activities adds two
        // entries.
        List<ResolveInfo> packs = pm.queryIntentActivities(i, 0);
        ArrayList<InstalledAppsData> modelArrayList = new ArrayList<>();
        for (ResolveInfo app : packs) {
            if ((app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1 && (app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                String packageName = app.activityInfo.packageName;
                String appName = app.loadLabel(activityContext.getPackageManager()).toString();
                Drawable appIcon = app.loadIcon(activityContext.getPackageManager());
                // The selected flag is read from preferences keyed by package name and defaults to
                // false.
                boolean isSelected = Shared.getInstance().getBooleanValueFromPreference(packageName, false, activityContext);
                // Leaves out this app's own package.
                if (!packageName.equalsIgnoreCase(activityContext.getPackageName())) {
                    modelArrayList.add(new InstalledAppsData(packageName, appName, appIcon, isSelected));
                }
            } else {
                String packageName = app.activityInfo.packageName;
                String appName = app.loadLabel(activityContext.getPackageManager()).toString();
                Drawable appIcon = app.loadIcon(activityContext.getPackageManager());
                boolean isSelected = Shared.getInstance().getBooleanValueFromPreference(packageName, false, activityContext);
                // Entries that reach this branch are kept only for the com.whatsapp package.
                if (packageName.equalsIgnoreCase("com.whatsapp")) {
                    modelArrayList.add(new InstalledAppsData(packageName, appName, appIcon, isSelected));
                }
            }
        }
        Collections.sort(modelArrayList, new Comparator<InstalledAppsData>() {
            @Override
            public int compare(InstalledAppsData installedAppsData, InstalledAppsData t1) {
                // Orders by label ignoring case, so "apple" sorts before "Zoom".
                return installedAppsData.getAppName().compareToIgnoreCase(t1.getAppName());
            }
        });
        return modelArrayList;
    }
}
