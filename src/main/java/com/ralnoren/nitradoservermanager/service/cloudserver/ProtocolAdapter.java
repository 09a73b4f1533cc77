package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoren.nitradoservermanager.R;

import net.ralnoren.api.services.cloudservers.firewall.Firewall;

/**
 * Shows the firewall protocols in a spinner; the selected item is the protocol.
 */
public class ProtocolAdapter extends BaseAdapter {
    private Context context;
    private Firewall.FirewallProtocol[] protocols;

    public ProtocolAdapter(Context context, Firewall.FirewallProtocol[] protocols) {
        this.context = context;
        this.protocols = protocols;
    }

    @Override
    public int getCount() {
        return protocols.length;
    }

    @Override
    public Object getItem(int position) {
        return protocols[position];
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
        Firewall.FirewallProtocol protocol = protocols[position];
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(protocol.toString());
        return convertView;
    }
}
