package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralnoren.nitradoservermanager.R;

import net.ralnoren.api.services.cloudservers.CloudServer;

/**
 * Shows the server's IP addresses in a spinner; the selected item is the Ip.
 */
public class IpAdapter extends ArrayAdapter<CloudServer.Ip> {
    public IpAdapter(Context context, CloudServer.Ip[] ips) {
        super(context, R.layout.item_spinner_item, android.R.id.text1, ips);
        setDropDownViewResource(android.R.layout.simple_list_item_1);
    }
}
