/*
 * Turns an array of firewall rules into one-line rows for a ListView. getCount and getItem index
 * straight into the array passed to the constructor. getView builds each line from the rule's
 * fields and replaces missing ones with placeholders.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.ralnoren.api.services.cloudservers.firewall.Firewall;

public class FirewallRuleAdapter extends BaseAdapter {
    private Context context;
    private Firewall.FirewallRule[] rules;

    public FirewallRuleAdapter(Context context, Firewall.FirewallRule[] rules) {
        this.context = context;
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules.length;
    }

    @Override
    public Object getItem(int position) {
        return rules[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only names the same rule while the array order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the platform's single-TextView row layout, so text1 below is its text view. A
            // recycled convertView already has that layout and is reused as is.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
        }

        TextView textView = convertView.findViewById(android.R.id.text1);

        String sourceIp = rules[position].getSourceIp();
        if (sourceIp == null) {
            sourceIp = "*";
        }
        Firewall.FirewallProtocol protocol = rules[position].getFirewallProtocol();
        String protocolString = "";
        if (protocol != null) {
            protocolString = protocol.toString();
        }
        String targetIp = rules[position].getTargetIp();
        if (targetIp == null) {
            targetIp = "*";
        }
        // A null port and a zero port both show as "*", meaning any port; a port of 8080 shows as
        // "8080".
        Integer targetPort = rules[position].getTargetPort();
        String targetPortString = "*";
        if (targetPort != null && targetPort != 0) {
            targetPortString = "" + targetPort;
        }
        String comment = rules[position].getComment();
        if (comment == null) {
            comment = "";
        }

        // Suppose a rule has no source IP, a protocol whose toString() is TCP, a target IP T, port
        // 0 and no comment. It reads "* -> TCP T:*  ", with the two spaces still printed before
        // the empty comment.
        textView.setText(String.format("%s -> %s %s:%s  %s", sourceIp, protocolString, targetIp, targetPortString, comment));

        return convertView;
    }
}
