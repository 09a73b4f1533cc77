/*
 * Adapts an array of log entries for a list view. Each row is built from the platform's two-line
 * layout, reusing the row the list passes back when there is one. The first line shows the
 * message. The second line joins the formatted creation time and, when it is known, the user.
 */
package com.ralnoren.nitradoservermanager.service.eventlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoren.nitradoservermanager.common.Utils;

import net.ralnoren.api.services.Logs;

/**
 * One row per log entry: the message, and below it date and user. A null array shows no rows.
 */
public class EventLogAdapter extends BaseAdapter {
    private Context context;
    private Logs.Entry[] logs;

    public EventLogAdapter(Context context, Logs.Entry[] logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    public int getCount() {
        // With a null array the count is 0, so the list never asks for an item or a view.
        return logs == null ? 0 : logs.length;
    }

    @Override
    public Object getItem(int position) {
        return logs[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are only as stable as the array's order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
        }

        Logs.Entry entry = logs[position];
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(entry.getMessage());
        // A user such as "admin" gives "<date> - admin". A null user leaves just the date, with no
        // trailing separator.
        String user = entry.getUser() == null ? "" : " - " + entry.getUser();
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(Utils.formatDateTime(entry.getCreatedAt()) + user);

        return convertView;
    }
}
