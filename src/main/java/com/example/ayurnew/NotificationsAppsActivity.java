package com.example.ayurnew;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.example.ayurnew.Model.InstalledAppsData;
import com.example.ayurnew.Utils.GetInstalledApps;
import com.example.ayurnew.Utils.Shared;
import com.example.ayurnew.adapter.AdaptorInstalledApps;
import com.example.ayurnew.customevent.OnApplicationLoadReceiver;

import java.util.ArrayList;

/**
 * Other-apps screen: the launcher apps, each with a switch for flashing on its notifications. A
 * switch is saved as a boolean under the app's package name.
 */
public class NotificationsAppsActivity extends AppCompatActivity implements OnApplicationLoadReceiver {
    ListView apps_list;
    ArrayList<InstalledAppsData> installedAppsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_apps);
        apps_list = findViewById(R.id.apps_list);

        // GlobalApp keeps the list of an earlier load; the switches read their state on each bind.
        ArrayList<InstalledAppsData> cached = ((GlobalApp) getApplication()).getInstalledAppsList();
        if (cached != null) {
            onApplicationLoad(cached);
        } else {
            new GetInstalledApps(this, this).execute();
        }
    }

    @Override
    public void onApplicationLoad(ArrayList<InstalledAppsData> installedAppsLists) {
        installedAppsList = installedAppsLists;
        apps_list.setAdapter(new AdaptorInstalledApps(this, installedAppsList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter tags each row's switch with its index.
                InstalledAppsData app = installedAppsList.get((Integer) v.getTag());
                Shared.getInstance().saveBooleanToPreferences(app.getPackageName(), ((SwitchCompat) v).isChecked(), NotificationsAppsActivity.this);
            }
        }));
    }
}
