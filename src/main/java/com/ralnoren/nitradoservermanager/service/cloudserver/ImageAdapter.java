package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ralnoren.nitradoservermanager.R;

import net.ralnoren.api.services.cloudservers.CloudServer;

/**
 * Shows the installable images by name in a spinner; the selected item is the Image.
 */
public class ImageAdapter extends ArrayAdapter<CloudServer.Image> {
    public ImageAdapter(Context context, CloudServer.Image[] images) {
        super(context, R.layout.item_spinner_item, android.R.id.text1, images);
        setDropDownViewResource(android.R.layout.simple_list_item_1);
    }
}
