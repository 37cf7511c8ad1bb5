package com.tms.android.imaging;

import android.graphics.Bitmap;

/**
 * An image of the grid: its thumbnail and the path of the processed file.
 */
public class ThumbnailViewItem {
    public final Bitmap thumbnail;
    public final String path;

    public ThumbnailViewItem(Bitmap thumbnail, String path) {
        this.thumbnail = thumbnail;
        this.path = path;
    }
}
