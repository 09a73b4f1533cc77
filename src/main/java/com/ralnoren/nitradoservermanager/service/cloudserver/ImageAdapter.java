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
 * Shows the installable images by name in a spinner; the selected item is the Image.
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private CloudServer.Image[] images;

    public ImageAdapter(Context context, CloudServer.Image[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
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
        CloudServer.Image image = images[position];
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(image.getName());
        return convertView;
    }
}
