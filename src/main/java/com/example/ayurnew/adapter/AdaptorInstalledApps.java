/*
 * Binds a list of InstalledAppsData to rows that show each app's icon, its name and a flash
 * switch. The switch state comes from the boolean preference stored under the app's package name.
 * Clicks go to one listener supplied by the caller, which can find the row from the index stored
 * as the switch's tag. update swaps the backing list and redraws.
 */
package com.example.ayurnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.ayurnew.Model.InstalledAppsData;
import com.example.ayurnew.R;
import com.example.ayurnew.Utils.Shared;

import java.util.ArrayList;

public class AdaptorInstalledApps extends BaseAdapter {

    Context context;
    ArrayList<InstalledAppsData> installedAppsList;
    View.OnClickListener onClickListener;

    /**
     * The list is kept by reference, so the caller's changes show on the next redraw.
     */
    public AdaptorInstalledApps(Context context, ArrayList<InstalledAppsData> installedAppsList, View.OnClickListener onClickListener) {
        this.context = context;
        this.installedAppsList = installedAppsList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return installedAppsList.size();
    }

    @Override
    public Object getItem(int i) {
        // No item or id is exposed by position; getView reads row data directly from
        // installedAppsList.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row reuses its ViewHolder from the tag instead of looking up its children
        // again.
        if (view == null) {
            view = mInflater.inflate(R.layout.row_installed_apps, null);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        holder.appIcon.setImageDrawable(installedAppsList.get(index).getAppIcon());
        holder.appName.setText(installedAppsList.get(index).getAppName());

        // The switch is set on every bind because a recycled row still shows the previous app's
        // state. An app with no stored value shows as off.
        holder.switchFlashEnable.setChecked(Shared.getInstance()
                .getBooleanValueFromPreference(installedAppsList.get(index).getPackageName(),
                        false,
                        context));

        holder.switchFlashEnable.setOnClickListener(onClickListener);
        // The row index is stored on the switch, not the row, so the shared listener can tell
        // which app was toggled.
        holder.switchFlashEnable.setTag(index);

        return view;
    }

    class ViewHolder {
        public SwitchCompat switchFlashEnable;
        public ImageView appIcon;
        public TextView appName;

        ViewHolder(View v) {
            switchFlashEnable = v.findViewById(R.id.switchFlashEnable);
            appIcon = v.findViewById(R.id.appIcon);
            appName = v.findViewById(R.id.appName);
        }
    }

    /**
     * Replaces the list reference rather than copying it, then asks the list view to rebind all
     * rows.
     */
    public void update(ArrayList<InstalledAppsData> installedAppsList) {
        this.installedAppsList = installedAppsList;
        notifyDataSetChanged();
    }
}
