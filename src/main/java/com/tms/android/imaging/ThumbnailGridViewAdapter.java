/*
 * Holds thumbnail items in a list and shows each as a fixed 175 by 225 image cell of a grid;
 * adding or removing an item refreshes the grid at once.
 */
package com.tms.android.imaging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails of the images taken so far, in the order they were added.
 */
public class ThumbnailGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<ThumbnailViewItem> items = new ArrayList<ThumbnailViewItem>();

    public ThumbnailGridViewAdapter(Context context) {
        this.context = context;
    }

    public void addItem(ThumbnailViewItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position throws from List.remove; the items after it shift down by one.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so every item after a removed one gets a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; it is always an ImageView, since this adapter makes nothing
        // else.
        ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
        view.setLayoutParams(new GridView.LayoutParams(175, 225));
        view.setImageBitmap(items.get(position).thumbnail);
        return view;
    }
}
