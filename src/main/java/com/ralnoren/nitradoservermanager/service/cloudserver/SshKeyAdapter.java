/*
 * Supplies a ListView with one row per SSH key, showing whether the key is enabled and its
 * comment. Rows reuse convertView when one is given and otherwise inflate item_text.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoren.nitradoservermanager.R;

import net.ralnoren.api.customer.SSHKey;

public class SshKeyAdapter extends BaseAdapter {
    private Context context;
    private SSHKey[] keys;

    public SshKeyAdapter(Context context, SSHKey[] keys) {
        this.context = context;
        this.keys = keys;
    }

    @Override
    public int getCount() {
        // keys must be non-null; an empty array gives an empty list.
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.item_text, null);
        }

        // Applied to reused rows as well, so every row is left non-clickable.
        convertView.setClickable(false);

        TextView titleText = convertView.findViewById(android.R.id.text1);
        // The title shows the enabled or disabled string resource, chosen per key by isEnabled.
        titleText.setText(keys[position].isEnabled() ? context.getString(R.string.enabled) : context.getString(R.string.disabled));

        TextView labelText = convertView.findViewById(R.id.labelText);
        // The label shows the key's comment text.
        labelText.setText(keys[position].getComment());

        return convertView;
    }
}
