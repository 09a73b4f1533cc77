/*
 * Lists file server entries in a ListView, one icon-and-name row each, built from the item_file
 * layout. getView reuses recycled rows through a ViewHolder stored in the row's tag and colors the
 * name. It then picks an icon: a back arrow for "..", a folder for other directories, a document
 * for names whose extension is in FileManagerFragment's TEXT_FILE_EXTENSIONS, and a gear
 * otherwise. The list passed in is read live, so changes to it appear once the adapter is
 * notified.
 */
package com.ralnoren.nitradoservermanager.service.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.common.Utils;
import com.ralnoren.nitradoservermanager.common.ui.FontAwesome;

import java.util.List;

import net.ralnoren.api.services.fileserver.FileEntry;

public class FilesAdapter extends BaseAdapter {
    private final List<FileEntry> data;
    private final Context context;


    public FilesAdapter(Context context, List<FileEntry> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FileEntry getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it. The holder then spares repeated findViewById calls when
            // the row is recycled.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);

            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.text = convertView.findViewById(R.id.text);
            convertView.setTag(holder);

        } else {
            // A recycled row carries the holder set when this adapter first inflated it.
            holder = (ViewHolder) convertView.getTag();
        }

        FileEntry entry = getItem(position);

        holder.text.setText(entry.getName());

        int textColor = Utils.getColor(context, android.R.color.primary_text_dark);

        // Only an entry named "tmp" whose path is exactly "/tmp" is drawn in restartGreen. Every
        // other entry uses the default dark-theme text color, and the icon below takes the same
        // color.
        if (entry.getPath().equals("/tmp") && entry.getName().equals("tmp")) {
            textColor = Utils.getColor(context, R.color.restartGreen);
        }

        holder.text.setTextColor(textColor);

        if (entry.getType().equals(FileEntry.Type.DIR)) {
            if (entry.getName().equals("..")) {
                holder.icon.setImageDrawable(FontAwesome.textDrawable(parent.getContext(), R.string.ni_back, 16, textColor));
            } else {
                holder.icon.setImageDrawable(FontAwesome.textDrawable(parent.getContext(), R.string.ni_folder_02, 16, textColor));
            }
        } else {
            // The extension is the text after the last dot, so "server.cfg" gives "cfg". A name
            // with no dot gives lastIndexOf -1, so the whole name, e.g. "README", is checked
            // against the set.
            String ext = entry.getName().substring(entry.getName().lastIndexOf(".") + 1);
            if (FileManagerFragment.Companion.getTEXT_FILE_EXTENSIONS().contains(ext)) {
                holder.icon.setImageDrawable(FontAwesome.textDrawable(parent.getContext(), R.string.ni_document, 16, textColor));
            } else {
                holder.icon.setImageDrawable(FontAwesome.textDrawable(parent.getContext(), R.string.ni_gear, 16, textColor));
            }
        }

        return convertView;
    }

    /**
     * Caches a row's icon and text views so getView looks them up only once per inflated row.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
