package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoren.nitradoservermanager.R;

import net.ralnoren.api.services.cloudservers.CloudServer;

/**
 * Shows the server's IP addresses in a spinner; the selected item is the Ip.
 */
public class IpAdapter extends BaseAdapter {
    private Context context;
    private CloudServer.Ip[] ips;

    public IpAdapter(Context context, CloudServer.Ip[] ips) {
        this.context = context;
        this.ips = ips;
    }

    @Override
    public int getCount() {
        return ips.length;
    }

    @Override
    public Object getItem(int position) {
        return ips[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return textView(convertView, R.layout.item_spinner_item, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return textView(convertView, android.R.layout.simple_list_item_1, position);
    }

    private View textView(View convertView, int layout, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, null);
        }
        CloudServer.Ip ip = ips[position];
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(ip.getAddress());
        return convertView;
    }
}
