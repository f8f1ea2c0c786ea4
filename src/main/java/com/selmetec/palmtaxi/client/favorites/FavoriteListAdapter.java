/*
 * Draws each FavoriteModel row with its icon, title and detail, and tracks multi-selection by
 * position for the favorites tab's action mode. Rows are recycled through a ViewHolder kept in the
 * row view's tag. Each redraw stores the row position on the edit button, so the single listener
 * made when the row is inflated opens EditFavoriteActivity for whatever item the row shows now.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.Favorite;

import java.util.List;

public class FavoriteListAdapter extends ArrayAdapter<FavoriteModel> {
    private SparseBooleanArray selected = new SparseBooleanArray();
    private Activity context;
    private List<FavoriteModel> list;
    /**
     * When false, for every tab except favorites, the edit buttons are hidden.
     */
    private boolean editable;
    private LayoutInflater inflater;

    public FavoriteListAdapter(Activity context, List<FavoriteModel> list, boolean editable) {
        // Layout resource 0 is passed because getView inflates its own layout. The superclass
        // holds the same list, so getItem and remove act on the list the fragment fills.
        super(context, 0, list);
        this.context = context;
        this.list = list;
        this.editable = editable;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_favorite, parent, false);
            holder = new ViewHolder();
            holder.root = (RelativeLayout)convertView;
            holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
            holder.detailTextView = (TextView)convertView.findViewById(R.id.detailTextView);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            holder.editButton = (ImageView)convertView.findViewById(R.id.editButton);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's current position is kept in the button's tag, since rows are recycled
                    FavoriteModel item = list.get((Integer) view.getTag());
                    Favorite favorite = new Favorite();

                    // With no location, lat and lng keep the default values of the new Favorite.
                    if (item.location != null) {
                        favorite.lat = item.location.getLatitude();
                        favorite.lng = item.location.getLongitude();
                    }
                    favorite.description = item.title;
                    favorite.address = item.detail;
                    favorite.id = item.id;

                    EditFavoriteActivity.start(context, favorite);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        FavoriteModel item = list.get(position);
        holder.editButton.setTag(position);
        holder.titleTextView.setText(item.title);
        holder.detailTextView.setText(item.detail);
        holder.imageView.setImageResource(item.resource);
        holder.editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // The color is set on every redraw because a recycled row may still carry the color of the
        // row it showed before.
        holder.root.setBackgroundColor(selected.get(position, false) ? Color.LTGRAY : Color.WHITE);

        return convertView;
    }

    private class ViewHolder {
        TextView titleTextView;
        TextView detailTextView;
        ImageView imageView;
        ImageView editButton;
        RelativeLayout root;
    }

    void selectItem(int position, boolean value) {
        // Unchecked positions are stored as false, not removed, so readers must test each value.
        selected.put(position, value);
        notifyDataSetChanged();
    }

    void removeSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live array, not a copy; the removal loop reads it before removeSelection clears
     * it.
     */
    SparseBooleanArray getSelectedPositions() {
        return selected;
    }
}
