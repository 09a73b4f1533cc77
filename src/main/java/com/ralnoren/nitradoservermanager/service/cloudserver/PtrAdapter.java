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
 * Lists the server's IPs with their PTR (reverse DNS) record, in the order of the array.
 */
public class PtrAdapter extends BaseAdapter {
    private Context context;
    private CloudServer.Ip[] ips;

    public PtrAdapter(Context context, CloudServer.Ip[] ips) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text, null);
        }

        // The row must not take the touch, or the ListView's item click would not fire.
        convertView.setClickable(false);

        TextView labelText = convertView.findViewById(R.id.labelText);
        labelText.setText(ips[position].getAddress());

        TextView ptrText = convertView.findViewById(android.R.id.text1);
        String ptr = ips[position].getPtr();
        ptrText.setVisibility(View.VISIBLE);
        ptrText.setText(ptr == null ? "" : ptr);

        return convertView;
    }
}
