/*
 * Feeds a fixed array of games into an AdapterView, drawing each one as an icon, a name and a
 * status badge. A tap on the icon is reported through a callback. Rows are reused through a view
 * holder stored in the view's tag, so every bind rewrites the text, image, badge, tint and touch
 * listener. Games with enough slots get a press-dimming effect, while the others stay heavily
 * dimmed but still report taps to the same callback.
 */
package com.ralnoren.nitradoservermanager.service.gameserver;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.common.imageloading.ImageLoadingService;
import com.ralnoren.nitradoservermanager.common.nitrapi.Callback;

import net.ralnoren.api.services.gameservers.Game;

public class GameAdapter extends BaseAdapter {

    private final Context context;
    private final ImageLoadingService imageLoadingService;
    /**
     * Used as given: each position indexes straight into this array, and the item ids are those
     * same positions.
     */
    private final Game[] data;
    private final Callback<Game> callback;

    public GameAdapter(Context context, ImageLoadingService imageLoadingService, Game[] data, Callback<Game> callback) {
        this.context = context;
        this.imageLoadingService = imageLoadingService;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Game getItem(int i) {
        return data[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is passed in. A recycled row already carries its
        // holder as a tag, so findViewById runs once per row.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);

            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.gameImage);
            holder.text = convertView.findViewById(R.id.gameText);
            holder.status = convertView.findViewById(R.id.gameStatus);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Game game = getItem(position);
        holder.text.setText(game.getName());
        // Loads the getX128 icon into the image view with center crop.
        imageLoadingService.centerCropImage(game.getIcons().getX128(), null, holder.image);

        // Active takes precedence over installed. A game that is neither gets a transparent badge,
        // so a reused row drops its old icon.
        if(game.isActive()) {
            holder.status.setImageResource(R.drawable.ic_game_active);
        }
        else if(game.isInstalled()) {
            holder.status.setImageResource(R.drawable.ic_game_installed);
        }
        else {
            holder.status.setImageResource(android.R.color.transparent);
        }

        if(game.isEnoughSlots()) {
            // Alpha 0 clears any tint left over from a reused row or an unfinished press.
            holder.image.setColorFilter(Color.argb(0, 0, 0, 0));
            holder.image.setOnTouchListener(new View.OnTouchListener() {

                // Bounds of the view in parent coordinates, captured on each press.
                private Rect rect;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Alpha 80 out of 255 lays a light black shade over the icon while it is
                        // pressed.
                        holder.image.setColorFilter(Color.argb(80, 0, 0, 0));
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        // Returning true on down is what makes the view receive the later move, up
                        // and cancel events.
                        return true;
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP) {
                        holder.image.setColorFilter(Color.argb(0, 0, 0, 0));
                        callback.finished(game);
                    }

                    if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // rect is in parent coordinates and event X/Y are relative to the view, so
                        // left/top are added first. Dragging outside the bounds or a cancelled touch
                        // removes the press dimming.
                        if(event.getAction() == MotionEvent.ACTION_CANCEL || !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            holder.image.setColorFilter(Color.argb(0, 0, 0, 0));
                        }
                    }

                    return false;
                }

            });
        }
        else {
            // Alpha 196 out of 255 keeps the icon mostly dark to mark a game without enough slots.
            holder.image.setColorFilter(Color.argb(196, 0, 0, 0));
            holder.image.setOnTouchListener((v, event) -> {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP) {
                    callback.finished(game);
                }

                return false;
            });
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        ImageView status;
        TextView text;
    }

}
