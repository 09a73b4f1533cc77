/*
 * Supplies a list view with one two-line row per backup, reading directly from the array passed
 * in. getView reuses the recycled row when the list passes one back, and otherwise inflates the
 * platform's two-line item layout. A position selects the array element for both getItem and
 * getView.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoren.nitradoservermanager.common.Utils;

import net.ralnoren.api.services.cloudservers.Backup;

/**
 * Lists backups by name, or by id for a backup without a name, with the date each was made.
 */
public class BackupAdapter extends BaseAdapter {
    private Context context;
    private Backup[] backups;

    public BackupAdapter(Context context, Backup[] backups) {
        this.context = context;
        this.backups = backups;
    }

    @Override
    public int getCount() {
        // The row count is the array's length, so the array must not be null.
        return backups.length;
    }

    @Override
    public Object getItem(int position) {
        return backups[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow the array order and change when the array
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
        }

        Backup backup = backups[position];
        TextView nameText = convertView.findViewById(android.R.id.text1);
        // A backup whose name is null shows its numeric id instead, so a backup with id 7 and no
        // name shows "7".
        nameText.setText(backup.getName() == null ? String.valueOf(backup.getId()) : backup.getName());
        TextView dateText = convertView.findViewById(android.R.id.text2);
        // The second line holds the creation date, formatted by the app's shared Utils.
        dateText.setText(Utils.formatDateTime(backup.getCreatedAt()));

        return convertView;
    }
}
