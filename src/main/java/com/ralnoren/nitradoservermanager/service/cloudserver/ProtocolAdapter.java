package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralnoren.nitradoservermanager.R;

import net.ralnoren.api.services.cloudservers.firewall.Firewall;

/**
 * Shows the firewall protocols in a spinner; the selected item is the protocol.
 */
public class ProtocolAdapter extends ArrayAdapter<Firewall.FirewallProtocol> {
    public ProtocolAdapter(Context context, Firewall.FirewallProtocol[] protocols) {
        super(context, R.layout.item_spinner_item, android.R.id.text1, protocols);
        setDropDownViewResource(android.R.layout.simple_list_item_1);
    }
}
